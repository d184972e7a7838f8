/*
 * Builds a title bar in code as a FrameLayout with three children: a left group of image and text,
 * a centred single-line title, and a right row of actions. The setters only forward to those child
 * views, so they can be called in any order after construction. addAction turns each Action into
 * an image or text view that calls back performAction on click.
 */
package com.branonor.gzdj.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branonor.gzdj.app.util.DensityUtil;

/**
 * The screens' title bar: a back image and text on the left, the title in the middle and text or
 * image actions on the right. Immersive mode pads the bar below the translucent status bar.
 */
public class TitleBar extends FrameLayout {
    private static final int HEIGHT_DP = 48;

    private final LinearLayout mLeftLayout;
    private final ImageView mLeftImage;
    private final TextView mLeftText;
    private final TextView mTitle;
    private final LinearLayout mActionLayout;
    /**
     * Read only when a text action is created, so setActionTextColor affects actions added after
     * it, not earlier ones.
     */
    private int mActionTextColor = Color.WHITE;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp of horizontal padding around the left group, converted to pixels for this screen.
        int padding = DensityUtil.dip2px(context, 8);

        mLeftLayout = new LinearLayout(context);
        mLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        mLeftLayout.setPadding(padding, 0, padding, 0);
        mLeftImage = new ImageView(context);
        mLeftText = new TextView(context);
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mLeftLayout.addView(mLeftImage);
        mLeftLayout.addView(mLeftText);
        // The left group fills the bar's height, so the back click works across the bar's full
        // height.
        addView(mLeftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Centred in the whole bar rather than between the left and right groups; a long title
        // stays on one line and ends in an ellipsis.
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mActionLayout = new LinearLayout(context);
        mActionLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mActionLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        // The bar is at least 48dp tall even when its children are smaller.
        setMinimumHeight(DensityUtil.dip2px(context, HEIGHT_DP));
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitleColorWhite() {
        mTitle.setTextColor(Color.WHITE);
    }

    public void setLeftImageResource(int resId) {
        mLeftImage.setImageResource(resId);
    }

    public void setLeftText(CharSequence text) {
        mLeftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        mLeftText.setTextColor(color);
    }

    public void setLeftClickListener(OnClickListener listener) {
        mLeftLayout.setOnClickListener(listener);
    }

    /**
     * The left side closes the given activity.
     */
    public void setLeftBack(final Activity activity) {
        setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Leaves room for the status bar when the window draws under it.
     */
    public void setImmersive(boolean immersive) {
        int top = 0;
        if (immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The height comes from the platform's own status_bar_height dimension; if the lookup
            // finds no id, no space is left.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        // Only the top padding changes; passing false sets it back to 0.
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void setActionTextColor(int color) {
        mActionTextColor = color;
    }

    /**
     * Adds an action on the right: its drawable if it has one, else its text.
     */
    public View addAction(final Action action) {
        View view;
        // A nonzero drawable id wins over the text, so an action that has both shows only its
        // image.
        if (action.getDrawable() != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(action.getDrawable());
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(action.getText());
            text.setTextColor(mActionTextColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setGravity(Gravity.CENTER);
            view = text;
        }
        int padding = DensityUtil.dip2px(getContext(), 10);
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Actions are appended, so each new one sits to the right of those added before it.
        mActionLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Returned so that the caller can change or hide the view later.
        return view;
    }

    /**
     * An implementation that returns a drawable id of 0 is shown as text; performAction gets the
     * view that was clicked.
     */
    public interface Action {
        String getText();

        int getDrawable();

        void performAction(View view);
    }

    /**
     * An action shown as text only.
     */
    public static abstract class TextAction implements Action {
        /**
         * Subclasses only supply performAction; getDrawable returns 0, which makes addAction build
         * a text view from this text.
         */
        private final String mText;

        public TextAction(String text) {
            mText = text;
        }

        @Override
        public String getText() {
            return mText;
        }

        @Override
        public int getDrawable() {
            return 0;
        }
    }
}
