package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.branonor.gzdj.app.R;

import java.util.List;

/**
 * no scroll textView
 * need has {@link #startScrolling()}
 */
public class AutoScrollTextView extends TextView {

    /**
     * Shows one string of mStrings at a time and periodically slides it up and out while the next
     * slides in from below. Nothing scrolls until startScrolling() is called.
     */
    private static final String TAG = "AutoScrollView";

    private boolean isScrolling = false;
    /** While false (detached from its window) the animators do not restart themselves. */
    private boolean mAttached;
    private List<String> mStrings;
    private ValueAnimator mMoveInAnimator, mMoveOutAnimator;
    private int mDuration;
    private int mDelay;
    private float mTextWidth;
    private int mCurrentPos;
    public static final int DEFAULT_DELAY = 5000;
    public static final int DEFAULT_DURATION = 200;

    public AutoScrollTextView(Context context) {
        this(context,null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.AutoScrollTextView);
        mDuration = typedArray.getInt(R.styleable.AutoScrollTextView_duration, DEFAULT_DURATION);
        mDelay = typedArray.getInt(R.styleable.AutoScrollTextView_delay, DEFAULT_DELAY);
        typedArray.recycle();
    }

    /**
     * The animators are built on the first draw that has strings, so until then this re-posts
     * itself a frame (16 ms) later. isScrolling is set right away either way.
     */
    public void startScrolling(){
        if (mMoveInAnimator != null && mMoveOutAnimator != null){
            mMoveOutAnimator.start();
            mMoveInAnimator.start();
        }else{
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScrolling();
                }
            }, 16);
        }
        isScrolling = true;
    }

    public List<String> getStrings() {
        return mStrings;
    }

    /**
     * Animators are created only once, so a later list only changes what is drawn, not the timing.
     * A position past the end of the new list starts again at its first string.
     */
    public void setStrings(List<String> strings) {
        this.mStrings = strings;
        if (strings == null || mCurrentPos >= strings.size()) {
            mCurrentPos = 0;
        }
        invalidate();
    }

    private void initAnim(){
        if (mStrings != null) {
            final Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();

            // The out line moves its baseline up until its descent clears the top edge. The in
            // line starts one line height plus 10px lower and ends at the baseline. For example,
            // with baseline 40, top -30 and bottom 8: out goes 40 to -8, in goes 80 to 40.
            mMoveOutAnimator = ValueAnimator.ofFloat(getBaseline(), -fontMetrics.bottom);
            mMoveInAnimator  = ValueAnimator.ofFloat(getBaseline() - fontMetrics.top + 10, getBaseline());

            mMoveInAnimator.setDuration(mDuration);
            mMoveOutAnimator.setDuration(mDuration);

            mMoveInAnimator.setRepeatMode(ValueAnimator.INFINITE);
            mMoveOutAnimator.setRepeatMode(ValueAnimator.INFINITE);

            mMoveInAnimator.setStartDelay(mDelay);
            mMoveOutAnimator.setStartDelay(mDelay);

            mMoveInAnimator.setCurrentPlayTime(0);
            mMoveOutAnimator.setCurrentPlayTime(0);

            // Both animators share duration and delay, so this one repaint listener moves both
            // lines.
            mMoveOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });

            // Advances to the next string, wrapping to 0 after the last, then restarts, while the
            // view is attached. The start delay applies again on each start, so each item rests
            // for mDelay before the next slide.
            mMoveInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mAttached) {
                        return;
                    }
                    if (mCurrentPos+1 >= mStrings.size()){
                        mCurrentPos = 0;
                    }else{
                        mCurrentPos++;
                    }
                    mMoveInAnimator.setCurrentPlayTime(0);
                    mMoveInAnimator.start();
                }
            });

            mMoveOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mAttached) {
                        return;
                    }
                    mMoveOutAnimator.setCurrentPlayTime(0);
                    mMoveOutAnimator.start();
                }
            });

            // The width is read once, at the first draw with strings, and is used for every later
            // ellipsize.
            mTextWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // Scrolling stopped by a detach goes on when the view is back in a window.
        if (isScrolling && mMoveInAnimator != null && mMoveOutAnimator != null) {
            startScrolling();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animators restart themselves on each end, so they are stopped here; otherwise they
        // would run on, and keep the view and its screen alive, after it left the window.
        mAttached = false;
        if (mMoveInAnimator != null && mMoveOutAnimator != null) {
            mMoveOutAnimator.cancel();
            mMoveInAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Baseline, font metrics and measured width are only meaningful after layout, which is why
        // setup waits for a draw.
        if (mMoveOutAnimator == null || mMoveInAnimator == null) {
            initAnim();
            if (mMoveOutAnimator == null || mMoveInAnimator == null) return;
        }
        if (isScrolling){
            final String current = String.valueOf(TextUtils.ellipsize(getCurrentString(), getPaint(), mTextWidth, TextUtils.TruncateAt.END));
            final String next = String.valueOf(TextUtils.ellipsize(getNextString(), getPaint(), mTextWidth, TextUtils.TruncateAt.END));

            canvas.drawText(current, getPaddingLeft(), ((float) mMoveOutAnimator.getAnimatedValue()), getPaint());
            canvas.drawText(next, getPaddingLeft(), (float) mMoveInAnimator.getAnimatedValue(), getPaint());
        }
    }

    /**
     * Wraps to the first string after the last. With a single string, current and next are the
     * same.
     */
    private String getNextString() {
        return mStrings == null || mStrings.size()== 0 ? "": ( mCurrentPos+1 >= mStrings.size() ?
                mStrings.get(0):mStrings.get(mCurrentPos + 1));
    }

    private String getCurrentString(){
        return mStrings == null || mStrings.size() == 0 ? "" : mStrings.get(mCurrentPos);
    }



}
