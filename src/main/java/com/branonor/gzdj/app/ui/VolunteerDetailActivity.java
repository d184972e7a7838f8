/*
 * Shows one volunteer activity, whose id arrives as the "actId" intent extra, and lets the user
 * apply to it, sign in to it, see its participants and share it. initView binds the views and then
 * calls getDetail, which starts two independent requests: the detail feeds setData, which fills
 * the views and stores the sharing and sign-in state, and the participant request refills the
 * avatar row and keeps the user list. The apply button acts on the applied flag: before applying
 * it posts an application, and after that it opens sign-in, which also needs addStatus to be 1.
 * All requests go into one CompositeSubscription that onDestroy unsubscribes.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.bean.Volunteer;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.HttpResult;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.util.DensityUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 志愿者活动详情界面
 */
public class VolunteerDetailActivity extends BaseActivity {

    private Toolbar titleBar;

    private TextView mTitle, mTime, mAddress, mState, mApplyCount, mContent;
    private SimpleDraweeView mImage;
    private LinearLayout mApplyHeadLayout;
    private LinearLayout participants;
    private Button mAddApply;

    /**
     * Decides what the apply button does. setData sets it when the server reports isApply 1, and
     * an apply reply can also set it; nothing here sets it back to false.
     */
    private boolean applied = false;
    private UMImage mUMImage;
    /**
     * Platforms offered by the share panel, in this order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
    };
    private String actId, title, content, imgUrl;

    private String shareUrl;
    /**
     * Count taken from the detail response, not from the size of mApplyUserList; it is shown on
     * screen and passed on to the participants screen.
     */
    private int applyCount;
    /**
     * Replaced on each participant load and stays null until the first load arrives.
     */
    private List<User> mApplyUserList;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Approval status from the detail. toSignPage opens sign-in only when it is 1, and it stays 0
     * until the detail loads.
     */
    private int addStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_volunteer_detail;
    }

    @Override
    protected void initView() {
        // Created before getDetail runs, because both requests it starts are added here.
        mCompositeSubscription = new CompositeSubscription();

        titleBar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(titleBar);
        // Read before getDetail is called at the end of this method, since every request uses it.
        actId = getIntent().getStringExtra("actId");
        participants = (LinearLayout) findViewById(R.id.participants);
        participants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the detail's count and the last loaded user list to the participants
                // screen.
                Intent i = new Intent(VolunteerDetailActivity.this, ParticipantsNumActivity.class);
                i.putExtra("applyCount", applyCount);
                // The cast throws ClassCastException if the runtime list is not an ArrayList.
                i.putParcelableArrayListExtra("applyList", (ArrayList<User>) mApplyUserList);
                startActivity(i);
            }
        });
        mAddApply = (Button) findViewById(R.id.add_apply);
        mAddApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button with two actions: it applies first, then signs in once applied is
                // true.
                if (applied) {
                    toSignPage();
                } else {
                    addVolActApply();
                }
            }
        });
        mApplyHeadLayout = (LinearLayout) findViewById(R.id.apply_head_layout);

        mImage = (SimpleDraweeView) findViewById(R.id.image);
        mTitle = (TextView) findViewById(R.id.title);
        mTime = (TextView) findViewById(R.id.time);
        mAddress = (TextView) findViewById(R.id.address);
        mState = (TextView) findViewById(R.id.state);

        mApplyCount = (TextView) findViewById(R.id.apply_count);
        mContent = (TextView) findViewById(R.id.content);
        // Called after all views are bound, because the request callbacks write into them.
        getDetail();
    }

    @Override
    protected void setupView() {

    }


    /**
     * Besides filling the views, this stores the title, content, image and URL used by sharing,
     * and addStatus used by sign-in.
     */
    private void setData(Volunteer v) {
        // A value of 1 means the user has already applied, so the button starts as the sign-in
        // button; any other value keeps the layout's text.
        if(v.getIsApply() == 1) {
            applied = true;
            mAddApply.setText("签到");
        }
        addStatus = v.getADD_STATUS();
        title = v.getTitle();
        content = v.getActContent();
        imgUrl = v.getActImg();
        shareUrl = v.getDetailUrl();
        // With no image URL, sharing falls back to the app icon bitmap.
        if (imgUrl == null) {
            mUMImage = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        } else {
            mUMImage = new UMImage(this, imgUrl);
        }
        applyCount = v.getApplyCount();
        mImage.setImageURI(v.getActImg());
        mTitle.setText(v.getTitle());
        mAddress.setText(v.getAddress());
        // Formats begin and end through DateTimeUtils.adjustVolDate and joins them with a dash,
        // giving "begin-end".
        mTime.setText(new StringBuilder(DateTimeUtils.adjustVolDate(v.getActBegin())).append("-").append(DateTimeUtils.adjustVolDate(v.getActEnd())));
        // For example, a count of 12 shows "12人参加".
        mApplyCount.setText(applyCount + "人参加");
        // The activity content arrives as HTML and is rendered as styled text.
        mContent.setText(Html.fromHtml(v.getActContent()));
        // The tests run in this order, so the upcoming label wins if both would be true; the
        // ongoing label shows only when neither test holds.
        if (DateTimeUtils.isBeforeToday(v.getActBegin())) {
            mState.setText("敬请期待");
        } else if (DateTimeUtils.isAfterToday(v.getActEnd())) {
            mState.setText("已结束");
        } else {
            mState.setText("正在进行");
        }
    }

    private void getDetail() {
        // Runs at the same time as getApplyPeople, so the detail and the participant list can
        // arrive in either order; neither callback depends on the other.
        mCompositeSubscription.add(HttpMethods.getVolActDetail(actId, new Subscriber<Volunteer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(Volunteer v) {
                setData(v);
            }
        }));

        getApplyPeople();
    }

    /**
     * 获取已报名的用户列表
     */
    private void getApplyPeople() {
        mCompositeSubscription.add(HttpMethods.getVolActPeople(actId, new Subscriber<List<User>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(List<User> users) {
                mApplyUserList = users;
                // Old avatars are cleared first, so a reload after applying does not double the
                // row.
                mApplyHeadLayout.removeAllViews();
                for (User u : users) {
                    // Adds one avatar view per user, in list order; an empty list leaves the row
                    // empty.
                    SimpleDraweeView headImg = new SimpleDraweeView(VolunteerDetailActivity.this);
                    headImg.setImageURI(u.getHeadImg());

                    GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
                    // The placeholder shows until the user's head image loads, or in its place.
                    GenericDraweeHierarchy genericDraweeHierarchy = builder.setPlaceholderImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_avatar, null))
                            .build();
                    RoundingParams roundingParams = new RoundingParams();
                    // A radius of 20 on a 40 by 40 view, with both values passed through
                    // DensityUtil.dip2px, is half the side, so the avatar is drawn round.
                    roundingParams.setCornersRadius(DensityUtil.dip2px(VolunteerDetailActivity.this, 20));
                    genericDraweeHierarchy.setRoundingParams(roundingParams);
                    headImg.setHierarchy(genericDraweeHierarchy);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(VolunteerDetailActivity.this, 40), DensityUtil.dip2px(VolunteerDetailActivity.this, 40));
                    headImg.setLayoutParams(params);
                    mApplyHeadLayout.addView(headImg);
                }
            }
        }));
    }

    /**
     * 签到
     */
    private void toSignPage() {
        /**
         * 用户的志愿者活动申请未批准时无法签到
         */
        if (addStatus != 1) {
            // Also shown when the detail has not loaded yet, since addStatus is still 0.
            showMsg("您的活动报名申请正在审核，暂无法签到！");
        } else {
            // Reached only after approval; the sign-in screen gets the same activity id.
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("actId", actId);
            startActivity(intent);
        }
    }

    /**
     * 加入报名
     */
    private void addVolActApply() {
        // Kept in the same composite, so onDestroy also stops a pending application.
        Subscription s = HttpMethods.addVolActApply(actId, new Subscriber<HttpResult<Void>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(HttpResult<Void> result) {
                /**
                 * 报名只管成功失败，以retmsg为参考,retcode仅供过程参考
                 */
                getApplyPeople();
                showMsg(result.getRetmsg());
                // Only this exact deadline message keeps the apply button as it is; any other
                // reply text switches it to sign-in and sets applied.
                if (!"抱歉，活动报名时间已截止...".equals(result.getRetmsg())) {
                    mAddApply.setText("签到");
                    applied = true;
                }

            }
        });
        mCompositeSubscription.add(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like back.
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            // Shares the title, content, image and detail URL that setData stored.
            new ShareAction(this).setDisplayList(displaylist)
                    .withTitle(title)
                    .withText(content)
                    .withMedia(mUMImage)
                    .withTargetUrl(shareUrl)
                    .open();
        }
        // The share branch does not return true, so the result comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trend_share, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes every request added above, so their callbacks no longer reach this
        // activity's views; anything added to the composite later is unsubscribed at once.
        mCompositeSubscription.unsubscribe();
    }

    /**
     * Short toast used for the sign-in refusal and for apply replies.
     */
    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
