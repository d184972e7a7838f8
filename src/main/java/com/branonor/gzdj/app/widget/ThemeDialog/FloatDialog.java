/*
 * A DialogFragment that takes its content holder, header, footer, adapter, layout arrays and
 * listeners from a DialogBuilder and builds its view from them. onCreate copies the builder's
 * listeners and cancelable flag into fields. onCreateView inflates a container and then calls
 * createView, which lets the holder inflate the content, attaches the header and footer, and wires
 * clicks, item clicks and the back key to those fields. The builder has to be set before onCreate
 * runs, and show replaces any fragment tagged "dialog".
 */
package com.branonor.gzdj.app.widget.ThemeDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.orhanobut.dialogplus.OnHolderListener;
import com.branonor.gzdj.app.R;

public class FloatDialog extends DialogFragment {

    /**
     * Equal to View.NO_ID, so a view without an id gets no click wrapper in setClickListener.
     */
    private static final int INVALID = -1;
    private static final String BUILDER = "builder";
    private DialogBuilder mDialogBuilder;

    private Holder holder;

    private ViewGroup contentContainer;

    private OnDismissListener onDismissListener;

    private OnCancelListener onCancelListener;

    private OnBackPressListener onBackPressListener;

    private View.OnClickListener onClickListener;

    private OnItemClickListener onItemClickListener;

    private boolean isDismissing;

    private boolean isCancelable;

    private FragmentManager mFragmentManager;

    /**
     * Copied from the builder in onCreate and called by the bt_positive and bt_negative handlers
     * that createView installs.
     */
    private OnFooterClickListener mNegativeClickListener;
    private OnFooterClickListener mPositiveClickListener;

    /**
     * The builder is kept in a field, not in fragment arguments. A fragment rebuilt through the
     * empty constructor has no builder, so onCreate copies nothing and onCreateView closes it.
     */
    static FloatDialog newInstance(DialogBuilder builder) {

        FloatDialog f = new FloatDialog();

        f.setDialogBuilder(builder);
        return f;
    }

    /**
     * 获取创建Builder的实例
     */
    public static DialogBuilder newDialog(Context context) {
        return new DialogBuilder(context);
    }

    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     */
    public FloatDialog() {
    }

