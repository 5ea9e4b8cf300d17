/*
 * Shows goods categories as an expandable two-level list on the bignerdranch
 * ExpandableRecyclerAdapter, with GoodsCategory used as both the parent and the child type. The
 * base class calls the create and bind hooks, and each bind passes on to a view holder's own bind.
 * That bind fills in the text, loads any image with Picasso and attaches the click handlers. Both
 * levels report a selection through one shared SubcategoryClickListener, which is set after
 * construction and read when a click happens. Parent rows pass a click on only when the category
 * reports no children, while child rows always pass it on.
 */
package ru.torletor.lentochka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsCategoryList.GoodsCategory;

public class CategoryGoodsAdapter extends ExpandableRecyclerAdapter<GoodsCategory, GoodsCategory, CategoryGoodsAdapter.CategoryViewHolder, CategoryGoodsAdapter.SubcategoryViewHolder> {

    private Context              mContext;
    private LayoutInflater       mInflater;
    /**
     * Read when the click happens, not when the row is bound, so rows bound before
     * setOnSubcategoryClickListener still reach a listener set later; while it is null, clicks do
     * nothing.
     */
    private SubcategoryClickListener mSubcategoryClickListener;

    public interface SubcategoryClickListener {
        void OnSubcategoryClicked(GoodsCategory category);
    }

    public CategoryGoodsAdapter(
        Context context,
        @NonNull List<GoodsCategory> categories
    ) {
        // The base adapter keeps this list as its parent list, which SubcategoryViewHolder.bind
        // reads back through getParentList to find a child's parent.
        super(categories);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnSubcategoryClickListener(SubcategoryClickListener subcategoryClickListener) {
        mSubcategoryClickListener = subcategoryClickListener;
    }

    @NonNull
    @Override
    public CategoryGoodsAdapter.CategoryViewHolder onCreateParentViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_category_list, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    @NonNull
    @Override
    public CategoryGoodsAdapter.SubcategoryViewHolder onCreateChildViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_subcategory_list, viewGroup, false);
        return new SubcategoryViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(@NonNull CategoryGoodsAdapter.CategoryViewHolder categoryViewHolder, int parentPosition, @NonNull GoodsCategory category) {
        categoryViewHolder.bind(category);
    }

    @Override
    public void onBindChildViewHolder(@NonNull SubcategoryViewHolder childViewHolder, int parentPosition, int childPosition, @NonNull GoodsCategory childCategory) {
        childViewHolder.bind(childCategory, parentPosition, childPosition);
    }

    class CategoryViewHolder extends ParentViewHolder {

        private View root;
        private ImageView imageGoodsCategory;
        private TextView textGoodsCategory;
        private ProgressBar progress;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            textGoodsCategory = (TextView) itemView.findViewById(R.id.textGoodsCategory);
            imageGoodsCategory = (ImageView) itemView.findViewById(R.id.imageGoodsCategory);
            progress = itemView.findViewById(R.id.imageLoadingProgress);
        }

        /**
         * Both Picasso outcomes hide the progress indicator, so it goes away whether the image
         * loads or fails.
         */
        void bind(GoodsCategory category) {
            textGoodsCategory.setText(category.getName());
            Picasso.get().load(category.getImageUrl()).into(imageGoodsCategory, new Callback() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progress.setVisibility(View.GONE);
                }
            });

            // Categories without children open directly on click
            if (category.HasChildren == 0) {
                root.setOnClickListener(v -> {
                    if (mSubcategoryClickListener != null) {
                        mSubcategoryClickListener.OnSubcategoryClicked(category);
                    }
                });
            }
        }
    }

    class SubcategoryViewHolder extends ChildViewHolder {

        private View root;
        private TextView textGoodsSubcategory;
        private View topShadow;
        private View bottomShadow;

        SubcategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            textGoodsSubcategory = (TextView) itemView.findViewById(R.id.textGoodsSubcategory);
            topShadow = itemView.findViewById(R.id.topShadow);
            bottomShadow = itemView.findViewById(R.id.bottomShadow);
        }

        void bind(GoodsCategory category, int parentPosition, int childPosition) {

            // parentPosition indexes the same parent list that was passed to the constructor, so
            // the cast gives this child's own parent category.
            GoodsCategory parent = (GoodsCategory)getParentList().get(parentPosition);

            root.setOnClickListener(v -> {
                if (mSubcategoryClickListener != null) {
                    mSubcategoryClickListener.OnSubcategoryClicked(category);
                }
            });
            // Shadows mark the two ends of a parent's block of children. With three subcategories,
            // child 0 shows only the top shadow, child 2 shows only the bottom one and child 1
            // shows neither. A parent with a single child shows both shadows on that one row.
            topShadow.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
            bottomShadow.setVisibility(childPosition == parent.SubCategories.size() - 1 ? View.VISIBLE : View.GONE);
            textGoodsSubcategory.setText(category.getName());
        }
    }
}
