/*
 * Shows the party member center screen: a header that switches between a logged-in view (name,
 * account, group, avatar and a scrolling notice ticker) and a logged-out view that leads to login,
 * plus buttons that open feature activities. The User passed to newInstance is read back in
 * onCreate and handed to a UserPresenterImpl, which fills the header through the UserInfoView
 * setters and also receives the destroy and activity-result callbacks. The root view is inflated
 * once and cached, so onDestroyView detaches it for reuse. Every click goes through onClick, which
 * checks login first and then RoleUtil.isParty before navigating.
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
import com.branonor.gzdj.app.adapter.ServiceDialogAdapter;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.presenter.UserInfoPresenter;
import com.branonor.gzdj.app.presenter.UserPresenterImpl;
import com.branonor.gzdj.app.ui.BBSActivity;
import com.branonor.gzdj.app.ui.LoginActivity;
import com.branonor.gzdj.app.ui.NoticeActivity;
import com.branonor.gzdj.app.ui.OnlineExamActivity;
import com.branonor.gzdj.app.ui.OnlineStudyActivity;
import com.branonor.gzdj.app.ui.PartyActivitiesActivity;
import com.branonor.gzdj.app.ui.PaymentCheckActivity;
import com.branonor.gzdj.app.ui.QuestionnaireActivity;
import com.branonor.gzdj.app.util.RoleUtil;
import com.branonor.gzdj.app.util.ThemeDialogHelper;
import com.branonor.gzdj.app.view.UserInfoView;
import com.branonor.gzdj.app.widget.AutoScrollTextView;
import com.branonor.gzdj.app.widget.ThemeDialog.FloatDialog;
import com.branonor.gzdj.app.widget.ThemeDialog.ListHolder;
import com.branonor.gzdj.app.widget.ThemeDialog.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PartyMemberCenterFragment extends AbsTitleFragment implements UserInfoView, View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the User parcelable and onCreate reads it back.
     */
    private static final String ARG_USER_BEAN = "user_bean";

    private TextView mUserName;
    private TextView mAccount;
    private TextView mGroup;
    private SimpleDraweeView mAvatar;
    private AutoScrollTextView mAutoScrollTextView;
    private SimpleDraweeView mNoLoginAvatar;
    private View loginView;
    private View nologinView;
    private LinearLayout llToLogin;
    private ImageView ivXuexi;
    private ImageView ivCeshi;
    private ImageView ivHuodong;
    private ImageView ivDiaocha;
    private ImageView ivJiaofei;
    private ImageView ivGonggao;
    private ImageView ivLuntan;


    /**
     * Read from the arguments in onCreate; it is null if the bundle lacks the key.
     */
    private User mUserBean;

    /**
     * Cached across onCreateView calls, so inflation, view lookups and the presenter's first load
     * run once per fragment instance rather than on each view rebuild.
     */
    private View mRootView;

    /**
     * Created only in onCreate when arguments exist; setupView, onDestroy and onActivityResult
     * call it without a null check, so the fragment has to be built through newInstance.
     */
    private UserInfoPresenter mPresenter;

    /**
     * Stores the user in the arguments bundle so it survives the framework recreating the fragment
     * through the empty constructor.
     */
    public static PartyMemberCenterFragment newInstance(User userBean) {
        PartyMemberCenterFragment fragment = new PartyMemberCenterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_BEAN, userBean);
        fragment.setArguments(args);
        return fragment;
    }

    public PartyMemberCenterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserBean = getArguments().getParcelable(ARG_USER_BEAN);
            // The presenter gets this fragment as its view and the same user object, and writes
            // back through the setters at the end of this class.
            mPresenter = new UserPresenterImpl(this, mUserBean);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls return the cached root, which onDestroyView
        // has already removed from its previous parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_party_member_center, container, false);
            initView(mRootView);
            setupView();
        }
        return mRootView;
    }

    private void setupView() {
        // Header content is requested only when logged in; otherwise the logged-out include shows
        // nothing the presenter would fill.
        if (MyApp.hasLoginIn())
            mPresenter.loadContent();
        // The ticker is registered here, after initView, so tapping it reaches the tv_news case in
        // onClick.
        registerOnClickListener(mAutoScrollTextView);
    }

    private void initView(View view) {
        mAutoScrollTextView = (AutoScrollTextView) view.findViewById(R.id.tv_news);
        mUserName = (TextView) view.findViewById(R.id.tv_name);
        mAccount = (TextView) view.findViewById(R.id.tv_account);
        mGroup = (TextView) view.findViewById(R.id.tv_group);
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        mNoLoginAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar_nologin);
        loginView = view.findViewById(R.id.include_for_login);
        nologinView = view.findViewById(R.id.include_for_nologin);
        llToLogin = (LinearLayout) view.findViewById(R.id.ll_click_to_login);

        ivXuexi = (ImageView) view.findViewById(R.id.iv_xuexi);
        ivCeshi = (ImageView) view.findViewById(R.id.iv_ceshi);
        ivHuodong = (ImageView) view.findViewById(R.id.iv_huodong);
        ivDiaocha = (ImageView) view.findViewById(R.id.iv_diaocha);
        ivJiaofei = (ImageView) view.findViewById(R.id.iv_jiaofei);
        ivGonggao = (ImageView) view.findViewById(R.id.iv_gonggao);
        ivLuntan = (ImageView) view.findViewById(R.id.iv_luntan);
        // Exactly one of the two header includes is visible, chosen from the login state at
        // inflation time; because the root is cached, it is not re-evaluated when the view is
        // shown again.
        if (MyApp.hasLoginIn()) {
            loginView.setVisibility(View.VISIBLE);
            nologinView.setVisibility(View.GONE);
        } else {
            loginView.setVisibility(View.GONE);
            nologinView.setVisibility(View.VISIBLE);
        }
        // All these views route to this fragment's onClick; registerOnClickListener silently skips
        // ids missing from the layout.
        registerOnClickListener(view.findViewById(R.id.bt_learn_online));
        registerOnClickListener(view.findViewById(R.id.bt_exam_online));
        registerOnClickListener(view.findViewById(R.id.bt_activities));
        registerOnClickListener(view.findViewById(R.id.bt_questionnaire));
        registerOnClickListener(view.findViewById(R.id.bt_pay_online));
        registerOnClickListener(view.findViewById(R.id.bt_notice));
        registerOnClickListener(view.findViewById(R.id.bt_dept_bbs));
        registerOnClickListener(view.findViewById(R.id.ll_click_to_login));
        registerOnClickListener(view.findViewById(R.id.iv_avatar_nologin));
        registerOnClickListener(mAvatar);


        //根据权限图片


        if(RoleUtil.isParty()){
            // Party members get these images on the seven tiles; for anyone else the tiles keep
            // whatever the layout defines.
            ivXuexi.setImageResource(R.mipmap.magnifier);
            ivCeshi.setImageResource(R.mipmap.exam_online);
            ivHuodong.setImageResource(R.mipmap.activities);
            ivDiaocha.setImageResource(R.mipmap.bubble);
            ivJiaofei.setImageResource(R.mipmap.dollars);
            ivGonggao.setImageResource(R.mipmap.touch_screen);
            ivLuntan.setImageResource(R.mipmap.ic_bbs_dept);
        }



    }

    /**
     * Null-tolerant so a missing view id does not throw during setup.
     */
    private void registerOnClickListener(View view) {
        if (null != view)
            view.setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release whatever it holds once the fragment is destroyed.
        mPresenter.onDestroy();
    }

    @Override
    public String getTitle() {
        return "党员中心";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter unfiltered; it is the presenter's job to
        // match requestCode.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Handled before the login check because this is the one button meant for logged-out
        // users; it shows a toast and opens LoginActivity directly.
        if (v.getId() == R.id.ll_click_to_login) {
            showMsg("请先登录");
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }

        // Any other click while logged out, including the logged-out avatar, which has no case in
        // the switch, is sent to MyApp.toLoginActivity instead.
        if (!MyApp.hasLoginIn()) {
            MyApp.toLoginActivity(getActivity());
            return;
        }
        // Each feature case repeats the same guard: non-party users get a toast and break out
        // without navigating. Only the avatar case skips the role check.
        switch (v.getId()) {
            case R.id.iv_avatar:
                // Editing is delegated to the presenter; a chosen local image comes back through
                // setNativeImageUrl.
                mPresenter.showEditAvatarDialog();
                break;
            case R.id.bt_learn_online:
                if(!RoleUtil.isParty()){
                    showMsg("没有权限访问该模块");
                    break;
                }
                navigateTo(OnlineStudyActivity.class);
                break;
            case R.id.bt_exam_online:
                if(!RoleUtil.isParty()){
                    showMsg("没有权限访问该模块");
                    break;
                }
                navigateTo(OnlineExamActivity.class);
                break;
            case R.id.bt_activities:
                if(!RoleUtil.isParty()){
                    showMsg("没有权限访问该模块");
                    break;
                }
                navigateTo(PartyActivitiesActivity.class);
                break;
            case R.id.bt_questionnaire:
                if(!RoleUtil.isParty()){
                    showMsg("没有权限访问该模块");
                    break;
                }
                // Same effect as navigateTo with no extra: a plain intent to the questionnaire
                // screen.
                Intent intent = new Intent(getContext(), QuestionnaireActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_pay_online:
                if(!RoleUtil.isParty()){
                    showMsg("没有权限访问该模块");
                    break;
                }
                navigateTo(PaymentCheckActivity.class);
                break;
            case R.id.bt_notice:
                if(!RoleUtil.isParty()){
                    showMsg("没有权限访问该模块");
                    break;
                }
                navigateTo(NoticeActivity.class);
                break;
            case R.id.bt_dept_bbs:
                if(!RoleUtil.isParty()){
                    showMsg("没有权限访问该模块");
                    break;
                }
                // The list order fixes the dialog positions used by the item click handler below.
                List<String> list = new ArrayList<String>();
                list.add("支部论坛");
                list.add("机关论坛");

                ThemeDialogHelper
                        .newInstance(getContext())
                        .toDialogPlusBuilder()
                        .setAdapter(new ServiceDialogAdapter(getContext(), list))
                        .setContentHolder(new ListHolder())
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(FloatDialog dialog, Object item, View view, int position) {
                                // Position 0 sends "Branch" as the bbs_type extra and every other
                                // position sends "Dept"; the dialog is dismissed after the
                                // activity is started.
                                if (position == 0) {
                                    navigateTo(BBSActivity.class, "bbs_type", "Branch");
                                } else {
                                    navigateTo(BBSActivity.class, "bbs_type", "Dept");
                                }
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show(getFragmentManager());
                break;
            case R.id.tv_news:
                if(!RoleUtil.isParty()){
                    showMsg("没有权限访问该模块");
                    break;
                }
                // The ticker opens the same screen as the notice button, behind the same role
                // guard.
                navigateTo(NoticeActivity.class);
                break;
        }

    }

    private void navigateTo(Class activityClass) {
        // Passes null key and value so the other overload adds no extra.
        navigateTo(activityClass, null, null);
    }

    private void navigateTo(Class activityClass, String key, String value) {
        Intent i = new Intent(getContext(), activityClass);
        // An extra is attached only for a non-blank key and a non-null value; for example,
        // ("bbs_type", "Dept") adds it, while (" ", "Dept") or ("bbs_type", null) start the
        // activity without it.
        if (null != key && key.trim().length() > 0 && null != value) {
            i.putExtra(key, value);
        }
        startActivity(i);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the same root is returned by the next onCreateView, it has to be detached from
        // its old container first, or re-adding it would fail.
        if (null != mRootView) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }


    /**
     * Left empty: this screen shows no indicator while the presenter loads.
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
        // Shows the remote avatar; setNativeImageUrl later replaces it with a local file.
        mAvatar.setImageURI(url);
    }

    @Override
    public void setOrg(String org) {
        mGroup.setText(org);
    }

    @Override
    public void setNativeImageUrl(@Nullable String url) {

        // The argument is treated as a local file path and decoded synchronously on the calling
        // thread.
        mAvatar.setImageBitmap(BitmapFactory.decodeFile(url));
    }

    @Override
    public void setNoticeList(List<String> noticeList) {
        // Replaces the ticker's strings and restarts scrolling each time the presenter delivers
        // notices.
        mAutoScrollTextView.setStrings(noticeList);
        mAutoScrollTextView.startScrolling();
    }

}
