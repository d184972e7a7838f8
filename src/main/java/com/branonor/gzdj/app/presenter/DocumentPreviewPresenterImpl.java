/*
 * Turns file paths into a list of page image URLs for the view. Each queryAndLoad pushes a path
 * into a PublishSubject whose filter admits it only while no request is running. An admitted path
 * starts getPreview, and a path that arrives meanwhile is dropped, not queued. When the result
 * succeeds and the document is ready, adjustResult builds one URL per page.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.DocPreviewInfo;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.PrevHttpResult;
import com.branonor.gzdj.app.view.DocumentPreviewView;

import java.util.ArrayList;
import java.util.Locale;

import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class DocumentPreviewPresenterImpl implements DocumentPreviewPresenter {
    private static final String TAG = "DocumentPrevPresenter";
    private final PublishSubject<String> mPreviewSubject;
    private CompositeSubscription mCompositeSubscription;
    private DocumentPreviewView mView;
    /**
     * Starts true so that the first query passes.
     */
    private boolean hasFinish = true;

    public DocumentPreviewPresenterImpl(DocumentPreviewView view) {
        mView = view;
        mPreviewSubject = PublishSubject.create();
        mCompositeSubscription = new CompositeSubscription();
        // Queries pass only while hasFinish is true; a query that passes sets it to false until
        // one of the terminal callbacks below sets it back to true.
        mPreviewSubject.filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return hasFinish;
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String filePath) {
                // Cleared before the request is made, so a query arriving during it is filtered
                // out.
                hasFinish = false;
                mCompositeSubscription.add(HttpMethods.getPreview(filePath)
                        .subscribe(new Subscriber<PrevHttpResult>() {
                            @Override
                            public void onCompleted() {
                                // Reset on completion even when nothing was shown, so a document
                                // that was not ready can be queried again.
                                hasFinish = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                hasFinish = true;
                                mView.onNetworkError();
                                ExceptionHandler.handle(e);
                            }

                            @Override
                            public void onNext(PrevHttpResult result) {
                                // A failed result, or one whose document is not ready, leaves the
                                // view unchanged; only errors call onNetworkError.
                                if (result.isSuccess()) {
                                    DocPreviewInfo info = result.getDocInfo();
                                    if (info.isDocReady()) {
                                        mView.setImageUrlList(adjustResult(info));
                                    }
                                }
                            }
                        }));
            }
        });
    }

    @Override
    public void queryAndLoad(String filePath) {
        // The argument reaches getPreview as the file path.
        mPreviewSubject.onNext(filePath);
    }

    private ArrayList<String> adjustResult(DocPreviewInfo docPreviewInfo) {
        ArrayList<String> urls = new ArrayList<>();
        // Pages run from 1 to getDocPage inclusive, so 3 pages yield URLs for pages 1, 2 and 3,
        // and 0 yields an empty list.
        for (int i = 1; i <= docPreviewInfo.getDocPage(); i++) {
            // PREV_URL receives the page number first and the file id second, formatted with the
            // default locale.
            urls.add(String.format(Locale.getDefault(), HttpMethods.PREV_URL, i,
                    docPreviewInfo.getFileId()));
        }
        return urls;
    }

    @Override
    public void onDestroy() {
        // Cancels a preview request that is still running.
        mCompositeSubscription.unsubscribe();
    }
}
