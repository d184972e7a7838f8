/*
 * Lists one forum board's posts in a RecyclerView with pull-to-refresh and scroll-triggered
 * paging. A BBSPresenterImpl does the loading, asking back through getBoardId and getBBSType and
 * returning results through setPostData, addPostData and the progress and load-more callbacks. The
 * hot, good and delete actions reported by the adapter call the HttpMethods endpoints; on success
 * the adapter's list is edited at the given position and set again. All those requests share one
 * CompositeSubscription cancelled in onDestroy, and the list reloads on every onResume.
 */
package com.branonor.gzdj.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.OnItemClickListener;
import com.branonor.gzdj.app.adapter.PostAdapter;
import com.branonor.gzdj.app.bean.Board;
import com.branonor.gzdj.app.bean.Post;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.listener.DataCenter;
import com.branonor.gzdj.app.listener.PostsChangeListener;
import com.branonor.gzdj.app.presenter.BBSPresenter;
import com.branonor.gzdj.app.presenter.BBSPresenterImpl;
import com.branonor.gzdj.app.view.BBSView;

import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class PostFragment extends Fragment implements BBSView, PostsChangeListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_BOARD = "board";
    private static final String ARG_BBS_TYPE = "bbs_type";
    private static final String ARG_BBS_OP = "bbs_op";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mEmptyView;

    private PostAdapter mAdapter;

    private Board mBoard;
    private String mBBSType;
    /**
     * Read from the arguments and passed unchanged to PostAdapter.
     */
    private boolean canOp;

    private LinearLayoutManager mLinearLayoutManager;

    private BBSPresenter mPresenter;

    /**
     * Paging gate: true lets a downward scroll request the next page. It is cleared when scrolling
     * triggers a load and reset by setLoadMoreViewVisibility, so one scroll burst asks for at most
     * one page.
     */
    private boolean loading = true;

    /**
     * These three counts are refreshed from the layout manager on every downward scroll.
     */
    private int visibleItemCount;

    private int totalItemCount;

    private int pastVisibleItems;

    /**
     * Collects the post-action requests so onDestroy can cancel any still pending.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();

    public static PostFragment newInstance(Board board, String BBSType, boolean canOp) {
        PostFragment fragment = new PostFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BOARD, board);
        args.putString(ARG_BBS_TYPE, BBSType);
        args.putBoolean(ARG_BBS_OP,canOp);
        fragment.setArguments(args);
        return fragment;

    }

    public PostFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBoard = (Board) getArguments().getSerializable(ARG_BOARD);
            mBBSType = getArguments().getString(ARG_BBS_TYPE);
            // Created only when arguments exist; setupView, refreshContent and onDestroy use it
            // without a null check.
            mPresenter = new BBSPresenterImpl(this, false);
            canOp = getArguments().getBoolean(ARG_BBS_OP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated fresh on every call, and setupView issues a new load each time.
        View view = inflater.inflate(R.layout.fragment_post, container, false);
        initView(view);
        setupView();
        return view;
    }


    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mEmptyView = (TextView) view.findViewById(R.id.tv_empty);
    }

    private void setupView() {
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new PostAdapter(getContext(),this, PostAdapter.TYPE_NORMAL, mBBSType,canOp,new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any item click the adapter reports through this listener requests the next page,
                // independent of the scroll gate.
                mPresenter.loadMore();

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. Example: 5 rows visible, first visible
                // position 15, 20 items in total gives 5 + 15 >= 20, so the next page is
                // requested.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLinearLayoutManager.getChildCount();
                    totalItemCount = mLinearLayoutManager.getItemCount();
                    pastVisibleItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                    if (loading && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        loading = false;
                        mPresenter.loadMore();
                    }
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadContent(null);
            }
        });
        // The first load; onResume also calls refreshContent, so the first appearance issues this
        // load and a second one.
        mPresenter.loadContent(null);
    }

    public void refreshContent(){
        mPresenter.loadContent(null);
    }

    @Override
    public void addPostData(List<Post> data) {
        mAdapter.addData(data);
    }

    @Override
    public String getBoardId() {
        // Falls back to an empty id when no board was supplied.
        return null != mBoard ? mBoard.getBoardId() : "";
    }

    @Override
    public String getBBSType() {
        return mBBSType;
    }

    @Override
    public void showLoadingProgress() {
        mAdapter.setLoading(true);
    }

    @Override
    public void hideLoadingProgress() {
        mAdapter.setLoading(false);
    }

    @Override
    public void setLoadMoreViewVisibility(boolean visibility) {
        // True means more pages exist: it re-arms scroll paging and marks the adapter unfinished;
        // false disables both.
        loading = visibility;
        mAdapter.setFinished(!visibility);
    }

    @Override
    public void setPostData(List<Post> data) {
        // The empty view appears for a null or empty list, yet the data is still handed to the
        // adapter.
        if(null == data || data.isEmpty()){
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.setData(data);
    }

    @Override
    public void setPostHot(String threadId, final int position) {
        mSubscription.add(HttpMethods.postHot(threadId, new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(Void aVoid) {
                showMsg("操作成功");
                // Uses the position captured when the action started, applied to the adapter's
                // current list.
                postList =  mAdapter.getPosts();
                post = postList.get(position);
                // XOR with 1 flips the flag: 0 becomes 1 and 1 becomes 0. The post is written back
                // and the whole list set on the adapter again.
                post.setIsHot(post.getIsHot() ^ 1);
                postList.set(position, post);
                mAdapter.setData(postList);

            }
        }));
    }

    @Override
    public void setPostGood(String threadId, final int position) {
        mSubscription.add(HttpMethods.postGood(threadId, new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);

            }

            @Override
            public void onNext(Void aVoid) {
                showMsg("操作成功");

                postList =  mAdapter.getPosts();
                post = postList.get(position);
                // Same toggle as in setPostHot, applied to the good flag.
                post.setIsGood(post.getIsGood() ^ 1);
                postList.set(position, post);
                mAdapter.setData(postList);
            }
        }));
    }

    @Override
    public void delPost(String threadId, final int position) {
        mSubscription.add(HttpMethods.postDelete(threadId, new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);

            }

            @Override
            public void onNext(Void aVoid) {
                showMsg("删除成功！");
                postList =  mAdapter.getPosts();
                // Removes by the position captured when the delete was requested, then resets the
                // adapter with the shortened list.
                postList.remove(position);
                mAdapter.setData(postList);

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        // Cancels any post action still in flight, then clears the DataCenter posts listener.
        mSubscription.unsubscribe();
        DataCenter.destroyPostsChangeListener();
    }

    @Override
    public void showProgress() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scratch fields reused by the subscriber callbacks above.
     */
    private List<Post> postList;
    Post post;

    /**
     * Left empty, so a change notification does nothing in this fragment.
     */
    @Override
    public void onNotifyDataChanged(String postId, int type, final int position) {
    }
    @Override
    public void onResume() {
        // The list is reloaded before super.onResume on every resume, including the first.
        refreshContent();
        super.onResume();
    }
}
