/*
 * Shows how many people applied and a grid of their avatars and names, taken from the intent
 * extras "applyCount" and "applyList". All work happens in initView: it sets up the title bar,
 * writes the count into the title and a bottom label, then inflates one item_participants view per
 * user into the GridLayout. setupView does nothing.
 */
package com.branonor.gzdj.app.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.List;

public class ParticipantsNumActivity extends BaseActivity {

    private TitleBar titleBar;
    private int applyCount;//申请人数
    private List<User> mUserList;
    private GridLayout mGridLayout;
    private TextView mApplyCountTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_participants_num;
    }

    @Override
    protected void initView() {
        // applyCount comes from the extra as given, defaulting to 0, and is not derived from the
        // list's size.
        applyCount = getIntent().getIntExtra("applyCount", 0);
        // The list holds Parcelable User objects whose avatar and name fill each grid cell.
        mUserList = getIntent().getParcelableArrayListExtra("applyList");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "");
        // This screen sets the immersive title bar and translucent status flag without a version
        // check.
        titleBar.setImmersive(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The same count text appears in the title bar and in the bottom label, for example
        // "参加人数（3）" for three applicants.
        titleBar.setLeftText("参加人数（" + applyCount + "）");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGridLayout = (GridLayout) findViewById(R.id.head_grid);
        mApplyCountTextView = (TextView) findViewById(R.id.apply_count_bottom);
        mApplyCountTextView.setText("参加人数（" + applyCount + "）");
        LayoutInflater layoutInflater = getLayoutInflater();
        if (!mUserList.isEmpty()) {
            View view;
            SimpleDraweeView headImg;
            TextView userName;
            for (User user : mUserList) {
                // Each cell is inflated with no parent, so its root layout params are dropped and
                // GridLayout applies its own default params when the view is added.
                view = layoutInflater.inflate(R.layout.item_participants, null);
                headImg = (SimpleDraweeView) view.findViewById(R.id.head_image);
                userName = (TextView) view.findViewById(R.id.user_name);
                // The avatar is set by URI string and loaded by the Fresco view itself.
                headImg.setImageURI(user.getHeadImg());
                userName.setText(user.getUserName());
                mGridLayout.addView(view);
            }
        }
    }

    @Override
    protected void setupView() {
    }
}
