/*
 * Models the goods category tree for an expandable list: each GoodsCategory is a Parent whose
 * children are its SubCategories. GoodsCategoryList wraps the top-level categories and an optional
 * parent category. deepClone copies a category with its whole subtree by a Java serialization
 * round trip. getRedirectCategoryId picks the category to open, and compareTo orders categories by
 * Level.
 */
package ru.torletor.lentochka.api.body;

import android.text.TextUtils;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.torletor.lentochka.view.UtkonosExpandableRecyclerAdapter.model.ListItem;

import timber.log.Timber;

public class GoodsCategoryList implements Serializable {
    /**
     * Fixed serialVersionUID values keep serialized forms readable after compatible class changes,
     * which deepClone and Serializable passing rely on.
     */
    private static final long serialVersionUID = -180957477634660366L;
    public ArrayList<GoodsCategory> GoodsCategoryList = new ArrayList<>();
    public GoodsCategory parent;

    public static class GoodsCategory implements CategoryInterface, Parent<GoodsCategory>, Serializable, Comparable, ListItem<GoodsCategory> {
        private static final long serialVersionUID = -6855897787186796400L;
        public int Id;
        public int Level;
        public int HasChildren;
        public int HasGoods;
        public String ParentId;
        public String ImageUrl;
        public String Name;
        public String RedirectCategoryId;
        public ArrayList<GoodsCategory> SubCategories;
        public int SubcategoriesCount = 0;
        public boolean selected = false;

        public GoodsCategory() {
            // Starting with an empty list keeps getChildList non-null when the JSON has no
            // SubCategories key, since Gson uses this constructor.
            SubCategories = new ArrayList<>();
        }

        @Override
        public int getId() {
            return Id;
        }

        @Override
        public void setId(int id) {
            Id = id;
        }

        @Override
        public String getName() {
            return Name;
        }

        @Override
        public boolean isInitiallyExpanded() {
            // Every category starts collapsed in the expandable list.
            return false;
        }

        @Override
        public String getImageUrl() {
            return ImageUrl;
        }

        /**
         * Writing and reading back the object copies SubCategories recursively, so edits to the
         * clone don't reach the original tree. Any IOException, including a non-serializable
         * field, or a missing class returns null.
         */
        public GoodsCategory deepClone() {
            GoodsCategory clone = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bos);
                out.writeObject(this);

                ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
                ObjectInputStream in = new ObjectInputStream(bis);
                clone =(GoodsCategory) in.readObject();
            } catch (IOException e) {
                return null;
            } catch (ClassNotFoundException e) {
                return null;
            }
            return clone;
        }

        public Integer getRedirectCategoryId() {
            Integer redirectCategoryId = -1;
            try {
                // A non-empty RedirectCategoryId wins; an empty or null one falls back to the
                // category's own Id. Text that is not a number, such as "abc", leaves -1.
                redirectCategoryId = (!TextUtils.isEmpty(RedirectCategoryId)) ? Integer.valueOf(RedirectCategoryId) : Id;
            } catch (NumberFormatException e) {
                Timber.e(e);
            }
            return redirectCategoryId;
        }

        @Override
        public String getParentId() {
            return ParentId;
        }

        @Override
        public List<GoodsCategory> getChildList() {
            // Returns the live list, so changes through it alter this category's children.
            return SubCategories;
        }

        @Override
        public int compareTo(Object another) {
            // Subtracting levels orders shallower categories first, so a level-1 category sorts
            // before a level-3 one.
            return this.Level - ((GoodsCategory) another).Level;
        }
    }
}
