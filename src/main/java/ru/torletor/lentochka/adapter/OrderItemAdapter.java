/*
 * Binds each line of a past order into a row showing photo, name, price, quantity and a favorite
 * toggle, and reports row events to an OrderItemAdapterListener. When a line has a replacement,
 * the replacement's data fills the main row and the originally ordered line is shown underneath in
 * a separate group. Photos, adult checks and favorites use goods data looked up in the order by
 * id; when none is found the row keeps its text but skips the photo and favorite setup. Binding
 * the last row asks the listener for more goods.
 */
package ru.torletor.lentochka.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.view.FavoriteButton;
import ru.torletor.lentochka.view.FontManager;

import timber.log.Timber;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.OrderItemViewHolder> {

    private List<Order.OrderItem> orderItems = new ArrayList<>();
    private OrderItemAdapterListener listener;
    private Order order;
    private Picasso imageLoader;


    public OrderItemAdapter(Order order, OrderItemAdapterListener listener) {
        this.order = order;
        this.listener = listener;
        this.orderItems.clear();
        // Copies the order's lines into a separate list, so later changes to order.OrderItemList
        // are not seen here.
        this.orderItems.addAll(order.OrderItemList);
    }

    @Override
    public int getItemCount() {
        return orderItems.size();
    }

    @Override
    public OrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set here because onCreateViewHolder always runs before a holder is bound, so
        // onBindViewHolder can use it.
        imageLoader = Picasso.get();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_item_list_order_history, parent, false);
        FontManager.setFont(view);
        return new OrderItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderItemViewHolder holder, int position) {
        Order.OrderItem itemForClick;
        Order.OrderItem item = orderItems.get(position);

        // itemForClick is what the row displays and opens: the replacement when one exists,
        // otherwise the line itself.
        if (item.getReplacementItem() != null) {
            itemForClick = item.getReplacementItem();
        } else {
            itemForClick = item;
        }

        GoodsItem goodsItem = order.getGoodsItemById(itemForClick.Id);

        if (goodsItem != null) {
            // Adult goods stay behind an age icon until adulthood is confirmed; clicks on them are
            // routed the same way in onItemClick.
            if (goodsItem.isAdultGood() && !AppUtils.isConfirmedAdult()) {
                holder.imageIcon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ic_over_eighteen));
            } else {
                imageLoader
                        .load(goodsItem.getImageResampleUrlTemplate().replace("{size}", "250x250"))
                        .placeholder(R.drawable.placeholder_good_photo)
                        .transform(new Transformation() {
                            // Cuts 8 px off the bottom of the image
                            @Override
                            public Bitmap transform(Bitmap source) {
                                // The source must be more than 8 px tall, since createBitmap
                                // throws on a height of zero or less; when a new bitmap is made,
                                // the source is recycled as Picasso's Transformation contract
                                // expects.
                                Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight() - 8);
                                if (result != source) {
                                    source.recycle();
                                }
                                return result;
                            }

                            @Override
                            public String key() {
                                // Picasso builds its cache key from this, so it must stay unique
                                // to this crop.
                                return "cut8pxFromBottom";
                            }
                        })
                        .into(holder.imageIcon);
            }
        }


        holder.textName.setText(itemForClick.Name);

        // new BigDecimal(double) keeps the exact binary value before rounding to two places; for
        // example 10.125, which is exactly representable, rounds HALF_UP to 10.13.
        BigDecimal decimal = new BigDecimal(itemForClick.PositionValue).setScale(2, RoundingMode.HALF_UP);
        holder.textPrice.setText(AppUtils.getPrice(decimal.doubleValue(), ""));

        holder.textQuantity.setText("за " + getQuantity(itemForClick));

        holder.itemView.setOnClickListener(view -> onItemClick(itemForClick, goodsItem));
        // The replacement's own text opens the originally ordered line, while the rest of the row
        // opens the replacement.
        holder.replacementName.setOnClickListener(view -> onItemClick(item, goodsItem));
        holder.replacementQuantity.setOnClickListener(view -> onItemClick(item, goodsItem));

        holder.itemView.setOnLongClickListener(view -> {
            listener.onOrderItemLongClick(itemForClick);
            return true;
        });

        setButtonAddToFavorite(holder, goodsItem);

        // Fires on every bind of the last row, including a rebind after it scrolls back into view,
        // so with 20 lines each bind of position 19 requests more.
        if (position >= getItemCount() - 1 && listener != null) {
            listener.onOrderItemLoadNextGoods();
        }

        if (item.getReplacementItem() != null) {
            holder.replacementGroup.setVisibility(View.VISIBLE);
            holder.replacementName.setText(item.Name);
            // A zero or negative quantity on the original line hides the quantity text entirely.
            if (item.Quantity > 0) {
                holder.replacementQuantity.setText("Количество: " + getQuantity(item));
                holder.replacementQuantity.setVisibility(View.VISIBLE);
            } else {
                holder.replacementQuantity.setText("");
                holder.replacementQuantity.setVisibility(View.GONE);
            }
        } else {
            holder.replacementGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Adult goods without confirmed adulthood go to the age flow instead of the details; a missing
     * goodsItem always takes the ordinary click.
     */
    private void onItemClick(Order.OrderItem item, GoodsItem goodsItem) {

        if (goodsItem != null && goodsItem.isAdultGood() && !AppUtils.isConfirmedAdult()) {
            listener.onAdulthoodUnconfirmedViewDetails(goodsItem);
        } else {
            listener.onOrderItemClick(item);
        }
    }

    /**
     * Does nothing when goods data is missing or the layout has no favorite button.
     */
    private void setButtonAddToFavorite(OrderItemViewHolder holder, GoodsItem goodsItem) {
        if (goodsItem == null) return;

        if (holder.buttonAddToFavorite != null) {

            if (goodsItem.FavoriteCategoryId > 0) {
                holder.buttonAddToFavorite.setImageResource(R.drawable.ic_bold_fav_new_active);
            } else {
                holder.buttonAddToFavorite.setImageResource(R.drawable.ic_bold_fav_new);
            }

            holder.buttonAddToFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The icon flips from the current FavoriteCategoryId, which this code does not
                    // change, so the listener is left to update the stored state.
                    if (goodsItem.FavoriteCategoryId > 0) {
                        holder.buttonAddToFavorite.setImageResource(R.drawable.ic_bold_fav_new);
                    } else {
                        holder.buttonAddToFavorite.setImageResource(R.drawable.ic_bold_fav_new_active);
                    }

                    if (listener != null)
                        listener.onOrderItemFavoriteClick(goodsItem);
                    else
                        Timber.e("Listener not found");
                }
            });
        }
    }

    /**
     * Chooses decimals by unit: pieces get none, other units get one when the hundredths digit is
     * zero and two otherwise. For example 1.5 moves to 150 and 150 % 10 == 0, so one decimal,
     * while 1.25 gives 125 and two decimals; the Russian locale writes them as "1,5" and "1,25"
     * followed by the unit.
     */
    private String getQuantity(Order.OrderItem item) {
        double quantity = item.Quantity;
        String measure = item.baseUnit().getRepresentation();
        int count;
        if (measure.equals("шт.")) {
            count = 0;
        } else {
            if ((BigDecimal.valueOf(quantity).movePointRight(2).intValue() % 10) == 0) {
                count = 1;
            } else {
                count = 2;
            }
        }

        return String.format(new Locale("ru"), "%1$." + count + "f %2$s", (quantity), measure);
    }



    public interface OrderItemAdapterListener {
        void onOrderItemClick(Order.OrderItem orderItem);

        void onOrderItemFavoriteClick(GoodsItem goodsItem);

        void onAdulthoodUnconfirmedViewDetails(GoodsItem goodsItem);

        void onOrderItemLoadNextGoods();

        void onOrderItemLongClick(Order.OrderItem orderItem);
    }

    /**
     * Holds views looked up once per inflated row; buttonAddToFavorite is checked for null before
     * use.
     */
    static class OrderItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageIcon;
        TextView textName, textPrice, textQuantity;
        FrameLayout contentIcon;
        TextView textIconText;
        FavoriteButton buttonAddToFavorite;

        View replacementGroup;
        TextView replacementName;
        TextView replacementQuantity;

        OrderItemViewHolder(View itemView) {
            super(itemView);
            imageIcon = itemView.findViewById(R.id.imageIcon);
            textName = itemView.findViewById(R.id.textName);
            textPrice = itemView.findViewById(R.id.textPrice);
            textQuantity = itemView.findViewById(R.id.textQuantity);
            buttonAddToFavorite = itemView.findViewById(R.id.buttonAddToFavorite);

            contentIcon = itemView.findViewById(R.id.contentIcon);
            textIconText = itemView.findViewById(R.id.textIconText);

            replacementGroup = itemView.findViewById(R.id.replacementGroup);
            replacementName = itemView.findViewById(R.id.replacementName);
            replacementQuantity = itemView.findViewById(R.id.replacementQuantity);
        }
    }
}
