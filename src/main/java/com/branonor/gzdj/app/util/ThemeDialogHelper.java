/*
 * Builds a themed floating dialog on top of the DialogBuilder returned by FloatDialog.newDialog.
 * newInstance gives a ThemeDialogBuilder. The first time a setter touches the header, content or
 * footer, it creates that part. It then writes titles, text, icons and button labels into the part
 * by view id. Button listeners are only held in fields. toDialogPlusBuilder must come last: it
 * pushes the header, footer, listeners and a rounded white background into the wrapped builder and
 * returns it for the caller to finish.
 */
package com.branonor.gzdj.app.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.widget.ThemeDialog.DialogBuilder;
import com.branonor.gzdj.app.widget.ThemeDialog.FloatDialog;
import com.branonor.gzdj.app.widget.ThemeDialog.OnFooterClickListener;
import com.branonor.gzdj.app.widget.ThemeDialog.ViewHolder;

/**
 * 主题提示框辅助类
 */
public class ThemeDialogHelper {

    /**
     * Each call creates a new ThemeDialogBuilder; the DialogBuilder it wraps comes from
     * FloatDialog.newDialog with the given context.
     */
    public static ThemeDialogBuilder newInstance(Context context){

        return new ThemeDialogBuilder(context);
    }

    public static class ThemeDialogBuilder{

        /**
         * Wrapped builder. createHeader, createFooter and createContent install layouts on it, and
         * toDialogPlusBuilder hands it back configured.
         */
        private DialogBuilder mDialogPlusBuilder;

        /**
         * Null until createHeader runs. Every header setter checks this and creates the header on
         * first use.
         */
        private View header;

        /**
         * Null until the first button setter runs. That first call decides whether the
         * single-choice or double-choice layout is used.
         */
        private View footer;

        /**
         * Text content view inflated by createContent. It stays null if neither a content setter
         * nor createContent is called.
         */
        private View simpleContent;

        /**
         * Listeners are only stored here and reach the dialog in toDialogPlusBuilder; either may
         * be null. The single button also uses the positive slot.
         */
        private OnFooterClickListener mPositiveButtonListener;
        private OnFooterClickListener mNegativeButtonListener;

        /**
         * Footer layout selectors passed to createFooter: 0 picks the two-button layout and 1 the
         * single-button one.
         */
        public static final int TYPE_DOUBLE_CHOICE = 0;
        public static final int TYPE_SINGLE_CHOICE = 1;

        private ThemeDialogBuilder(Context context){

            mDialogPlusBuilder = FloatDialog.newDialog(context);
        }

        /**
         * Title setters look up R.id.tv_title inside the header view, so that id must exist in
         * dialog_header.
         */
        public ThemeDialogBuilder setHeaderString(@StringRes int titleRes){

            if(header == null)
                createHeader();
            TextView textView = (TextView) header.findViewById(R.id.tv_title);
            textView.setText(titleRes);
            return this;
        }

        public ThemeDialogBuilder setHeaderString(String title){

            if(header == null)
                createHeader();
            TextView textView = (TextView) header.findViewById(R.id.tv_title);
            textView.setText(title);
            return this;
        }

        /**
         * Besides setting the text, the subtitle setters force the view VISIBLE. If no subtitle is
         * set, the view keeps the visibility the layout gives it.
         */
        public ThemeDialogBuilder setSubHeaderString(@StringRes int subTitleRes){

            if(header == null)
                createHeader();
            TextView textView = (TextView) header.findViewById(R.id.tv_sub_title);
            textView.setVisibility(View.VISIBLE);
            textView.setText(subTitleRes);
            return this;
        }

        public ThemeDialogBuilder setSubHeaderString(String subTitle){

            if(header == null)
                createHeader();
            TextView textView = (TextView) header.findViewById(R.id.tv_sub_title);
            textView.setVisibility(View.VISIBLE);
            textView.setText(subTitle);
            return this;
        }

        /**
         * Creates the simple text content on first use and writes into its tv_content view; later
         * calls only replace the text.
         */
        public ThemeDialogBuilder setContentString(String contentString){

            if(simpleContent == null)
                createContent();
            TextView textView = (TextView) simpleContent.findViewById(R.id.tv_content);
            textView.setText(contentString);
            return this;
        }

        public ThemeDialogBuilder setContentString(@StringRes int contentStringRes){

            if(simpleContent == null)
                createContent();
            TextView textView = (TextView) simpleContent.findViewById(R.id.tv_content);
            textView.setText(contentStringRes);
            return this;
        }

        /**
         * The left and right icons are set by resource id on the header's iv_drawable_left and
         * iv_drawable_right views.
         */
        public ThemeDialogBuilder setHeaderDrawableLeft(@DrawableRes int drawableLeft){

            if(header == null)
                createHeader();

            ImageView imageView = (ImageView) header.findViewById(R.id.iv_drawable_left);
            imageView.setImageResource(drawableLeft);
            return this;
        }

        public ThemeDialogBuilder setHeaderDrawableRight(@DrawableRes int drawableRight){

            if(header == null)
                createHeader();
            ImageView imageView = (ImageView) header.findViewById(R.id.iv_drawable_right);
            imageView.setImageResource(drawableRight);
            return this;
        }

