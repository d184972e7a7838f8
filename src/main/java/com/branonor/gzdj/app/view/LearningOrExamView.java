/*
 * List screen contract whose study lists cover both courses and exams.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.Study;

import java.util.List;

public interface LearningOrExamView extends BaseView{

    /**
     * TYPE_COURSE is 1 and TYPE_EXAM is 2; getLearnType reports the screen's type as an int.
     */
    int TYPE_COURSE = 0x0001;
    int TYPE_EXAM = 0x0002;

    void setStudyListView(List<Study> list);

    void addStudyListView(List<Study> list);

    int getLearnType();
}
