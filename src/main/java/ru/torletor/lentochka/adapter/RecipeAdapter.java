/*
 * Shows recipes as rows of name plus circular photo, reports taps on a row and asks for the next
 * page when the last row is bound. Both events go to one optional OnRecipeClickListener; with none
 * set, rows still render but nothing is reported.
 */
package ru.torletor.lentochka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.RecipeList;
import ru.torletor.lentochka.view.CircleTransformation;
import ru.torletor.lentochka.view.UtkonosTextView;

public class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder> {

    private List<RecipeList.Recipe> items;
    private Picasso imageLoader;
    private OnRecipeClickListener listener;

    public RecipeAdapter(OnRecipeClickListener listener, List<RecipeList.Recipe> values) {
        // Keeps the caller's list itself, so items the caller appends appear once it notifies this
        // adapter.
        items = values;
        this.listener = listener;
        imageLoader = Picasso.get();
    }

    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe, parent, false);
        return new RecipeViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecipeViewHolder holder, int position) {
        RecipeList.Recipe data = items.get(position);
        // The listener is read at tap time, and a null one makes the tap do nothing.
        holder.root.setOnClickListener(v -> {
            if (listener != null)
                listener.onRecipeClick(data);
        });
        holder.nameMeal.setText(data.Name);

        // Crops the photo to a circle and shows the placeholder until it loads; the callback takes
        // no action on success or failure.
        imageLoader
                .load(data.Image)
                .transform(new CircleTransformation())
                .placeholder(R.drawable.placeholder_good_photo)
                .into(holder.imageMeal, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        // Requests more on each bind of the last row; with 10 recipes, binding position 9 calls
        // onLoadNextRecipes, and it fires again whenever that row is rebound, for example after
        // scrolling back to it.
        if (getItemCount() > 0 && position >= getItemCount() - 1 && listener != null) listener.onLoadNextRecipes();
    }

    public interface OnRecipeClickListener {
        void onLoadNextRecipes();
        void onRecipeClick(RecipeList.Recipe data);
    }

    static class RecipeViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private UtkonosTextView nameMeal;
        private AppCompatImageView imageMeal;


        RecipeViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            nameMeal = itemView.findViewById(R.id.nameMeal);
            imageMeal = itemView.findViewById(R.id.imageMeal);
        }
    }
}
