/*
 * Volunteer home screen. It shows the signed-in user's name, account, organisation, avatar and a
 * scrolling notice ticker, and routes taps to volunteer screens. A UserPresenterImpl, built in
 * onCreate with the User passed through newInstance, fills the header by calling back through the
 * UserInfoView setters. Login state from MyApp picks which of the two header layouts is visible
 * and guards every click except the login prompt. RoleUtil checks then decide whether an entry
 * opens or only shows a message. The activity-record entry first asks the server for sign status
 * and opens one of two screens depending on the answer.
 */
package com.branonor.gzdj.app.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.SignInfo;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.presenter.UserInfoPresenter;
import com.branonor.gzdj.app.presenter.UserPresenterImpl;
import com.branonor.gzdj.app.ui.LoginActivity;
import com.branonor.gzdj.app.ui.NoticeActivity;
import com.branonor.gzdj.app.ui.RegisterCheckActivity;
import com.branonor.gzdj.app.ui.UnRegisterActivity;
import com.branonor.gzdj.app.ui.Volunteer4AttendActivity;
import com.branonor.gzdj.app.ui.Volunteer4PublishActivity;
import com.branonor.gzdj.app.util.RoleUtil;
import com.branonor.gzdj.app.view.UserInfoView;
import com.branonor.gzdj.app.widget.AutoScrollTextView;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 志愿者功能
 */

public class VolunteerNewFragment extends AbsTitleFragment implements View.OnClickListener, UserInfoView {

    /**
     * Inflated once and reused across view re-creation, like the list screen's root.
     */
    private View mRootView;
    /**
     * Holds the sign-status request from the latest tap on the record entry; onDestroy
     * unsubscribes it.
     */
    private Subscription mSubscription;

    private TextView mUserName;
    private TextView mAccount;
    private TextView mGroup;
    private SimpleDraweeView mAvatar;
    private AutoScrollTextView mAutoScrollTextView;

    private ImageView ivCanyu;
    private ImageView ivFabu;
    private ImageView ivDengji;
    private View loginView;
    private View nologinView;
    private LinearLayout llToLogin;
    private SimpleDraweeView mNoLoginAvatar;

    private User mUserBean;
    private UserInfoPresenter mPresenter;

    /**
     * Set, together with signInfo, when a sign-status answer carries flag "1"; that same SignInfo
     * is passed on to UnRegisterActivity.
     */
    private boolean hasSign = false;

    private SignInfo signInfo;

    /**
     * Bundle key under which newInstance stores the User and onCreate reads it back.
     */
    private static final String ARG_USER_BEAN = "user_bean";

    public static final int IMAGE_REQUEST_CODE = 0;
    public static final int CAMERA_REQUEST_CODE = 1;
    public static final int RESULT_REQUEST_CODE = 2;
    // 临时的头像文件名
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private final String CROPPED_FILE_NAME = "temp_cropped.jpg";

