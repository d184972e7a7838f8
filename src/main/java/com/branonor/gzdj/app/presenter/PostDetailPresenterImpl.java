/*
 * Adds loading a post's body and posting replies to the inherited reply-list paging. It shares the
 * parent's mCompositeSubscription, so onDestroy cancels requests from both levels. When the post
 * arrives, the first reply page is requested before the post content is shown.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.Post;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.view.PostDetailView;

import rx.Subscriber;

public class PostDetailPresenterImpl extends ReplyListPresenterImpl implements PostDetailPresenter {

    /**
     * The same object passed to super, kept here under its wider PostDetailView type.
     */
    private PostDetailView mView;

    public PostDetailPresenterImpl(PostDetailView view) {
        super(view);
        mView = view;
    }

    @Override
    public void loadContent() {
        mCompositeSubscription.add(HttpMethods.getPostDetail(mView.getPostId()).subscribe(new Subscriber<Post>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(Post post) {
                // Uses the inherited page counter, so on a fresh presenter this asks for reply
                // page 1.
                loadReplyNextPage();
                mView.setContent(post);
            }
        }));
    }

    @Override
    public void reply(String content) {
        mCompositeSubscription.add(HttpMethods.replyPost(mView.getPostId(), content, new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                // Success is reported in onCompleted because a Void stream carries no item to act
                // on.
                mView.onReplySuccessfully();
                mView.showMsg("回复成功！");
            }

            @Override
            public void onError(Throwable e) {
                mView.onReplyFail();
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(Void aVoid) {

            }
        }));
    }


    @Override
    public void onDestroy() {
        mCompositeSubscription.unsubscribe();
    }
}
