/*
 * Draws a square circular progress indicator: a translucent ring, a filled disc inside it, a
 * coloured arc whose sweep follows the progress, the percentage in the centre and a caption below
 * it. setProgress stores the value and starts a background thread that grows mCurrentAngle by 3.6
 * degrees every 5 ms up to that value, posting a redraw at each step. onDraw only reads
 * mCurrentAngle, mProgress and word, so the thread and the UI thread share just those fields. A
 * new progress interrupts the running thread before another starts, and all sizes follow from the
 * smaller of width and height.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    /**
     * Reused for all three shapes in onDraw, so each draw allocates no rectangle.
     */
    private final RectF mRectF;
    /**
     * One paint shared by every shape, so each step resets colour, stroke width and style before
     * it draws; moving a step can change how the steps after it look.
     */
    private final Paint mPaint;
    private int mMaxProgress = 100;
    private int mProgress = 0;
    private int mCurrentPercent = 0;
    /**
     * Sweep of the progress arc in degrees, written by the grow thread and read by onDraw; 100
     * percent maps to 360.
     */
    private float mCurrentAngle = 0;//角度
    /** The thread growing the arc; a new progress stops it. */
    private Thread mGrowThread;
    private final int mCircleLineStrokeWidth = 6;
    private final int mCircleLineStrokeWidth2 = 8;
    private final int mTxtStrokeWidth = 1;
    private String word = "默认";

    /**
     * Takes effect on the next draw; it does not request one itself.
     */
    public void setWord(String word) {
        this.word = word;
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRectF = new RectF();
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // 为了保证宽高相等，宽高都取相对小一点的值
        if (width != height) {
            // For a 300x200 view both become 200 and the drawing sits in the top-left 200x200
            // square.
            int min = Math.min(width, height);
            width = min;
            height = min;
        }


        // 第一步，画最外层的大圆环
        int circleWidth = width - mCircleLineStrokeWidth;
        // Insetting by half the stroke keeps the whole stroke inside the square; for width 200 the
        // ring's bounds run from 3 to 197.
        mRectF.left = (mCircleLineStrokeWidth / 2); // 左上角x
        mRectF.top = (mCircleLineStrokeWidth / 2); // 左上角y
        mRectF.right = circleWidth + (mCircleLineStrokeWidth / 2); // 右下角x
        mRectF.bottom = circleWidth + (mCircleLineStrokeWidth / 2); // 右下角y


        mPaint.setAntiAlias(true); // 设置畫筆為抗鋸齒
        mPaint.setColor(Color.parseColor("#30ffffff")); // 设置圆环的颜色
        mPaint.setStrokeWidth(mCircleLineStrokeWidth); // 设置圆环的宽度
        mPaint.setStyle(Paint.Style.STROKE); // 设置空心
        // 用于定义的圆弧的形状和大小的界限
        // 第二个参数是角度的开始
        // 第三个参数是多少度
        canvas.drawArc(mRectF, -90, 360, false, mPaint);

        //画小圆
        mRectF.left = 15; // 左上角x
        // For width 200 the disc fills 15 to 185, inside the ring.
        mRectF.top = 15; // 左上角y
        mRectF.right = circleWidth + (mCircleLineStrokeWidth / 2) - (2 * mCircleLineStrokeWidth); // 右下角x
        mRectF.bottom = circleWidth + (mCircleLineStrokeWidth / 2) - (2 * mCircleLineStrokeWidth); // 右下角y
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(mRectF, -90, 360, false, mPaint);

        // 画圆弧，画实实在在的进度条
        // 上面画的是圆环，下面画的圆弧，看着像圆形进度条。
        // 同上面画圆环一样，大小要套在圆环里面
        int circleWidth2 = circleWidth - (2 * mCircleLineStrokeWidth) - mCircleLineStrokeWidth2 / 2;
        // For width 200 the arc's bounds run from 19 to 181, so its 8-pixel stroke sits within the
        // disc.
        mRectF.left = (mCircleLineStrokeWidth / 2) + (2 * mCircleLineStrokeWidth) + mCircleLineStrokeWidth2 / 2; // 左上角x
        mRectF.top = (mCircleLineStrokeWidth / 2) + (2 * mCircleLineStrokeWidth) + mCircleLineStrokeWidth2 / 2; // 左上角y
        mRectF.right = circleWidth2 + (mCircleLineStrokeWidth / 2); // 右下角x
        mRectF.bottom = circleWidth2 + (mCircleLineStrokeWidth / 2); // 右下角y

        mPaint.setStyle(Paint.Style.STROKE);
        // 画笔的宽度
        mPaint.setStrokeWidth(mCircleLineStrokeWidth2);
        // 画笔的颜色
        mPaint.setColor(Color.parseColor("#b3d465"));
        // 画圆弧
        // 第二个参数是开始的角度
        // 第三个参数是划过的角度
        canvas.drawArc(mRectF, -90, mCurrentAngle, false, mPaint);

        // 画百分比的数字
        // 画文本
        mPaint.setColor(Color.parseColor("#ffffff"));
        mPaint.setStrokeWidth(mTxtStrokeWidth);

        // Uses the target value, not the growing one, so the number shows the final percent at
        // once while the arc is still catching up.
        String text = mProgress + "%";
        int textHeight = height / 4;
        int wordHeight = height / 8;
        // 设置文本的大小
        mPaint.setTextSize(textHeight);
        // 取文本的长度，这步是为了让文本能够居中
        int textWidth = (int) mPaint.measureText(text, 0, text.length());

        mPaint.setStyle(Paint.Style.FILL);

        // Centred across by half the measured text width; the baseline sits a quarter of the text
        // size below the middle, e.g. size 50 and baseline 112 for height 200.
        canvas.drawText(text, (width / 2) - (textWidth / 2),
                (height / 2) + textHeight / 4, mPaint);

        //画说明文字
        mPaint.setTextSize(wordHeight);
        textWidth = (int) mPaint.measureText(word, 0, word.length());

        mPaint.setStyle(Paint.Style.FILL);

        // For height 200 the caption is 25 pixels high with its baseline at 150, below the
        // percentage.
        canvas.drawText(word, (width / 2) - (textWidth / 2),
                (height / 2) + wordHeight * 2, mPaint);
    }

    public void setProgress(int percent) {
        // Any value up to mMaxProgress (100) is accepted.
        if (percent > mMaxProgress) {
            throw new IllegalArgumentException("percent must less than 100!");
        }
        setCurPercent(percent);
    }

    private void setCurPercent(final int percent) {
        mProgress = percent;
        if (mGrowThread != null) {
            // The old thread ends at its next sleep, which throws once the interrupt flag is set.
            mGrowThread.interrupt();
        }
        mGrowThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 当前进度清零
                if (percent == 0) {
                    // With zero the loop never runs, so the arc is cleared here instead.
                    mCurrentAngle = 0;
                    postInvalidate();
                }
                // Always counts up from 1, so each new progress regrows the arc from 3.6 degrees;
                // 50 takes 50 steps, about 250 ms, and ends at 180 degrees.
                for (int i = 1; i <= mProgress; i++) {
                    try {
                        // 每隔5毫秒走一次
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // A newer progress took over.
                        return;
                    }
                    // 更新界面
                    mCurrentPercent = i;
                    mCurrentAngle = (float) (i * 3.6);
                    // postInvalidate rather than invalidate because this runs off the UI thread.
                    postInvalidate();
                }
            }
        });
        mGrowThread.start();
    }
}
