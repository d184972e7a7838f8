/*
 * Serves two screens from one class: a paged, searchable party-activity list, and one activity's
 * detail with a paged list of live records. The constructor picks the mode: the list constructor
 * sets only the list view, and the detail constructor sets only the detail view and actId. The
 * methods of the other mode then work on a null view. Activity paging and record paging share one
 * mPageHasLoad counter. Each first-page load sets it to 1, and each next-page load adds one when
 * data arrives. addRecord posts new content and then reloads the records from the first page.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.PartyActivities;
import com.branonor.gzdj.app.bean.Record;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.PartyActivitiesView;
import com.branonor.gzdj.app.view.PartyActivityDetailView;

import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class PartyActivitiesPresenterImpl implements PartyActivitiesPresenter {

    /**
     * Used for both activity-list and record requests.
     */
    private static int DEFAULT_PAGE_SIZE = 10;
    /**
     * Shared by both kinds of paging: loadContent and loadRecord set it to 1, and loadNextPage and
     * loadNextPageRecord raise it per received page.
     */
    private int mPageHasLoad = 0;
    private PartyActivitiesView mPartyActivitiesView;
    /**
     * Set only by the detail constructor; it stays null in list mode.
     */
    private PartyActivityDetailView mPartyActDetailView;

    private CompositeSubscription mSubscription;
    /**
     * Saved by loadContent so that loadNextPage repeats the same filter.
     */
    private String mSearchKey;
    /**
     * Id of the activity whose detail and records are loaded; null in list mode.
     */
    private String actId;


    /**
     * List mode: only loadContent and loadNextPage have a view to talk to.
     */
    public PartyActivitiesPresenterImpl(PartyActivitiesView partyActivitiesView) {
        mPartyActivitiesView = partyActivitiesView;
        mSubscription = new CompositeSubscription();
    }

    /**
     * Detail mode: loadTop, loadRecord, loadNextPageRecord and addRecord use this view and actId.
     */
    public PartyActivitiesPresenterImpl(PartyActivityDetailView partyActDetailView, String actId) {
        mPartyActDetailView = partyActDetailView;
        this.actId = actId;
        mSubscription = new CompositeSubscription();
    }


    @Override
    public void loadContent(String key) {

        mSearchKey = key;
        mPartyActivitiesView.showProgress();
        // HttpMethods subscribes the given subscriber itself and returns the Subscription, which
        // is kept for onDestroy.
        mSubscription.add(
                HttpMethods.getPartyActivitiesList(mSearchKey, DEFAULT_PAGE_SIZE, 0, new Subscriber<MultiPageResultWrapper<List<PartyActivities>>>() {
                    @Override
                    public void onCompleted() {
                        mPartyActivitiesView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandler.handle(e);
                        // onError ends the stream without onCompleted, so progress is hidden here
                        // too.
                        mPartyActivitiesView.hideProgress();
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<PartyActivities>> activitiesList) {
                        mPartyActivitiesView.setListView(activitiesList.getData());
                        // The first page is requested as 0, and the counter then records one page
                        // as loaded.
                        mPageHasLoad = 1;
                    }
                }));
    }


    @Override
    public void loadNextPage() {
        // No progress is shown here, but both callbacks still hide it.
        mSubscription.add(HttpMethods.getPartyActivitiesList(mSearchKey, DEFAULT_PAGE_SIZE, mPageHasLoad + 1, new Subscriber<MultiPageResultWrapper<List<PartyActivities>>>() {
            @Override
            public void onCompleted() {
                mPartyActivitiesView.hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
                mPartyActivitiesView.hideProgress();
            }

            @Override
            public void onNext(MultiPageResultWrapper<List<PartyActivities>> activitiesList) {
                mPartyActivitiesView.addActivities(activitiesList.getData());
                // Raised only when the page arrives, so after a failure the same page is asked
                // for again.
                mPageHasLoad++;
            }
        }));
    }

    //活动记录
    @Override
    public void loadTop() {
        // Progress covers both the detail request and the record request started below.
        mPartyActDetailView.showProgress();
        mSubscription.add(
                HttpMethods.getPartyActivityDetail(actId, new Subscriber<PartyActivities>() {
                            @Override
                            public void onCompleted() {
                                mPartyActDetailView.hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                mPartyActDetailView.hideProgress();
                                ExceptionHandler.handle(e);
                            }

                            @Override
                            public void onNext(PartyActivities partyActivities) {
                                mPartyActDetailView.setTop(partyActivities);
                            }
                        }
                ));
        // The record load starts right away instead of waiting for the detail, so the two requests
        // run side by side and each onCompleted hides progress.
        loadRecord();

    }

    @Override
    public void loadRecord() {
            mSubscription.add(
                    HttpMethods.getActivityLiveList(actId, DEFAULT_PAGE_SIZE, 0,
                            new Subscriber<MultiPageResultWrapper<List<Record>>>() {


                                @Override
                                public void onCompleted() {
                                    mPartyActDetailView.hideProgress();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ExceptionHandler.handle(e);
                                }

                                @Override
                                public void onNext(MultiPageResultWrapper<List<Record>> recordList) {
                                    // Resets the shared counter to one page, which restarts record
                                    // paging after the first load or after addRecord.
                                    mPageHasLoad = 1;
                                    mPartyActDetailView.setListView(recordList.getData());
                                }
                            }));
    }

    @Override
    public void loadNextPageRecord() {
            // Asks for the page after mPageHasLoad, which loadRecord left at 1.
            mSubscription.add(HttpMethods.getActivityLiveList(actId, DEFAULT_PAGE_SIZE, mPageHasLoad + 1,
                    new Subscriber<MultiPageResultWrapper<List<Record>>>() {

                        @Override
                        public void onCompleted() {
                            mPartyActDetailView.hideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ExceptionHandler.handle(e);
                            mPartyActDetailView.hideProgress();
                        }

                        @Override
                        public void onNext(MultiPageResultWrapper<List<Record>> recordList) {
                            mPartyActDetailView.addListView(recordList.getData());
                            // Raised only when the page arrives, same as loadNextPage.
                            mPageHasLoad++;
                        }
                    }));
    }

    //添加直播记录
    @Override
    public void addRecord() {

            // The content is read from the view at call time, not kept in the presenter.
            mSubscription.add(
                    HttpMethods.addActivityLive(actId, mPartyActDetailView.getLiveContent(),
                            new Subscriber<Void>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    ExceptionHandler.handle(e);
                                }

                                @Override
                                public void onNext(Void aVoid) {
                                    mPartyActDetailView.showMsg("添加成功！");
                                    // Reloads the records from the first page so the new entry
                                    // shows, and this also resets the page counter.
                                    loadRecord();
                                }
                            }));
    }


    @Override
    public void onDestroy() {
        // Only the list view is released; the detail view reference is kept.
        mPartyActivitiesView = null;
        // Both constructors create the subscription, so the null check only matters if a
        // constructor changes.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
