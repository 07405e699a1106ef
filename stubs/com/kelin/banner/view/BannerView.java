/*
 * Wraps a ViewPager whose adapter builds each page from the entry list on demand, passes pager
 * events to one change listener along with the entry at that position, and reports a tap on a page
 * with its entry and position. setEntries replaces the list and goes back to page 0, unless the
 * new list has the same size and each entry is same() as the one shown at that index.
 */
package com.kelin.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kelin.banner.BannerEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the kelin BannerView library (not served here): a plain horizontal pager of banner entries,
 * with a listener for taps on a page and one for page changes.
 */
public class BannerView extends FrameLayout {

    private final ViewPager pager;
    private final List<BannerEntry> entries = new ArrayList<>();
    private OnPageClickListener pageClickListener;
    private OnPageChangeListener pageChangeListener;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new EntryAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null && position < entries.size()) {
                    pageChangeListener.onPageSelected(entries.get(position), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the entries, from the first; a list with the same pages as the shown one changes nothing. */
    public void setEntries(List<? extends BannerEntry> newEntries) {
        if (sameEntries(newEntries)) {
            return;
        }
        entries.clear();
        if (newEntries != null) {
            entries.addAll(newEntries);
        }
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        if (pageChangeListener != null && !entries.isEmpty()) {
            pageChangeListener.onPageSelected(entries.get(0), 0);
        }
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
    }

    public void setOnPageChangedListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private boolean sameEntries(List<? extends BannerEntry> newEntries) {
        int size = newEntries == null ? 0 : newEntries.size();
        if (size != entries.size()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (!entries.get(i).same(newEntries.get(i))) {
                return false;
            }
        }
        return true;
    }

    private class EntryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final BannerEntry entry = entries.get(position);
            View page = entry.onCreateView(container);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(entry, position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are made anew whenever the entries change.
            return POSITION_NONE;
        }
    }

    /** A tap on a page. */
    public interface OnPageClickListener {
        void onPageClick(BannerEntry entry, int position);
    }

    /** Scrolling and selection of pages. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(BannerEntry dataEntry, int position);

        void onPageScrollStateChanged(int state);
    }
}
