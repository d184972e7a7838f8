/*
 * Learning center contract: one center info object, plus resource, review and course lists, each
 * kind with a set and an add method.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.LearnCenterInfo;
import com.branonor.gzdj.app.bean.LearnReview;
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.bean.Study;

import java.util.List;

public interface LearningCenterView extends BaseView{

    void setCenterInfo(LearnCenterInfo learnCenterInfo);

    void setRes(List<Res> list);

    void addRes(List<Res> list);

    void setReviews(List<LearnReview> list);

    void addReviews(List<LearnReview> list);

    void setCourseListView(List<Study> list);

    void addCourseListView(List<Study> list);

}
