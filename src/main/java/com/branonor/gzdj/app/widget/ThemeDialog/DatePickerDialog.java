/*
 * Wraps a CustomDatePicker, inflated under the Holo Light theme, in a FloatDialog that has OK and
 * Cancel footer buttons and a hidden header. The picker's change listener keeps the last chosen
 * year, month and day in fields. OK passes those values to the DateCommitListener and then
 * dismisses, while Cancel only dismisses. The constructor builds the whole dialog, so
 * setDayVisibility and show can be called right after it, and show hands the FloatDialog to a
 * FragmentManager.
 */
package com.branonor.gzdj.app.widget.ThemeDialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.util.ThemeDialogHelper;

import java.util.Date;

public class DatePickerDialog{
    public interface DateCommitListener {
        void onDateCommit(int year, int month, int day);
    }

    private DateCommitListener mCallback;

    /**
     * These start as the constructor's arguments and follow every picker change, so OK reports the
     * starting date if the user never changes it; month uses the picker's zero-based numbering.
     */
    private int currentYear, currentMonth, currentDay;

    private CustomDatePicker mDatePicker;

    private FloatDialog mFloatDialog;

    public DatePickerDialog(Activity activity, int year, int month, int day,
            Date minDate, Date maxDate, DateCommitListener callback) {

        this.mCallback = callback;
        this.currentYear = year;
        this.currentMonth = month;
        this.currentDay = day;
        // Holo Light is wrapped around the activity so the inflated picker takes that style
        // whatever theme the activity uses.
        int theme = android.R.style.Theme_Holo_Light;

        Context themedContext = new ContextThemeWrapper(activity, theme);
        View v = LayoutInflater.from(themedContext).inflate(R.layout.fragment_date, null, false);

        mDatePicker = (CustomDatePicker) v.findViewById(R.id.datePicker);

        // Keeps the picker's child fields from taking focus, so they are changed by scrolling
        // rather than by typing.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                currentYear = year;
                currentMonth = monthOfYear;
                currentDay = dayOfMonth;
            }
        });

        // A null bound leaves the picker's own limit in place; a given bound is passed as epoch
        // milliseconds.
        if (minDate != null) {
            mDatePicker.setMinDate(minDate.getTime());
        }

        if (maxDate != null) {
            mDatePicker.setMaxDate(maxDate.getTime());
        }

        ThemeDialogHelper.ThemeDialogBuilder builder = ThemeDialogHelper.newInstance(activity)
                .setPositiveButton(android.R.string.ok, new OnFooterClickListener() {
            @Override
            public void onClick(FloatDialog dialog, View view) {
                // Reports the values the change listener tracked rather than reading the picker
                // again.
                mCallback.onDateCommit(currentYear, currentMonth, currentDay);
                dialog.dismiss();
            }
        }).setNegativeButton(android.R.string.cancel, new OnFooterClickListener() {
            @Override
            public void onClick(FloatDialog dialog, View view) {
                dialog.dismiss();
            }
        }).createHeader();

        // createHeader builds a header, which is then hidden so that only the picker and the
        // footer buttons show.
        builder.getHeader().setVisibility(View.GONE);

        mFloatDialog = builder.toDialogPlusBuilder().setContentHolder(new ViewHolder(v))
                .create();
    }

    public void setDayVisibility(int visibility) {
        // When the picker has no day field, the call does nothing.
        if (mDatePicker.getDayPicker() != null) {
            mDatePicker.getDayPicker().setVisibility(visibility);
        }
    }

    public FloatDialog getFloatDialog() {
        return mFloatDialog;
    }

    /**
     * FloatDialog.show first removes any fragment that is already under the tag "dialog".
     */
    public void show(FragmentManager fm) {
        this.mFloatDialog.show(fm);
    }
}
