/*
 * Wraps a list item together with its depth and expanded flag, and builds a matching tree of
 * wrappers for the item's children. The constructor and setItem both rebuild that child tree from
 * the item. The child lists returned by getWrappedChildList are the ones created at that time. The
 * expanded state is kept separately and changed only through setExpanded.
 */
package ru.torletor.lentochka.view.UtkonosExpandableRecyclerAdapter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around a {@link ListItem}. Stores information about item's state (like being
 * expanded or not) and wraps its child list.<br>
 * <br>
 *
 * @param <C> The type of object the wrapped parent list and its children
 *            will be composed of
 */
public class ExpandableWrapper<C extends ListItem<C>> {

    @SuppressWarnings("unused")
    private static final String TAG = "ExpandableWrapper";

    private boolean mWrappedParent;
    private List<ExpandableWrapper<C>> mWrappedChildList;
    private C mItem;
    private boolean mExpanded;
    private int mLevel;

    public ExpandableWrapper(C item, int level) {
        mItem = item;
        mWrappedParent = true;
        mExpanded = false;
        // The level must be set before the children are generated, because each child wrapper
        // takes mLevel + 1.
        mLevel = level;
        // The build is recursive, so a root at level 0 with one child that has one grandchild
        // gives wrappers at levels 0, 1 and 2.
        mWrappedChildList = generateChildItemList(item);
    }

    public C getItem() {
        return mItem;
    }

    public void setItem(C mItem) {
        this.mItem = mItem;
        // Replacing the item discards the old child wrappers and builds new ones at the current
        // level, while the expanded flag is kept.
        mWrappedChildList = generateChildItemList(mItem);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public boolean isWrapped() {
        return mWrappedParent;
    }

    public boolean isItemInitiallyExpanded() {
        if (mWrappedParent) {
            return mItem.isInitiallyExpanded();
        }

        throw new IllegalStateException("Parent not wrapped");
    }

    public List<ExpandableWrapper<C>> getWrappedChildList() {
        if (mWrappedParent) {
            return mWrappedChildList;
        }
        throw new IllegalStateException("Parent not wrapped");
    }

    /**
     * getChildList must not return null, because the for-each loop over a null list throws a
     * NullPointerException.
     */
    private List<ExpandableWrapper<C>> generateChildItemList(C parentItem) {

        List<ExpandableWrapper<C>> childWrapperList = new ArrayList<>();
        for (C child : parentItem.getChildList()) {
            childWrapperList.add(new ExpandableWrapper<>(child, mLevel + 1));
        }

        return childWrapperList;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the wrapped item, so the level and the expanded state do not
        // affect it.
        return mItem != null ? mItem.hashCode() : 0;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getParentItemId() {
        return mItem.getParentId();
    }
}
