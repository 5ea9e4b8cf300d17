/*
 * Shows a preorder screen as an outer list of exactly two rows, goods available to order at
 * position 0 and goods awaiting stock at position 1, each row holding a nested RecyclerView driven
 * by its own RVGoodsAdapter. The column count from resources picks a linear list with dividers or
 * a grid for both nested lists. Each row holder wires swipe-to-dismiss with undo and item taps
 * once, when created, and reports deletions and taps to the shared GoodsMiniCardListener. A
 * section whose list is empty stays in the outer list but is collapsed to zero size.
 */
package ru.torletor.lentochka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeToDismissTouchListener;
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeableItemClickListener;
import ru.torletor.lentochka.view.SwipeToDismissUndo.adapter.RecyclerViewAdapter;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class PreorderGoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PreorderGoodsListAdapte";
    /**
     * Время для автоматического удаления товара с экрана
     */
    private static final int TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000;

    private Context mContext;
    private ArrayList<GoodsItem> preorderedGoods;
    private ArrayList<GoodsItem> availableGoods;
    /**
     * Columns per nested list, read from resources; 1 means a vertical linear list, anything else
     * a grid of that many columns.
     */
    private int numCount;
    /**
     * One divider object shared by both nested lists in single-column mode.
     */
    private DividerItemDecoration goodsDivider;
    private Runnable areAlcoholConditionsCallback;
    private Runnable areYou18DialogCallback;
    private RVGoodsAdapter.GoodsMiniCardListener listener;

    /**
     * Both goods adapters are created once in the constructor and reused by every bind, so
     * rebinding a row keeps the same adapter instances.
     */
    private RVGoodsAdapter preorderedGoodsAdapter;
    private RVGoodsAdapter availableGoodsAdapter;

    private static final int SECTION_AVAILABLE_GOODS = 0;
    private static final int SECTION_PREORDERED_GOODS = 1;

    public PreorderGoodsListAdapter(Context mContext, RVGoodsAdapter.GoodsMiniCardListener listener, ArrayList<GoodsItem> availableGoods, ArrayList<GoodsItem> preorderedGoods) {
        this.mContext = mContext;
        this.availableGoods = availableGoods;
        this.preorderedGoods = preorderedGoods;
        this.listener = listener;
        this.numCount = mContext.getResources().getInteger(R.integer.shoppingcart_grid_colum_count);
        goodsDivider = new DividerItemDecoration(this.mContext, DividerItemDecoration.VERTICAL);

        // The last RVGoodsAdapter argument follows numCount: 1 in single-column mode, 0 otherwise.
        if (numCount == 1) {
            availableGoodsAdapter = new RVGoodsAdapter(this.mContext, this.availableGoods, this.listener, 1);
            preorderedGoodsAdapter = new RVGoodsAdapter(this.mContext, this.preorderedGoods, this.listener, 1);
        } else {
            availableGoodsAdapter = new RVGoodsAdapter(this.mContext, this.availableGoods, this.listener, 0);
            preorderedGoodsAdapter = new RVGoodsAdapter(this.mContext, this.preorderedGoods, this.listener, 0);
        }

        availableGoodsAdapter.showSaleUnitPrice(false);
        availableGoodsAdapter.setUseExternalClickListener(true);
        preorderedGoodsAdapter.showOldPrice(true);
        preorderedGoodsAdapter.showSaleUnitPrice(false);
        preorderedGoodsAdapter.setUseExternalClickListener(true);
        preorderedGoodsAdapter.showOldPrice(false);
    }

    /**
     * Only the preordered adapter is refreshed; the outer notifyDataSetChanged then rebinds both
     * rows, which reapplies their layout managers and shows or collapses each section by its
     * current size.
     */
    public void swapData() {
        // Отображаем предзаказанные позиции
        preorderedGoodsAdapter.swapData();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType yields only these two types, so the trailing null is not reached for
        // this adapter's own positions.
        switch (viewType) {
            case SECTION_AVAILABLE_GOODS :
                // Both sections share one layout and differ only in holder class and bound
                // adapter.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preorder_goods_list, parent, false);
                return new AvailableListViewHolder(view);
            case SECTION_PREORDERED_GOODS :
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preorder_goods_list, parent, false);
                return new PreorderedListViewHolder(view1);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case SECTION_AVAILABLE_GOODS :
                AvailableListViewHolder availableGoodsViewHolder = (AvailableListViewHolder) holder;
                availableGoodsViewHolder.title.setText("Товары, доступные для заказа");
                availableGoodsViewHolder.list.setAdapter(availableGoodsAdapter);
                // A fresh layout manager is set on every bind; the divider is removed before being
                // added so repeated binds do not stack duplicate dividers.
                if (numCount == 1) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                    availableGoodsViewHolder.list.setLayoutManager(layoutManager);
                    availableGoodsViewHolder.list.removeItemDecoration(goodsDivider);
                    availableGoodsViewHolder.list.addItemDecoration(goodsDivider);
                } else {
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, numCount);
                    availableGoodsViewHolder.list.setLayoutManager(layoutManager);
                }
                // An empty section is collapsed rather than removed, so the outer count stays at
                // two.
                availableGoodsViewHolder.setVisibility(availableGoods.size() > 0);
                break;
            case SECTION_PREORDERED_GOODS :
                PreorderedListViewHolder preorderedListViewHolder = (PreorderedListViewHolder) holder;
                preorderedListViewHolder.title.setText("Товары, ожидающие прибытия на склад");
                preorderedListViewHolder.list.setAdapter(preorderedGoodsAdapter);
                if (numCount == 1) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                    preorderedListViewHolder.list.setLayoutManager(layoutManager);
                    preorderedListViewHolder.list.removeItemDecoration(goodsDivider);
                    preorderedListViewHolder.list.addItemDecoration(goodsDivider);
                } else {
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, numCount);
                    preorderedListViewHolder.list.setLayoutManager(layoutManager);
                }

                preorderedListViewHolder.setVisibility(preorderedGoods.size() > 0);
                break;
        }
    }

    /**
     * Attaches swipe-to-dismiss with undo to one nested list, tied to the adapter given, and maps
     * taps on the swipe controls and on card parts. It runs from each holder's constructor, so
     * these listeners are added once per created holder instead of on every bind.
     */
    private void initLeftSwipe(final RecyclerView recyclerView, final RVGoodsAdapter adapter) {
        SwipeToDismissTouchListener touchListener = new SwipeToDismissTouchListener<>(
                new RecyclerViewAdapter(recyclerView),
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Every row can be swiped.
                        return true;
                    }

                    @Override
                    public void onPendingDismiss(RecyclerViewAdapter recyclerView, int position) {
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {
                        try {
                            // The listener is told about the item before removal, because after
                            // adapter.remove the same position holds the next item or none. An
                            // index or null failure from a stale position is only logged, so the
                            // dismissal does not crash the screen.
                            listener.onDeleteFromList(adapter.get(position));
                            adapter.remove(position);

                        } catch (IndexOutOfBoundsException | NullPointerException ex) {
                            Timber.e(ex);
                        }
                    }

                    @Override
                    public void onLongPress(int position) {};
                });

        // Uses the 3000 ms constant as the touch listener's dismiss delay.
        touchListener.setDismissDelay(TIME_TO_AUTOMATICALLY_DISMISS_ITEM);
        recyclerView.setOnTouchListener(touchListener);
        // The touch listener also supplies a scroll listener, attached here so it sees this list's
        // scroll events.
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(mContext,
                (view, position) -> {

                    // Taps on the delete control commit pending dismissals at once and taps on
                    // undo cancel them; taps on the card's own parts open the good with the
                    // "Предзаказ" source label, and other views are ignored.
                    if (view.getId() == R.id.txt_delete) {
                        touchListener.processPendingDismisses();
                    } else if (view.getId() == R.id.txt_undo) {
                        touchListener.undoPendingDismiss();
                    } else if (view.getId() == R.id.item
                            || view.getId() == R.id.imageIcon
                            || view.getId() == R.id.contentIcon
                            || view.getId() == R.id.textName
                            || view.getId() == R.id.textPrice
                            || view.getId() == R.id.textPriceOld
                            || view.getId() == R.id.ratingBarSet) {
                        try {
                            listener.onGoodClick(adapter.get(position), "Предзаказ");
                        } catch (IndexOutOfBoundsException | NullPointerException ex) {
                            Timber.e(ex);
                        }
                    }
                }));

    }

    public void setAlcoholConditionsAlertDialog(Runnable areAlcoholConditionsCallback) {
        this.areAlcoholConditionsCallback = areAlcoholConditionsCallback;
    }

    @Override
    public int getItemCount() {
        // Always two rows, one per section, even when a section's list is empty.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position other than 1 maps to the available section.
        switch (position) {
            case 1 : return SECTION_PREORDERED_GOODS;
            case 0 :
            default: return SECTION_AVAILABLE_GOODS;
        }
    }

    /**
     * An inner, not static, class so its constructor can call initLeftSwipe and read
     * preorderedGoodsAdapter.
     */
    private class PreorderedListViewHolder extends RecyclerView.ViewHolder {

        View root;
        RecyclerView list;
        UtkonosTextView title;
        PreorderedListViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            list = itemView.findViewById(R.id.list);
            title = itemView.findViewById(R.id.title);

            initLeftSwipe(list, preorderedGoodsAdapter);
        }

        /**
         * Hides by both GONE and zero width and height so an empty section takes no space in the
         * outer list; showing restores full width and content height. The changed params are set
         * back on the view so the new size is applied.
         */
        public void setVisibility(boolean value) {
            final RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            if(value) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                this.itemView.setVisibility(View.VISIBLE);
            } else {
                this.itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            this.itemView.setLayoutParams(param);
        }
    }

    /**
     * Mirrors PreorderedListViewHolder but wires swipe and taps to availableGoodsAdapter.
     */
    private class AvailableListViewHolder extends RecyclerView.ViewHolder {
        View root;
        RecyclerView list;
        UtkonosTextView title;
        AvailableListViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            list = itemView.findViewById(R.id.list);
            title = itemView.findViewById(R.id.title);

            initLeftSwipe(list, availableGoodsAdapter);
        }

        public void setVisibility(boolean value) {
            final RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            if(value) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                this.itemView.setVisibility(View.VISIBLE);
            } else {
                this.itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            this.itemView.setLayoutParams(param);
        }
    }
}
