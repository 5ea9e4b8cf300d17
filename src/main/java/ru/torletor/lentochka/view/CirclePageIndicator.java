/*
 * Draws a page indicator for ViewPager2. setViewPager attaches a page-change callback that stores
 * the selected position and an adapter observer that asks for a new measure when items change. It
 * detaches both from the previous pager before attaching to a new one. onMeasure and onDraw both
 * size the dot row from getCount, so currentPage and count are the state shared between the
 * callbacks and drawing.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Row of dots under a ViewPager2, one per page, with the current page's dot filled. The number of
 * dots follows the pager's adapter unless set with setCount; a pager whose list repeats its items
 * (a looping carousel) sets the count of distinct items, and page N then lights dot N % count.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager2 viewPager;
    private int currentPage;
    /** Negative: take the count from the pager's adapter. */
    private int count = -1;

    /**
     * Records the new position and redraws only; the dot count does not depend on the position, so
     * no new measure is needed.
     */
    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    /**
     * Item changes can alter the dot count, so the width is measured again as well as redrawn;
     * inserts and removals both route to onChanged.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.GRAY);
    }

    public void setViewPager(ViewPager2 pager) {
        // With the same pager, returning here keeps the callback and observer from being
        // registered a second time.
        if (viewPager == pager) return;
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
            unwatchAdapter();
        }
        viewPager = pager;
        if (pager != null) {
            pager.registerOnPageChangeCallback(pageCallback);
            // Takes the pager's current item now rather than waiting for the next page selection.
            currentPage = pager.getCurrentItem();
            if (pager.getAdapter() != null) {
                pager.getAdapter().registerAdapterDataObserver(dataObserver);
            }
        }
        requestLayout();
        invalidate();
    }

    private void unwatchAdapter() {
        RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        if (adapter != null) {
            try {
                adapter.unregisterAdapterDataObserver(dataObserver);
            } catch (IllegalStateException ignored) {
                // was not registered (adapter set after setViewPager)
            }
        }
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getCount() {
        // An explicit count of zero or more wins over the adapter; with neither a count nor an
        // adapter there are no dots.
        if (count >= 0) return count;
        if (viewPager != null && viewPager.getAdapter() != null) {
            return viewPager.getAdapter().getItemCount();
        }
        return 0;
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dots = getCount();
        // Example at density 2 (radius 6, gap 12) with 5 dots and no padding: 5*12 + 4*12 + 2 =
        // 110 px. max(0, dots - 1) keeps zero dots from adding a negative gap.
        int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + dots * 2 * radius + Math.max(0, dots - 1) * gap + 2);
        // At density 2 with no padding this is 2*6 + 2 = 14 px.
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dots = getCount();
        if (dots <= 0) return;
        float rowWidth = dots * 2 * radius + (dots - 1) * gap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row in the padded width; adding radius turns the row's left edge into the
        // first dot's centre.
        float startX = getPaddingLeft() + (innerWidth - rowWidth) / 2f + radius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The double modulo keeps the index in 0..dots-1 for any page, negative included: page 7
        // with 5 dots lights dot 2, and page -1 lights dot 4.
        int selected = ((currentPage % dots) + dots) % dots;
        for (int i = 0; i < dots; i++) {
            float cx = startX + i * (2 * radius + gap);
            if (i == selected) {
                canvas.drawCircle(cx, centerY, radius, fillPaint);
            } else {
                // Shrinks the outline by half the stroke width, because the stroke is centred on
                // the circle; the ring then ends at the same outer edge as the filled dot.
                canvas.drawCircle(cx, centerY, radius - strokePaint.getStrokeWidth() / 2f, strokePaint);
            }
        }
    }
}
