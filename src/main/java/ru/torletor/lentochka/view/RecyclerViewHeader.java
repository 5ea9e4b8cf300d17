package ru.torletor.lentochka.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Header laid over the top of a vertical RecyclerView that scrolls away with the list. attachTo
 * reserves the header's height above the first row (the whole first row of a grid) and moves the
 * header up as the list scrolls, so it looks like part of the list. The header must be placed over
 * the list's top edge in their common parent (e.g. a FrameLayout).
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView recyclerView;
    private int headerHeight;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void attachTo(@NonNull RecyclerView list) {
        recyclerView = list;
        headerHeight = getHeight();
        list.addItemDecoration(new HeaderOffset());
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                follow();
            }
        });
        setVisibility(VISIBLE);
        list.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = getHeight();
        if (recyclerView != null && height != headerHeight) {
            headerHeight = height;
            recyclerView.invalidateItemDecorations();
        }
    }

    /** Keeps the header moving with the list's content. */
    private void follow() {
        if (recyclerView == null) return;
        int scrolled = recyclerView.computeVerticalScrollOffset();
        setTranslationY(-scrolled);
        setVisibility(scrolled >= headerHeight && headerHeight > 0 ? INVISIBLE : VISIBLE);
    }

    private class HeaderOffset extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) return;
            int firstRowSize = 1;
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                firstRowSize = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            }
            if (position < firstRowSize) {
                outRect.top = headerHeight;
            }
        }
    }
}
