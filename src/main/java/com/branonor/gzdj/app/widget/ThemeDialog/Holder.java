package com.branonor.gzdj.app.widget.ThemeDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Responsible for holding the content view
 * 
*/
public interface Holder {

  /**
   * Holder should be able to return the holder view
   * 
   * @param inflater
   *          the inflater to pump the view
   * @param parent
   *          the parent
   */
  View getView(LayoutInflater inflater, ViewGroup parent);

  /**
   * Holder should be able to return the inflated view
   */
  View getInflatedView();

  /**
   * Holder should be able to set the header view of the content holder
   * 
   * @param header
   *          the header view that will be added to content holder
   */
  void addHeader(View header);

  /**
   * Holder should be able to set the footer view of the content holder
   *
   * @param footer
   *          the footer view that will be added to content holder
   */
  void addFooter(View footer);

  /**
   * Get the header view of the content holder.
   *
   * @return
   * The header view of the content holder.
   */
  View getHeader();

  /**
   * Get the footer view of the content holder.
   *
   * @return
   * The footer view of the content holder.
   */
  View getFooter();

  /**
   * Listens to the keys that are assigned to the content holder
   * 
   * @param onKeyListener
   *          listener for key strokes
   */
  void setOnKeyListener(View.OnKeyListener onKeyListener);

  /**
   * Holder should be able to set the background resource
   * 
   * @param resId
   *          the resource id of the background drawable
   */
  void setBackgroundResource(int resId);

}
