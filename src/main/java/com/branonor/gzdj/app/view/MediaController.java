package com.branonor.gzdj.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branonor.gzdj.app.R;

import java.util.Locale;

/**
 * The bar under the app's video player: play/pause, elapsed time, a seek bar, the length, and a
 * button that switches between the normal (SHRINK) and full-screen (EXPAND) page. It only shows
 * state and reports taps to its MediaControlImpl; SuperVideoPlayer does the playing.
 */
public class MediaController extends LinearLayout {

    /**
     * How the player page is shown: EXPAND is full screen, SHRINK the normal page.
     */
    public enum PageType {
        EXPAND, SHRINK
    }

    /**
     * What the bar asks of the player.
     */
    public interface MediaControlImpl {
        void onPlayTurn();

        void onPageTurn();

        /**
         * The user moved the seek bar to this fraction of the length, in thousandths.
         */
        void onProgressTurn(int progress);
    }

    private static final int PROGRESS_MAX = 1000;

    private ImageView mPlayImg;
    private TextView mCurrentTime;
    private SeekBar mProgressSeekBar;
    private TextView mTotalTime;
    private TextView mPageTypeTv;
    private MediaControlImpl mMediaControl;

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#99000000"));
        LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        mPlayImg = (ImageView) findViewById(R.id.iv_play);
        mCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        mProgressSeekBar = (SeekBar) findViewById(R.id.sb_progress);
        mTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mPageTypeTv = (TextView) findViewById(R.id.tv_page_type);

        mProgressSeekBar.setMax(PROGRESS_MAX);
        mPlayImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaControl != null) {
                    mMediaControl.onPlayTurn();
                }
            }
        });
        mPageTypeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaControl != null) {
                    mMediaControl.onPageTurn();
                }
            }
        });
        mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaControl != null) {
                    mMediaControl.onProgressTurn(seekBar.getProgress());
                }
            }
        });
    }

    public void setMediaControl(MediaControlImpl mediaControl) {
        mMediaControl = mediaControl;
    }

    public void setPlayState(boolean playing) {
        mPlayImg.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Shows the position and the length, both in milliseconds.
     */
    public void setProgress(int current, int duration) {
        mProgressSeekBar.setProgress(duration > 0 ? (int) ((long) current * PROGRESS_MAX / duration) : 0);
        mCurrentTime.setText(formatTime(current));
        mTotalTime.setText(formatTime(duration));
    }

    public void setPageType(PageType pageType) {
        mPageTypeTv.setText(pageType == PageType.EXPAND ? "退出全屏" : "全屏");
    }

    private static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
