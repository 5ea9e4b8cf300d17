/*
 * Makes a FrameLayout switch between two heights: the height of its tallest child, or a collapsed
 * height taken from a fixed dimension or from the top of a target descendant, plus padding. Every
 * onMeasure pass remeasures the children and caches the expanded height separately for portrait
 * and landscape. It then reports the expanded or collapsed height according to the current status.
 * expand() and collapse() write the chosen height into the layout params and request a layout, and
 * toggle() picks between them.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import ru.torletor.R;

import timber.log.Timber;

public class ExpandableLayout extends FrameLayout {

    public enum Status {
        EXPANDED,
        COLLAPSED,
    }

    /**
     * Pixel height; when above zero it takes precedence over collapseTargetId in
     * getTotalCollapseHeight.
     */
    private int collapseHeight;
    private int collapseTargetId;
    private int collapsePadding;
    private int duration;
    /**
     * -1 means this orientation has not been measured yet.
     */
    private int portraitMeasuredHeight = -1;
    private int landscapeMeasuredHeight = -1;
    private ExpandableLayout.Status status = ExpandableLayout.Status.COLLAPSED;

    public ExpandableLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Without attrs every field keeps its default: zero sizes, id and duration, and COLLAPSED.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableLayout, defStyleAttr, defStyleRes);
        // Attribute indices within R.styleable.ExpandableLayout
        collapseHeight = a.getDimensionPixelOffset(0, 0);
        collapseTargetId = a.getResourceId(2, 0);
        collapsePadding = a.getDimensionPixelOffset(1, 0);
        duration = a.getInteger(3, 0);
        // The boolean at index 4 sets the initial status, collapsed when absent.
        status = a.getBoolean(4, false)
                ? ExpandableLayout.Status.EXPANDED
                : ExpandableLayout.Status.COLLAPSED;
        // All reads from the TypedArray must come before recycle().
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on every pass, even while collapsed, so a later expand() uses the current content
        // height for this orientation.
        setExpandedMeasuredHeight(getMaxChildHeight(widthMeasureSpec));
        if (isExpanded()) {
            setMeasuredDimension(widthMeasureSpec, getExpandedMeasuredHeight());
        } else if (isCollapsed()) {
            setMeasuredDimension(widthMeasureSpec, getTotalCollapseHeight());
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Height spec 0 has the UNSPECIFIED mode, so each child reports its natural height for the
     * given width, and the tallest one wins.
     */
    private int getMaxChildHeight(int widthMeasureSpec){
        int maxChildHeight = 0;
        View child;
        DisplayMetrics display = getContext().getResources().getDisplayMetrics();
        for(int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            measureChild(child, widthMeasureSpec, 0);
            if (child instanceof RecyclerView) {
                Timber.d("getMaxChildHeight() getHeight() = %s", child.getMeasuredHeight());
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Keep a RecyclerView from growing taller than the screen minus a 96dp margin
                if (child.getMeasuredHeight() > display.heightPixels - (int)(display.density * 96.0F)) {
                    params.height = display.heightPixels - child.getPaddingTop() - child.getPaddingBottom() - (int) (display.density * 96.0F);
                    child.setLayoutParams(params);
                    child.requestLayout();
                }
            }
            // This pass still uses the uncapped measured height; the fixed params.height only
            // takes effect when measureChild runs again after requestLayout.
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        return maxChildHeight;
    }

    /**
     * Example: collapseHeight 0, the target's top is 12 inside a child whose top is 40, and the
     * padding is 8, giving 52 + 8 = 60; with no target it is 0.
     */
    private int getTotalCollapseHeight() {
        if (this.collapseHeight > 0) {
            return this.collapseHeight + collapsePadding;
        }
        View target = findViewById(collapseTargetId);
        return (target != null)
                ? getRelativeTop(target) + collapsePadding
                : 0;
    }

    /**
     * Adds getTop() of the view and each ancestor until the parent is this layout, giving the
     * view's offset from this layout's top.
     */
    private int getRelativeTop(View view) {
        if (view == null) return 0;
        if (view.getParent().equals(this)) return view.getTop();
        return view.getTop() + getRelativeTop((View) view.getParent());
    }

    /**
     * Keyed on the current orientation, so after a rotation the height cached for the other
     * orientation is not reused.
     */
    private int getExpandedMeasuredHeight() {
        return isPortrait() ? portraitMeasuredHeight : landscapeMeasuredHeight;
    }

    private void setExpandedMeasuredHeight(int measuredHeight) {
        if (isPortrait()) {
            portraitMeasuredHeight = measuredHeight;
        } else {
            landscapeMeasuredHeight = measuredHeight;
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The status is set right after requestLayout(), which only schedules a pass, so the next
     * onMeasure already sees EXPANDED.
     */
    public void expand() {
        if (isExpanded()) return;
        // If this orientation was never measured, this is -1, which LayoutParams reads as
        // MATCH_PARENT.
        getLayoutParams().height = getExpandedMeasuredHeight();
        requestLayout();
        status = ExpandableLayout.Status.EXPANDED;
    }

    public void toggle() {
        if (isExpanded()) {
            collapse();
        } else {
            expand();
        }
    }

    public void collapse() {
        if (isCollapsed()) return;
        // The target position comes from the last completed layout.
        getLayoutParams().height = getTotalCollapseHeight();
        requestLayout();
        status = ExpandableLayout.Status.COLLAPSED;
    }

    public ExpandableLayout.Status getStatus() {
        return status;
    }

    public boolean isExpanded() {
        // Both checks return false for a null status, which sends onMeasure to its pass-through
        // branch.
        return status != null && status.equals(ExpandableLayout.Status.EXPANDED);
    }

    public boolean isCollapsed() {
        return status != null && status.equals(ExpandableLayout.Status.COLLAPSED);
    }

    /**
     * Read from attribute index 3 with a default of 0; the setter only stores it.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
