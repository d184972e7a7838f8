/*
 * Shows a quiz screen built from fixed data: initProblems fills a list with six entries,
 * ProblemAdapter renders them in a ListView, the "title" extra appears as the title bar's left
 * text, and both that text and the cancel button close the activity. The class is marked
 * deprecated.
 */
package com.branonor.gzdj.app.ui;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.ProblemAdapter;
import com.branonor.gzdj.app.bean.Problem;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ExaminationActivity extends BaseActivity {
    private ListView problems;
    private List<Problem> problemList;
    private Button commit;
    private Button cancel;
    private TitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_examination;
    }

    @Override
    protected void initView() {
        // This must run before the adapter is built below, because the adapter is given
        // problemList directly.
        initProblems();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // An empty centre title is passed; the caller's title is shown as left text instead.
        TitleBarHelper.initTitleBar(this, titleBar, "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        String title = getIntent().getStringExtra("title");
        titleBar.setLeftText(title);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        problems = (ListView) findViewById(R.id.problems);
        ProblemAdapter adapter = new ProblemAdapter(this, R.layout.item_problems, problemList);
        problems.setAdapter(adapter);
        commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setupView() {

    }

    private void initProblems() {
        problemList = new ArrayList<>();
        Problem problem = new Problem("1、中国共产党最早的组织是由（）等发起，在（）首先建立的。", "选填一项什么，请选择", "选填一项什么，请选择", "选填一项什么，请选择");
        // The same Problem object is added six times, so all six rows hold one shared reference.
        for (int i = 0; i < 6; i++) {
            problemList.add(problem);
        }
    }

}
