package com.branonor.gzdj.app.ui;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.view.LearningOrExamView;
import com.branonor.gzdj.app.widget.TitleBar;

/**
 * Online exams: the online-study list asking for exams instead of courses, under its own title;
 * rows open the same course detail.
 */
public class OnlineExamActivity extends OnlineStudyActivity {

    @Override
    protected void initView() {
        super.initView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle("在线考试");
    }

    @Override
    public int getLearnType() {
        return LearningOrExamView.TYPE_EXAM;
    }
}
