/*
 * Runs the main screen: four title-bearing fragments in a pager that cannot be swiped and is
 * switched only by four bottom-bar tabs. onCreate calls initView, which builds the views, tab
 * lists, icons and fragment adapter, and then setupView, which wires them together. A tab click
 * sets the pager item. The pager's onPageSelected callback then updates the title, the tab
 * highlight and icons, and which of two menu items shows. Leaving takes two back presses within
 * two seconds.
 */
package com.branonor.gzdj.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.fragment.AbsTitleFragment;
import com.branonor.gzdj.app.fragment.DynamicFragment;
import com.branonor.gzdj.app.fragment.PartyMemberCenterFragment;
import com.branonor.gzdj.app.fragment.VolunteerNewFragment;
import com.branonor.gzdj.app.fragment.WorkBenchNewFragment;
import com.branonor.gzdj.app.ui.MyAccountActivity;
import com.branonor.gzdj.app.ui.RegisterCheckActivity;
import com.branonor.gzdj.app.widget.UnscrollableViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private static final String TAG = "MainActivity";

    //bottom bar颜色
    public static final int RED = 0;
    /**
     * Used as an offset selector: GRAY shifts an index into mBottomBarDrawables by four to reach
     * the gray icons, while RED adds nothing.
     */
    public static final int GRAY = 1;

    private Toolbar mToolbar;
    private TextView mTitleView;
    /**
     * Eight icons: red for tabs 0 to 3, then gray for tabs 0 to 3, in the same order.
     */
    private ArrayList<Drawable> mBottomBarDrawables;
    /**
     * Tab labels in pager order, so a list index equals a page position.
     */
    private List<TextView> mBottomBarTextViews;

    private Handler mBackHandler;
    /**
     * Null until onCreateOptionsMenu runs, which is why onPageSelected checks it before toggling
     * items.
     */
    private Menu mMenu;

    private FragmentPagerAdapter mAdapter;
    private UnscrollableViewPager mViewPager;

    /**
     * Stays null when the intent carries no "user" extra, and is passed on as null in that case.
     */
    private User mCurrentUser;

    /**
     * True during the two seconds after a first back press; a second press in that window finishes
     * the activity.
     */
    private boolean isBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run first, because setupView reads mToolbar, mViewPager, mTitleView and
        // mAdapter, which initView assigns.
        initView();
        setupView();
    }

    private void setupView() {
        //设置标题栏支持ActionBar
        setSupportActionBar(mToolbar);
        mViewPager.setAdapter(mAdapter);
        // The first title is set by hand because the page listener is added only afterwards and no
        // page change happens at start.
        mTitleView.setText(mAdapter.getPageTitle(0));
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setPagingEnabled(false);//取消viewpager的滑动
    }

    private void initView() {
        // The user is read before the fragments are built, since three of them receive it.
        User user = getIntent().getParcelableExtra("user");
        if (user != null) mCurrentUser = user;

        mBackHandler = new Handler();
        FragmentManager fm = getSupportFragmentManager();
        mViewPager = findViewById(R.id.view_pager);
        mToolbar = findViewById(R.id.title_bar);
        mTitleView = findViewById(R.id.tv_title);

        mBottomBarTextViews = new ArrayList<>();
        mBottomBarDrawables = new ArrayList<>();
        initBottomBarView();

        // List order fixes page positions 0 to 3, which must match the tab order in
        // initBottomBarView, the indices in onClick and the check for page 3 in onPageSelected.
        List<AbsTitleFragment> fragments = new ArrayList<>();
        fragments.add(DynamicFragment.newInstance());
        fragments.add(WorkBenchNewFragment.newInstance(mCurrentUser));
        fragments.add(PartyMemberCenterFragment.newInstance(mCurrentUser));
        fragments.add(VolunteerNewFragment.newInstance(mCurrentUser));
        mAdapter = new FragmentViewPagerAdapter(fm, fragments);
    }

    private void initBottomBarView() {
        // Each addToList pairs with one red icon; tab, icon and page indices stay aligned only
        // while all four text views are found.
        this.addToList(R.id.tv_dynamic);
        mBottomBarDrawables.add(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_dynamic_red, null));

        this.addToList(R.id.tv_workbench);
        mBottomBarDrawables.add(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_workbench_red, null));

        this.addToList(R.id.tv_member_center);
        mBottomBarDrawables.add(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_member_center_red, null));

        this.addToList(R.id.tv_volunteer);
        mBottomBarDrawables.add(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volunteer_red, null));

        // Gray icons are appended in the same tab order so that index plus four picks the gray
        // version of a tab.
        mBottomBarDrawables.add(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_dynamic, null));
        mBottomBarDrawables.add(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_workbench, null));
        mBottomBarDrawables.add(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_member_center, null));
        mBottomBarDrawables.add(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volunteer, null));
        // Tab 0 starts selected and red to match the pager's first page; no tab is set gray here.
        mBottomBarTextViews.get(0).setSelected(true);
        setBottomBarDrawableColor(0, MainActivity.RED);

        registerOnClickListener(findViewById(R.id.bt_dynamic));
        registerOnClickListener(findViewById(R.id.bt_workbench));
        registerOnClickListener(findViewById(R.id.bt_member_center));
        registerOnClickListener(findViewById(R.id.bt_volunteer));
    }

    private void toggleBottomViewVisibility(final View view) {
        if (view != null) {
            if (view.getAlpha() == 1f) {
                view.setAlpha(0.3f);
            } else {
                view.setAlpha(1f);
            }
        }
    }

    private void addToList(int id) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) mBottomBarTextViews.add(textView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true for the two items handled here; any other item returns the superclass
        // result.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_user_center:
                //跳转到个人信息
                Intent userCenter = new Intent(this, MyAccountActivity.class);
                userCenter.putExtra("user", mCurrentUser);
                startActivity(userCenter);
                break;
            case R.id.action_checkout:
                //跳转到 志愿者签到
                Intent checkout = new Intent(this, RegisterCheckActivity.class);
                startActivity(checkout);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mMenu = menu;
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mTitleView.setText(mAdapter.getPageTitle(position));
        // Every tab is restyled on each selection. Example: position 2 gives tab 2 red icon 2, and
        // tabs 0, 1 and 3 gray icons 4, 5 and 7.
        for (int i = 0; i < mBottomBarTextViews.size(); i++) {
            if (i == position) {
                mBottomBarTextViews.get(i).setSelected(true);
                setBottomBarDrawableColor(i, RED);
            } else {
                mBottomBarTextViews.get(i).setSelected(false);
                setBottomBarDrawableColor(i, GRAY);
            }
        }
        if (mMenu != null) {
            // Page 3 shows the check-in item and hides the user-center item, and every other page
            // does the reverse; before the menu exists nothing is changed here.
            if (position == 3) {
                mMenu.findItem(R.id.action_checkout).setVisible(true);
                mMenu.findItem(R.id.action_user_center).setVisible(false);
            } else {
                mMenu.findItem(R.id.action_checkout).setVisible(false);
                mMenu.findItem(R.id.action_user_center).setVisible(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void registerOnClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_dynamic:
                // Jumps without animation; the pager's onPageSelected then updates the title, tabs
                // and menu.
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.bt_workbench:
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.bt_member_center:
                mViewPager.setCurrentItem(2, false);
                break;
            case R.id.bt_volunteer:
                mViewPager.setCurrentItem(3, false);
                break;
        }
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // gray drawables follow the four red ones in mBottomBarDrawables
    private void setBottomBarDrawableColor(int index, int color) {
        if (index < mBottomBarDrawables.size()) {
            // Example: index 1 with GRAY reads entry 4 + 1 = 5, the gray workbench icon; with RED
            // it reads entry 1.
            Drawable drawableToSet = mBottomBarDrawables.get((color == GRAY ? 4 : 0) + index);
            mBottomBarTextViews.get(index).setCompoundDrawablesWithIntrinsicBounds(null, drawableToSet, null, null);
        }
    }

    @Override
    public void onBackPressed() {
        if (isBackPressed) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
            isBackPressed = true;
            // The handler was created on the main thread in initView, so the reset runs there
            // after 2000 ms, and a later single press warns again.
            mBackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.isBackPressed = false;
                }
            }, 2000);
        }
    }

    class FragmentViewPagerAdapter extends FragmentPagerAdapter {

        private List<AbsTitleFragment> mFragments;

        public FragmentViewPagerAdapter(FragmentManager fm, List<AbsTitleFragment> fragmentList) {
            super(fm);
            mFragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initView; FragmentPagerAdapter asks for it only when
            // that position has no fragment attached yet.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragments.get(position).getTitle();
        }
    }
}
