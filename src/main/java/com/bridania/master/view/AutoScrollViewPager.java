/*
 * Turns pages on a timer. startPaging posts mPageTurn after mPagingInterval, and the runnable
 * advances one page and then reposts itself, so turns go on until stopPaging or detaching removes
 * it. The interval is read again on each repost, so a setPagingInterval call applies from the next
 * turn on.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A view pager that turns to the next page every paging interval while paging is started, going
 * back to the first page after the last.
 */
public class AutoScrollViewPager extends ViewPager {

    /** Milliseconds between page turns. */
    public int mPagingInterval = 5000;

    public final Runnable mPageTurn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps the last page back to the first: with 3 pages, page 2 goes to
                // (2 + 1) % 3 = 0. With one page or none nothing moves, but the runnable still
                // reposts.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, mPagingInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the time between page turns in milliseconds. */
    public void setPagingInterval(int interval) {
        mPagingInterval = interval;
    }

    public void startPaging() {
        // Removing first keeps repeated start calls from queuing a second chain of turns.
        removeCallbacks(mPageTurn);
        postDelayed(mPageTurn, mPagingInterval);
    }

    public void stopPaging() {
        removeCallbacks(mPageTurn);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPaging();
        super.onDetachedFromWindow();
    }
}