    public void setDialogBuilder(DialogBuilder dialogBuilder) {
        this.mDialogBuilder = dialogBuilder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before onCreateDialog, which is where the style and theme take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NoSpaceDialog);
        if ( mDialogBuilder != null) {

            holder = mDialogBuilder.getHolder();

            onItemClickListener = mDialogBuilder.getOnItemClickListener();
            onClickListener = mDialogBuilder.getOnClickListener();

            onDismissListener = mDialogBuilder.getOnDismissListener();

            onCancelListener = mDialogBuilder.getOnCancelListener();

            onBackPressListener = mDialogBuilder.getOnBackPressListener();

            mNegativeClickListener = mDialogBuilder.getNegativeClickListener();

            mPositiveClickListener = mDialogBuilder.getPositiveClickListener();

            isCancelable = mDialogBuilder.isCancelable();

            // Applies the flag to the DialogFragment's own dialog, so the window's cancel
            // behaviour matches the holder's back-key handling in createView.
            setCancelable(isCancelable);

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // A dialog the system recreated has no builder (its views and listeners are not saved).
        if (mDialogBuilder == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // The container argument supplies only layout params because attachToRoot is false; the
        // inflated view becomes the fragment's root and later receives the content.
        contentContainer = (ViewGroup) layoutInflater.inflate(R.layout.layout_dialog_container,
                container, false);

        // The builder's params replace the ones that inflation produced.
        contentContainer.setLayoutParams(mDialogBuilder.getContentParams());

        // Has to run after contentContainer is set, because createView passes it as the holder's
        // parent and initContentView adds the content to it.
        initContentView(layoutInflater, mDialogBuilder.getHeaderView(),
                mDialogBuilder.getFooterView(), mDialogBuilder.getAdapter(),
                mDialogBuilder.getContentPadding(), mDialogBuilder.getContentMargin());

        initCancelable();

        return contentContainer;
    }

    /**
     * Works only after onCreate has copied a holder from the builder; until then holder is null
     * and this call throws.
     */
    public View getHeaderView() {
        return holder.getHeader();
    }

    public View getFooterView() {
        return holder.getFooter();
    }

    public View getHolderView() {
        return holder.getInflatedView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Initializes the content view
     */
    private void initContentView(LayoutInflater inflater, View header, View footer,
            BaseAdapter adapter, int[] padding, int[] margin) {
        View contentView = createView(inflater, header, footer, adapter);
        // The content fills the container and the builder's margins inset it; for example, margin
        // {16, 0, 16, 8} leaves 16 px on each side and 8 px at the bottom. Both arrays need at
        // least four entries.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        /*  [0]: left
         *  [1]: top
         *  [2]: right
         *  [3]: bottom
         */
        params.setMargins(margin[0], margin[1], margin[2], margin[3]);
        contentView.setLayoutParams(params);
        // Margins go on the view that getView returned, and padding goes on the holder's inflated
        // view.
        getHolderView().setPadding(padding[0], padding[1], padding[2], padding[3]);
        contentContainer.addView(contentView);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // DialogFragment finishes its own dismissal before the listener is told.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    private void initCancelable() {

        if (!isCancelable) {
        }

    }

    /**
     * Show the dialog according to lifecycle stage
     */
    public void show(FragmentManager manager) {

        // isShowing reads isVisible, so calling this while the dialog is already visible does
        // nothing.
        if (!isShowing()) {

            // DialogFragment.show() will take care of adding the fragment
            // in a transaction. We also want to remove any currently showing
            // dialog, so make our own transaction and take care of that here.
            FragmentTransaction ft = manager.beginTransaction();
            // Any fragment under the tag "dialog", from this class or another, is removed in the
            // same transaction that adds this one, so the new dialog replaces it.
            Fragment prev = manager.findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }

            // DialogFragment.show adds this fragment under the tag "dialog" and commits ft.
            this.show(ft, "dialog");
        }
    }

    private boolean isShowing() {
        return isVisible();
    }

    /**
     * Manually back press
     */
    public void onBackPressed() {
        // The cancel listener runs first, while the dialog is still attached; dismiss then leads
        // to onDismiss and the OnDismissListener.
        if (onCancelListener != null) {
            onCancelListener.onCancel(this);
        }
        dismiss();
    }

    /**
     * Create the content view
     */
    private View createView(LayoutInflater inflater, View headerView, View footerView,
            BaseAdapter adapter) {

        // The window background is transparent, so only the container's own background is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The holder inflates the content with contentContainer as its parent, but initContentView
        // is what adds the view to it.
        View view = holder.getView(inflater, contentContainer);

        // Apply the key listener for the back button press
        holder.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of BACK is consumed; ACTION_DOWN and every other key return
                // false and pass on.
                boolean result = false;
                switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // Callback onBackPressed
                        if (onBackPressListener != null) {
                            // The back-press listener is told on every BACK release, even for a
                            // dialog that cannot be cancelled; only a cancelable dialog then
                            // cancels and dismisses itself.
                            onBackPressListener.onBackPressed(FloatDialog.this);
                        }

                        if (isCancelable) {
                            onBackPressed();
                        }

                        // BACK is consumed whether or not the dialog closed, so it does not fall
                        // through while the holder has focus.
                        result = true;
                    }

                    break;
                }
                return result;
            }

        });

        // Apply the click listeners, then attach the header and footer to the holder

        if (holder instanceof Holder) {
            assignClickListenerRecursively(view);
        }

        // Click wrappers are set before the views go to the holder; a null header or footer is
        // skipped by the recursive walk.
        assignClickListenerRecursively(headerView);
        holder.addHeader(headerView);

        assignClickListenerRecursively(footerView);
        holder.addFooter(footerView);

        if (footerView != null) {

            // These are looked up after the generic pass, so the footer callbacks replace any
            // wrapper the walk put on these buttons.
            View positive = footerView.findViewById(R.id.bt_positive);
            View negative = footerView.findViewById(R.id.bt_negative);

            if (positive != null) {

                positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (mPositiveClickListener != null) {
                            mPositiveClickListener.onClick(FloatDialog.this, view);
                        }
                    }
                });
            }

            if (negative != null) {

                negative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (mNegativeClickListener != null) {
                            mNegativeClickListener.onClick(FloatDialog.this, view);
                        }
                    }
                });
            }

        }

        // Ensure the holder is of the correct type
        if (adapter != null && holder instanceof HolderAdapter) {
            // Adapter and item clicks are wired only when the builder gave an adapter and the
            // holder can display one; otherwise the adapter goes unused.
            final HolderAdapter holderAdapter = (HolderAdapter) holder;
            holderAdapter.setAdapter(adapter);

            // Holder item clicks are passed on with this dialog added, and are dropped when no
            // OnItemClickListener was set.
            holderAdapter.setOnItemClickListener(new OnHolderListener() {
                @Override
                public void onItemClick(Object item, View view, int position) {

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(FloatDialog.this, item, view, position);
                    }

                }
            });
        }

        return view;
    }

    /**
     * Assigns the click listener for the view and its children
     */
    private void assignClickListenerRecursively(View parent) {

        // check if the view is valid
        if (parent == null || onClickListener == null) {
            // Without an OnClickListener the walk stops at once and no view is wrapped.
            return;
        }

        // check if it is a view group
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            // Children are visited before their parent, last child first, so every descendant with
            // an id is wired, not only the leaves.
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View child = viewGroup.getChildAt(i);
                assignClickListenerRecursively(child);
            }
        }

        setClickListener(parent);
    }

    /**
     * Sets the click listener
     * 
     * @param view
     *            the view that will be setting
     */
    private void setClickListener(View view) {
        // AdapterView is left out because its setOnClickListener throws; its rows report through
        // item clicks instead.
        if (view.getId() != INVALID && !(view instanceof AdapterView)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a wrapper stays attached but forwards
                    // nothing if the field later becomes null.
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }

                }
            });
        }
    }

}
