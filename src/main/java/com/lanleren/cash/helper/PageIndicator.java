/*
 * Contract for a page indicator bound to a ViewPager; it also receives the pager's page-change
 * events and can forward them to an outer listener set through setOnPageChangeListener.
 */
package com.lanleren.cash.helper;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
