package ru.torletor.lentochka.adapter.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable divider between the items of a linear list (horizontal or vertical) and
 * leaves room for it. The first item can get an extra leading offset and the last one an extra
 * trailing offset (setLastElementOffset) instead of a divider. Offsets are in pixels.
 */
public class DividerItemDecorator extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean vertical;
    private final int firstElementOffset;
    private int lastElementOffset = 0;

    /**
     * @param firstElementOffset space before the first item, in pixels
     * @param dividerRes         divider drawable; its intrinsic width (horizontal list) or height
     *                           (vertical list) is the gap between items
     * @param vertical           true for a vertical list, false for a horizontal one
     */
    public DividerItemDecorator(Context context, long firstElementOffset, @DrawableRes int dividerRes, boolean vertical) {
        this.divider = ContextCompat.getDrawable(context, dividerRes);
        this.firstElementOffset = (int) firstElementOffset;
        this.vertical = vertical;
    }

    /**
     * Space after the last item, in pixels. The last item gets no divider.
     */
    public void setLastElementOffset(int lastElementOffset) {
        this.lastElementOffset = lastElementOffset;
    }

    private int dividerSize() {
        if (divider == null) return 0;
        return Math.max(0, vertical ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int lead = position == 0 ? firstElementOffset : 0;
        int trail = position == state.getItemCount() - 1 ? lastElementOffset : dividerSize();
        if (vertical) {
            outRect.set(0, lead, 0, trail);
        } else {
            outRect.set(lead, 0, trail, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int size = dividerSize();
        if (divider == null || size == 0) return;
        int lastPosition = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position == lastPosition) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
