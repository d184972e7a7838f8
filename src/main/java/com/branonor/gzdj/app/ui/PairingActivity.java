/*
 * Loads the pairing list once through HttpMethods and shows it in a vertical RecyclerView.
 * setupView uses mRecyclerView, so it depends on initView having found it first. The subscription
 * is kept so it can be cancelled when the activity is destroyed.
 */
package com.branonor.gzdj.app.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.PairingAdapter;
import com.branonor.gzdj.app.bean.Pairing;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PairingActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private PairingAdapter mAdapter;
    private Subscription mSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pairing;
    }

    @Override
    protected void setupView() {
        mAdapter = new PairingAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // On success the adapter's data is replaced with the wrapper's data list, and any error
        // goes to ExceptionHandler.
        mSubscription = HttpMethods.getPairingList()
                .subscribe(new Action1<MultiPageResultWrapper<List<Pairing>>>() {
                    @Override
                    public void call(MultiPageResultWrapper<List<Pairing>> listMultiPageResultWrapper) {
                        mAdapter.setData(listMultiPageResultWrapper.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ExceptionHandler.handle(throwable);
                    }
                });
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSubscription is null if setupView never ran. Unsubscribing stops a late response from
        // reaching the adapter of a destroyed activity.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
