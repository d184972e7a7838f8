/*
 * Course detail contract: receives the Study being shown, plus resource and review lists, each
 * through a set and an add method.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.LearnReview;
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.bean.Study;

import java.util.List;

public interface LearningDetailView extends BaseView{

    void setContent(Study study);

    void setRes(List<Res> list);

    void addRes(List<Res> list);

    void setReviews(List<LearnReview> list);

    void addReviews(List<LearnReview> list);
}
