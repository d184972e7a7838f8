/*
 * Shows the about page from a fixed layout and uses its toolbar as the action bar, so the
 * toolbar's home button leads back.
 */
package com.branonor.gzdj.app.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.branonor.gzdj.app.R;

//关于我们页面
public class AboutMeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    protected void initView() {
        Toolbar mTitleBar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(mTitleBar);
    }

    @Override
    protected void setupView() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item acts like the back key; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
