/*
 * Builds the workbench tab: one cached root view that shows either a logged-in or a logged-out
 * panel, highlights module tiles for the current role from RoleUtil, and sends tile clicks to
 * activities after a login check and a role check. A UserPresenterImpl gets the User passed in
 * through newInstance. It loads profile and notice data and calls back through the UserInfoView
 * setters to fill in the name, account, organisation, avatar and scrolling notice text. Lifecycle
 * and activity-result events go to the presenter, so it must exist before any view work, which
 * onCreate ensures.
 */
package com.branonor.gzdj.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.presenter.UserInfoPresenter;
import com.branonor.gzdj.app.presenter.UserPresenterImpl;
import com.branonor.gzdj.app.ui.BBSActivity;
import com.branonor.gzdj.app.ui.DocumentListActivity;
import com.branonor.gzdj.app.ui.LoginActivity;
import com.branonor.gzdj.app.ui.NoticeActivity;
import com.branonor.gzdj.app.ui.PairingActivity;
import com.branonor.gzdj.app.ui.PartyActivitiesActivity;
import com.branonor.gzdj.app.util.RoleUtil;
import com.branonor.gzdj.app.view.UserInfoView;
import com.branonor.gzdj.app.widget.AutoScrollTextView;

import java.util.List;

public class WorkBenchNewFragment extends AbsTitleFragment implements View.OnClickListener, UserInfoView {

    /**
     * Key that newInstance uses to store the User parcelable and that onCreate uses to read it
     * back.
     */
    private static final String ARG_USER_BEAN = "user_bean";
    private final static String IMAGE_FILE_NAME = "faceImage.jpg";
    private final String CROPPED_FILE_NAME = "temp_cropped.jpg";
    /**
     * Inflated once and then reused each time the view is re-created, so initView and setupView
     * run only while this is still null.
     */
    private View mRootView;
    private SimpleDraweeView mAvatar;
    private AutoScrollTextView mAutoScrollTextView;
    private TextView mUserName;
    private TextView mAccount;
    private TextView mGroup;
    private TextView tvJGDZB;
    private TextView tvJGDZZ;
    private RelativeLayout rlJGDZB;
    private RelativeLayout rlJGDZZ;
    private SimpleDraweeView mNoLoginAvatar;
    private User mUserBean;
    private View loginView;
    private View nologinView;
    private LinearLayout llToLogin;
    private ImageView ivDZZGG;
    private ImageView ivJGLT;
    private ImageView ivZBHD;
    private ImageView ivZBLTGL;
    private ImageView ivGW;
    private ImageView ivDZBGG;
    /**
     * Created in onCreate. setupView, onClick, onActivityResult and onDestroy all dereference it
     * without a null check.
     */
    private UserInfoPresenter mPresenter;

    public WorkBenchNewFragment() {
    }

