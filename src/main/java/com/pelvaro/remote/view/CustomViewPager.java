/*
 * Adds an orientation switch to the support ViewPager: setOrientation stores the mode and picks a
 * page transformer, and both touch overrides remap coordinates through swapXY only in mode 1.
 * Until setOrientation is called the field is 0, so touches pass unchanged.
 */
package com.pelvaro.remote.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages vertically with orientation 1 (portrait) and horizontally with 0.
 * Vertical paging lays each page below the one before and turns vertical swipes into the
 * horizontal ones ViewPager understands.
 */
public class CustomViewPager extends ViewPager {

    private int orientation;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        setPageTransformer(false, orientation == 1 ? verticalTransformer : horizontalTransformer);
    }

    private final PageTransformer verticalTransformer = new PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            // ViewPager already shifts each page by position widths, so cancelling that and moving
            // it down by position heights stacks the pages; on a 1080x1920 page at position 1, X
            // becomes -1080 and Y becomes 1920.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    };

    private final PageTransformer horizontalTransformer = new PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            // Zeroing both translations removes what the vertical transformer left on a page when
            // the mode goes back to 0.
            page.setTranslationX(0);
            page.setTranslationY(0);
        }
    };

    private MotionEvent swapXY(MotionEvent event) {
        if (orientation == 1) {
            float width = getWidth();
            float height = getHeight();
            // Each axis is rescaled into the other's range: on a 1080x1920 view a touch at (540,
            // 1536) becomes (864, 960), so an upward drag turns into a leftward one, which
            // ViewPager reads as going to the next page.
            event.setLocation(event.getY() / height * width, event.getX() / width * height);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // A second swap restores the event, (864, 960) back to (540, 1536), so children get the
        // original coordinates when the pager does not intercept.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
