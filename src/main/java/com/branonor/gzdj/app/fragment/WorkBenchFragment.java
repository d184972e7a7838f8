/*
 * Workbench screen. It shows the same user header as the volunteer screen, filled by a
 * UserPresenterImpl through the UserInfoView setters, plus buttons for documents, pairing and
 * notices. The User arrives through newInstance's arguments and is handed to the presenter in
 * onCreate. Unlike the volunteer screen, the header is loaded whenever the view is first built,
 * and targets open without login or role checks. Avatar taps and activity results go to the same
 * presenter.
 */
package com.branonor.gzdj.app.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.presenter.UserInfoPresenter;
import com.branonor.gzdj.app.presenter.UserPresenterImpl;
import com.branonor.gzdj.app.ui.DocumentListActivity;
import com.branonor.gzdj.app.ui.NoticeActivity;
import com.branonor.gzdj.app.ui.PairingActivity;
import com.branonor.gzdj.app.view.UserInfoView;
import com.branonor.gzdj.app.widget.AutoScrollTextView;

import java.util.List;

/**
 * 工作台界面
 */

public class WorkBenchFragment extends AbsTitleFragment implements View.OnClickListener, UserInfoView {

    /**
     * Inflated once and reused; onDestroyView detaches it so it can be attached again.
     */
    private View mRootView;

    private TextView mUserName;
    private TextView mAccount;
    private TextView mGroup;
    private SimpleDraweeView mAvatar;
    private AutoScrollTextView mAutoScrollTextView;

    private User mUserBean;
    private UserInfoPresenter mPresenter;

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_USER_BEAN = "user_bean";

    public static final int IMAGE_REQUEST_CODE = 0;
    public static final int CAMERA_REQUEST_CODE = 1;
    public static final int RESULT_REQUEST_CODE = 2;
    // 临时的头像文件名
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private final String CROPPED_FILE_NAME = "temp_cropped.jpg";

    public WorkBenchFragment() {
        // Required empty public constructor
    }

    /**
     * The User rides in the arguments bundle as a Parcelable and is read back in onCreate.
     */
    public static WorkBenchFragment newInstance(User userBean) {
        WorkBenchFragment fragment = new WorkBenchFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_BEAN, userBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserBean = getArguments().getParcelable(ARG_USER_BEAN);
        }
        // Built even when no User was passed, in which case it receives null.
        mPresenter = new UserPresenterImpl(this, mUserBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No null check is needed because onCreate always creates the presenter.
        mPresenter.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views, listeners and the header load are set up only on the first call.
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_work_bench,container,false);
            initView(mRootView);
            setupView();
        }
        return mRootView;
    }

    private void setupView() {
        // Runs on every first build, whatever the login state.
        mPresenter.loadContent();
        registerOnClickListener(mAutoScrollTextView);
    }

    @Override
    public String getTitle() {
        return "工作台";
    }

    private void initView(View view) {
        mAutoScrollTextView = (AutoScrollTextView) view.findViewById(R.id.tv_news);
        mUserName = (TextView) view.findViewById(R.id.tv_name);
        mAccount = (TextView) view.findViewById(R.id.tv_account);
        mGroup = (TextView) view.findViewById(R.id.tv_group);
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);

        // Null views are skipped by registerOnClickListener, so a layout without one of these
        // buttons still works.
        registerOnClickListener(view.findViewById(R.id.bt_document_manage));
        registerOnClickListener(view.findViewById(R.id.bt_pairing));
        registerOnClickListener(view.findViewById(R.id.bt_notice));
        registerOnClickListener(mAvatar);
    }

    private void registerOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Opens the target with a plain intent and no extras.
     */
    private void navigateTo(Class activityClass) {
        Intent intent = new Intent(getContext(), activityClass);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                mPresenter.showEditAvatarDialog();
                break;

            // The notice button and the ticker lead to the same screen.
            case R.id.bt_notice:
                navigateTo(NoticeActivity.class);
                break;
            case R.id.bt_document_manage:
                navigateTo(DocumentListActivity.class);
                break;
            case R.id.bt_pairing:
                navigateTo(PairingActivity.class);
                break;
            case R.id.tv_news:
                navigateTo(NoticeActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded unfiltered to the presenter.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the cached root from its old parent so it can be returned again.
        if (mRootView != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    /**
     * Progress callbacks are no-ops here.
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
        // Replaces the ticker's strings and starts scrolling.
        mAutoScrollTextView.setStrings(noticeList);
        mAutoScrollTextView.startScrolling();
    }

    @Override
    public void setNativeImageUrl(@Nullable String url) {
        // The argument is a local file path, decoded at full size with BitmapFactory.
        mAvatar.setImageBitmap(BitmapFactory.decodeFile(url));
    }
}
