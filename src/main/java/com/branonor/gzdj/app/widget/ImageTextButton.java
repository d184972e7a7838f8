/*
 * Button that takes its compound drawables away from the normal TextView handling when it is built
 * and enlarges its measured size to leave room for them. After Button measures itself without the
 * drawables, onMeasure adds mDrawableHeight for a top and for a bottom drawable and mDrawableWidth
 * for a left and for a right drawable, unless that dimension is EXACTLY. The amounts come from the
 * itb_drawableHeight and itb_drawableWidth attributes.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.branonor.gzdj.app.R;

public class ImageTextButton extends Button {

    private int mDrawableHeight;
    private int mDrawableWidth;

    private Drawable[] mDrawables;

    public ImageTextButton(Context context) {
        this(context,null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getCompoundDrawables returns left, top, right, bottom in that order, which the has*
        // checks index by; clearing them afterwards means super.onMeasure no longer counts them,
        // so the extra room comes only from measureWidth and measureHeight.
        mDrawables = getCompoundDrawables();
        setCompoundDrawables(null, null, null, null);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);
        // Both sizes default to 0, so without the attributes measuring adds nothing even when
        // drawables are set.
        mDrawableHeight = (int) typedArray.getDimension(R.styleable.ImageTextButton_itb_drawableHeight,0);
        mDrawableWidth  = (int) typedArray.getDimension(R.styleable.ImageTextButton_itb_drawableWidth,0);
        typedArray.recycle();

    }

    private boolean hasTopDrawable(){
        return mDrawables[1] != null;
    }

    private boolean hasLeftDrawable(){
        return mDrawables[0] != null;
    }

    private boolean hasRightDrawable(){
        return mDrawables[2] != null;
    }

    private boolean hasBottomDrawable(){
        return mDrawables[3] != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        measureWidth(widthSize,widthMode);
        measureHeight(heightSize,heightMode);
        // super.onMeasure has to run first because both helpers build on getMeasuredWidth and
        // getMeasuredHeight.
        setMeasuredDimension(measureWidth(widthSize,widthMode),measureHeight(heightSize,heightMode));
    }

    /**
     * AT_MOST and UNSPECIFIED grow; EXACTLY returns the spec size. For example, measured 48 plus a
     * top drawable of 24 gives 72, capped by the spec size under AT_MOST.
     */
    private int measureHeight(int heightSize, int heightMode) {
        int enlarge = 0;
        if (heightMode != MeasureSpec.EXACTLY) {
            if (hasTopDrawable()) {
                enlarge += mDrawableHeight;
            }
            if (hasBottomDrawable()) {
                enlarge += mDrawableHeight;
            }
            heightSize = heightMode == MeasureSpec.AT_MOST
                    ? Math.min(heightSize, getMeasuredHeight() + enlarge) : getMeasuredHeight() + enlarge;
        }
        return heightSize;
    }

    /**
     * Same rule as the height, across: measured 100 with a left and a right drawable and
     * mDrawableWidth 20 gives 140, or the spec size if smaller under AT_MOST.
     */
    private int measureWidth(int widthSize, int widthMode) {
        int enlarge = 0;
        if (widthMode != MeasureSpec.EXACTLY) {
            if (hasLeftDrawable()) {
                enlarge += mDrawableWidth;
            }
            if (hasRightDrawable()) {
                enlarge += mDrawableWidth;
            }
            widthSize = widthMode == MeasureSpec.AT_MOST
                    ? Math.min(widthSize, getMeasuredWidth() + enlarge) : getMeasuredWidth() + enlarge;
        }
        return widthSize;
    }
}
