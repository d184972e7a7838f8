/*
 * Shows the user's attendance history on two swipeable pages, with a total volunteer time above
 * them. The first page lists records from getSortSignList with sign-in and sign-out times and
 * addresses; the second lists records from getSortRegisterList with activity time and address.
 * initView builds both pages, links the two tab labels and a sliding underline to the ViewPager,
 * and fires three independent server requests; each list reply appends title and record rows into
 * its page's LinearLayout. currentIndex, set when a page is selected, tells the scroll callback
 * how to move the underline. A title-bar action opens RegisterMakeupActivity, and onDestroy
 * cancels all three requests.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.ViewPagerAdapter;
import com.branonor.gzdj.app.bean.SignInOut;
import com.branonor.gzdj.app.bean.SignInOutSet;
import com.branonor.gzdj.app.bean.VolunteerTime;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.HttpResult;
import com.branonor.gzdj.app.util.DensityUtil;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class RegisterCheckActivity extends BaseActivity {

    private TitleBar titleBar;
    private LinearLayout mRegisterLayout;
    private LinearLayout mSignLayout;
    private TextView register_yes;
    private TextView register_add;
    private TextView mVolunteerTime;
    private ImageView tabLine;

    private ArrayList<View> pageViews;
    private ViewPager viewPager;

    /**
     * Display width in pixels, read once in initTabLineWidth; the underline is half this wide and
     * its left margin moves between 0 and half this width.
     */
    private int screenWidth;
    /**
     * Last selected page; onPageScrolled uses it to tell a drag away from page 0 from a drag back
     * from page 1.
     */
    private int currentIndex;

    private CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * Held only to feed setSignLayout and setRegisterLayout; replaced on every reply.
     */
    private List<SignInOutSet> mSignInOutSetList;
    private List<SignInOutSet> mRegisterSignSetList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_check;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "签到查询");
        // On KitKat and later the status bar is made translucent and the title bar is set to
        // immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("补签") {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(RegisterCheckActivity.this,RegisterMakeupActivity.class);
                startActivity(intent);
            }
        });

        mVolunteerTime = (TextView) findViewById(R.id.volunteer_time);
        getVolunteerTime();

        register_yes = (TextView) findViewById(R.id.register_yes);
        register_add = (TextView) findViewById(R.id.register_add);

        LayoutInflater inflater = getLayoutInflater();
        pageViews = new ArrayList<>();

        View yes = inflater.inflate(R.layout.register_yes, null);
        View add = inflater.inflate(R.layout.register_add, null);

        pageViews.add(yes);
        pageViews.add(add);

        // Both page layouts use the id linear_layout; looking it up inside each inflated page
        // keeps the two containers apart.
        mSignLayout = (LinearLayout) yes.findViewById(R.id.linear_layout);
        mRegisterLayout = (LinearLayout) add.findViewById(R.id.linear_layout);

        viewPager = (ViewPager) findViewById(R.id.viewPages);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);

        register_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0, true);
            }
        });

        register_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1, true);
            }
        });

        tabLine = (ImageView) findViewById(R.id.tab_line);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With two pages, position is 0 during any drag between them and positionOffset
                // runs from 0 to 1 toward page 1. Example on a 1080px screen: dragging from page 0
                // at offset 0.5 gives 0.5*540 + 0 = 270; dragging back from page 1 at offset 0.25
                // gives -(0.75)*540 + 540 = 135. Any other combination leaves the margin as it
                // was.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();

                if (currentIndex == 0 && position == 0) {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2)
                            + currentIndex * (screenWidth / 2));
                } else if (currentIndex == 1 && position == 0) {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2)
                            + currentIndex * (screenWidth / 2));
                }
                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Both labels are reset to resetTextView's colour first, then only the selected
                // one gets the highlight colour.
                resetTextView();
                switch (position) {
                    case 0:
                        register_yes.setTextColor(Color.parseColor("#EF3A23"));
                        break;
                    case 1:
                        register_add.setTextColor(Color.parseColor("#EF3A23"));
                        break;
                }
                // Set after the colours change; onPageScrolled reads it on the next drag.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets screenWidth, which onPageScrolled needs; until this runs it is 0 and every computed
        // margin is 0.
        initTabLineWidth();

        // The two lists load independently, so whichever reply arrives first fills its page first.
        getSignList();

        getRegisterList();
    }

    @Override
    protected void setupView() {

    }

    private void initTabLineWidth() {

        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine
                .getLayoutParams();
        // Half the width of the default display, one tab's width; integer division drops an odd
        // pixel.
        lp.width = screenWidth / 2;
        tabLine.setLayoutParams(lp);
    }

    private void resetTextView() {
        register_add.setTextColor(Color.parseColor("#6D6D6D"));
        register_yes.setTextColor(Color.parseColor("#6D6D6D"));
    }

    private void getVolunteerTime() {

        // This request and the two list requests are kept and cancelled in onDestroy.
        mSubscription.add(HttpMethods.getVolunteerTime(new Subscriber<HttpResult<VolunteerTime>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult<VolunteerTime> volunteerTime) {
                // Only the volunteerTime text from the reply's data is shown.
                mVolunteerTime.setText(volunteerTime.getData().getVolunteerTime());
            }
        }));
    }

    private void getSignList() {
        mSubscription.add(HttpMethods.getSortSignList().subscribe(new Subscriber<List<SignInOutSet>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
                e.printStackTrace();
            }

            @Override
            public void onNext(List<SignInOutSet> signInOutSets) {
                mSignInOutSetList = signInOutSets;
                setSignLayout();
            }
        }));

    }

    private void getRegisterList() {
        mSubscription.add(HttpMethods.getSortRegisterList().subscribe(new Subscriber<List<SignInOutSet>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A NoSuchElementException with this exact message, which RxJava reports for an
                // empty sequence, is only logged, and the page stays empty; every other error goes
                // to ExceptionHandler.
                if (e instanceof NoSuchElementException
                        && "Sequence contains no elements".equalsIgnoreCase(e.getMessage())) {
                    Log.i("ERROR","java.util.NoSuchElementException : Sequence contains no elements");
                } else {
                    ExceptionHandler.handle(e);
                }
            }

            @Override
            public void onNext(List<SignInOutSet> signInOutSets) {
                mRegisterSignSetList = signInOutSets;
                setRegisterLayout();
            }
        }));
    }

    /**
     * Appends without clearing the layout: for each set, a title row and then one row per record,
     * in list order. Example: set A with 2 records and set B with none give the rows A, r1, r2, B.
     */
    private void setSignLayout() {
        for (SignInOutSet signInOutSet : mSignInOutSetList) {
            View view;
            view = newTextView(signInOutSet.getTitle());
            mSignLayout.addView(view);

            List<SignInOut> list = signInOutSet.getSignInOutList();
            for (SignInOut signInOut : list) {
                view = newSignView(signInOut);
                mSignLayout.addView(view);
            }
        }
    }

    /**
     * Same row order as setSignLayout, but the rows come from newRegisterView and go into the
     * second page.
     */
    private void setRegisterLayout() {
        for (SignInOutSet signInOutSet : mRegisterSignSetList) {
            View view;
            view = newTextView(signInOutSet.getTitle());
            mRegisterLayout.addView(view);

            List<SignInOut> list = signInOutSet.getSignInOutList();
            for (SignInOut signInOut : list) {
                view = newRegisterView(signInOut);
                mRegisterLayout.addView(view);
            }
        }
    }

    /**
     * Builds a full-width title row with 16sp text, equal padding of dip2px(8) on every side, a
     * fixed background colour, and a dip2px(6) top margin that separates each group from the one
     * before it.
     */
    private View newTextView(String actName) {
        TextView textView = new TextView(this);

        textView.setText(actName);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#434343"));
        textView.setPadding(DensityUtil.dip2px(this, 8),
                DensityUtil.dip2px(this, 8),
                DensityUtil.dip2px(this, 8),
                DensityUtil.dip2px(this, 8));
        textView.setBackgroundColor(Color.parseColor("#ffffff"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtil.dip2px(this, 6), 0, 0);

        textView.setLayoutParams(layoutParams);

        return textView;
    }

    private View newSignView(SignInOut signInOut) {
        // Inflated with no parent, so the XML root's layout params are dropped; the params set
        // below give the row full width, wrap-content height and a dip2px(1) top margin between
        // rows.
        View view = getLayoutInflater().inflate(R.layout.item_register, null);
        TextView signInTime = (TextView) view.findViewById(R.id.sign_in_time);
        TextView signOutTime = (TextView) view.findViewById(R.id.sign_out_time);
        TextView signInAddr = (TextView) view.findViewById(R.id.sign_in_addr);
        TextView signOutAddr = (TextView) view.findViewById(R.id.sign_out_addr);
        TextView timeLength = (TextView) view.findViewById(R.id.time_length);

        signInTime.setText(signInOut.getSignIn());
        signOutTime.setText(signInOut.getSignOut());
        signInAddr.setText(signInOut.getSignInAddr());
        signOutAddr.setText(signInOut.getSignOutAddr());
        // The duration is appended to a fixed label exactly as the server returned it, with no
        // formatting here.
        timeLength.setText("签到时长：" + signInOut.getTimeLength());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtil.dip2px(this, 1), 0, 0);

        view.setLayoutParams(layoutParams);

        return view;
    }

    private View newRegisterView(SignInOut signInOut) {
        // Same row pattern as newSignView, built from item_register_add, showing activity time and
        // address instead of sign-in and sign-out details.
        View view = getLayoutInflater().inflate(R.layout.item_register_add, null);
        TextView registerTime = (TextView) view.findViewById(R.id.register_time);
        TextView registerAddr = (TextView) view.findViewById(R.id.register_addr);
        TextView timeLength = (TextView) view.findViewById(R.id.time_length);

        registerTime.setText(signInOut.getActTime());
        registerAddr.setText(signInOut.getActAddr());
        timeLength.setText("签到时长：" + signInOut.getTimeLength());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtil.dip2px(this, 1), 0, 0);

        view.setLayoutParams(layoutParams);

        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all three requests so no reply sets text or appends rows after the activity is
        // destroyed.
        if(mSubscription != null){
            mSubscription.unsubscribe();
        }
    }


}
