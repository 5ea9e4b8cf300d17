package ru.torletor.lentochka.view.UtkonosExpandableRecyclerAdapter.model;

import java.util.List;

/**
 * Interface that defines the requirements a class must meet in order to
 * be able to act as a list item in an expandable list.
 * <br>
 *
 * @param <C> The type of objects that will be the children of
 *            this item. Usually, this is the type of the implementing class itself
 */
public interface ListItem<C> {

    /**
     * Returned unchanged by ExpandableWrapper.getParentItemId. getChildList below must not return
     * null, since each wrapper iterates it when built. An empty list makes a leaf.
     */
    String getParentId();

    /**
     * Checks if this item is initially expanded in the list.
     *
     * @return The initial expanded state of the item
     */
    boolean isInitiallyExpanded();

    /**
     * Obtains the list of children items that are in the list directly below
     * this item as secondary choices.
     *
     * @return The list of children of this item
     */
    List<C> getChildList();

}
