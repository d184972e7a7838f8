/*
 * Joins a VideoView and a MediaController bar into one player view. Taps on the bar become calls
 * on the VideoView, and two posted runnables run on this view's message queue: one refreshes the
 * bar's time and seek bar each second while the video plays, the other hides the bar three seconds
 * after it was last shown. Playback starts with loadAndPlay and ends with close or the completion
 * listener, each of which sets the bar's play icon and progress. Events for the host go out
 * through VideoPlayCallbackImpl.
 */
package com.branonor.gzdj.app.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.branonor.gzdj.app.R;

/**
 * The app's video player: the platform VideoView with a MediaController bar and a close button.
 * It reports closing, the expand/shrink button and the end of playback to its
 * VideoPlayCallbackImpl; the host decides what they do to the page.
 */
public class SuperVideoPlayer extends RelativeLayout {

    /**
     * What the player tells its host.
     */
    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();
    }

    /**
     * Milliseconds between progress refreshes, and before the bar hides itself.
     */
    private static final int PROGRESS_INTERVAL = 1000;
    private static final int HIDE_DELAY = 3000;

    private VideoView mVideoView;
    private MediaController mMediaController;
    private VideoPlayCallbackImpl mVideoPlayCallback;
    /**
     * When false the hide runnable is never posted, so the bar stays shown.
     */
    private boolean mAutoHideController = true;

    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            mMediaController.setProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
            // Ticks only while the video plays; starting playback starts them again.
            if (mVideoView.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable mHideController = new Runnable() {
        @Override
        public void run() {
            mMediaController.setVisibility(GONE);
        }
    };

    public SuperVideoPlayer(Context context) {
        this(context, null);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LayoutInflater.from(context).inflate(R.layout.super_video_player, this, true);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mMediaController = (MediaController) findViewById(R.id.media_controller);

        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onCloseVideo();
                }
            }
        });
        // The bar reports taps here; its seek bar runs from 0 to 1000, so its value is read as
        // thousandths of the length.
        mMediaController.setMediaControl(new MediaController.MediaControlImpl() {
            @Override
            public void onPlayTurn() {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mMediaController.setPlayState(false);
                } else {
                    mVideoView.start();
                    mMediaController.setPlayState(true);
                    // Starting again restarts the refresh chain, which stopped itself while
                    // playback was paused.
                    startProgressUpdate();
                }
                showController();
            }

            @Override
            public void onPageTurn() {
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onSwitchPageType();
                }
            }

            @Override
            public void onProgressTurn(int progress) {
                // Thousandths become milliseconds through a long product rather than an int one:
                // 250 on a 120000 ms video seeks to 30000 ms.
                mVideoView.seekTo((int) ((long) mVideoView.getDuration() * progress / 1000));
                showController();
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The first refresh waits for preparation, since only then is the length known.
                startProgressUpdate();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the refresh chain is cancelled and the bar is pinned at the full
                // length and shown, with auto-hide still applying.
                removeCallbacks(mUpdateProgress);
                mMediaController.setPlayState(false);
                mMediaController.setProgress(mVideoView.getDuration(), mVideoView.getDuration());
                showController();
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onPlayFinish();
                }
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
        mVideoPlayCallback = videoPlayCallback;
    }

    /**
     * Whether the bar hides itself a few seconds after it was last shown (a tap shows it again).
     */
    public void setAutoHideController(boolean autoHideController) {
        mAutoHideController = autoHideController;
        showController();
    }

    /**
     * Plays the video at the URI from seekTime milliseconds on.
     */
    public void loadAndPlay(Uri uri, int seekTime) {
        mVideoView.setVideoURI(uri);
        if (seekTime > 0) {
            mVideoView.seekTo(seekTime);
        }
        mVideoView.start();
        mMediaController.setPlayState(true);
        // The length is passed as 0 because the video is not prepared yet, so the seek bar starts
        // at 0 and the total reads 00:00 until the first refresh.
        mMediaController.setProgress(seekTime, 0);
        showController();
    }

    /**
     * Stops playback and lets go of the video.
     */
    public void close() {
        // Both runnables are cancelled first, so neither touches the bar or the stopped VideoView
        // afterwards.
        removeCallbacks(mUpdateProgress);
        removeCallbacks(mHideController);
        mVideoView.stopPlayback();
        mMediaController.setPlayState(false);
        mMediaController.setProgress(0, 0);
    }

    public void setPageType(MediaController.PageType pageType) {
        mMediaController.setPageType(pageType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showController();
        }
        // Returning true takes every touch on the player, so it also gets the rest of each
        // gesture; only a press shows the bar.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Posted runnables are dropped when the view leaves the window.
        removeCallbacks(mUpdateProgress);
        removeCallbacks(mHideController);
    }

    private void startProgressUpdate() {
        // Removing first keeps a single refresh chain when playback is started twice in a row.
        removeCallbacks(mUpdateProgress);
        post(mUpdateProgress);
    }

    private void showController() {
        mMediaController.setVisibility(VISIBLE);
        // Each show restarts the three-second hide timer from now.
        removeCallbacks(mHideController);
        if (mAutoHideController) {
            postDelayed(mHideController, HIDE_DELAY);
        }
    }
}
