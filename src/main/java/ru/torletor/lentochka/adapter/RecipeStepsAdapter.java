/*
 * Lists a recipe's cooking steps in a RecyclerView, each row showing the step's description next
 * to a number taken from its position, and forwards row taps to an optional listener. The given
 * list is used in its existing order, so step numbers follow list order. Binding reads the step at
 * each position and replaces the row's click handler, so recycled rows always report the step they
 * show.
 */
package ru.torletor.lentochka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.RecipeCookingList;
import ru.torletor.lentochka.view.UtkonosTextView;

public class RecipeStepsAdapter extends RecyclerView.Adapter<RecipeStepsAdapter.RecipeStepsViewHolder> {

    private @Nullable
    OnRecipeStepsClickListener listener;

    private List<RecipeCookingList> items;

    private Picasso imageLoader;

    public RecipeStepsAdapter(@Nullable OnRecipeStepsClickListener listener, List<RecipeCookingList> items){
        this.items = items;
        this.listener = listener;
        imageLoader = Picasso.get();
    }

    @Override
    public RecipeStepsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_order_item, parent, false);
        return new RecipeStepsViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecipeStepsViewHolder holder, int position) {
        RecipeCookingList recipeStep = items.get(position);
        // A tap hands this row's step to the listener's onRecipeIngredientsClick method. When the
        // listener is null the tap is ignored.
        holder.root.setOnClickListener(v -> {
            if (listener != null)
                listener.onRecipeIngredientsClick(recipeStep
                );
        });
        holder.text.setText(recipeStep.Description);
        // Step numbers are 1-based and come from position, not from any field of the step.
        // Position 0 shows "1" and position 4 shows "5", so reordering the list renumbers the
        // steps.
        holder.stepNumber.setText(String.valueOf(position + 1));

    }

    static class RecipeStepsViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private UtkonosTextView text;
        private UtkonosTextView stepNumber;

        /**
         * Views are looked up once per inflated row so that binding only sets text.
         */
        RecipeStepsViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            text = view.findViewById(R.id.text);
            stepNumber = view.findViewById(R.id.stepNumber);

        }

    }

    public interface OnRecipeStepsClickListener {
        void onRecipeIngredientsClick(RecipeCookingList recipeCookingList);
    }

}
