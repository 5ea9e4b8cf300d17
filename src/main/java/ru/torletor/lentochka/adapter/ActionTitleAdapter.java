/*
 * Builds a two-level expandable list with the expandablerecyclerview library. Each promo action is
 * a parent row showing its name, and its PromoActionCategory subcategories are the child rows.
 * Child text opacity shows whether a subcategory is selected. Tapping a child makes it the
 * selected subcategory of its parent, redraws the list and reports the choice to the listener set
 * through setActionCatalogClickListener. Shadow views mark the first and last child of each group.
 */
package ru.torletor.lentochka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

import java.util.List;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.PromoActionCategory;
import ru.torletor.lentochka.api.body.PromoactionList;
import ru.torletor.lentochka.view.UtkonosTextView;

public class ActionTitleAdapter extends ExpandableRecyclerAdapter<PromoactionList.Promoaction, PromoActionCategory, ActionTitleAdapter.ActionViewHolder, ActionTitleAdapter.SubcategoryViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Stays null until setActionCatalogClickListener is called, and while it is null, taps on
     * child rows change nothing.
     */
    private ActionCatalogClickListener mSubcategoryClickListener;
    private Context mContext;

    public ActionTitleAdapter(Context context, List<PromoactionList.Promoaction> actions) {
        super(actions);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setActionCatalogClickListener(ActionCatalogClickListener listener) {
        mSubcategoryClickListener = listener;
    }

    @Override
    public ActionViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        View actionView = mInflater.inflate(R.layout.item_promo_action_title, parentViewGroup, false);
        return new ActionViewHolder(actionView);
    }

    @Override
    public SubcategoryViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View subcategoryView = mInflater.inflate(R.layout.item_promo_subcategory, childViewGroup, false);
        return new SubcategoryViewHolder(subcategoryView);
    }

    @Override
    public void onBindParentViewHolder(@NonNull ActionViewHolder actionViewHolder, int parentPosition, @NonNull PromoactionList.Promoaction action) {
        actionViewHolder.bind(action);
    }

    @Override
    public void onBindChildViewHolder(@NonNull SubcategoryViewHolder subcategoryViewHolder, int parentPosition, int childPosition, @NonNull PromoActionCategory subcategory) {
        subcategoryViewHolder.bind(subcategory, parentPosition, childPosition);
    }


    class ActionViewHolder extends ParentViewHolder {

        private View root;
        private UtkonosTextView textGoodsCategory;

        ActionViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            textGoodsCategory = itemView.findViewById(R.id.title);
        }

        void bind(PromoactionList.Promoaction category) {
            textGoodsCategory.setText(category.Name);
        }
    }

    class SubcategoryViewHolder extends ChildViewHolder {

        private View root, bottomShadow, topShadow;
        private TextView textActionSubcategory;

        SubcategoryViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            textActionSubcategory = itemView.findViewById(R.id.textGoodsSubcategory);
            topShadow = itemView.findViewById(R.id.topShadow);
            bottomShadow = itemView.findViewById(R.id.bottomShadow);
        }

        void bind(PromoActionCategory subcategory, int groupPosition, int childPosition) {

            // The parent is looked up by groupPosition in the adapter's parent list, so that
            // position must be the parent's index in that list.
            PromoactionList.Promoaction action = getParentList().get(groupPosition);

            // A selected subcategory is drawn fully opaque and any other at half opacity.
            textActionSubcategory.setAlpha(subcategory.Selected ? 1f : 0.5f);
            root.setOnClickListener(v -> {
                if (mSubcategoryClickListener != null) {
                    // Clears Selected on every sibling first, which leaves the tapped subcategory
                    // the only selected one in this action. notifyDataSetChanged then rebinds all
                    // rows so the opacity updates before the listener is told.
                    for (PromoActionCategory c : action.actionSubcategories)
                        c.Selected = false;
                    subcategory.Selected = true;
                    notifyDataSetChanged();
                    mSubcategoryClickListener.OnSubcategoryClicked(subcategory);
                }
            });
            // With three children, index 0 shows the top shadow and index 2 the bottom one; a
            // single child shows both.
            topShadow.setVisibility((childPosition == 0) ? View.VISIBLE : View.GONE);
            bottomShadow.setVisibility((childPosition == action.actionSubcategories.size() - 1) ? View.VISIBLE : View.GONE);
            textActionSubcategory.setText(subcategory.Name);
        }
    }

    public interface ActionCatalogClickListener {
        void OnSubcategoryClicked(PromoActionCategory subcategory);
    }
}
