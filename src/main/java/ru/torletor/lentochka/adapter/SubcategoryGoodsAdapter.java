/*
 * Shows a strip of subcategories, tracks the selection by integer id and highlights the selected
 * row. The first item stands for the root category: each bind overwrites its id with rootCategory,
 * and it is highlighted when the selected id equals the root. Other items are highlighted only
 * when a non-root id matches theirs. A tap selects the item, rebinds all rows and passes the
 * item's id and name to the listener. The highlight is drawn as elevation on Lollipop and later,
 * and as the card's original background before that.
 */
package ru.torletor.lentochka.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.CategoryInterface;

import timber.log.Timber;

public class SubcategoryGoodsAdapter extends RecyclerView.Adapter<SubcategoryGoodsAdapter.SubcategoryViewHolder> {
    private ArrayList<? extends CategoryInterface> items;
    private SubcategoryListener listener;
    /**
     * This stays 0 until setRootCategory is called, so without that call the first item gets id 0.
     */
    private int rootCategory;
    private int selectedCategory;
    /**
     * The decoration values below are captured from the first bound row, because reading them
     * needs a Context and an inflated card.
     */
    private boolean isSelectedCategoryDecorationWritten = false;
    private @Nullable
    Drawable selectedCategoryBackground = null;
    private float selectedCategoryElevation;

    public SubcategoryGoodsAdapter(SubcategoryListener listener, ArrayList<? extends CategoryInterface> items) {
        this.items = items;
        this.listener = listener;
    }

    public void setRootCategory(int rootCategory) {
        this.rootCategory = rootCategory;
    }

    /**
     * Rebinds every row so the old highlight is cleared and the new one is drawn.
     */
    public void setSelectedCategory(int categoryId) {
        selectedCategory = categoryId;
        notifyDataSetChanged();
    }

    @Override
    public SubcategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subcategory, parent, false);
        return new SubcategoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SubcategoryViewHolder holder, int position) {
        if (!isSelectedCategoryDecorationWritten) {
            selectedCategoryElevation = holder.itemView.getContext().getResources().getDimension(R.dimen.dp4);
            // The card's unmodified background is saved from the first row before any bind clears
            // it, so pre-Lollipop selections can restore it later.
            selectedCategoryBackground = holder.root.getBackground();
            isSelectedCategoryDecorationWritten = true;
        }

        CategoryInterface item = items.get(position);
        holder.categoryName.setText(item.getName());

        if (position == 0) {
            // Writing the root id into the item itself means a tap on position 0 reports
            // rootCategory, whatever id the data carried.
            item.setId(rootCategory);
            holder.categoryName.setSelected(selectedCategory == rootCategory);
        } else {
            // The root check keeps a child that shares the root id from being highlighted together
            // with the first item. For example, with root 5 and selection 12 only the item with id
            // 12 is selected, and with selection 5 only position 0 is.
            holder.categoryName.setSelected(selectedCategory != rootCategory && item.getId() == selectedCategory);
        }

        holder.root.setOnClickListener(v -> {
            setSelectedCategory(item.getId());
            // Any NullPointerException, whether from a missing listener or from inside the
            // callback, is logged. The selection has already changed by then.
            try {
                listener.onSubcategorySelect(item.getId(), item.getName());
            } catch (NullPointerException e) {
                Timber.e(e);
            }
        });

        // Both branches set the property explicitly, because a recycled row may still carry the
        // previous item's highlight.
        if (holder.categoryName.isSelected()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.root.setElevation(selectedCategoryElevation);
            } else {
                holder.root.setBackground(selectedCategoryBackground);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.root.setElevation(0f);
            } else {
                holder.root.setBackground(null);
            }
        }

    }

    static class SubcategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        CardView root;

        SubcategoryViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            categoryName = itemView.findViewById(R.id.categoryName);
        }
    }

    public interface SubcategoryListener {

        void onSubcategorySelect(int categoryId, String categoryName);
    }
}
