/*
 * Lists favourite categories with a heading on the first row, or shows a single placeholder row
 * with close and create buttons when the list is empty. The row count, binding and removal all
 * depend on whether the backing list is empty. One layout holds both the content and the
 * placeholder, and visibility decides which is shown. The listener receives category taps, close
 * requests and create requests, and each call is skipped while the listener is null.
 */
package ru.torletor.lentochka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.FavoritesCategoriesList;

public class FavoriteCategoryListAdapter extends RecyclerView.Adapter<FavoriteCategoryListAdapter.UserAddressViewHolder> {

    public interface OnCategoryClickListener {

        void onClick(FavoritesCategoriesList.FavoriteCategory category);

        void closeFragment();

        void createCategory();
    }

    private ArrayList<FavoritesCategoriesList.FavoriteCategory> items;
    private OnCategoryClickListener listener;

    public FavoriteCategoryListAdapter(OnCategoryClickListener listener, ArrayList<FavoritesCategoriesList.FavoriteCategory> items) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UserAddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_category_list, parent, false);
        return new UserAddressViewHolder(view);
    }

    /**
     * Valid only for positions below the list size; the placeholder row has no item behind it.
     */
    public FavoritesCategoriesList.FavoriteCategory get(int position) {
        return items.get(position);
    }

    // An empty list still shows a single placeholder row
    @Override
    public int getItemCount() {
        return items.size() == 0 ? 1 : items.size();
    }

    /**
     * position indexes the backing list, which shrinks in place, and the removal is animated. The
     * last row removed gives way to the placeholder row.
     */
    public void remove(int position) {
        items.remove(position);
        // Example: removing position 0 from a one-item list leaves the count at 1, so the row is
        // reported as changed and is rebound as the placeholder.
        if (items.isEmpty()) notifyItemChanged(position);
        else notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(@NonNull UserAddressViewHolder holder, int pos) {
        // The check uses the list size rather than pos, so position 0 can act as the placeholder
        // when the list is empty.
        if(items.size() == 0) {
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);

            holder.closeBtn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.closeFragment();
                }
            });

            holder.createCategoryBtn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.createCategory();
                }
            });
        }
        else {
            holder.emptyView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);

            final FavoritesCategoriesList.FavoriteCategory item = items.get(pos);
            // Only the first row shows the heading, and visibility is set in both directions so
            // recycled rows do not keep it.
            holder.title.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
            holder.item.setText(item.Title);
            holder.root.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(item);
                }
            });
        }
    }

    static class UserAddressViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView item;
        View root;
        View title, emptyView, contentView, closeBtn, createCategoryBtn;
        AppCompatRadioButton radio;

        UserAddressViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            root = itemView.findViewById(R.id.root);
            title = itemView.findViewById(R.id.title);
            radio = itemView.findViewById(R.id.radio);
            emptyView = itemView.findViewById(R.id.empty_view);
            contentView = itemView.findViewById(R.id.content);
            closeBtn = itemView.findViewById(R.id.closeButton);
            createCategoryBtn = itemView.findViewById(R.id.createCategory);
        }
    }
}
