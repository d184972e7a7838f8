/*
 * Wraps a set of Retrofit service interfaces in static helpers that build a form-parameter map,
 * add the session values read from MyApp (user code, token, org id or code) and run the call on
 * the io scheduler, delivering results on the Android main thread. A single lazily created
 * instance owns one OkHttp client, a Gson with a fixed date pattern and one Retrofit rooted at
 * BASE_URL plus "gzdj-api/", from which every service proxy is made. Most helpers pass the
 * response envelope through HttpResultFun or MultiPageResultFun, which turn a non-success retcode
 * into an ApiException and strip the envelope; a few hand the raw HttpResult to the caller
 * instead. Helpers either return the Observable for the caller to subscribe, or subscribe the
 * given Subscriber and return the Subscription for cancelling. Some list helpers then regroup a
 * flat server list into consecutive runs by day, activity id or activity name.
 */
package com.branonor.gzdj.app.http;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.branonor.gzdj.app.bean.AttachFile;
import com.branonor.gzdj.app.bean.AttrInfo;
import com.branonor.gzdj.app.bean.Bill;
import com.branonor.gzdj.app.bean.Board;
import com.branonor.gzdj.app.bean.Document;
import com.branonor.gzdj.app.bean.DocumentTemp;
import com.branonor.gzdj.app.bean.DynamicNews;
import com.branonor.gzdj.app.bean.LearnCenterInfo;
import com.branonor.gzdj.app.bean.LearnReview;
import com.branonor.gzdj.app.bean.Notice;
import com.branonor.gzdj.app.bean.NoticeDay;
import com.branonor.gzdj.app.bean.Pairing;
import com.branonor.gzdj.app.bean.PartyActType;
import com.branonor.gzdj.app.bean.PartyActivities;
import com.branonor.gzdj.app.bean.Payment;
import com.branonor.gzdj.app.bean.Post;
import com.branonor.gzdj.app.bean.PostReply;
import com.branonor.gzdj.app.bean.Question;
import com.branonor.gzdj.app.bean.Record;
import com.branonor.gzdj.app.bean.Register;
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.bean.SignInOut;
import com.branonor.gzdj.app.bean.SignInOutSet;
import com.branonor.gzdj.app.bean.SignInfo;
import com.branonor.gzdj.app.bean.Study;
import com.branonor.gzdj.app.bean.UpdateBean;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.bean.Volunteer;
import com.branonor.gzdj.app.bean.VolunteerTime;
import com.branonor.gzdj.app.bean.WXBill;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.http.server.BBSServer;
import com.branonor.gzdj.app.http.server.DocumentServer;
import com.branonor.gzdj.app.http.server.FeeListServer;
import com.branonor.gzdj.app.http.server.LearningServer;
import com.branonor.gzdj.app.http.server.NewUiServer;
import com.branonor.gzdj.app.http.server.NoticeServer;
import com.branonor.gzdj.app.http.server.PairingServer;
import com.branonor.gzdj.app.http.server.PartyActivitiesServer;
import com.branonor.gzdj.app.http.server.PartyNewsServer;
import com.branonor.gzdj.app.http.server.QuestionServer;
import com.branonor.gzdj.app.http.server.UpdateServer;
import com.branonor.gzdj.app.http.server.UploadServer;
import com.branonor.gzdj.app.http.server.UserServer;
import com.branonor.gzdj.app.http.server.VolunteerServer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no per-request state: the instance fields are written once by the constructor and the
 * static helpers reach them through getInstance(), so every call shares the same client, converter
 * and proxies.
 */
public class HttpMethods {
    // The system property "gzdj.base.url" points the app at another server, such as a local stand-in.
    public static final String BASE_URL = System.getProperty("gzdj.base.url", "http://www.gzsjgdj.gov.cn/");
    /**
     * Format string for String.format taking an int page number and then a file id; it sits
     * directly under BASE_URL, outside the "gzdj-api/" prefix that the Retrofit services resolve
     * against.
     */
    public static final String PREV_URL = BASE_URL + "meac-dcs/doc.action?method=preview&page=%d&fileId=%s";
    /**
     * Many paged helpers here send pageSize only when the value passed is above zero, so passing
     * this constant sends an explicit 20 instead of leaving the size to the server.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * Selector values for getVolunteerAttributeList, which compares the selector with equals
     * against "base" and "class" only.
     */
    public static final String ATTR_4BASE = "base";

    /**
     * Never compared anywhere in this class: any selector other than "base" or "class", including
     * this one, null or an unknown string, falls through to the project attribute request.
     */
    public static final String ATTR_4PROJECT = "project";

    /**
     * Chooses the classAttribute request when passed as the selector to getVolunteerAttributeList.
     */
    public static final String ATTR_4CLASS = "class";

    //TIME OUT
    public static final int TIME_OUT = 5;

    /**
     * Used only inside the constructor to create the service proxies below; the helpers never
     * touch it directly.
     */
    private Retrofit mRetrofit;
    /**
     * Each service proxy is created once by the constructor from mRetrofit and is never
     * reassigned, so the static helpers can read them without locking after getInstance() returns.
     */
    private UserServer mUserServer;
    private PartyNewsServer mPartyNewsServer;
    private NoticeServer mNoticeServer;
    private DocumentServer mDocumentServer;
    private QuestionServer mQuestionServer;
    private PartyActivitiesServer mPartyActivitiesServer;
    private FeeListServer mFeeListServer;
    private BBSServer mBBSServer;
    private LearningServer mLearningServer;
    private VolunteerServer mVolunteerServer;
    private UpdateServer mUpdateServer;
    private PairingServer mPairingServer;
    private UploadServer mUploadServer;
    /**
     * Serves the volunteer attribute lookups: base, class, project and the combined request.
     */
    private NewUiServer mNewServer;




