/*
 * Stand-in for the PhotoDraweeView library (me.relex.photodraweeview), which no registry serves,
 * written from the app's calls: the listener a PhotoDraweeView tells of single taps.
 */
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {

    /**
     * x and y are the tap's place as fractions (0 to 1) of the view's width and height.
     */
    void onPhotoTap(View view, float x, float y);
}