    /**
     * Puts the user in the arguments bundle instead of a field, so the system can rebuild the
     * fragment with the empty constructor and onCreate still finds it.
     */
    public static WorkBenchNewFragment newInstance(User userBean) {
        WorkBenchNewFragment fragment = new WorkBenchNewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_BEAN, userBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments mUserBean stays null, and the presenter below is still built with
            // that null.
            mUserBean = getArguments().getParcelable(ARG_USER_BEAN);
        }
        // Built here, before onCreateView, because setupView may call loadContent on it during the
        // first inflation.
        mPresenter = new UserPresenterImpl(this, mUserBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released after the fragment's own teardown.
        mPresenter.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and wiring happen only on the first call; later calls return the same tree,
        // which onDestroyView has detached from its old container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_work_bench_new, container, false);
            initView(mRootView);
            setupView();
        }
        return mRootView;
    }

    private void setupView() {
        // Only a logged-in user triggers a load; when logged out, the no-login panel stays empty
        // of user data.
        if (MyApp.hasLoginIn()) {
            mPresenter.loadContent();
        }
        // Tapping the scrolling notice text opens NoticeActivity through the tv_news case in
        // onClick.
        registerOnClickListener(mAutoScrollTextView);
    }

    @Override
    public String getTitle() {
        // Tab title, "workbench".
        return "工作台";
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
        ivGW = (ImageView) view.findViewById(R.id.iv_gwgl);
        ivJGLT = (ImageView) view.findViewById(R.id.iv_jgltgl);
        ivDZZGG = (ImageView) view.findViewById(R.id.iv_dzzgg);
        ivZBHD = (ImageView) view.findViewById(R.id.iv_zbhd);
        ivZBLTGL = (ImageView) view.findViewById(R.id.iv_zbltgl);
        ivDZBGG = (ImageView) view.findViewById(R.id.iv_dzbgg);
        rlJGDZB = (RelativeLayout) view.findViewById(R.id.rl_jgdzb);
        rlJGDZZ = (RelativeLayout) view.findViewById(R.id.rl_jgdzz);
        tvJGDZB = (TextView) view.findViewById(R.id.tv_jgdzb);
        tvJGDZZ = (TextView) view.findViewById(R.id.tv_jgdzz);

        // Login state is read only here, at first inflation. Because the root view is cached, a
        // later login does not switch panels through this code.
        if (MyApp.hasLoginIn()) {
            loginView.setVisibility(View.VISIBLE);
            nologinView.setVisibility(View.GONE);
        } else {
            loginView.setVisibility(View.GONE);
            nologinView.setVisibility(View.VISIBLE);
        }
        // Every module tile sends its clicks to onClick. registerOnClickListener skips any id the
        // layout does not contain.
        registerOnClickListener(view.findViewById(R.id.ll_gongwen_mgr));
        registerOnClickListener(view.findViewById(R.id.ll_jiguan_forum));
        registerOnClickListener(view.findViewById(R.id.ll_zuzhi_notice));
        registerOnClickListener(view.findViewById(R.id.ll_zhibu_activity));
        registerOnClickListener(view.findViewById(R.id.ll_zhibu_forum));
        registerOnClickListener(view.findViewById(R.id.ll_zhibu_notice));
        registerOnClickListener(view.findViewById(R.id.bt_pairing));

        // Both login entry points and the logged-in avatar also go to onClick, where the login
        // check runs first.
        registerOnClickListener(view.findViewById(R.id.ll_click_to_login));
        registerOnClickListener(view.findViewById(R.id.iv_avatar_nologin));
        registerOnClickListener(mAvatar);

        // The branches exclude each other and the first matching role wins. A user for whom isGW
        // and isPartyZU are both true gets only the GW styling: the same frame, label background
        // and ivGW icon as ZU, but without the ivJGLT and ivDZZGG icons.
        if (RoleUtil.isGW()) {
            rlJGDZZ.setBackgroundResource(R.drawable.bg_round_fieldset);
            tvJGDZZ.setBackgroundResource(R.drawable.bg_round_rectangle_light_red);
            ivGW.setImageResource(R.mipmap.document);
        } else if (RoleUtil.isPartyZB()) {
            rlJGDZB.setBackgroundResource(R.drawable.bg_round_fieldset);
            tvJGDZB.setBackgroundResource(R.drawable.bg_round_rectangle_light_red);
            ivZBHD.setImageResource(R.mipmap.activities);
            ivZBLTGL.setImageResource(R.mipmap.ic_bbs_dept);
            ivDZBGG.setImageResource(R.mipmap.zhibu_notice);
        } else if (RoleUtil.isPartyZU()) {
            rlJGDZZ.setBackgroundResource(R.drawable.bg_round_fieldset);
            tvJGDZZ.setBackgroundResource(R.drawable.bg_round_rectangle_light_red);
            ivGW.setImageResource(R.mipmap.document);
            ivJGLT.setImageResource(R.mipmap.bubble);
            ivDZZGG.setImageResource(R.mipmap.zuzhi_notice);
        }
    }

    /**
     * Null views are skipped, so an id missing from the layout does not crash initView.
     */
    private void registerOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Starts the activity with no extra.
     */
    private void navigateTo(Class activityClass) {
        navigateTo(activityClass, null, null);
    }

    private void navigateTo(Class activityClass, String key, String value) {
        final Intent intent = new Intent(getContext(), activityClass);
        // The extra is added only for a non-blank key and a non-null value. For example,
        // ("bbs_type", "Dept_mgr") adds it, but (" ", "x") or ("bbs_type", null) does not.
        if (key != null && key.trim().length() > 0 && value != null) {
            intent.putExtra(key, value);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The login row always shows "please log in first" and opens LoginActivity, whatever the
        // state. Any other click while logged out goes to MyApp.toLoginActivity and stops here.
        if ((v.getId() == R.id.ll_click_to_login)) {
            showMsg("请先登录");
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        } else if (!MyApp.hasLoginIn()) {

            MyApp.toLoginActivity(getActivity());
            return;
        }
        // Each module checks its RoleUtil predicate and shows a "no permission to access this
        // module" toast when it fails. Pairing and news need only a login, and iv_avatar_nologin
        // matches no case, so a logged-in tap on it does nothing.
        switch (v.getId()) {
            case R.id.iv_avatar:
                mPresenter.showEditAvatarDialog();
                break;
            case R.id.ll_gongwen_mgr:
                if (RoleUtil.isGW() || RoleUtil.isPartyZU()) {
                    navigateTo(DocumentListActivity.class);
                } else {
                    showMsg("没有权限访问该模块");
                }
                break;
            case R.id.ll_jiguan_forum:
                if (RoleUtil.isPartyZU()) {
                    // The same BBSActivity serves both forums; the bbs_type extra tells them
                    // apart, "Dept_mgr" here and "Branch_mgr" for the branch forum below.
                    navigateTo(BBSActivity.class, "bbs_type", "Dept_mgr");
                } else {
                    showMsg("没有权限访问该模块");
                }
                break;
            case R.id.ll_zuzhi_notice:
                if (RoleUtil.isPartyZU()) {
                    // The organisation notice and the branch notice both open NoticeActivity with
                    // no extra, so only the role check differs.
                    navigateTo(NoticeActivity.class);
                } else {
                    showMsg("没有权限访问该模块");
                }
                break;
            case R.id.ll_zhibu_activity:
                if (RoleUtil.isPartyZB()) {
                    navigateTo(PartyActivitiesActivity.class);
                } else {
                    showMsg("没有权限访问该模块");
                }
                break;
            case R.id.ll_zhibu_forum:
                if (RoleUtil.isPartyZB()) {
                    navigateTo(BBSActivity.class, "bbs_type", "Branch_mgr");
                } else {
                    showMsg("没有权限访问该模块");
                }
                break;
            case R.id.ll_zhibu_notice:
                if (RoleUtil.isPartyZB()) {
                    navigateTo(NoticeActivity.class);
                } else {
                    showMsg("没有权限访问该模块");
                }
                break;
            case R.id.bt_pairing:
                navigateTo(PairingActivity.class);
                break;
            case R.id.tv_news:
                navigateTo(NoticeActivity.class);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment handles no result itself; each result is passed to the presenter after the
        // superclass has seen it.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root from its old parent so the next onCreateView can return it into
        // a new container, since Android refuses to add a view that still has a parent.
        if (mRootView != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    /**
     * Progress callbacks from the presenter show nothing on this screen.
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
    public Context getContext() {
        return super.getContext();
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

    /**
     * Replaces the whole notice list and then restarts scrolling with it.
     */
    @Override
    public void setNoticeList(List<String> noticeList) {
        mAutoScrollTextView.setStrings(noticeList);
        mAutoScrollTextView.startScrolling();
    }

    @Override
    public void setNativeImageUrl(@Nullable String url) {
        // Treats the argument as a local file path and decodes it on the calling thread, instead
        // of loading it through the drawee's URI pipeline as setUserAvatarUrl does.
        mAvatar.setImageBitmap(BitmapFactory.decodeFile(url));
    }

}