    /**
     * Builds the whole network stack; it is public, so code that calls new HttpMethods() gets its
     * own client and proxies, while every static helper here still goes through the holder's
     * single instance.
     */
    public HttpMethods() {
        // Only the connect timeout is set, at TIME_OUT seconds; read and write timeouts keep
        // OkHttp's defaults, so a slow response is not cut off after five seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();

        // Every Date field in the response beans is parsed with this pattern, and a value in
        // another form fails conversion, which reaches the subscriber as onError;
        // getSortedNoticeList later formats these Date values back into day strings.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        // Retrofit requires the base URL to end with a slash; the "gzdj-api/" suffix ensures that,
        // but a base URL property must carry its own trailing slash or the suffix is joined to the
        // host without a separator.
        mRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(BASE_URL + "gzdj-api/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // Relative paths declared in each service interface resolve against the base URL above, so
        // all proxies talk to the same host and prefix.
        mUserServer = mRetrofit.create(UserServer.class);
        mPartyNewsServer = mRetrofit.create(PartyNewsServer.class);
        mNoticeServer = mRetrofit.create(NoticeServer.class);
        mDocumentServer = mRetrofit.create(DocumentServer.class);
        mQuestionServer = mRetrofit.create(QuestionServer.class);
        mPartyActivitiesServer = mRetrofit.create(PartyActivitiesServer.class);
        mFeeListServer = mRetrofit.create(FeeListServer.class);
        mBBSServer = mRetrofit.create(BBSServer.class);
        mLearningServer = mRetrofit.create(LearningServer.class);
        mVolunteerServer = mRetrofit.create(VolunteerServer.class);
        mUpdateServer = mRetrofit.create(UpdateServer.class);
        mPairingServer = mRetrofit.create(PairingServer.class);
        mUploadServer = mRetrofit.create(UploadServer.class);
        // Every proxy shares the client's five-second connect timeout and the Gson date pattern
        // set above.
        mNewServer=mRetrofit.create(NewUiServer.class);



    }

    /**
     * The holder class is initialised by the JVM on the first call only, so construction is lazy
     * and runs once even when several threads call this at the same time.
     */
    public static HttpMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Loading of this nested class is deferred until getInstance() first touches INSTANCE, which
     * is what makes the singleton lazy without explicit synchronisation.
     */
    private static class SingletonHolder {
        private static final HttpMethods INSTANCE = new HttpMethods();
    }

    /**
     * Sends the account and password exactly as given, with no token because no session exists
     * yet; the User in the response data is delivered to the subscriber on the main thread.
     */
    public static Subscription login(String account, String password, Subscriber<User> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userAccount", account);
        params.put("passWord", password);
        // loginType is always the fixed value "android" for this helper.
        params.put("loginType", "android");

        // The shared pipeline: the map step runs on the io thread together with the request and
        // throws ApiException for a failed retcode; observeOn moves onNext and onError to the main
        // thread; unsubscribeOn keeps cancellation of the underlying call off the main thread.
        return HttpMethods.getInstance().mUserServer.login(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * An instance method that still reads the singleton's proxy rather than this instance's; path
     * is forwarded to the upload service as the request path, and the user code and token are
     * added from MyApp on every call.
     */
    public Observable<String> uploadImage(File file, @Nullable Map<String, String> params, String path) {
        // 创建RequestBody，用于封装构建RequestBody
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The file is attached under the form field "picture" with its own file name; OkHttp reads
        // the file only while writing the request on the io thread, so a missing or unreadable
        // file surfaces as onError rather than as an exception here.
        MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);
        // A null map is replaced by an empty one so the service call always receives a map;
        // callers passing null send no extra form fields.
        if (params == null) params = new HashMap<>();

        // The returned Observable is cold: nothing is uploaded until the caller subscribes, and
        // each subscription uploads the file again.
        return HttpMethods.getInstance().mUploadServer.uploadImage(path, MyApp.getUserCode(), MyApp.getToken(), params, body)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传图片
     *
     * @param file       要上传的文件
     * @param subscriber 用于获取结果的观察者
     * @return RxJava订阅对象，用于取消订阅
     */
    public static Subscription updateAvatar(File file, Subscriber<String> subscriber) {
        // 创建RequestBody，用于封装构建RequestBody
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Same "picture" part layout as uploadImage, so the same file rules apply: the file is
        // read lazily on the io thread.
        MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);

        // Token comes before user code here, the reverse of uploadImage; each order follows its
        // own interface method's parameters, and swapping them would send each value under the
        // other's name.
        return HttpMethods.getInstance().mUserServer.uploadAvatar(MyApp.getToken(), MyApp.getUserCode(), body)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Unlike most helpers, the token is taken as an argument instead of from MyApp, and the
     * account is sent under "userCode"; on success the Void data reaches onNext as null.
     */
    public static Subscription updatePassword(String account, String newPwd, String oldPwd, String token, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", account);
        params.put("newPwd", newPwd);
        params.put("oldPwd", oldPwd);
        params.put("token", token);
        return HttpMethods.getInstance().mUserServer.updatePassword(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends no token or user code; each filter is added only when meaningful, so a null search,
     * pageSize 0 or page 0 lets the server choose; for example pageSize 0 and page 2 send only
     * page "2".
     */
    public static Subscription getDynamicNewsList(String searchStr, int pageSize, int pageToRequest, Subscriber<MultiPageResultWrapper<List<DynamicNews>>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        // A null search string is omitted, while an empty string is still sent as an empty
        // "searchStr".
        if (searchStr != null) params.put("searchStr", searchStr);
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (pageToRequest > 0) params.put("page", String.valueOf(pageToRequest));

        return HttpMethods.getInstance().mPartyNewsServer.getDynamicNews(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Returns the Observable unsubscribed so getSortedNoticeList can chain on it; the data list
     * and the envelope's total count arrive together in the wrapper.
     */
    public static Observable<MultiPageResultWrapper<List<Notice>>> getNoticeList(String searchStr, int pageSize, int pageToRequest) {
        HashMap<String, String> params = new HashMap<>();
        if (searchStr != null) params.put("searchStr", searchStr);
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (pageToRequest > 0) params.put("page", String.valueOf(pageToRequest));
        // Session values are read from MyApp at call time, so a call made before login sends
        // whatever MyApp holds then.
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        return HttpMethods.getInstance().mNoticeServer.getNoticeList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Groups one page of notices into NoticeDay entries by calendar day; only neighbouring notices
     * merge, so with server order days A, A, B, A the result is three groups [A, A], [B], [A]; a
     * page with no notices yields an empty list.
     */
    public static Observable<List<NoticeDay>> getSortedNoticeList(String searchStr, int pageSize, int pageToRequest) {
        // Created once per call and captured by the operators below, so each call gets a fresh
        // list; subscribing twice to the same returned Observable appends to this same list again.
        final List<NoticeDay> dayList = new ArrayList<>();
        // All operators after this point run on the main thread, because getNoticeList already
        // applies observeOn, so the grouping work happens there.
        return getNoticeList(searchStr, pageSize, pageToRequest)
                .map(new Func1<MultiPageResultWrapper<List<Notice>>, List<Notice>>() {
                    @Override
                    public List<Notice> call(MultiPageResultWrapper<List<Notice>> listMultiPageResultWrapper) {
                        // Drops the total count; only the notices of this page take part in
                        // grouping.
                        return listMultiPageResultWrapper.getData();
                    }
                })
                .flatMap(new Func1<List<Notice>, Observable<Notice>>() {
                    @Override
                    public Observable<Notice> call(List<Notice> notices) {
                        Observable<Notice> observable;
                        try {
                            // Observable.from throws for a null list; the catch turns that into an
                            // error signal instead, and since it is not a NoSuchElementException
                            // the fallback below passes it on to the subscriber.
                            observable = Observable.from(notices);
                        } catch (Exception e) {
                            observable = Observable.error(e);
                        }
                        return observable;
                    }
                })
                .doOnNext(new Action1<Notice>() {
                    @Override
                    public void call(Notice notice) {
                        // A new SimpleDateFormat per notice avoids sharing a non-thread-safe
                        // formatter; the device's default locale and time zone decide where one
                        // day ends and the next begins.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String date = df.format(notice.getTime());
                        // A new group starts when there is none yet or when the last group's date,
                        // which is the time of that group's first notice, formats to a different
                        // day than this notice.
                        if (dayList.isEmpty() || dayList.get(dayList.size() - 1) == null || !df.format(dayList.get(dayList.size() - 1).getDate()).equals(date)) {
                            NoticeDay noticeDay = new NoticeDay();
                            noticeDay.addNotice(notice);
                            noticeDay.setDate(notice.getTime());
                            dayList.add(noticeDay);
                        } else {
                            // Same day as the previous notice, so it joins the latest group rather
                            // than starting another.
                            NoticeDay noticeDay = dayList.get(dayList.size() - 1);
                            noticeDay.addNotice(notice);
                        }
                    }
                })
                .last()
                .map(new Func1<Notice, List<NoticeDay>>() {
                    // Reached only after last() sees completion; the last notice itself is
                    // discarded and the list built by doOnNext is emitted, and an empty page makes
                    // last() fail with NoSuchElementException.
                    @Override
                    public List<NoticeDay> call(Notice notice) {
                        // Emits the shared list itself, so later changes to it through another
                        // subscription would be visible to this subscriber.
                        return dayList;
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<NoticeDay>>>() {
                    @Override
                    public Observable<? extends List<NoticeDay>> call(Throwable throwable) {
                        // Only an empty page (last() on no notices) becomes an empty list; a failed
                        // request stays an error for the subscriber.
                        if (!(throwable instanceof NoSuchElementException)) {
                            return Observable.error(throwable);
                        }
                        // A new empty list, not dayList, is emitted for an empty page.
                        List<NoticeDay> list = new ArrayList<NoticeDay>();
                        return Observable.just(list);
                    }
                });
    }

    /**
     * orgId is always sent; pubUserId narrows the list to one publisher only when non-null, and
     * search and paging follow the usual skip-when-null-or-not-positive rule.
     */
    public static Observable<MultiPageResultWrapper<List<Document>>> getDocumentList(String searchStr, String pubUserId, int pageSize, int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("orgId", MyApp.getOrgId());
        if (searchStr != null) params.put("searchStr", searchStr);
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (page > 0) params.put("page", String.valueOf(page));
        // Added last, but map order has no effect on the request.
        if (pubUserId != null) params.put("pubUserId", pubUserId);
        return HttpMethods.getInstance().mDocumentServer.getDocumentList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The only document call that also sends orgType; the single Document in the data is emitted
     * after the retcode check.
     */
    public static Observable<Document> getDocumentDetail(String docId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("orgId", MyApp.getOrgId());
        // Session org values are read at call time; a null from MyApp is put into the map as a
        // null value.
        params.put("orgType", MyApp.getOrgType());
        params.put("docId", docId);

        return HttpMethods.getInstance().mDocumentServer.getDocumentDetail(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the document's attachment list unwrapped from the envelope; nothing is cached, so
     * each subscription repeats the request.
     */
    public static Observable<List<AttachFile>> getAttachFileList(String docId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("orgId", MyApp.getOrgId());
        params.put("docId", docId);

        return HttpMethods.getInstance().mDocumentServer.getAttachFiles(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only the mobile number, with no session; on success the subscriber receives a null
     * Void.
     */
    public static Subscription getSmsCode(String phone, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        return HttpMethods.getInstance().mUserServer.getSmsCode(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Needs no session: the phone number, the code sent by getSmsCode and the new password are the
     * whole request.
     */
    public static Subscription resetPassword(String phone, String newPwd, String smsCode, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("newPwd", newPwd);
        params.put("smsCode", smsCode);
        return HttpMethods.getInstance().mUserServer.resetPassword(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fetches the fill-in template for a document; the returned entries are what handInDocReply
     * later turns into one form field each.
     */
    public static Subscription getDocTemp(String docId, Subscriber<List<DocumentTemp>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("docId", docId);
        return HttpMethods.getInstance().mDocumentServer.getDocumentTemp(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Always scoped to the current user and org; search and paging are omitted when null or not
     * positive.
     */
    public static Subscription getPartyActivitiesList(String searchStr, int pageSize, int pageToRequest, Subscriber<MultiPageResultWrapper<List<PartyActivities>>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        params.put("orgId", MyApp.getOrgId());
        if (searchStr != null) params.put("searchStr", searchStr);
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (pageToRequest > 0) params.put("page", String.valueOf(pageToRequest));
        return HttpMethods.getInstance().mPartyActivitiesServer.getPartyActivities(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Makes exactly one request per call: "base" goes to baseAttribute, "class" to classAttribute,
     * and anything else, such as "project", null or "abc", goes to projectAttribute.
     */
    public static Subscription getVolunteerAttributeList(String selector, Subscriber<List<AttrInfo>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        // ATTR_4BASE.equals is used rather than selector.equals, so a null selector does not throw
        // and simply takes the project branch.
        return ATTR_4BASE.equals(selector) ? HttpMethods.getInstance().mNewServer.baseAttribute(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber) :
                ATTR_4CLASS.equals(selector) ? HttpMethods.getInstance().mNewServer.classAttribute(params)
                        .map(new HttpResultFun<>())
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber) :
                        HttpMethods.getInstance().mNewServer.projectAttribute(params)
                                .map(new HttpResultFun<>())
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(subscriber);

    }

    /**
     * The selector argument is never read; this always asks for all attributes, and the data
     * reaches the subscriber as an untyped Object.
     */
    public static Subscription getAllVolunteerAttributes(String selector, Subscriber<Object> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        return HttpMethods.getInstance().mNewServer.allAttribute(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }


    /**
     * Identifies the user by MyApp's current user id under "userId", not by the user code most
     * other calls send.
     */
    public static Subscription getPartyActivityDetail(String actId, Subscriber<PartyActivities> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        // If no user is signed in, whatever getCurrentUserId returns is sent unchanged.
        params.put("userId", MyApp.getCurrentUserId());
        params.put("token", MyApp.getToken());
        params.put("actId", actId);

        return HttpMethods.getInstance().mPartyActivitiesServer.getPartyActivityDetail(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Paged list of live entries for one activity; pageSize and page are omitted when not
     * positive, and the wrapper carries the total count for further paging.
     */
    public static Subscription getActivityLiveList(String actId, int pageSize, int page,
                                                   Subscriber<MultiPageResultWrapper<List<Record>>> subscriber) {

        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("actId", actId);
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (page > 0) params.put("page", String.valueOf(page));

        return HttpMethods.getInstance().mPartyActivitiesServer.activityLiveList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Posts content as the current user, adding the user's name and org name from MyApp so the
     * entry carries them.
     */
    public static Subscription addActivityLive(String actId, String content, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("userName", MyApp.getUserName());
        params.put("orgId", MyApp.getOrgId());
        params.put("orgName", MyApp.getOrgName());
        params.put("token", MyApp.getToken());
        params.put("actId", actId);
        params.put("liveContent", content);

        return HttpMethods.getInstance().mPartyActivitiesServer.addActivityLive(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends every field as a plain form value, including img, so no file is uploaded by this call;
     * peopleId goes out under "userCodes" as given.
     */
    public static Subscription addPartyActivity(String img, String title, String type, String addr, String lon, String lat, String content, String time, String peopleId, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("userName", MyApp.getUserName());
        params.put("orgId", MyApp.getOrgId());
        params.put("orgName", MyApp.getOrgName());
        params.put("token", MyApp.getToken());
        params.put("actTitle", title);
        params.put("actType", type);
        params.put("actAddr", addr);
        params.put("actContent", content);
        params.put("actTime", time);
        // The signature takes lon before lat; swapped arguments would be sent under the wrong keys
        // without any error.
        params.put("actLat", lat);
        params.put("actLon", lon);
        params.put("userCodes", peopleId);
        params.put("img", img);


        return HttpMethods.getInstance().mPartyActivitiesServer.addPartyActivity(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Needs only the token; returns the list of activity types.
     */
    public static Subscription getActivityTypeList(Subscriber<List<PartyActType>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());

        return HttpMethods.getInstance().mPartyActivitiesServer.activityTypeList(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Adds one form field per template entry, keyed by its field code; a null docTemp throws
     * NullPointerException here, before any Observable exists, while an empty list sends only the
     * fixed fields.
     */
    public static Subscription handInDocReply(String docId, List<DocumentTemp> docTemp, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        params.put("docId", docId);
        params.put("orgId", MyApp.getOrgId());
        params.put("orgName", MyApp.getOrgName());
        // Runs after the fixed fields, so an entry whose field code is, say, "docId" replaces that
        // fixed value, and of two entries with the same code the later one wins.
        for (DocumentTemp temp : docTemp) {
            params.put(temp.getFieldCode(), temp.getValue());
        }
        return HttpMethods.getInstance().mDocumentServer.handInDocReply(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * type, start and end are put in the map exactly as given, with no null check, unlike the
     * optional filters elsewhere.
     */
    public static Subscription getFeeList(String type, String start, String end, Subscriber<List<Payment>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        params.put("feeType", type);
        params.put("startMonth", start);
        params.put("endMonth", end);
        return HttpMethods.getInstance().mFeeListServer.getFeeList(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Only bbsType is optional; the board list is scoped to the current user and org code.
     */
    public static Subscription getBoardList(String bbsType, Subscriber<List<Board>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("orgCode", MyApp.getOrgCode());
        params.put("token", MyApp.getToken());
        // A null type leaves "bbsType" out of the request altogether.
        if (bbsType != null) params.put("bbsType", bbsType);
        return HttpMethods.getInstance().mBBSServer.getBoardList(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Unlike most paged helpers, page and pageSize are always sent, even when zero or negative;
     * ownFlag is sent as the string "true" or "false".
     */
    public static Observable<MultiPageResultWrapper<List<Post>>> getPostList(String board, String BBSType, String searchKey, boolean isMyOwnPost, int pageSize, int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("boardId", board);
        // No positive-value check here, so page 0 is sent as "0".
        params.put("pageSize", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));
        params.put("token", MyApp.getToken());
        params.put("orgCode", MyApp.getOrgCode());
        if (BBSType != null) params.put("bbsType", BBSType);
        if (searchKey != null) params.put("searchStr", searchKey);
        params.put("ownFlag", isMyOwnPost ? "true" : "false");

        return HttpMethods.getInstance().mBBSServer.getPostList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The post id is sent under "threadId"; the single Post is emitted after the retcode check.
     */
    public static Observable<Post> getPostDetail(String postId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("threadId", postId);

        return HttpMethods.getInstance().mBBSServer.getPostDetail(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates a thread on the given board as the current user; on success onNext receives null.
     */
    public static Subscription addThread(String boardId, String title, String content, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("userName", MyApp.getUserName());
        params.put("token", MyApp.getToken());
        params.put("boardId", boardId);
        params.put("threadTitle", title);
        params.put("threadContent", content);

        return HttpMethods.getInstance().mBBSServer.addThread(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * learnType is always sent as its decimal string, including 0; the other filters follow the
     * usual omit-when-null-or-not-positive rule.
     */
    public static Subscription getLearningList(String learnTitle, boolean isMyOwnStudy, int learnType, int pageSize, int pageToRequest, Subscriber<MultiPageResultWrapper<List<Study>>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("orgCode", MyApp.getOrgCode());
        params.put("learnType", String.valueOf(learnType));
        params.put("ownFlag", isMyOwnStudy ? "true" : "false");
        if (learnTitle != null) params.put("searchStr", learnTitle);
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (pageToRequest > 0) params.put("page", String.valueOf(pageToRequest));

        return HttpMethods.getInstance().mLearningServer.getLearningList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Paged resources of one document, scoped to the current org code.
     */
    public static Observable<MultiPageResultWrapper<List<Res>>> getResList(String docId, int pageSize, int pageToRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("orgCode", MyApp.getOrgCode());
        params.put("docId", docId);
        params.put("token", MyApp.getToken());
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (pageToRequest > 0) params.put("page", String.valueOf(pageToRequest));

        return HttpMethods.getInstance().mLearningServer.getResList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Detail of one study item by document id, unwrapped from the envelope.
     */
    public static Observable<Study> getLearningDetail(String docId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("docId", docId);

        return HttpMethods.getInstance().mLearningServer.getLearningDetail(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * learnId is sent under "docId"; ownFlag limits the list to the current user's reviews when
     * true.
     */
    public static Observable<MultiPageResultWrapper<List<LearnReview>>> getLearnReviewList(String learnId, boolean isMyOwn, int pageSize, int pageToRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        params.put("orgId", MyApp.getOrgId());
        params.put("docId", learnId);
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (pageToRequest > 0) params.put("page", String.valueOf(pageToRequest));
        params.put("ownFlag", isMyOwn ? "true" : "false");

        return HttpMethods.getInstance().mLearningServer.getLearnReviewList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * threadId is optional here, so with null the request lists replies without a thread filter,
     * subject to ownFlag and bbsType.
     */
    public static Observable<MultiPageResultWrapper<List<PostReply>>> getPostReplyList(String threadId, boolean isMyOwn, String bbsType, int pageSize, int pageToRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        if (threadId != null) params.put("threadId", threadId);
        if (bbsType != null) params.put("bbsType", bbsType);
        // Same result as the ternary form used elsewhere: the flag is always sent, as "true" or
        // "false".
        if (isMyOwn) params.put("ownFlag", "true");
        else params.put("ownFlag", "false");
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (pageToRequest > 0) params.put("page", String.valueOf(pageToRequest));

        return HttpMethods.getInstance().mBBSServer.getPostReplyList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The post id goes out under "threadId", with the user's name added from MyApp.
     */
    public static Subscription replyPost(String id, String content, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        params.put("userName", MyApp.getUserName());
        params.put("threadId", id);
        params.put("replyContent", content);

        return HttpMethods.getInstance().mBBSServer.replyPost(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * docId is optional; without it no document filter is sent.
     */
    public static Subscription getLearnCenterInfo(String docId, Subscriber<LearnCenterInfo> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        if (docId != null) params.put("docId", docId);

        return HttpMethods.getInstance().mLearningServer.getLearnCenterInfo(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Returned unsubscribed; on success the Void data is emitted as null, and a failed retcode
     * arrives as ApiException in onError.
     */
    public static Observable<Void> addLearnReview(String learnId, String title, String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        params.put("userName", MyApp.getUserName());
        params.put("orgName", MyApp.getOrgName());
        params.put("orgId", MyApp.getOrgId());
        params.put("docId", learnId);
        params.put("reviewTitle", title);
        params.put("reviewContent", content);

        return HttpMethods.getInstance().mLearningServer.addLearnReview(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Note the argument order page then pageSize, the reverse of most helpers here; this overload
     * sends no ownType.
     */
    public static Subscription getVolActivityList(String searchStr, int page, int pageSize, Subscriber<List<Volunteer>> subscriber) {
        return getVolActivityList(null, searchStr, page, pageSize, subscriber);
    }

    /**
     * Returns only the list and drops the total count; use getVolActivity4PageList when paging
     * needs it.
     */
    public static Subscription getVolActivityList(String ownType, String searchStr, int page, int pageSize, Subscriber<List<Volunteer>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        // searchStr is sent even when null, unlike the null-checked filters elsewhere.
        params.put("searchStr", searchStr);
        // ownType is sent only when it has non-blank text, so "  " and "" are both left out.
        if (ownType != null && ownType.trim().length() > 0) params.put("ownType", ownType);
        if (page > 0) params.put("page", String.valueOf(page));
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));

        return HttpMethods.getInstance().mVolunteerServer.getVolActivityList(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same parameters and same service method as getVolActivityList, but MultiPageResultFun keeps
     * the envelope's total count.
     */
    public static Subscription getVolActivity4PageList(String ownType, String searchStr, int page, int pageSize, Subscriber<MultiPageResultWrapper<List<Volunteer>>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("searchStr", searchStr);
        if (ownType != null && ownType.trim().length() > 0) params.put("ownType", ownType);
        if (page > 0) params.put("page", String.valueOf(page));
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));

        // Reuses the list endpoint; only the unwrapping differs from the list-only variant.
        return HttpMethods.getInstance().mVolunteerServer.getVolActivityList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Detail of one volunteer activity for the current user.
     */
    public static Subscription getVolActDetail(String actId, Subscriber<Volunteer> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("actId", actId);

        return HttpMethods.getInstance().mVolunteerServer.getVolActDetail(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Asks the apply-list service method and emits the users who applied to the activity.
     */
    public static Subscription getVolActPeople(String actId, Subscriber<List<User>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("actId", actId);

        // The data is a list of User beans, unwrapped after the retcode check.
        return HttpMethods.getInstance().mVolunteerServer.getApplyList(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * No HttpResultFun here: the subscriber gets the whole HttpResult, so a failed retcode arrives
     * through onNext and the caller must check it; only transport or parse failures reach onError.
     */
    public static Subscription addVolActApply(String actId, Subscriber<HttpResult<Void>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("actId", actId);

        // Still moved to io and back to the main thread like every other helper.
        return HttpMethods.getInstance().mVolunteerServer.addVolActApply(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Raw envelope as in addVolActApply; coordinates and address are sent as given, and the
     * Register data sits inside the HttpResult.
     */
    public static Subscription signIn(String actId, String lat, String lon, String addr, Subscriber<HttpResult<Register>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("actId", actId);
        params.put("lat", lat);
        params.put("lon", lon);
        params.put("addr", addr);
        return HttpMethods.getInstance().mVolunteerServer.signIn(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Like signIn but also sends timeId; the raw HttpResult means the caller checks the retcode.
     */
    public static Subscription signOut(String actId, String lat, String lon, String addr, String timeId, Subscriber<HttpResult<Void>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("actId", actId);
        params.put("lat", lat);
        params.put("lon", lon);
        params.put("addr", addr);
        params.put("timeId", timeId);
        return HttpMethods.getInstance().mVolunteerServer.signOut(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Returns the raw envelope with any Register data, so success and failure codes both arrive in
     * onNext.
     */
    public static Subscription hasSignIn(String actId, Subscriber<HttpResult<Register>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("actId", actId);
        return HttpMethods.getInstance().mVolunteerServer.hasSignIn(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Raw envelope; the VolunteerTime must be read from the HttpResult by the caller.
     */
    public static Subscription getVolunteerTime(Subscriber<HttpResult<VolunteerTime>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        return HttpMethods.getInstance().mVolunteerServer.getVolunteerTime(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Every field, including timeLength, is sent as the caller's string with no check.
     */
    public static Subscription addRegisterTime(String actName, String actTime, String actAddr, String actContent, String timeLength, Subscriber<HttpResult<Void>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("actName", actName);
        params.put("actTime", actTime);
        params.put("actAddr", actAddr);
        params.put("actContent", actContent);
        params.put("timeLength", timeLength);

        return HttpMethods.getInstance().mVolunteerServer.addRegisterTime(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Returned unsubscribed so getSortSignList can chain on it; the list is emitted after the
     * retcode check.
     */
    public static Observable<List<SignInOut>> getSignList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());

        return HttpMethods.getInstance().mVolunteerServer.getSignList(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Groups neighbouring records by actId: ids X, X, Y give two sets, X with two records and Y
     * with one; an empty list yields an empty result because lastOrDefault supplies a value
     * instead of failing.
     */
    public static Observable<List<SignInOutSet>> getSortSignList() {
        // One list per call, shared by every subscription to the returned Observable, so subscribe
        // once and call again for a fresh result.
        final List<SignInOutSet> result = new ArrayList<>();

        return getSignList()
                .flatMap(new Func1<List<SignInOut>, Observable<SignInOut>>() {
                    @Override
                    public Observable<SignInOut> call(List<SignInOut> signInOuts) {
                        // The operators from here on run on the main thread, since getSignList
                        // already applies observeOn.
                        return Observable.from(signInOuts);
                    }
                })
                .doOnNext(new Action1<SignInOut>() {
                    @Override
                    public void call(SignInOut signInOut) {
                        // equals is called on the last group's actId, so once a group exists its
                        // actId must not be null or the next record throws.
                        String actId = signInOut.getActId();
                        // Starts a new set when none exists or the id differs from the latest set;
                        // the set takes its title from the record's activity name.
                        if (result.isEmpty() || result.get(result.size() - 1) == null || !result.get(result.size() - 1).getActId().equals(actId)) {
                            SignInOutSet signInOutSet = new SignInOutSet();
                            signInOutSet.addSignInOut(signInOut);
                            signInOutSet.setActId(signInOut.getActId());
                            signInOutSet.setTitle(signInOut.getActName());
                            result.add(signInOutSet);
                        } else {
                            // Same activity as the previous record, so it is appended to the
                            // latest set.
                            SignInOutSet signInOutSet = result.get(result.size() - 1);
                            signInOutSet.addSignInOut(signInOut);
                        }
                    }
                })
                .lastOrDefault(null)
                .map(new Func1<SignInOut, List<SignInOutSet>>() {
                    // The value from lastOrDefault, a record or null, is ignored; the accumulated
                    // list is what the subscriber receives.
                    @Override
                    public List<SignInOutSet> call(SignInOut s) {
                        return result;
                    }
                });
    }

    /**
     * Same shape as getSignList but asks the register list service method.
     */
    public static Observable<List<SignInOut>> getRegisterList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());

        return HttpMethods.getInstance().mVolunteerServer.getRegisterList(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same grouping as getSortSignList but keyed on activity name instead of id: names P, P, Q
     * give two sets.
     */
    public static Observable<List<SignInOutSet>> getSortRegisterList() {
        final List<SignInOutSet> result = new ArrayList<>();

        return getRegisterList()
                .flatMap(new Func1<List<SignInOut>, Observable<SignInOut>>() {
                    @Override
                    public Observable<SignInOut> call(List<SignInOut> signInOuts) {
                        return Observable.from(signInOuts);
                    }
                })
                .doOnNext(new Action1<SignInOut>() {
                    @Override
                    public void call(SignInOut signInOut) {
                        String actName = signInOut.getActName();
                        // equals is called on the latest set's actName, which was copied from its
                        // first record, so that name must not be null.
                        if (result.isEmpty() || result.get(result.size() - 1) == null || !result.get(result.size() - 1).getActName().equals(actName)) {
                            SignInOutSet signInOutSet = new SignInOutSet();
                            signInOutSet.addSignInOut(signInOut);
                            // Both actName and title come from the record's activity name; actId
                            // is not set on these sets.
                            signInOutSet.setActName(signInOut.getActName());
                            signInOutSet.setTitle(signInOut.getActName());
                            result.add(signInOutSet);
                        } else {
                            SignInOutSet signInOutSet = result.get(result.size() - 1);
                            signInOutSet.addSignInOut(signInOut);
                        }
                    }
                })
                .lastOrDefault(null)
                .map(new Func1<SignInOut, List<SignInOutSet>>() {
                    // The ignored argument is the record or null from lastOrDefault; the
                    // accumulated list is emitted even when empty.
                    @Override
                    public List<SignInOutSet> call(SignInOut s) {
                        return result;
                    }
                });
    }

    /**
     * 获取账单列表
     *
     * @param num        要请求的账单数
     * @param pageToLoad 要请求的页数
     * @return RxJava Observable
     */
    public static Observable<List<Bill>> getBillList(int num, int pageToLoad) {
        // Both page and pageSize are always sent, with no positive check; num becomes pageSize.
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        // pageToLoad goes out as its decimal string, for example 3 as "3".
        params.put("page", String.valueOf(pageToLoad));
        params.put("pageSize", String.valueOf(num));

        return HttpMethods.getInstance().mFeeListServer.getBillList(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * filePath is passed straight to the service method; the PrevHttpResult is returned without
     * any retcode check.
     */
    public static Observable<PrevHttpResult> getPreview(String filePath) {

        return HttpMethods.getInstance().mDocumentServer.getDocPreviewInfo(filePath)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only the version string, with no session, and the subscriber receives the UpdateBean
     * directly rather than an envelope.
     */
    public static Subscription checkUpdate(String version, Subscriber<UpdateBean> subscriber) {

        return HttpMethods.getInstance().mUpdateServer.checkUpdate(version)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Always asks for the first page of up to 100 entries; the total count in the wrapper shows
     * whether more exist.
     */
    public static Observable<MultiPageResultWrapper<List<Pairing>>> getPairingList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("orgCode", MyApp.getOrgCode());
        // Fixed values; this helper takes no paging arguments.
        params.put("pageSize","100");
        params.put("page","1");
        return HttpMethods.getInstance().mPairingServer.getPairingList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取微信账单
     *
     * @param mListMonth 要拿到账单的月，以逗号拼接后传给服务端
     * @param orderId    订单号
     * @return RxJava Observable
     */
    public static Observable<WXBill> takeOrderByWX(List<String> mListMonth, String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        // monthIds is sent only for a non-empty list; null or empty leaves it out.
        if (mListMonth != null && !mListMonth.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // Appends all but the last month with a trailing comma, then the last without one:
            // ["a","b","c"] gives "a,b,c" and a single "a" gives "a".
            for (int i = 0; i < mListMonth.size() - 1; i++) {
                builder.append(mListMonth.get(i));
                builder.append(',');
            }
            builder.append(mListMonth.get(mListMonth.size() - 1));
            params.put("monthIds", builder.toString());
        }
        // orderId is optional and omitted when null.
        if (orderId != null) {
            params.put("orderId", orderId);
        }

        return HttpMethods.getInstance().mFeeListServer.takeOrder(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询微信支付结果
     *
     * @param orderId 订单号
     * @return RxJava Observable.
     */
    public static Observable<HttpResult<Void>> queryWXPayResult(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        if (orderId != null) {
            params.put("orderId", orderId);
        }

        // Raw envelope: the caller reads the retcode to learn the payment outcome, while only
        // transport failures reach onError.
        return HttpMethods.getInstance().mFeeListServer.queryResult(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 取消微信支付
     *
     * @param orderId 订单号
     * @return RxJava Observable
     */
    public static Observable<HttpResult<Void>> cancelPay(String orderId) {
        // Sends the cancel request for the given order; orderId is omitted when null.
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        if (orderId != null) {
            params.put("orderId", orderId);
        }

        // No retcode check here; the HttpResult reaches the caller as is.
        return HttpMethods.getInstance().mFeeListServer.cancelPay(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Party activity sign-in, unlike the volunteer signIn: the envelope is unwrapped, so a failed
     * retcode arrives as ApiException and onNext receives the Register.
     */
    public static Observable<Register> partyActivitySignIn(String id, String lat, String lon, String addr) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        // A null id leaves "actId" out, while the location fields are always sent.
        if (id != null) params.put("actId", id);
        params.put("lat", lat);
        params.put("lon", lon);
        params.put("addr", addr);
        // Uses the party activity service, not the volunteer one.
        return HttpMethods.getInstance().mPartyActivitiesServer.signIn(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Searches users in the current org; returns only the list, dropping the total count.
     */
    public static Subscription getUserList(String searchStr, int pageSize, int page, Subscriber<List<User>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        params.put("orgCode", MyApp.getOrgCode());
        if (searchStr != null) params.put("searchStr", searchStr);
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (page > 0) params.put("page", String.valueOf(page));
        // Same service method as getUserCsList; only the unwrapping differs.
        return HttpMethods.getInstance().mPartyActivitiesServer.userList(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends the post id as "threadId"; on success onNext receives null.
     */
    public static Subscription postHot(String postId, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("threadId", postId);
        return HttpMethods.getInstance().mBBSServer.postHot(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same request shape as postHot, sent to the postGood service method.
     */
    public static Subscription postGood(String postId, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("threadId", postId);
        return HttpMethods.getInstance().mBBSServer.postGood(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Deletes a thread by id for the current user; the Void result is null on success.
     */
    public static Subscription postDelete(String postId, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("threadId", postId);
        // The service method is named postDel; the request carries only user, token and thread id.
        return HttpMethods.getInstance().mBBSServer.postDel(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Needs both the thread id and the reply id; postId goes out as "threadId".
     */
    public static Subscription deleteReply(String postId, String id, Subscriber<Void> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        params.put("threadId", postId);
        params.put("replyId", id);
        return HttpMethods.getInstance().mBBSServer.deleteReply(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Takes no activity id; the request carries only the current user and token, and the SignInfo
     * is unwrapped after the retcode check.
     */
    public static Observable<SignInfo> isSignOut() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        return HttpMethods.getInstance().mVolunteerServer.isSignOut(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same request as getUserList, but MultiPageResultFun keeps the total count for paging.
     */
    public static Subscription getUserCsList(String searchStr, int pageSize, int page, Subscriber<MultiPageResultWrapper<List<User>>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getToken());
        params.put("userCode", MyApp.getUserCode());
        params.put("orgCode", MyApp.getOrgCode());
        if (searchStr != null) params.put("searchStr", searchStr);
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (page > 0) params.put("page", String.valueOf(page));
        return HttpMethods.getInstance().mPartyActivitiesServer.userList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Paged question list; search and paging are omitted when null or not positive.
     */
    public static Subscription getQuestList(String searchStr, int pageSize, int page, Subscriber<MultiPageResultWrapper<List<Question>>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        if (searchStr != null) params.put("searchStr", searchStr);
        if (pageSize > 0) params.put("pageSize", String.valueOf(pageSize));
        if (page > 0) params.put("page", String.valueOf(page));
        return HttpMethods.getInstance().mQuestionServer.getQuestList(params)
                .map(new MultiPageResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    //发起志愿活动
    public static Subscription addVolunteerActivity(HashMap<String, String> params, Subscriber<Void> subscriber) {
        // The caller's own map is changed: userCode and token are written into it, replacing any
        // values under those keys; a null map is replaced by a new one.
        if (params == null) params = new HashMap<>();
        // Written after the caller's entries, so these session values always win over
        // caller-supplied ones.
        params.put("userCode", MyApp.getUserCode());
        params.put("token", MyApp.getToken());
        return HttpMethods.getInstance().mVolunteerServer.addVolunteerActivity(params)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Instance method that still uses the singleton's proxy; the file is sent as the "picture"
     * part with user code and token as separate arguments.
     */
    public Observable<String> addVolunActivityImg(File file) {
        // 创建RequestBody，用于封装构建RequestBody
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);

        // The result string is unwrapped from the envelope after the retcode check.
        return HttpMethods.getInstance().mVolunteerServer.addActivityImg(MyApp.getUserCode(), MyApp.getToken(), body)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same upload shape as addVolunActivityImg but through the party activity service.
     */
    public Observable<String> addPartyActivityImg(File file) {
        // 创建RequestBody，用于封装构建RequestBody
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);

        // User code precedes token here, matching this service method's parameter order.
        return HttpMethods.getInstance().mPartyActivitiesServer.addActivityImg(MyApp.getUserCode(), MyApp.getToken(), body)
                .map(new HttpResultFun<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 用来统一处理Http的resultCode,并将HttpResult的Data部分剥离出来返回给subscriber
     *
     * @param <T> Subscriber真正需要的数据类型，也就是Data部分的类型
     */
    static class HttpResultFun<T> implements Func1<HttpResult<T>, T> {

        /**
         * Runs inside map on the io thread; a thrown ApiException is turned by RxJava into
         * onError, which observeOn then delivers on the main thread.
         */
        @Override
        public T call(HttpResult<T> httpResult) {
            // Any retcode other than ApiException.SUCCESS fails the stream; the whole envelope
            // goes into the exception so the caller can inspect it.
            if (httpResult.getRetcode() != ApiException.SUCCESS) {
                throw new ApiException(httpResult);
            }
            // For Void calls the data is null, and onNext is still called once with null.
            return httpResult.getData();
        }
    }

    /**
     * Like HttpResultFun, but pairs the data with the envelope's total count so list screens can
     * tell whether another page exists.
     */
    static class MultiPageResultFun<T> implements Func1<HttpResult<T>, MultiPageResultWrapper<T>> {
        @Override
        public MultiPageResultWrapper<T> call(HttpResult<T> httpResult) {
            // Same retcode rule as HttpResultFun: anything but SUCCESS throws ApiException into
            // onError.
            if (httpResult.getRetcode() != ApiException.SUCCESS) {
                throw new ApiException(httpResult);
            }
            // The count comes from the envelope, not from the size of the data list, so it can
            // exceed the number of items on this page.
            return new MultiPageResultWrapper<>(httpResult.getData(), httpResult.getTotalCount());
        }
    }

}