        /**
         *
         * @param stringRes             正面按钮上字的资源
         * @param onClickListener       点击事件
         * @return this
         */
        public ThemeDialogBuilder setPositiveButton(@StringRes int stringRes, @Nullable OnFooterClickListener onClickListener){

            // If no footer exists yet, the positive and negative setters create the two-button
            // layout. If setSingleButton ran first, they reuse its single-button footer instead.
            if(footer == null)
                createFooter(TYPE_DOUBLE_CHOICE);
            TextView textView = (TextView) footer.findViewById(R.id.bt_positive);
            textView.setText(stringRes);
            this.mPositiveButtonListener = onClickListener;
            return this;
        }

        public ThemeDialogBuilder setPositiveButton(String text, @Nullable OnFooterClickListener onClickListener){

            if(footer == null)
                createFooter(TYPE_DOUBLE_CHOICE);

            TextView textView = (TextView) footer.findViewById(R.id.bt_positive);
            textView.setText(text);
            this.mPositiveButtonListener = onClickListener;
            return this;
        }

        public ThemeDialogBuilder setNegativeButton(@StringRes int stringRes, @Nullable OnFooterClickListener onClickListener){

            if(footer == null)
                createFooter(TYPE_DOUBLE_CHOICE);
            TextView textView = (TextView) footer.findViewById(R.id.bt_negative);
            textView.setText(stringRes);
            mNegativeButtonListener = onClickListener;
            return this;
        }

        public ThemeDialogBuilder setNegativeButton(String text, @Nullable OnFooterClickListener onClickListener){

            if(footer == null)
                createFooter(TYPE_DOUBLE_CHOICE);
            TextView textView = (TextView) footer.findViewById(R.id.bt_negative);
            textView.setText(text);
            mNegativeButtonListener = onClickListener;
            return this;
        }

        /**
         * The single button is the bt_positive view of the single-choice layout and shares the
         * positive listener field. A later setPositiveButton call therefore overwrites its
         * listener.
         */
        public ThemeDialogBuilder setSingleButton(@StringRes int stringRes, @Nullable OnFooterClickListener onClickListener){

            if(footer == null)
                createFooter(TYPE_SINGLE_CHOICE);
            TextView textView = (TextView) footer.findViewById(R.id.bt_positive);
            textView.setText(stringRes);
            mPositiveButtonListener = onClickListener;
            return this;
        }

        public ThemeDialogBuilder setSingleButton(String text, @Nullable OnFooterClickListener onClickListener){

            if(footer == null)
                createFooter(TYPE_SINGLE_CHOICE);
            TextView textView = (TextView) footer.findViewById(R.id.bt_positive);
            textView.setText(text);
            mPositiveButtonListener = onClickListener;
            return this;
        }

        /**
         * Installs the chosen footer layout on the wrapped builder and keeps the view it returns.
         * A type other than the two constants leaves footer unchanged.
         */
        private void createFooter(int type){

            if(type == TYPE_DOUBLE_CHOICE){
                mDialogPlusBuilder.setFooter(R.layout.dialog_footer_double_choice);
                footer = mDialogPlusBuilder.getFooterView();
            }else if(type == TYPE_SINGLE_CHOICE){
                mDialogPlusBuilder.setFooter(R.layout.dialog_footer_single_choice);
                footer = mDialogPlusBuilder.getFooterView();
            }
        }

        /**
         * Public, so callers can create an empty header. It reassigns header from getHeaderView,
         * so calling it after setters points later setters at whatever view the builder returns
         * then.
         */
        public ThemeDialogBuilder createHeader(){

            mDialogPlusBuilder.setHeader(R.layout.dialog_header);
            header = mDialogPlusBuilder.getHeaderView();
            return this;
        }

        public ThemeDialogBuilder createContent(){

            // Inflated with the builder's context and no parent, so root layout parameters in the
            // XML are not applied at inflate time. The view is then wrapped in a ViewHolder as the
            // dialog content.
            simpleContent = LayoutInflater.from(mDialogPlusBuilder.getContext())
                    .inflate(R.layout.dialog_simple_text_view, null, false);

            mDialogPlusBuilder.setContentHolder(new ViewHolder(simpleContent));
            return this;
        }

        /**
         * These getters return the created views, or null for parts never created, so callers can
         * adjust them before building.
         */
        public View getHeader(){
            return header;
        }

        public View getFooter(){
            return footer;
        }

        public View getSimpleContent(){
            return simpleContent;
        }

        /**
         * Call after every setter. Views and listeners are read from the fields at this moment, so
         * a listener set afterwards never reaches the dialog unless this is called again. A null
         * header or footer is passed through as is.
         */
        public DialogBuilder toDialogPlusBuilder(){

            return mDialogPlusBuilder
                    .setHeader(header)
                    .setFooter(footer)
                    .setContentBackgroundResource(R.drawable.bg_round_rectangle_white)
                    .setPositiveClickListener(mPositiveButtonListener)
                    .setNegativeClickListener(mNegativeButtonListener);
        }
    }
}
