/*
 * Pages through a post's replies, eight at a time, and keeps the view's finish flag current.
 * mPageHasLoad counts pages received, and each request asks for mPageHasLoad + 1, so the first
 * page is 1. A full page sets finish to false, meaning more may follow; a short or null page sets
 * it to true. refreshReplyList resets the count and replaces the list, while loadReplyNextPage
 * appends. An error sets finish to false and hides progress. Subclasses add their own requests to
 * the protected mCompositeSubscription.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.PostReply;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.ReplyListView;

import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ReplyListPresenterImpl implements ReplyListPresenter {

    /**
     * Both the request size and the threshold for deciding whether more replies may exist.
     */
    public static final int DEFAULT_PAGE_SIZE = 8;

    /**
     * Counts received pages; it rises only in the success action, so a failed page is asked for
     * again.
     */
    private int mPageHasLoad;
    private ReplyListView mView;

    /**
     * Protected so a subclass can add its requests and have them cancelled by the same onDestroy.
     */
    protected CompositeSubscription mCompositeSubscription;

    public ReplyListPresenterImpl(ReplyListView view) {
        mPageHasLoad = 0;
        mView = view;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void loadReplyNextPage() {
        // The second argument is true exactly when the view has no post id.
        mCompositeSubscription.add(HttpMethods.getPostReplyList(mView.getPostId(), mView.getPostId() == null, mView.getBBSType(), DEFAULT_PAGE_SIZE, mPageHasLoad + 1).subscribe(new Action1<MultiPageResultWrapper<List<PostReply>>>() {
            @Override
            public void call(MultiPageResultWrapper<List<PostReply>> listMultiPageResultWrapper) {
                List<PostReply> postReplyList = listMultiPageResultWrapper.getData();
                // A page of 8 means more may follow, so finish is false; 5 replies or a null list
                // gives true.
                if (postReplyList != null && postReplyList.size() >= DEFAULT_PAGE_SIZE) {
                    mView.setFinish(false);
                } else {
                    mView.setFinish(true);
                }
                mView.addReplyList(listMultiPageResultWrapper.getData());
                mPageHasLoad++;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mView.setFinish(false);
                ExceptionHandler.handle(throwable);
                mView.hideProgress();
            }
        }));
    }

    @Override
    public void refreshReplyList() {
        // Reset before the request is built, so the request asks for page 1.
        mPageHasLoad = 0;
        mCompositeSubscription.add(HttpMethods.getPostReplyList(mView.getPostId(), mView.getPostId() == null, mView.getBBSType(), DEFAULT_PAGE_SIZE, mPageHasLoad + 1).subscribe(new Action1<MultiPageResultWrapper<List<PostReply>>>() {
            @Override
            public void call(MultiPageResultWrapper<List<PostReply>> listMultiPageResultWrapper) {
                List<PostReply> postReplyList = listMultiPageResultWrapper.getData();
                if (postReplyList != null && postReplyList.size() >= DEFAULT_PAGE_SIZE) {
                    mView.setFinish(false);
                } else {
                    mView.setFinish(true);
                }
                // Replaces the view's list where loadReplyNextPage appends.
                mView.setReplyList(listMultiPageResultWrapper.getData());
                mPageHasLoad++;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // finish stays false after an error, so the view can still ask again.
                mView.setFinish(false);
                ExceptionHandler.handle(throwable);
                mView.hideProgress();
            }
        }));
    }

    @Override
    public void onDestroy() {
        mCompositeSubscription.unsubscribe();
    }
}
