/*
 * Collects a thread title and body, checks that neither is blank, and sends them with the board id
 * through HttpMethods.addThread while a modal progress dialog is shown. The request's subscription
 * goes into a CompositeSubscription that onDestroy unsubscribes. On completion the screen sets
 * RESULT_OK and closes. On error it dismisses the dialog, passes the throwable to ExceptionHandler
 * and keeps the typed text for another attempt. setupView uses mPostButton, which initView
 * assigns, so initView must run first.
 */
package com.branonor.gzdj.app.ui;

import android.app.ProgressDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.view.AddThreadView;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * New post screen: a title and a content field, posted to the board named by the "boardId"
 * extra. A successful post returns RESULT_OK, so the forum screen refreshes the board.
 */
public class NewPostActivity extends BaseActivity implements AddThreadView {

    private EditText mTitleEditText;
    private EditText mContentEditText;
    private Button mPostButton;
    /**
     * Null when the starting intent has no "boardId" extra; the value is passed to
     * HttpMethods.addThread unchanged.
     */
    private String mBoardId;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the pending post request so onDestroy can cancel it; it is created in initView, so
     * onDestroy relies on initView having run.
     */
    private CompositeSubscription mCompositeSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_post;
    }

    @Override
    protected void initView() {
        mCompositeSubscription = new CompositeSubscription();
        mTitleEditText = (EditText) findViewById(R.id.et_title);
        mContentEditText = (EditText) findViewById(R.id.et_content);
        mPostButton = (Button) findViewById(R.id.bt_post);
        mBoardId = getIntent().getStringExtra("boardId");
    }

    @Override
    protected void setupView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(toolbar);
        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addThread();
            }
        });
    }

    /**
     * An empty title or content is refused before any request is sent.
     */
    private void addThread() {
        // trim makes a title of only spaces, such as "   ", count as empty, but the untrimmed text
        // is what gets sent.
        if (getThreadTitle().trim().length() == 0) {
            showMsg("标题不能为空");
            return;
        }
        if (getThreadContent().trim().length() == 0) {
            showMsg("内容不能为空");
            return;
        }
        showProgress();
        // Title and content are read again from the fields here, so the request carries the
        // untrimmed values.
        mCompositeSubscription.add(HttpMethods.addThread(getBoardId(), getThreadTitle(), getThreadContent(),
                new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        hideProgress();
                        showMsg("发帖成功");
                        // The result must be set before finish() for the calling screen to receive
                        // RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        // The activity stays open on failure, so the user can press post again.
                        ExceptionHandler.handle(e);
                    }

                    // A Void stream carries no values; only onCompleted signals success.
                    @Override
                    public void onNext(Void aVoid) {

                    }
                }));
    }

    @Override
    public String getThreadTitle() {
        return mTitleEditText.getText().toString();
    }

    @Override
    public String getThreadContent() {
        return mContentEditText.getText().toString();
    }

    @Override
    public String getBoardId() {
        return mBoardId;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home and is handled like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable, so the post cannot be sent twice while one is pending.
     */
    @Override
    public void showProgress() {
        // The dialog is kept in the field so hideProgress can dismiss it later.
        mProgressDialog = ProgressDialog.show(this, null, "请稍后...", true, false);
    }

    @Override
    public void hideProgress() {
        // The null check lets hideProgress run a second time without error, as onDestroy does
        // after a request has already finished.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing and unsubscribing stop a late response from
        // calling finish or showing a toast on a destroyed activity.
        super.onDestroy();
        hideProgress();
        mCompositeSubscription.unsubscribe();
    }
}
