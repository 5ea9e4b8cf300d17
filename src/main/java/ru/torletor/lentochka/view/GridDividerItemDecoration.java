package ru.torletor.lentochka.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lines between the cells of a grid with a fixed column count: the divider is drawn between
 * columns (its intrinsic width is the gap) and the shadow below every row but the last (its
 * intrinsic height is the gap). Either drawable may be null, which leaves that gap out.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final Drawable shadow;
    private final int columns;

    public GridDividerItemDecoration(Drawable divider, Drawable shadow, int columns) {
        this.divider = divider;
        this.shadow = shadow;
        this.columns = Math.max(1, columns);
    }

    private int dividerWidth() {
        return divider == null ? 0 : Math.max(0, divider.getIntrinsicWidth());
    }

    private int shadowHeight() {
        return shadow == null ? 0 : Math.max(0, shadow.getIntrinsicHeight());
    }

    private boolean isLastColumn(int position) {
        return position % columns == columns - 1;
    }

    private boolean isLastRow(int position, int itemCount) {
        int rows = (itemCount + columns - 1) / columns;
        return position / columns >= rows - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int right = isLastColumn(position) ? 0 : dividerWidth();
        int bottom = isLastRow(position, state.getItemCount()) ? 0 : shadowHeight();
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            int width = dividerWidth();
            if (width > 0 && !isLastColumn(position)) {
                int left = child.getRight() + params.rightMargin + tx;
                divider.setBounds(left, child.getTop() - params.topMargin + ty, left + width, child.getBottom() + params.bottomMargin + ty);
                divider.draw(canvas);
            }
            int height = shadowHeight();
            if (height > 0 && !isLastRow(position, itemCount)) {
                int top = child.getBottom() + params.bottomMargin + ty;
                // Runs under the gap to the right too, so the row line has no breaks.
                int right = child.getRight() + params.rightMargin + tx + (isLastColumn(position) ? 0 : width);
                shadow.setBounds(child.getLeft() - params.leftMargin + tx, top, right, top + height);
                shadow.draw(canvas);
            }
        }
    }
}
