/*
 * Adds a clear button to a text field by putting an icon in the right compound-drawable slot. The
 * icon is refreshed on each focus change and text change, and lifting a finger over that end
 * empties the text, which through the text watcher hides the icon again. The view is its own focus
 * listener and passes each focus change on to the listeners added through
 * addOnFocusChangeListener.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText that shows a clear icon at its end while it has focus and text; a tap on the icon
 * empties it. Focus listeners are added with addOnFocusChangeListener, as the view keeps its own.
 */
public class DeletableEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private final List<OnFocusChangeListener> mFocusListeners = new ArrayList<>();
    private Drawable mClearDrawable;

    public DeletableEditText(Context context) {
        this(context, null);
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DeletableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // Set through super, so this view's handler fills the single focus-listener slot; setting
        // another listener there would replace it and stop the icon from following focus.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        updateClearIcon();
    }

    public void addOnFocusChangeListener(OnFocusChangeListener listener) {
        mFocusListeners.add(listener);
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        // The right slot belongs to the clear icon, so a right drawable from the layout is
        // replaced; the other three are kept.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area spans the icon width in from the right padding: width 400, right padding 10
        // and a 48 px icon take x from 342 on.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearIcon();
        for (OnFocusChangeListener listener : mFocusListeners) {
            listener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
