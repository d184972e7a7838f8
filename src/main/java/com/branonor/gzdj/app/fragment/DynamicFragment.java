package com.branonor.gzdj.app.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.DynamicNewsAdapter;
import com.branonor.gzdj.app.bean.DynamicNews;
import com.branonor.gzdj.app.presenter.DynamicNewsPresenter;
import com.branonor.gzdj.app.presenter.DynamicNewsPresenterImpl;
import com.branonor.gzdj.app.view.DynamicNewsView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于展示 Material Design 界面： 机关党建
 *
 */
public class DynamicFragment extends AbsTitleFragment implements DynamicNewsView, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "DynamicFragment";
    private PullUpLoadListView mNewsList;
    private DynamicNewsPresenter mNewsPresenter;
    private SwipeRefreshLayout mRefreshLayout;
    private SimpleDraweeView mBigImage;
    private TextView mBigText;
    private DynamicNewsAdapter mAdapter;
    private View mRootView;

    //列表到底标志位
    private boolean hasNoMoreItem = false;

    public DynamicFragment() {
    }

    public static DynamicFragment newInstance() {
        return new DynamicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and kept. Later calls reuse it, so the presenter,
        // initView, setupView and the first load are made only on the first call.
        if (mRootView == null){
            mNewsPresenter = new DynamicNewsPresenterImpl(this);
            mRootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
            initView(mRootView);
            setupView();
        }
        return mRootView;
    }

    private void initView(View view) {
        mNewsList = (PullUpLoadListView) view.findViewById(R.id.dynamic_list);
        mBigImage = (SimpleDraweeView) view.findViewById(R.id.image);
        mBigText = (TextView)view.findViewById(R.id.text);
        mRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.layout_refresh);
        // Starts the first load. The presenter must already exist, which is why it is created
        // before inflating.
        mNewsPresenter.loadContent();
    }

    @Override
    public String getTitle() {
        return "机关党建动态";
    }

    private void setupView() {
        mAdapter = new DynamicNewsAdapter(getContext(), R.layout.item_dynamic, new ArrayList<DynamicNews>());
        mRefreshLayout.setOnRefreshListener(this);

        mNewsList.setAdapter(mAdapter);

        mNewsList.setFocusable(false);

        // Pulling up at the bottom asks the presenter for the next page; results arrive through
        // addNews.
        mNewsList.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                mNewsPresenter.loadNextPage();
            }
        });
    }

    @Override
    public void onRefresh() {
        mNewsPresenter.loadContent();
    }

    @Override
    public void setListView(List<DynamicNews> dynamicNewsList) {

        mAdapter.setData(dynamicNewsList);
    }

    @Override
    public void addNews(List<DynamicNews> dynamicNewsList) {
        // An empty page marks the end of the list instead of adding nothing. The flag is reported
        // and cleared in hideProgress.
        if (dynamicNewsList.isEmpty()) {
            hasNoMoreItem = true;
        }else {
            mAdapter.addData(dynamicNewsList);
        }
    }

    @Override
    public void setBigTitle(String bigTitle) {
        mBigText.setText(bigTitle);
    }

    @Override
    public void setBigImgUrl(String url) {
        mBigImage.setImageURI(url);
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mRefreshLayout.setRefreshing(false);
        // Ends both the refresh spinner and a pending pull-up load. hasNoMoreItem is passed once,
        // then reset so a later refresh can page again.
        mNewsList.onPullUpLoadFinished(hasNoMoreItem);
        if (hasNoMoreItem) {
            hasNoMoreItem = false;
        }
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept root view is detached from its old parent so the next onCreateView can return
        // it. Adding a view that still has a parent throws.
        if (mRootView != null) {
            ((ViewGroup)mRootView.getParent()).removeView(mRootView);
        }
    }


    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its work once this fragment is no longer in use.
        mNewsPresenter.onDestroy();
    }
}
