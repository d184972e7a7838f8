/*
 * Drives a learning center screen by combining two other presenters rather than issuing most
 * requests itself. It acts as the view for both, so list and review loads go to the delegates.
 * Their results come back through the view callbacks here, which forward them to the screen's
 * view. Only the personal info request is made directly, and it is tracked in this class's own
 * composite. onDestroy cancels that request and then destroys both delegates.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.LearnCenterInfo;
import com.branonor.gzdj.app.bean.LearnReview;
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.bean.Study;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.view.LearningCenterView;
import com.branonor.gzdj.app.view.LearningDetailView;
import com.branonor.gzdj.app.view.LearningOrExamView;

import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class LearningCenterPresenterImpl implements LearningCenterPresenter, LearningOrExamView, LearningDetailView {

    private LearningCenterView mView;
    /**
     * Created with this object as its view, so the learning type it sends comes from getLearnType
     * below.
     */
    private LearningPresenter mLearningPresenter;
    /**
     * Created with a null document id, so every review or resource request it sends carries a null
     * id.
     */
    private LearningDetailPresenter mLearningDetailPresenter;
    private CompositeSubscription mCompositeSubscription;

    public LearningCenterPresenterImpl(LearningCenterView view) {
        mView = view;
        mLearningPresenter = new LearningPresenterImpl(this);
        mLearningDetailPresenter = new LearningDetailPresenterImpl(this, null);
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onDestroy() {
        // Cancels only the personal info request; the delegates own their subscriptions and are
        // torn down by their own onDestroy calls below.
        mCompositeSubscription.unsubscribe();

        mLearningPresenter.onDestroy();
        mLearningDetailPresenter.onDestroy();
    }

    @Override
    public void setStudyListView(List<Study> studyList) {
        mView.setCourseListView(studyList);
    }

    @Override
    public void addStudyListView(List<Study> studyList) {
        mView.addCourseListView(studyList);
    }

    /**
     * Fixed at the course type; LearningPresenterImpl passes this value to the list request, so
     * this screen's learning lists are always course lists.
     */
    @Override
    public int getLearnType() {
        return LearningOrExamView.TYPE_COURSE;
    }

    @Override
    public void showProgress() {
        mView.showProgress();
    }

    @Override
    public void hideProgress() {
        mView.hideProgress();
    }

    @Override
    public void showMsg(String msg) {
        mView.showMsg(msg);
    }

    /**
     * Does nothing; this class never calls loadLearningDetail on the delegate, which is the one
     * call that delivers content here.
     */
    @Deprecated
    @Override
    public void setContent(Study study) {

    }

    @Override
    public void setReviews(List<LearnReview> learnReviewList) {
        mView.setReviews(learnReviewList);
    }

    @Override
    public void addReviews(List<LearnReview> data) {
        mView.addReviews(data);
    }

    @Override
    public void setRes(List<Res> resList) {
        mView.setRes(resList);
    }

    @Override
    public void addRes(List<Res> data) {
        mView.addRes(data);
    }

    @Override
    public void loadPersonalInfo() {
        // Passes null as the request's first argument. The result goes straight to the view, and
        // errors go only to ExceptionHandler, with no progress indicator involved.
        mCompositeSubscription.add(
                HttpMethods.getLearnCenterInfo(
                        null,
                        new Subscriber<LearnCenterInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ExceptionHandler.handle(e);
                            }

                            @Override
                            public void onNext(LearnCenterInfo learnCenterInfo) {
                                mView.setCenterInfo(learnCenterInfo);
                            }
                        }
                )
        );
    }

    @Override
    public void loadLearnReviewList(boolean person) {
        // Reviews come back through setReviews, or through addReviews for further pages, and are
        // forwarded to the view.
        mLearningDetailPresenter.loadLearnReviewList(person);
    }

    @Override
    public void loadReviewListAdditionally(int page, boolean person) {
        mLearningDetailPresenter.loadReviewListAdditionally(page, person);
    }

    @Override
    public void loadLearningList(String searchKey, boolean person) {
        // Results return through setStudyListView for the first page and addStudyListView for
        // later ones.
        mLearningPresenter.loadLearningList(searchKey, person);
    }

    @Override
    public void loadLearnListAdditionally(int page, String searchKey, boolean person) {
        mLearningPresenter.loadLearnListAdditionally(page, searchKey, person);
    }
}
