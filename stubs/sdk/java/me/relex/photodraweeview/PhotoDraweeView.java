/*
 * Stand-in for the PhotoDraweeView library (me.relex.photodraweeview), which no registry serves,
 * written from the app's calls: a Fresco SimpleDraweeView that fits its image, zooms in and out
 * with a double tap or a pinch, pans while zoomed, and reports single taps to an
 * OnPhotoTapListener.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /** Zoom and pan applied to the whole drawn view. */
    private final Matrix mMatrix = new Matrix();
    private float mScale = MIN_SCALE;
    private float mTranslateX;
    private float mTranslateY;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private OnPhotoTapListener mOnPhotoTapListener;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnPhotoTapListener != null && getWidth() > 0 && getHeight() > 0) {
                    mOnPhotoTapListener.onPhotoTap(PhotoDraweeView.this,
                            e.getX() / getWidth(), e.getY() / getHeight());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(mScale > MIN_SCALE ? MIN_SCALE : MAX_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale <= MIN_SCALE) {
                    return false;
                }
                moveTo(mTranslateX - distanceX, mTranslateY - distanceY);
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mOnPhotoTapListener = listener;
    }

    /**
     * Scales to the given factor (kept between 1 and 3), holding the point (x, y) of the view
     * still on screen.
     */
    private void zoomTo(float scale, float x, float y) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        float ratio = scale / mScale;
        mScale = scale;
        moveTo(x - (x - mTranslateX) * ratio, y - (y - mTranslateY) * ratio);
    }

    /**
     * Sets the pan, kept so that the zoomed view still covers the whole view with no gap.
     */
    private void moveTo(float translateX, float translateY) {
        mTranslateX = Math.min(0f, Math.max(getWidth() * (1f - mScale), translateX));
        mTranslateY = Math.min(0f, Math.max(getHeight() * (1f - mScale), translateY));
        mMatrix.setScale(mScale, mScale);
        mMatrix.postTranslate(mTranslateX, mTranslateY);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed, a drag pans the image instead of turning the page of a parent pager.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(mScale > MIN_SCALE || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
