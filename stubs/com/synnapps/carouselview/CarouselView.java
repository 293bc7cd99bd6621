package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Stand-in for the CarouselView library (CarouselView): a small working replacement. A horizontal
 * scroller holding, side by side, one page per position made by the ViewListener, each page as wide
 * as the carousel. No automatic sliding and no indicator.
 */
public class CarouselView extends HorizontalScrollView {

    /**
     * The pages sit in a LinearLayout inside a HorizontalScrollView rather than the library's
     * ViewPager, so scrolling does not snap to a page.
     */
    private final LinearLayout pages;
    private int pageCount = 0;
    private ViewListener viewListener;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        addView(pages, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        makePages();
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
        makePages();
    }

    private void makePages() {
        pages.removeAllViews();
        if (viewListener == null) {
            return;
        }
        for (int i = 0; i < pageCount; i++) {
            View page = viewListener.setViewForPosition(i);
            pages.addView(page, new LinearLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // every page takes the carousel's own width
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
