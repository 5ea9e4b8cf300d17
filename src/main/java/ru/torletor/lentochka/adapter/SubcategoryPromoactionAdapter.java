/*
 * Shows a selectable strip of subcategories keyed by the string ids of PromoActionCategory items.
 * The id passed to the constructor, or "" when that is null, becomes both the first selection and
 * the fixed id of the first item, which is highlighted whenever the selection equals that id.
 * Other items are highlighted only when the selection has moved away from it and matches their Id.
 * Taps change the selection internally and report the item's id and name. Nothing outside the
 * class can change the selection after construction.
 */
package ru.torletor.lentochka.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.PromoActionCategory;
import ru.torletor.lentochka.view.FontManager;

import timber.log.Timber;

public class SubcategoryPromoactionAdapter extends RecyclerView.Adapter<SubcategoryPromoactionAdapter.SubcategoryViewHolder> {
    private ArrayList<PromoActionCategory> items;
    private SubcategoryListener listener;
    /**
     * Fixed after construction. Each bind forces the first item's Id to this value.
     */
    private String currentCategory;
    private String selectedCategory;
    private boolean isSelectedCategoryDecorationWritten = false;
    private @Nullable
    Drawable selectedCategoryBackground = null;
    private float selectedCategoryElevation;

    public SubcategoryPromoactionAdapter(SubcategoryListener listener, @Nullable String selectedCategory, ArrayList<PromoActionCategory> items) {
        this.items = items;
        // A null id becomes an empty string. Because currentCategory is never reassigned, its
        // equals calls in onBindViewHolder never run on null.
        if (selectedCategory == null) {
            selectedCategory = "";
        }
        this.selectedCategory = selectedCategory;
        this.currentCategory = selectedCategory;
        this.listener = listener;

    }

    private void setSelectedCategory(String categoryId) {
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
        // Elevation and the original card background are read once, from the first bound row,
        // because reading them needs a Context and an inflated view.
        if (!isSelectedCategoryDecorationWritten) {
            selectedCategoryElevation = holder.itemView.getContext().getResources().getDimension(R.dimen.dp4);
            selectedCategoryBackground = holder.root.getBackground();
            isSelectedCategoryDecorationWritten = true;
        }
        PromoActionCategory item = items.get(position);
        holder.categoryName.setText(item.Name);

        if (position == 0) {
            // This changes the shared item object, so the first entry reports currentCategory on
            // every tap.
            item.Id = currentCategory;
            holder.categoryName.setSelected(currentCategory.equals(selectedCategory));
        } else {
            // For example, with current "" and selection "42", only the item whose Id is "42" is
            // highlighted. With selection "", only the first row is.
            holder.categoryName.setSelected(!currentCategory.equals(selectedCategory) && selectedCategory.equals(item.Id));
        }

        holder.root.setOnClickListener(v -> {
            // The selection changes and all rows are rebound before the listener is called, so the
            // strip redraws even if the callback throws and the exception is logged.
            setSelectedCategory(item.Id);
            try {
                listener.onSubcategorySelect(item.Id, item.Name);
            } catch (NullPointerException e) {
                Timber.e(e);
            }
        });

        // Both states are set explicitly, because a recycled row may still show the previous
        // item's highlight.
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
        View root;

        SubcategoryViewHolder(View itemView) {
            super(itemView);
            // The font is applied to the whole row before its views are looked up.
            FontManager.setFont(itemView);
            root = itemView.findViewById(R.id.root);
            categoryName = itemView.findViewById(R.id.categoryName);
        }
    }

    public interface SubcategoryListener {

        void onSubcategorySelect(String categoryId, String categoryName);
    }
}
