package ru.torletor.lentochka.view;

import androidx.viewpager.widget.ViewPager;

/**
 * Interface for a PageIndicator.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPagerFixed.
     */
    void setViewPager(ViewPagerFixed view);

    /**
     * Bind the indicator to a ViewPagerFixed.
     */
    void setViewPager(ViewPagerFixed view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPagerFixed and indicator.</p>
     * <p/>
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
