/*
 * Lets the user post a title and text reviewing a document whose id comes from the "doc_id" intent
 * extra. The OK button checks that both fields are non-blank after trimming, sends them through
 * HttpMethods.addLearnReview and closes the screen on success; errors go to ExceptionHandler. The
 * subscription is kept so onDestroy can stop a pending post.
 */
package com.branonor.gzdj.app.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 学习心得发表
 */
public class WriteAttainmentActivity extends BaseActivity {

    private String mDocId;
    private Button mButton;
    private EditText mTitle, mContent;

    private Subscription mSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_attainment;
    }

    @Override
    protected void initView() {
        // Keeps the keyboard hidden when the screen opens, until a field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mDocId = getIntent().getStringExtra("doc_id");
        Toolbar titleBar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(titleBar);
        mButton = (Button) findViewById(R.id.bt_ok);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked first, so when both fields are blank only the title message
                // appears.
                if (mTitle.getText().toString().trim().isEmpty()) {
                    Toast.makeText(WriteAttainmentActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
                } else if (mContent.getText().toString().trim().isEmpty()) {
                    Toast.makeText(WriteAttainmentActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed text is sent, so "  hi " posts "hi".
                    mSubscription = HttpMethods.addLearnReview(mDocId, mTitle.getText().toString().trim(), mContent.getText().toString().trim()).subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            Toast.makeText(WriteAttainmentActivity.this, "发表成功!", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success; on error it stays open so the
                            // text can be sent again.
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ExceptionHandler.handle(throwable);
                        }
                    });
                }
            }
        });
        // Bound after the listener is set, which works because the listener reads these fields
        // only on click.
        mTitle = (EditText) findViewById(R.id.title);
        mContent = (EditText) findViewById(R.id.content);
    }

    @Override
    protected void setupView() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until the first post, so the check skips unsubscribing when nothing was started.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
