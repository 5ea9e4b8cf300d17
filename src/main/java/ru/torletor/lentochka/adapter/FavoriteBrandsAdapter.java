/*
 * Shows favourite brands as logo tiles, each logo loaded with Picasso and passed to the listener
 * when tapped. An optional banner width, which must be set before views are created, fixes both
 * the tile width and the logo width.
 */
package ru.torletor.lentochka.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.FavoriteBrand;

public class FavoriteBrandsAdapter extends RecyclerView.Adapter<FavoriteBrandsAdapter.FavoriteBrandsViewHolder> {
    private List<FavoriteBrand> items;
    private OnBrandClickListener listener;
    private int bannerWidth;

    /**
     * This affects only holders created or bound after the call. A value of zero or less keeps the
     * widths defined in the XML layout.
     */
    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public interface OnBrandClickListener {
        void onBrandClick(FavoriteBrand brand);
    }

    public FavoriteBrandsAdapter(List<FavoriteBrand> items, OnBrandClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FavoriteBrandsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_brand, parent, false);
        if (bannerWidth > 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            DisplayMetrics metrics = parent.getContext().getResources().getDisplayMetrics();
            // Adds 8 dp to the tile width. For example, with a density of 2.0 and a bannerWidth of
            // 300, the tile becomes 316 px wide while the logo stays 300 px.
            float margin = (metrics.density * 8);
            layoutParams.width = (int)(bannerWidth + margin);
            view.setLayoutParams(layoutParams);
        }
        return new FavoriteBrandsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteBrandsViewHolder holder, int pos) {
        final FavoriteBrand item = items.get(pos);

        // A row whose layout has no brand_logo view gets no image and no click handler.
        if(holder.brandLogo != null) {
            Picasso.get().load(item.getImageUrl()).into(holder.brandLogo);
            if (bannerWidth > 0) {
                ViewGroup.LayoutParams layoutParams = holder.brandLogo.getLayoutParams();
                layoutParams.width = bannerWidth;
                holder.brandLogo.setLayoutParams(layoutParams);
            }

            // The listener is called without a null check, so it must not be null when a tile is
            // tapped.
            holder.brandLogo.setOnClickListener(v -> listener.onBrandClick(item));
        }
    }

    static class FavoriteBrandsViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView brandLogo;

        FavoriteBrandsViewHolder(@NonNull View itemView) {
            super(itemView);
            brandLogo = itemView.findViewById(R.id.brand_logo);
        }
    }
}