    public VolunteerNewFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the User through fragment arguments rather than a field, so a fragment re-created
     * from its arguments still gets it in onCreate.
     */
    public static VolunteerNewFragment newInstance(User userBean) {
        VolunteerNewFragment fragment = new VolunteerNewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_BEAN, userBean);
        fragment.setArguments(args);
        return fragment;
    }

    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mUserBean stays null and the presenter is built with null.
        if (getArguments() != null) {
            mUserBean = getArguments().getParcelable(ARG_USER_BEAN);
        }
        mPresenter = new UserPresenterImpl(this, mUserBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are null-checked, because the subscription exists only after the record entry has
        // been tapped.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates, reads the login state and registers the click handlers;
        // later calls return the cached view unchanged.
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_volunteer_new,container,false);
            initView(mRootView);
            setupView();
        }
        return mRootView;
    }

    private void setupView() {
        // The header is loaded only when logged in. This check runs only when the view is first
        // built, so the cached view keeps the choice made then.
        if (MyApp.hasLoginIn()) {
            mPresenter.loadContent();
        }
        // Ticker taps reach onClick under tv_news.
        registerOnClickListener(mAutoScrollTextView);
    }

    @Override
    public String getTitle() {
        return "志愿者";
    }

    private void initView(View view) {
        mAutoScrollTextView = (AutoScrollTextView) view.findViewById(R.id.tv_news);
        mUserName = (TextView) view.findViewById(R.id.tv_name);
        mAccount = (TextView) view.findViewById(R.id.tv_account);
        mGroup = (TextView) view.findViewById(R.id.tv_group);
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        mNoLoginAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar_nologin);
        ivFabu = (ImageView) view.findViewById(R.id.iv_fabu);
        ivCanyu = (ImageView) view.findViewById(R.id.iv_canyu);
        ivDengji = (ImageView) view.findViewById(R.id.iv_dengji);
        loginView = view.findViewById(R.id.include_for_login);
        nologinView = view.findViewById(R.id.include_for_nologin);
        llToLogin = (LinearLayout) view.findViewById(R.id.ll_click_to_login);

        // Exactly one of the two header includes is visible, depending on login state at build
        // time.
        if (MyApp.hasLoginIn()){
            loginView.setVisibility(View.VISIBLE);
            nologinView.setVisibility(View.GONE);
        }else {
            loginView.setVisibility(View.GONE);
            nologinView.setVisibility(View.VISIBLE);
        }

        // Both login-related views are registered too. The prompt is handled first in onClick, and
        // the logged-out avatar falls through to the login check.
        registerOnClickListener(view.findViewById(R.id.ll_publish_activity));
        registerOnClickListener(view.findViewById(R.id.ll_attend_activity));
        registerOnClickListener(view.findViewById(R.id.ll_activity_record));
        registerOnClickListener(view.findViewById(R.id.ll_click_to_login));
        registerOnClickListener(view.findViewById(R.id.iv_avatar_nologin));
        registerOnClickListener(mAvatar);

        // Volunteers see different icons on the three entries; other users keep the layout's
        // defaults.
        if (RoleUtil.isVolunteer()){
            ivFabu.setImageResource(R.mipmap.document);
            ivCanyu.setImageResource(R.mipmap.zhibu_notice);
            ivDengji.setImageResource(R.mipmap.touch_screen);
        }


    }

    /**
     * Skips ids the layout lacks, so a missing view leaves no listener instead of throwing.
     */
    private void registerOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    private void navigateTo(Class activityClass){
        // Passes a null key, so no extra is added.
        navigateTo(activityClass,null,null);
    }

    private void navigateTo(Class activityClass, String bundleKey, String bundleVal) {
        Intent intent = new Intent(getContext(), activityClass);
        // The extra is added only for a non-blank key.
        if (bundleKey!=null&&bundleKey.trim().length()>0)
            intent.putExtra(bundleKey,bundleVal);
        startActivity(intent);
    }

    private void navigateTo(Class activityClass,SignInfo bundleVal) {
        Intent intent = new Intent(getContext(), activityClass);
        intent.putExtra("signInfo",bundleVal);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Handled before the login check so it works when logged out: it shows a message and then
        // opens the login screen directly.
        if (v.getId()==R.id.ll_click_to_login){
            showMsg("请先登录");
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }
        // Any other tap while logged out goes to MyApp's login flow, and nothing else happens.
        if (!MyApp.hasLoginIn()){
            MyApp.toLoginActivity(getActivity());
            return;
        }
        switch (v.getId()) {
            case R.id.iv_avatar:
                mPresenter.showEditAvatarDialog();
                break;

            case R.id.ll_publish_activity:
                // The three volunteer entries share the same role rule: non-volunteers get a
                // message and no screen opens.
                if (!RoleUtil.isVolunteer())
                {
                    showMsg("没有权限访问该模块");
                    return;
                }
                navigateTo(Volunteer4PublishActivity.class);
                break;

            case R.id.ll_attend_activity:
                if (!RoleUtil.isVolunteer())
                {
                    showMsg("没有权限访问该模块");
                    return;
                }
                navigateTo(Volunteer4AttendActivity.class);
                break;

            case R.id.ll_activity_record:
                if (!RoleUtil.isVolunteer())
                {
                    showMsg("没有权限访问该模块");
                    return;
                }
                // Navigation waits for the server's answer. A non-null answer with flag "1" opens
                // UnRegisterActivity with that SignInfo; a null answer or any other flag opens
                // RegisterCheckActivity.
                mSubscription = HttpMethods.isSignOut().subscribe(new Action1<SignInfo>() {
                    @Override
                    public void call(SignInfo signInfo) {
                        if (signInfo!=null&&signInfo.getSignFlag().equals("1"))
                        {
                            hasSign = true;
                            VolunteerNewFragment.this.signInfo = signInfo;
                            navigateTo(UnRegisterActivity.class,signInfo);
                        }else {
                            navigateTo(RegisterCheckActivity.class);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the error goes to ExceptionHandler and no screen opens.
                        ExceptionHandler.handle(throwable);
                    }
                });
                break;

            case R.id.tv_news:
                // The ticker checks the party role, not the volunteer role.
                if (RoleUtil.isParty()){
                    navigateTo(NoticeActivity.class);
                }else {
                    showMsg("没有权限访问该模块");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed unfiltered to the presenter.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root so the next onCreateView can attach it to a new container.
        if (mRootView != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    /**
     * Progress callbacks do nothing on this screen.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setUsername(String username) {
        mUserName.setText(username);
    }

    @Override
    public void setUserCode(String userCode) {
        mAccount.setText(userCode);
    }

    @Override
    public void setUserAvatarUrl(String url) {
        mAvatar.setImageURI(url);
    }

    @Override
    public void setOrg(String org) {
        mGroup.setText(org);
    }

    @Override
    public void setNoticeList(List<String> noticeList) {
        // Replaces the ticker's strings and restarts its scrolling.
        mAutoScrollTextView.setStrings(noticeList);
        mAutoScrollTextView.startScrolling();
    }

    @Override
    public void setNativeImageUrl(@Nullable String url) {
        // Treats the argument as a local file path. Without options, decodeFile loads the image at
        // full size.
        mAvatar.setImageBitmap(BitmapFactory.decodeFile(url));
    }
}
