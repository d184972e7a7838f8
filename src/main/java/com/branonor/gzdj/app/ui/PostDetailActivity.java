/*
 * Shows one forum post with its replies, lets the user post a reply, and, when opened with the
 * operation flag, lets them toggle the post's hot and good marks or delete it. The presenter loads
 * the post and reply pages and reports back through the view methods here: setContent,
 * addReplyList, setReplyList, setFinish and the reply callbacks. Reaching the bottom of the scroll
 * view requests the next reply page, gated by the loading and isFinished flags. Reply taps pass
 * through a throttled subject. Hot, good and delete requests go through HttpMethods, and their
 * subscriptions are held in mSubscription, which onDestroy ends together with the presenter.
 */
package com.branonor.gzdj.app.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.ReplyAdapter;
import com.branonor.gzdj.app.bean.Post;
import com.branonor.gzdj.app.bean.PostReply;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.listener.DataCenter;
import com.branonor.gzdj.app.presenter.PostDetailPresenter;
import com.branonor.gzdj.app.presenter.PostDetailPresenterImpl;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.view.PostDetailView;
import com.branonor.gzdj.app.widget.RevScrollView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

public class PostDetailActivity extends BaseActivity implements PostDetailView, View.OnClickListener {

    private static final String TAG = "PostDetailActivity";

    private Toolbar mToolbar;
    private PostDetailPresenter mPresenter;
    private RecyclerView mRecyclerView;

    /**
     * Becomes true once setFinish(true) reports there are no more reply pages, and from then on
     * scroll-to-bottom never asks for another page.
     */
    private boolean isFinished = false;
    private ReplyAdapter mAdapter;
    private CompositeSubscription mSubscription;
    private LinearLayoutManager mLayoutManager;
    private SimpleDraweeView mAvatar;
    private TextView mUserName;
    private TextView mContent;
    private TextView mDate;
    private TextView mVisitCount;
    /**
     * Carries scroll-to-bottom events that have passed the paging gate to the subscriber that
     * loads the next reply page.
     */
    private Subject<Void, Void> mScrollToBottomSubject;
    /**
     * Acts as the "may request" gate for paging rather than an in-progress flag: it is cleared
     * when a page request is sent and set again only by setFinish(false).
     */
    private boolean loading = true;
    private RevScrollView mScrollView;
    private TextView mTitle;

    private Button mReplyButton;
    private EditText mReplyContent;
    /**
     * Carries reply taps whose text is not empty, so throttleFirst can drop repeats.
     */
    private Subject<Void,Void> mReplyClickSubject;
    private String mBBSType;
    private String mPostId;

