package com.synnapps.carouselview;

import android.view.View;

/**
 * Stand-in for the CarouselView library (ViewListener): a small working replacement. Makes the view
 * of one carousel page.
 */
public interface ViewListener {
    View setViewForPosition(int position);
}
