/*
 * Lists goods categories for a picker and marks the one whose Id equals the selected id given at
 * construction. onBindViewHolder sets each name and its selected state, shows a spacing divider
 * above the first row and below the last, and sends taps on the name to CategoryListener. The
 * selected id is fixed for the adapter's lifetime, because no method changes it.
 */
package ru.torletor.lentochka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsCategoryList;

import timber.log.Timber;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private ArrayList<GoodsCategoryList.GoodsCategory> items;
    private CategoryListener listener;
    /**
     * Compared with each category's Id; an id that matches no category leaves every row
     * unselected.
     */
    private int selectedCategory;

    public CategoryAdapter(CategoryListener listener, ArrayList<GoodsCategoryList.GoodsCategory> items, int selectedCategory) {
        this.items = items;
        this.listener = listener;
        this.selectedCategory = selectedCategory;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_catalog_spinner, parent, false);

        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        final GoodsCategoryList.GoodsCategory category = items.get(position);

        // With four items, row 0 shows only the top divider and row 3 only the bottom one; a
        // single item shows both.
        holder.topSpaceDivider.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
        holder.bottomSpaceDivider.setVisibility((position == getItemCount()  - 1) ? View.VISIBLE : View.GONE);
        holder.categoryName.setText(category.Name);
        // Uses the text view's selected state, which state-list resources can react to.
        holder.categoryName.setSelected(category.Id ==  selectedCategory);
        holder.categoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the call throws NullPointerException, which is caught and
                // logged, so the tap has no other effect.
                try {
                    listener.onCategoryClick(category);
                }catch (NullPointerException e) {
                    Timber.e(e);
                }
            }
        });

    }

    public interface CategoryListener {
        void onCategoryClick(GoodsCategoryList.GoodsCategory category);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        View  topSpaceDivider, bottomSpaceDivider;
        AppCompatTextView categoryName;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            categoryName = itemView.findViewById(R.id.categoryName);
            topSpaceDivider = itemView.findViewById(R.id.topSpaceDivider);
            bottomSpaceDivider = itemView.findViewById(R.id.bottomSpaceDivider);

        }

    }
}
