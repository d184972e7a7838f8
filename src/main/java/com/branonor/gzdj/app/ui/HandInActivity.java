/*
 * Loads reply templates for the document whose id arrives in the "doc_id" extra and lists them in
 * a vertical RecyclerView through HandInAdapter. The OK button submits the adapter's templates
 * back as the reply. The button gets its listener only after the templates arrive, so a submit
 * always has an adapter to read. A menu item opens the "ack_url" extra in WebViewActivity. All
 * requests share a CompositeSubscription that is released in onDestroy.
 */
package com.branonor.gzdj.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.HandInAdapter;
import com.branonor.gzdj.app.bean.DocumentTemp;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;

import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class HandInActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private Button mOkButton;
    private String mDocId;
    private String ackUrl;
    private HandInAdapter mAdapter;
    private CompositeSubscription mCompositeSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hand_in;
    }

    @Override
    protected void setupView() {

        // Without a doc id no request is made, so the list stays empty and the OK button never
        // gets a listener.
        if (mDocId != null) {
            mCompositeSubscription.add(
                    HttpMethods.getDocTemp(mDocId, new Subscriber<List<DocumentTemp>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A failed template load reports the error and closes the screen, since there
                    // is nothing to fill in.
                    ExceptionHandler.handle(e);
                    finish();
                }

                @Override
                public void onNext(List<DocumentTemp> documentTemps) {
                    mAdapter = new HandInAdapter(HandInActivity.this, documentTemps);
                    mRecyclerView.setAdapter(mAdapter);
                    // Attaching the listener here rather than in setupView keeps onClick from
                    // running while mAdapter is still null.
                    mOkButton.setOnClickListener(HandInActivity.this);
                }
            }));
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    protected void initView() {
        mCompositeSubscription = new CompositeSubscription();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mOkButton = (Button) findViewById(R.id.bt);
        // Either extra may be absent; a missing ack_url is passed on to the web view as null.
        Intent intent = getIntent();
        mDocId = intent.getStringExtra("doc_id");
        ackUrl = intent.getStringExtra("ack_url");
    }

    /**
     * Kept in a field so both callbacks of the submit request can dismiss it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt:
                // Indeterminate and not cancelable, so the user cannot dismiss it or tap OK again
                // while the reply is being sent.
                mProgressDialog = ProgressDialog.show(this, null, "请稍后...", true, false);
                mCompositeSubscription.add(
                        HttpMethods.handInDocReply(mDocId, mAdapter.getDocumentTemps(), new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(HandInActivity.this, "上报成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                }));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            isHandle = true;
        } else if (id == R.id.action_hand_in_list) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", ackUrl);
            intent.putExtra("title", "回执列表");
            startActivity(intent);
            // The web view is started, but the return value still comes from the superclass rather
            // than reporting the item as handled.
            isHandle = super.onOptionsItemSelected(item);
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeSubscription.unsubscribe();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hand_in, menu);
        return true;
    }
}