    private ImageView ivFireBtn;
    private ImageView ivBestBtn;
    private ImageView ivDelBtn;
    /**
     * Read from the "bbs_position" extra, or -1 when the extra is absent.
     */
    private int position;
    /**
     * Holds the adapter's reply list while a deleted reply is taken out of it.
     */
    private List<PostReply> replyList;
    /**
     * Hot and good states use 1 for set and any other value for unset, and onNext flips them with
     * XOR.
     */
    private int isFire = 0;
    private int isGood = 0;
    /**
     * Comes from the "bbs_op" extra, false when absent, and decides whether the three operation
     * buttons are shown and what the adapter is told.
     */
    private boolean canOp;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mToolbar = (Toolbar) findViewById(R.id.title_bar);
        // The presenter is handed this activity as its view, so its results come back through the
        // PostDetailView methods below.
        mPresenter = new PostDetailPresenterImpl(this);
        mSubscription = new CompositeSubscription();
        mAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        mUserName = (TextView) findViewById(R.id.tv_username);
        mContent = (TextView) findViewById(R.id.tv_post_content);
        mDate = (TextView) findViewById(R.id.tv_date_time);
        mVisitCount = (TextView) findViewById(R.id.tv_visited);
        mScrollToBottomSubject = PublishSubject.create();
        mScrollView = (RevScrollView) findViewById(R.id.scrollView);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mReplyButton = (Button) findViewById(R.id.bt_reply);
        mReplyContent = (EditText) findViewById(R.id.et_reply_content);
        mReplyClickSubject = PublishSubject.create();
        ivFireBtn = (ImageView) findViewById(R.id.iv_fire_btn);
        ivBestBtn = (ImageView) findViewById(R.id.iv_best_btn);
        ivDelBtn = (ImageView) findViewById(R.id.iv_delete_btn);


    }

    @Override
    protected void setupView() {
        Intent intent = getIntent();
        // Post id and board type come only from the launching intent and are what getPostId and
        // getBBSType give the presenter.
        mPostId = intent.getStringExtra("post_id");
        mBBSType = intent.getStringExtra("bbs_type");
        position = intent.getIntExtra("bbs_position", -1);
        canOp = intent.getBooleanExtra("bbs_op",false);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ReplyAdapter(this,ReplyAdapter.TYPE_IN_POST, mBBSType,canOp);
        mRecyclerView.setAdapter(mAdapter);

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(" ");
        }

        mScrollView.setOnScrollToBottomListener(new RevScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                // For example, the first bottom hit with loading true and isFinished false clears
                // loading and emits once; further bottom hits are ignored until setFinish(false)
                // sets loading again.
                if (loading && !isFinished) {
                    loading = false;
                    mScrollToBottomSubject.onNext(null);
                }
            }
        });

        // Loads the post body; reply pages come later through loadReplyNextPage and
        // refreshReplyList.
        mPresenter.loadContent();

        // The subscription shows the adapter's loading row before asking the presenter for the
        // next page.
        mScrollToBottomSubject.subscribeOn(AndroidSchedulers.mainThread()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                mAdapter.setLoadingViewVisibility(true);
                mPresenter.loadReplyNextPage();
            }
        });

        mReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reply box makes the tap do nothing.
                if (mReplyContent.getText().length() != 0) {
                    mReplyClickSubject.onNext(null);
                }
            }
        });

        // A second tap within 1000 ms of an accepted one is dropped, and the button stays disabled
        // until onReplySuccessfully or onReplyFail enables it again.
        mReplyClickSubject.throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                mReplyButton.setEnabled(false);
                mPresenter.reply(mReplyContent.getText().toString());
            }
        });

        // Without operation rights the buttons are hidden; their click listeners are still set
        // below.
        if(!canOp){
            ivFireBtn.setVisibility(View.GONE);
            ivBestBtn.setVisibility(View.GONE);
            ivDelBtn.setVisibility(View.GONE);
        }


        ivFireBtn.setOnClickListener(this);
        ivBestBtn.setOnClickListener(this);
        ivDelBtn.setOnClickListener(this);



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told first, then any pending hot, good or delete requests are
        // unsubscribed so their callbacks no longer run.
        mPresenter.onDestroy();
        mSubscription.unsubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back key; other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }



    @Override
    public void setContent(Post post) {

        // The flags from the post set the starting icons, and postHot and postGood later flip them
        // from these values.
        isFire = post.getIsHot();
        isGood = post.getIsGood();
        if(isGood == 1){
            ivBestBtn.setImageResource(R.mipmap.best_selected);
        }else{
            ivBestBtn.setImageResource(R.mipmap.best_normal);
        }

        if(isFire == 1){
            ivFireBtn.setImageResource(R.mipmap.fire_selected);
        }else{
            ivFireBtn.setImageResource(R.mipmap.fire_normal);
        }

        mAvatar.setImageURI(post.getHeadImg());
        mVisitCount.setText(String.valueOf(post.getViewCount()));
        mDate.setText(DateTimeUtils.adjustDate(post.getCreateTime()));
        mTitle.setText(post.getTitle());
        mUserName.setText(post.getUserName());
        // The post body is rendered as HTML markup rather than shown as raw text.
        mContent.setText(Html.fromHtml(post.getThreadContent()));
    }

    @Override
    public String getPostId() {
        return mPostId;
    }

    @Override
    public String getBBSType() {
        return mBBSType;
    }

    @Override
    public void addReplyList(List<PostReply> data) {
        // Appends a further page to the replies already shown.
        mAdapter.addData(data);
    }

    @Override
    public void setFinish(boolean finish) {
        // finish=false opens the paging gate again for the next bottom hit; finish=true closes it
        // for good and hides the loading row.
        loading = !finish;
        isFinished = finish;
        mAdapter.setLoadingViewVisibility(!finish);
    }

    @Override
    public void onReplySuccessfully() {
        mReplyContent.setText("");
        // After a reply is sent, the text box is cleared, the reply list is reloaded, and the
        // button is enabled again.
        mPresenter.refreshReplyList();
        mReplyButton.setEnabled(true);

        // The soft keyboard is hidden only when some view has focus, since a window token is
        // needed.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onReplyFail() {
        // Only the button is re-enabled; the typed text stays so the user can send it again.
        mReplyButton.setEnabled(true);
    }

    @Override
    public void postHot(final String postId) {
        DataCenter.getPostsChangeListener();
        mSubscription.add(HttpMethods.postHot(postId, new Subscriber<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(Void aVoid) {
                showMsg("操作成功！");
                // XOR with 1 turns 0 into 1 and 1 into 0, so the icon follows the toggled state
                // after each successful call.
                isFire = isFire ^ 1;
                if(isFire == 1){
                    ivFireBtn.setImageResource(R.mipmap.fire_selected);
                }else{
                    ivFireBtn.setImageResource(R.mipmap.fire_normal);
                }
            }
        }));
    }

    @Override
    public void postGood(final String postId) {
        DataCenter.getPostsChangeListener();
        mSubscription.add(HttpMethods.postGood(postId, new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(Void aVoid) {
                showMsg("操作成功！");
                isGood = isGood ^ 1;
                if(isGood == 1){
                    ivBestBtn.setImageResource(R.mipmap.best_selected);
                }else{
                    ivBestBtn.setImageResource(R.mipmap.best_normal);
                }
            }
        }));

    }

    @Override
    public void postDel(final String postId) {
        DataCenter.getPostsChangeListener();

        mSubscription.add(HttpMethods.postDelete(postId, new Subscriber<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(Void aVoid) {
                // After the post is deleted, the activity closes itself.
                showMsg("删除成功！");
                finish();
            }
        }));


    }

    /**
     * position is the adapter index captured when the delete was requested. The list may have
     * changed by the time the response arrives, so the reply is removed by its id.
     */
    @Override
    public void replyDel(String postId, final String replyId, final int position) {
        mSubscription.add(HttpMethods.deleteReply(postId, replyId, new Subscriber<Void>() {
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
                // The reply is removed by id from the adapter's list, and the list is then set
                // back so the view redraws.
                replyList = mAdapter.getReplyData();
                // Only the first reply with the matching id is removed, and nothing changes if
                // none matches.
                for (int i = 0; i < replyList.size(); i++) {
                    if (replyId.equals(replyList.get(i).getReplyId())) {
                        replyList.remove(i);
                        break;
                    }
                }
                mAdapter.setData(replyList);
            }
        }));


    }

    @Override
    public void setReplyList(List<PostReply> data) {
        // Replaces all replies shown, as after a refresh.
        mAdapter.setData(data);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // Routes the three operation buttons by view id, and any other id does nothing.
        switch (view.getId()){
            case R.id.iv_fire_btn:
                postHot(mPostId);
                break;
            case R.id.iv_best_btn:
                postGood(mPostId);
                break;
            case R.id.iv_delete_btn:
                postDel(mPostId);
                break;
        }
    }
}
