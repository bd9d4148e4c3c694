/*
 * Lets outside code ask the pager to rebuild its pages through the adapter; dataSetChange does
 * nothing while no adapter is set.
 */
package com.pelvaro.remote.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose pages can be refreshed from outside.
 */
public class DirectionalViewPager extends ViewPager {

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dataSetChange() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
