/*
 * Shows a recipe's ingredients in a RecyclerView, one row per item with its name and amount, and
 * passes row taps to an optional listener. The constructor sorts the given list in place, so the
 * caller's own list is reordered and adapter positions follow the sorted order. Each bind reads
 * the ingredient at its position and sets both the row's text and its click handler from it.
 */
package ru.torletor.lentochka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.RecipeIngredientList;
import ru.torletor.lentochka.view.UtkonosTextView;

public class RecipeIngredientsAdapter extends RecyclerView.Adapter<RecipeIngredientsAdapter.RecipeIngredientsViewHolder> {

    private @Nullable
    OnRecipeIngredientsClickListener listener;

    private List<RecipeIngredientList> items;

    public RecipeIngredientsAdapter(@Nullable OnRecipeIngredientsClickListener listener, List<RecipeIngredientList> items){
        this.items = items;
        this.listener = listener;
        // Sorts the caller's list itself by RecipeIngredientList's natural ordering, so any other
        // holder of this list sees the new order too.
        Collections.sort(items);
    }

    @Override
    public RecipeIngredientsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ingredient, parent, false);
        return new RecipeIngredientsViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecipeIngredientsViewHolder holder, int position) {
        RecipeIngredientList recipeIngredient = items.get(position);
        // The click lambda captures this row's ingredient, and binding replaces it on every reuse,
        // so a recycled view reports the item it currently shows. With no listener a tap does
        // nothing.
        holder.root.setOnClickListener(v -> {
            if (listener != null)
                listener.onRecipeIngredientsClick(recipeIngredient
                );
        });
        holder.text.setText(recipeIngredient.Name);
        // Amount and unit are joined with a single space, for example 200 and "g" give "200 g".
        holder.units.setText(recipeIngredient.HowMany  + " " + recipeIngredient.HowManyUnit);

    }

    static class RecipeIngredientsViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private UtkonosTextView text;
        private UtkonosTextView units;

        /**
         * Views are looked up once per inflated row so that each bind only sets values.
         */
        RecipeIngredientsViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            text = view.findViewById(R.id.text);
            units = view.findViewById(R.id.units);
        }

    }

    public interface OnRecipeIngredientsClickListener {
        void onRecipeIngredientsClick(RecipeIngredientList recipeIngredientList);
    }

}
