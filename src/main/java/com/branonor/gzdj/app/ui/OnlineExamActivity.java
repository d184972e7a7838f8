package com.branonor.gzdj.app.ui;

import com.branonor.gzdj.app.view.LearningOrExamView;

/**
 * Online exams: the online-study list asking for exams instead of courses; rows open the same
 * course detail.
 */
public class OnlineExamActivity extends OnlineStudyActivity {

    @Override
    public int getLearnType() {
        return LearningOrExamView.TYPE_EXAM;
    }
}
