/*
 * Builds a shopping cart screen as a fixed list of ten sections in one RecyclerView. Each section
 * is a single row: getItemViewType picks its view holder by position and onBindViewHolder fills
 * it. The goods rows host nested RecyclerViews driven by child goods adapters built in the
 * constructor, with swipe-to-dismiss and click routing added in initLeftSwipe; the active-orders
 * row hosts a horizontally snapping pager. Rows with nothing to show are not removed but collapsed
 * to zero size and GONE, so the item count never changes. Totals, delivery data, flags and
 * order-edit limits are held in fields set by the caller, and binding also reads cart state from
 * the application's cart utilities.
 */
package ru.torletor.lentochka.presentation.shoppingcart;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.FeatureRepository;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.RecommendedGoodsLocation;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.adapter.ActiveOrdersAdapter;
import ru.torletor.lentochka.adapter.RVGoodsAdapter;
import ru.torletor.lentochka.adapter.decorator.DividerItemDecorator;
import ru.torletor.lentochka.api.body.Cart;
import ru.torletor.lentochka.api.body.CartNotices;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeToDismissTouchListener;
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeableItemClickListener;
import ru.torletor.lentochka.view.SwipeToDismissUndo.adapter.RecyclerViewAdapter;
import ru.torletor.lentochka.view.UtkonosPromocodeView;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.tools.backend.pojo.OrderUpdateGetLimitResponseBody;

import timber.log.Timber;

public class ShoppingCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids for the ten sections. Their numeric order is not the display order;
     * getItemViewType maps each adapter position to one of these ids.
     */
    private static final int SECTION_CART_ERRORS = 0;
    private static final int SECTION_ACTIVE_ORDERS = 1;

    private static final int SECTION_SHOPPING_CART_GOODS = 2;
    private static final int SECTION_PROMOCODE = 3;
    private static final int SECTION_DELIVERY_PRICE = 4;
    private static final int SECTION_SHOPPING_CART_UNAVAILABLE_GOODS = 5;
    private static final int SECTION_CART_TOTAL_PRICE = 6;
    private static final int SECTION_FORGOTTEN_GOODS_BOTTOM = 7;
    private static final int SECTION_ORDER_EDIT_INFO = 8;
    private static final int SECTION_FORGOTTEN_GOODS_TOP = 9;
    /**
     * Fixed row count returned by getItemCount, equal to the number of section ids above.
     */
    private static final int SECTIONS_NUMBER = 10;

    /**
     * Passed to the swipe listener as its dismiss delay, so a swiped card can still be undone for
     * three seconds before it is removed.
     */
    private static final int TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000;//in millisecond

    private Context mContext;
    private ArrayList<CartNotices.CartNoticeList> cartNoticeList;
    private ArrayList<Cart.PromocodeAction> promocodeActionList;

    private ArrayList<GoodsItem> cartItems;
    private ArrayList<GoodsItem> unavailableGoods;
    private ArrayList<GoodsItem> forgottenGoods;

    /**
     * Owned by this adapter: the constructor and setActiveOrders copy into it rather than keeping
     * the caller's list. The same list object is handed to the active-orders adapter.
     */
    private ArrayList<Order> mActiveOrders = new ArrayList<>();

    /**
     * Width each active-order banner is given, computed once in the constructor from the screen
     * width.
     */
    private float bannerWidthInPx;

    /**
     * Column count for the in-stock goods grid, read from resources. A value of 1 switches the
     * goods lists to a vertical linear layout with dividers; larger values use a grid and add side
     * padding.
     */
    private int numCount;

    /**
     * One divider instance is shared by both goods lists, and the bind code removes it before
     * adding it so rebinding never stacks duplicate dividers.
     */
    private DividerItemDecoration goodsDivider;
    private RVGoodsAdapter cartGoodsAdapter;
    private RVGoodsAdapter cartUnavailableGoodsAdapter;
    private RVGoodsAdapter forgottenGoodsAdapter;
    private ActiveOrdersAdapter mActiveOrdersAdapter;

    /**
     * Text typed into the promocode field, kept at adapter level so it survives rebinding. It is
     * used only while the cart has no applied promocode.
     */
    private String enteredPromocode = "";
    private ShopphingCartListener listener;
    private RVGoodsAdapter.GoodsMiniCardListener miniCardListener;

    /**
     * Price totals used by the delivery and total-price rows. The setters only store values, so a
     * notify is needed before they appear on screen.
     */
    private double totalCostWithDiscount;
    private double totalCostWithoutDiscount;
    private double discount;
    private double economy;
    private Cart.Delivery delivery;

    /**
     * Display flags read during binding. Changing them through the show methods takes effect only
     * on the next bind.
     */
    private boolean mShowActiveOrders = true;
    private boolean mShowPromocodeSection = true;
    private boolean isOrderEditMode = false;
    /**
     * Limits shown by the order-edit row. They must be set before that row is bound while edit
     * mode is on, because bind reads them unconditionally in that case.
     */
    private OrderUpdateGetLimitResponseBody orderEditLimits;
    private boolean showPriceDescription = true;

    /**
     * Row holding the list of goods that are out of stock. Items can be swiped away, and the
     * removal is reported to the mini-card listener.
     */
    private class ShoppingCartUnavailableViewHolder extends RecyclerView.ViewHolder {

        View root;
        RecyclerView list;
        UtkonosTextView title;

        ShoppingCartUnavailableViewHolder(View v) {
            super(v);

            root = v.findViewById(R.id.root);
            list = v.findViewById(R.id.list);
            title = v.findViewById(R.id.title);
            // Wires swipe-to-dismiss and click routing once per holder, because the adapter it
            // binds to is created in the constructor before any holder exists.
            initLeftSwipe(list, cartUnavailableGoodsAdapter);
        }

        public void setVisibility(boolean visibility) {
            // On a multi-column layout, adds 16dp of horizontal padding to the nested list before
            // collapsing or showing the row. For example, at density 2.0 this is 32 px on each
            // side.
            float dpi = mContext.getResources().getDisplayMetrics().density;
            if (numCount > 1) {
                int paddingHorizontal = (int) (16 * dpi);
                list.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            }
            ShoppingCartAdapter.this.setVisibility(itemView, visibility);
        }
    }

    /**
     * Row holding the in-stock cart goods list, titled with the item count during binding.
     */
    private class ShoppingCartViewHolder extends RecyclerView.ViewHolder {

        View root;
        RecyclerView list;
        UtkonosTextView title;

        ShoppingCartViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            list = v.findViewById(R.id.list);
            title = v.findViewById(R.id.title);
            initLeftSwipe(list, cartGoodsAdapter);
        }

        public void setVisibility(boolean visibility) {
            float dpi = mContext.getResources().getDisplayMetrics().density;
            if (numCount > 1) {
                int paddingHorizontal = (int) (16 * dpi);
                list.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            }
            ShoppingCartAdapter.this.setVisibility(itemView, visibility);
        }
    }

    /**
     * Row showing the delivery price and, for paid delivery, a notice about how much more must be
     * spent to reach the next price tier.
     */
    private class DeliveryPriceViewHolder extends RecyclerView.ViewHolder {

        UtkonosTextView deliveryPrice;
        UtkonosTextView nextDeliveryPriceNotice;

        DeliveryPriceViewHolder(@NonNull View itemView) {
            super(itemView);

            deliveryPrice = itemView.findViewById(R.id.deliveryPrice);
            nextDeliveryPriceNotice = itemView.findViewById(R.id.nextDeliveryPriceNotice);
        }

        /**
         * Shows the row only when delivery data exists and the cart utilities report a delivery
         * choice. A positive price with a known next price shows that price plus the notice; every
         * other case, including a zero price or a missing next price, shows the free-price text
         * and hides the notice.
         */
        public void bind(Cart.Delivery delivery, double goodsPrice) {
            if (delivery != null && UtkonosApplication.getApp().cartUtils.isDeliverySelected()) {
                setVisibility(itemView, true);
                if (delivery.getPrice() > 0 && delivery.getNextPrice() != null) {
                    deliveryPrice.setText(AppUtils.getPrice(delivery.getPrice(), ""));
                    nextDeliveryPriceNotice.setVisibility(View.VISIBLE);
                    SpannableStringBuilder deliveryInfo = getDeliveryInfo(delivery, goodsPrice);
                    nextDeliveryPriceNotice.setText(deliveryInfo);
                } else {
                    deliveryPrice.setText(itemView.getContext().getString(R.string.free_price));
                    nextDeliveryPriceNotice.setVisibility(View.GONE);
                }
            } else {
                setVisibility(itemView, false);
            }
        }

        @NonNull
        private SpannableStringBuilder getDeliveryInfo(Cart.Delivery delivery, double goodsPrice) {
            SpannableStringBuilder nextPriceNotice;

            // Remaining amount to the next tier. The passed goods price is the total with
            // discount, and the discount field is added back before subtracting from the
            // threshold. Example: threshold 3000, goods 2500, discount 100 gives 3000 - 2600 =
            // 400.
            double basketTotalForNextPrice = delivery.getBasketTotalForNextPrice() - (goodsPrice + discount);

            if (delivery.getNextPrice() > 0) {
                SpannableString nextPrice = new SpannableString(AppUtils.getPrice(delivery.getNextPrice(), ""));
                nextPrice.setSpan(
                        new ForegroundColorSpan(itemView.getContext().getColor(R.color.styleLightRed)),
                        0, nextPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                nextPriceNotice = new SpannableStringBuilder(itemView.getContext().getString(R.string.next_delivery_price_not_zero));
                nextPriceNotice.append(nextPrice);
            } else {
                nextPriceNotice = new SpannableStringBuilder(itemView.getContext().getString(R.string.next_delivery_price_free));
                nextPriceNotice.setSpan(
                        new ForegroundColorSpan(itemView.getContext().getColor(R.color.styleLightRed)),
                        0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            SpannableStringBuilder nextDelivery = new SpannableStringBuilder(itemView.getContext().getString(R.string.next_delivery_price_notice_cart, AppUtils.getPrice(basketTotalForNextPrice, "")));
            nextDelivery.append(nextPriceNotice);
            return nextDelivery;
        }
    }

    /**
     * Row wrapping the promocode input view. Apply and cancel clicks go to the shared promocode
     * listener.
     */
    private class PromocodeViewHolder extends RecyclerView.ViewHolder {

        UtkonosPromocodeView promocodeView;

        PromocodeViewHolder(View v) {
            super(v);

            promocodeView = v.findViewById(R.id.promocodeView);
            promocodeView.setOnPromocodeListener(onPromocodeListener);
            // Records every edit in enteredPromocode so binding can restore typed but unapplied
            // text after the row is recycled or rebound.
            promocodeView.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    enteredPromocode = s.toString();
                }
            });
        }

        public void setVisibility(boolean visibility) {
            ShoppingCartAdapter.this.setVisibility(itemView, visibility);
        }
    }

    /**
     * Row showing the first relevant cart notice. It collapses the same way as the adapter-level
     * setVisibility: zero size plus GONE when hidden.
     */
    private class CartNoticeViewHolder extends RecyclerView.ViewHolder {

        UtkonosTextView textNotice;

        CartNoticeViewHolder(View view) {
            super(view);

            textNotice = view.findViewById(R.id.textNotice);
        }

        public void setVisibility(boolean visibility) {
            RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) itemView.getLayoutParams());

            if (visibility) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.width = 0;
                params.height = 0;
            }

            itemView.setLayoutParams(params);
        }
    }

    /**
     * Row holding the horizontal active-orders pager; its layout manager, snap helper and adapter
     * are attached during binding.
     */
    private class ActiveOrdersViewHolder extends RecyclerView.ViewHolder {
        View root;
        RecyclerView list;

        ActiveOrdersViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            list = v.findViewById(R.id.activeOrdersList);
        }

        public void setVisibility(boolean visibility) {
            ShoppingCartAdapter.this.setVisibility(itemView, visibility);
        }
    }

    /**
     * Row shown only in order-edit mode, listing the remaining item allowance and the order weight
     * against its maximum.
     */
    private class OrderEditViewHolder extends RecyclerView.ViewHolder {
        ImageView editOrderInfo;
        UtkonosTextView maxItemCount;
        UtkonosTextView orderWeight;
        UtkonosTextView maxOrderWeight;

        OrderEditViewHolder(View v) {
            super(v);
            editOrderInfo = v.findViewById(R.id.editOrderInfo);
            maxItemCount = v.findViewById(R.id.maxItemCount);
            orderWeight = v.findViewById(R.id.orderWeight);
            maxOrderWeight = v.findViewById(R.id.maxOrderWeight);
        }

        /**
         * The info icon click is wired on every bind and forwarded to the cart listener. Outside
         * edit mode the row is collapsed; inside it, orderEditLimits must be non-null, and its
         * weight strings must parse as numbers or Double.parseDouble throws NumberFormatException.
         */
        public void bind() {
            editOrderInfo.setOnClickListener(v -> listener.onShowEditOrderInfoClick());

            if (!isOrderEditMode) {
                setVisibility(false);
            } else {
                // Remaining item allowance. It goes negative when the order exceeds its limit and
                // is then shown in red. Example: max 50, current 53 gives -3 in red.
                int count = orderEditLimits.getMaxItemCount() - orderEditLimits.getItemCount();
                maxItemCount.setText(String.format(mContext.getString(R.string.unit_piece), count));
                maxItemCount.setTextColor(ContextCompat.getColor(mContext, count < 0 ? R.color.styleLightRed : R.color.black_typography));
                orderWeight.setText(AppUtils.formatTotalWeight(Double.parseDouble(orderEditLimits.getOrderWeight())));
                // The weight turns red only when it is strictly above the maximum; equal values
                // stay black.
                double orderWeightValue = Double.parseDouble(orderEditLimits.getOrderWeight());
                double maxOrderWeightValue = Double.parseDouble(orderEditLimits.getMaxOrderWeight());
                orderWeight.setTextColor(ContextCompat.getColor(mContext, orderWeightValue > maxOrderWeightValue ? R.color.styleLightRed : R.color.black_typography));
                maxOrderWeight.setText(AppUtils.formatTotalWeight(Double.parseDouble(orderEditLimits.getMaxOrderWeight())));
                setVisibility(true);
            }
        }

        public void setVisibility(boolean visibility) {
            ShoppingCartAdapter.this.setVisibility(itemView, visibility);
        }
    }

    /**
     * Row holding the price summary: the totals with and without discount, economy, discount,
     * total weight, and sub-sections that are shown only when relevant.
     */
    private class CartPriceViewHolder extends RecyclerView.ViewHolder {

        UtkonosTextView totalPriceWithoutDiscount;
        UtkonosTextView totalEconomy;
        UtkonosTextView totalDiscount;
        UtkonosTextView totalPriceWithDiscount;
        UtkonosTextView totalWeight;
        View promocodeSection;
        View discountSection;

        CartPriceViewHolder(View v) {
            super(v);
            totalPriceWithoutDiscount = v.findViewById(R.id.totalPriceWithoutDiscount);
            totalEconomy = v.findViewById(R.id.totalEconomy);
            totalDiscount = v.findViewById(R.id.totalDiscount);
            totalPriceWithDiscount = v.findViewById(R.id.totalPriceWithDiscount);
            totalWeight = v.findViewById(R.id.totalWeight);
            promocodeSection = v.findViewById(R.id.promocodeSection);
            discountSection = v.findViewById(R.id.discountSection);
        }

        public void setVisibility(boolean visibility) {
            ShoppingCartAdapter.this.setVisibility(itemView, visibility);
        }
    }

    /**
     * Row holding the recommended goods list. The same holder type and the same
     * forgottenGoodsAdapter serve both the top and the bottom forgotten-goods positions.
     */
    private class ForgottenGoodsViewHolder extends RecyclerView.ViewHolder {

        RecyclerView forgottenGoodsList;


        ForgottenGoodsViewHolder(View view) {
            super(view);
            forgottenGoodsList = view.findViewById(R.id.forgottenGoods);
            forgottenGoodsList.setAdapter(forgottenGoodsAdapter);
            // Sets an initial visibility at creation; onBindViewHolder then recomputes it from
            // edit mode and the configured location.
            setVisibility(!forgottenGoods.isEmpty());
        }

        public void setVisibility(boolean visibility) {
            ShoppingCartAdapter.this.setVisibility(itemView, visibility);
        }
    }

    /**
     * Shared by every promocode row. The NullPointerException catch logs instead of crashing when
     * the cart listener is null.
     */
    private UtkonosPromocodeView.OnPromocodeListener onPromocodeListener = new UtkonosPromocodeView.OnPromocodeListener() {
        @Override
        public void onButtonApplyClick(String promocode) {
            try {
                listener.onButtonApplyPromocodeClick(promocode);
            } catch (NullPointerException exception) {
                Timber.e(exception);
            }
        }

        @Override
        public void onButtonCancelClick() {
            try {
                // The typed text is cleared before the listener call, so it is reset even if the
                // call fails.
                enteredPromocode = "";
                listener.onButtonCancelPromocodeClick();
            } catch (NullPointerException exception) {
                Timber.e(exception);
            }
        }
    };

    /**
     * Callbacks from the promocode and order-edit rows to the hosting screen.
     */
    public interface ShopphingCartListener {
        void onButtonApplyPromocodeClick(String promocode);

        void onButtonCancelPromocodeClick();

        void onShowEditOrderInfoClick();
    }

    /**
     * Refreshes every section row and then asks each of the three goods child adapters to refresh.
     * The active-orders adapter is not refreshed here.
     */
    public void swapData() {
        notifyDataSetChanged();
        cartGoodsAdapter.swapData();
        forgottenGoodsAdapter.swapData();
        cartUnavailableGoodsAdapter.swapData();
    }

    /**
     * The goods and forgotten-goods lists are stored as the same objects the caller passes in,
     * while active orders are copied. The child adapters and banner width are created here, before
     * any view holder can need them.
     */
    public ShoppingCartAdapter(
            Context context,
            ShopphingCartListener listener,
            RVGoodsAdapter.GoodsMiniCardListener miniCardListener,
            ArrayList<GoodsItem> cartGoods,
            ArrayList<GoodsItem> cartUnavailableItems,
            ArrayList<GoodsItem> forgottenGoods,
            ArrayList<Order> activeOrders,
            ArrayList<CartNotices.CartNoticeList> cartNoticeList,
            ArrayList<Cart.PromocodeAction> promocodeActionList,
            double totalCostWithoutDiscount,
            double economy,
            double discount,
            double totalCostWithDiscount,
            Cart.Delivery delivery
    ) {
        this.mContext = context;
        this.listener = listener;
        this.miniCardListener = miniCardListener;
        this.cartNoticeList = cartNoticeList;
        this.promocodeActionList = promocodeActionList;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Banner width is the screen width minus 32dp. Example: a 1080 px wide screen at density 3
        // gives 1080 - 96 = 984 px.
        bannerWidthInPx = dm.widthPixels - 32 * dm.density;

        this.numCount = mContext.getResources().getInteger(R.integer.shoppingcart_grid_colum_count);

        cartItems = cartGoods;
        this.forgottenGoods = forgottenGoods;
        unavailableGoods = cartUnavailableItems;
        mActiveOrders.clear();
        mActiveOrders.addAll(activeOrders);

        goodsDivider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);

        // Only the in-stock adapter receives the column count, the external click and rating
        // options, and the cart-screen flag. The unavailable-goods adapter is set up separately
        // below with an alternative-product button.
        cartGoodsAdapter = new RVGoodsAdapter(mContext, cartItems, miniCardListener, numCount == 1 ? 1 : 3);
        cartGoodsAdapter.setSource("cart");
        cartGoodsAdapter.setNumColumns(numCount);
        cartUnavailableGoodsAdapter = new RVGoodsAdapter(mContext, unavailableGoods, miniCardListener, numCount == 1 ? 1 : 3);
        cartUnavailableGoodsAdapter.setSource("cart_unavailable_goods");
        setTotalCostWithDiscount(totalCostWithDiscount);
        setDiscount(discount);
        setEconomy(economy);
        setTotalCostWithoutDiscount(totalCostWithoutDiscount);
        setDeliveryInfo(delivery);

        cartGoodsAdapter.showSaleUnitPrice(true);
        cartGoodsAdapter.showRating(true);
        cartGoodsAdapter.setOnCartScreen(true);
        cartGoodsAdapter.setUseExternalClickListener(true);

        // Forgotten goods are given the caller's list directly, so setForgottenGoods changes the
        // data this adapter displays.
        forgottenGoodsAdapter = new RVGoodsAdapter(mContext, forgottenGoods, miniCardListener, 2);
        forgottenGoodsAdapter.setSource("forgotten_goods_cart");

        cartUnavailableGoodsAdapter.showSaleUnitPrice(true);
        cartUnavailableGoodsAdapter.showAlternativeButton(true);
        cartUnavailableGoodsAdapter.setUseExternalClickListener(true);

        mActiveOrdersAdapter = new ActiveOrdersAdapter(mContext, mActiveOrders);

    }

    public void setTotalCostWithDiscount(double totalCost) {
        this.totalCostWithDiscount = totalCost;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setEconomy(double economy) {
        this.economy = economy;
    }

    /**
     * Stores the flag that shows or collapses the total-price row; it is applied on the next bind.
     */
    public void showPriceDescription(boolean showPriceDescription) {
        this.showPriceDescription = showPriceDescription;
    }


    public void setTotalCostWithoutDiscount(double totalCostWithoutDiscount) {
        this.totalCostWithoutDiscount = totalCostWithoutDiscount;
    }

    public void setDeliveryInfo(Cart.Delivery delivery) {
        this.delivery = delivery;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SECTION_CART_ERRORS:
                View cartNotice = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cart_notice, parent, false);
                return new CartNoticeViewHolder(cartNotice);
            case SECTION_ACTIVE_ORDERS:
                View activeOrders = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_cart_active_orders, parent, false);
                return new ActiveOrdersViewHolder(activeOrders);
            case SECTION_SHOPPING_CART_GOODS:
                View shoppingCartItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_cart_goods, parent, false);
                return new ShoppingCartViewHolder(shoppingCartItem);

            case SECTION_SHOPPING_CART_UNAVAILABLE_GOODS:
                View shoppingCartUnavailableItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_cart_goods, parent, false);
                return new ShoppingCartUnavailableViewHolder(shoppingCartUnavailableItem);

            case SECTION_PROMOCODE:
                View promocode = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_cart_promocode_apply, parent, false);
                return new PromocodeViewHolder(promocode);

            case SECTION_DELIVERY_PRICE:
                View deliveryPrice = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_price, parent, false);
                return new DeliveryPriceViewHolder(deliveryPrice);

            case SECTION_CART_TOTAL_PRICE:
                View totalPrice = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_total_price_shopping_cart, parent, false);
                return new CartPriceViewHolder(totalPrice);

            case SECTION_FORGOTTEN_GOODS_BOTTOM:
            case SECTION_FORGOTTEN_GOODS_TOP:
                View forgottenGoods = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_forgotten_goods, parent, false);
                return new ForgottenGoodsViewHolder(forgottenGoods);

            case SECTION_ORDER_EDIT_INFO:
                View cartItemsLimit = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cart_edit_order_info, parent, false);
                return new OrderEditViewHolder(cartItemsLimit);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read on every bind so a change in the configured location of recommended goods applies
        // after the next notify.
        boolean isForgottenGoodsOnTop = FeatureRepository.INSTANCE.getRecommendedGoodsLocation() == RecommendedGoodsLocation.TOP;

        switch (holder.getItemViewType()) {
            case SECTION_CART_ERRORS:
                CartNoticeViewHolder cartErrorsViewHolder = ((CartNoticeViewHolder) holder);
                // An empty notice collapses the row; the text is still set so a recycled holder
                // never keeps a stale message.
                Spanned notice = getFirstCartNoticeForShoppingCart();
                boolean showError = !TextUtils.isEmpty(notice);
                cartErrorsViewHolder.setVisibility(showError);
                cartErrorsViewHolder.textNotice.setText(notice);
                break;

            case SECTION_ACTIVE_ORDERS:
                ActiveOrdersViewHolder activeOrdersViewHolder = (ActiveOrdersViewHolder) holder;
                // The row is collapsed first and shown again only when there are orders and the
                // flag allows it.
                activeOrdersViewHolder.setVisibility(false);

                if ((mActiveOrders.size() > 0) && mShowActiveOrders) {
                    activeOrdersViewHolder.setVisibility(true);
                    // PagerSnapHelper refuses to attach to a RecyclerView that already has a fling
                    // listener, and a new helper is created on every bind, so the old one is
                    // cleared first.
                    activeOrdersViewHolder.list.setOnFlingListener(null);
                    SnapHelper helper = new PagerSnapHelper();
                    mActiveOrdersAdapter.setBannerSize((int) bannerWidthInPx);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                    helper.attachToRecyclerView(activeOrdersViewHolder.list);
                    activeOrdersViewHolder.list.setLayoutManager(layoutManager);
                    activeOrdersViewHolder.list.setAdapter(mActiveOrdersAdapter);
                } else {
                    activeOrdersViewHolder.setVisibility(false);
                }
                break;

            case SECTION_SHOPPING_CART_GOODS:
                ShoppingCartViewHolder cartViewHolder = (ShoppingCartViewHolder) holder;
                // The title includes the live size of the in-stock list, so it updates on each
                // bind.
                String title = "В наличии (" + cartItems.size() + ")";
                cartViewHolder.title.setText(title);
                cartViewHolder.list.setAdapter(cartGoodsAdapter);
                // A single column uses a vertical list with dividers; removing the divider before
                // adding it keeps exactly one on rebinding. More columns use a grid with numCount
                // spans.
                if (numCount == 1) {
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                    cartViewHolder.list.setLayoutManager(layoutManager);
                    cartViewHolder.list.removeItemDecoration(goodsDivider);
                    cartViewHolder.list.addItemDecoration(goodsDivider);
                } else {
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, numCount);
                    cartViewHolder.list.setLayoutManager(layoutManager);
                }
                cartViewHolder.setVisibility(cartItems.size() > 0);
                break;

            case SECTION_SHOPPING_CART_UNAVAILABLE_GOODS:
                ShoppingCartUnavailableViewHolder cartUnavailableViewHolder = (ShoppingCartUnavailableViewHolder) holder;
                String unavailable = "Временно отсутствует (" + unavailableGoods.size() + ")";
                cartUnavailableViewHolder.title.setText(unavailable);
                cartUnavailableViewHolder.list.setAdapter(cartUnavailableGoodsAdapter);
                // Unavailable goods always use a vertical list with the shared divider, whatever
                // the column count.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                cartUnavailableViewHolder.list.setLayoutManager(layoutManager);
                cartUnavailableViewHolder.list.removeItemDecoration(goodsDivider);
                cartUnavailableViewHolder.list.addItemDecoration(goodsDivider);
                cartUnavailableViewHolder.setVisibility(unavailableGoods.size() > 0);
                break;

            case SECTION_PROMOCODE:
                PromocodeViewHolder promocodeViewHolder = (PromocodeViewHolder) holder;
                // The inner promocode view is filled when the cart is empty, has positions, or has
                // a non-empty promocode list; otherwise only the inner view is hidden. The outer
                // row visibility is then set by mShowPromocodeSection in both cases.
                if (UtkonosApplication.getApp().cartUtils.isEmptyCart() || UtkonosApplication.getApp().cartUtils.getPositionCount() != 0 || !UtkonosApplication.getApp().cartUtils.isEmptyPromocodeList()) {
                    promocodeViewHolder.promocodeView.setOnPromocodeListener(onPromocodeListener);
                    String promocode = UtkonosApplication.getApp().cartUtils.getCurrentPromocode();
                    // An applied promocode wins. Otherwise the text typed earlier is restored, and
                    // the last argument is true only when some code is present.
                    if (promocode.isEmpty()) promocode = enteredPromocode;
                    promocodeViewHolder.promocodeView.refreshPromoCode(promocode, promocodeActionList, !promocode.isEmpty());
                } else {
                    promocodeViewHolder.promocodeView.setVisibility(View.GONE);
                }
                promocodeViewHolder.setVisibility(mShowPromocodeSection);
                break;

            case SECTION_DELIVERY_PRICE:
                DeliveryPriceViewHolder deliveryPriceViewHolder = (DeliveryPriceViewHolder) holder;
                // The delivery row receives the total with discount as its goods price, which
                // getDeliveryInfo combines with the discount field.
                deliveryPriceViewHolder.bind(delivery, totalCostWithDiscount);
                break;

            case SECTION_CART_TOTAL_PRICE:
                CartPriceViewHolder priceViewHolder = (CartPriceViewHolder) holder;
                priceViewHolder.totalPriceWithoutDiscount.setText(AppUtils.getPrice(totalCostWithoutDiscount, ""));
                // The discount sub-section follows economy, not discount, and the promocode
                // sub-section appears only while the cart has an applied promocode.
                priceViewHolder.discountSection.setVisibility(economy != 0 ? View.VISIBLE : View.GONE);
                priceViewHolder.promocodeSection.setVisibility(!UtkonosApplication.getApp().cartUtils.getCurrentPromocode().isEmpty() ? View.VISIBLE : View.GONE);

                // Economy is shown as a negative of its absolute value, so a stored -150 or 150
                // both read as minus 150. Discount is prefixed with a minus as stored.
                priceViewHolder.totalEconomy.setText(MessageFormat.format("-{0}", AppUtils.getPrice(Math.abs(economy), "")));
                priceViewHolder.totalDiscount.setText(MessageFormat.format("-{0}", AppUtils.getPrice(discount, "")));

                // The final price adds the cart's delivery price to the discounted total. Example:
                // 1200 plus 199 delivery shows 1399.
                String price = AppUtils.getPrice(totalCostWithDiscount + UtkonosApplication.getApp().cartUtils.getCart().getDeliveryPrice(), "");
                priceViewHolder.totalPriceWithDiscount.setText(price);

                priceViewHolder.totalWeight.setText(AppUtils.formatTotalWeight(UtkonosApplication.getApp().cartUtils.getCart().getTotalWeight()));
                priceViewHolder.setVisibility(showPriceDescription);
                break;

            case SECTION_FORGOTTEN_GOODS_TOP:
                ForgottenGoodsViewHolder forgottentopViewHolder = ((ForgottenGoodsViewHolder) holder);
                // Exactly one of the two forgotten-goods rows is shown when the list is non-empty:
                // the top one only outside edit mode with the TOP location, and the bottom one in
                // every other case.
                boolean toShow = !forgottenGoods.isEmpty() && !isOrderEditMode && isForgottenGoodsOnTop;
                forgottentopViewHolder.setVisibility(toShow);
                break;

            case SECTION_FORGOTTEN_GOODS_BOTTOM:
                ForgottenGoodsViewHolder forgottenGoodsViewHolder = ((ForgottenGoodsViewHolder) holder);
                forgottenGoodsViewHolder.setVisibility(!forgottenGoods.isEmpty() && (isOrderEditMode || !isForgottenGoodsOnTop));
                break;

            case SECTION_ORDER_EDIT_INFO:
                OrderEditViewHolder orderEditViewHolder = ((OrderEditViewHolder) holder);
                orderEditViewHolder.bind();
                break;
        }
    }

    /**
     * Adds swipe-to-dismiss to a goods list. Every item can be dismissed, and a completed
     * dismissal reports the item to the mini-card listener and then removes it from the child
     * adapter. An index that is out of range is logged and the removal is skipped.
     */
    private void initLeftSwipe(RecyclerView recyclerView, RVGoodsAdapter adapter) {
        SwipeToDismissTouchListener<RecyclerViewAdapter> listener = new SwipeToDismissTouchListener<>(
                new RecyclerViewAdapter(recyclerView),
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {
                        try {
                            // The item is read before removal, because the position no longer
                            // points to it once remove has run.
                            miniCardListener.onDeleteFromList(adapter.get(position));
                            adapter.remove(position);
                        } catch (IndexOutOfBoundsException e) {
                            Timber.e(e);
                        }
                    }

                    @Override
                    public void onLongPress(int position) {
                    }

                    @Override
                    public void onPendingDismiss(RecyclerViewAdapter recyclerView, int position) {
                    }
                });
        listener.setDismissDelay(TIME_TO_AUTOMATICALLY_DISMISS_ITEM);

        // The touch listener must also receive scroll events so an open swipe is handled while the
        // list scrolls.
        recyclerView.setOnTouchListener(listener);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) listener.makeScrollListener());
        // Inside this lambda, listener means the local swipe listener, not the cart listener
        // field. Delete confirms pending dismissals, undo restores them, and taps on any listed
        // card area open the product with a source label.
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(mContext,
                (view, position) -> {
                    if (view.getId() == R.id.txt_delete) {
                        listener.processPendingDismisses();
                    } else if (view.getId() == R.id.txt_undo) {
                        listener.undoPendingDismiss();
                    } else if (view.getId() == R.id.item || view.getId() == R.id.imageIcon || view.getId() == R.id.contentIcon
                            || view.getId() == R.id.textName || view.getId() == R.id.textPrice
                            || view.getId() == R.id.textPriceOld || view.getId() == R.id.ratingBarSet) {
                        try {
                            miniCardListener.onGoodClick(adapter.get(position), "Корзина");
                        } catch (IndexOutOfBoundsException e) {
                            Timber.e(e);
                        }
                    }
                })
        );
    }

    /**
     * Returns the description of the first notice whose class is one of the listed cart-exception
     * classes, parsed as HTML. An empty spannable is returned when none match, which makes the
     * notice row collapse.
     */
    private Spanned getFirstCartNoticeForShoppingCart() {
        for (CartNotices.CartNoticeList cartNotice : cartNoticeList) {
            if (cartNotice.Class.equals("cart_exception_cost_foodboxmin")
                    || cartNotice.Class.equals("cart_exception_cost_min")
                    || cartNotice.Class.equals("cart_exception_wait")
                    || cartNotice.Class.equals("cart_exception_cost_infomin")
                    || cartNotice.Class.equals("cart_exception_first_order_max_cost_short")
                    || cartNotice.Class.equals("cart_exception_first_order_max_positions_short")
                    || cartNotice.Class.equals("cart_exception_first_order_max_both_parameters_short")
                    || cartNotice.Class.equals("cart_exception_excess_weight")) {
                return Html.fromHtml(cartNotice.Description);
            }

        }
        return new SpannableString("");
    }

    private DividerItemDecorator getDividerItemDecorator() {
        if (mContext != null) {
            DividerItemDecorator mDividerItemDecorator = new DividerItemDecorator(mContext, 0L, R.drawable.tablet_good_list_divider, false);
            mDividerItemDecorator.setLastElementOffset(mContext.getResources().getDimensionPixelSize(R.dimen.main_page_good_list_tablet_margin));
            return mDividerItemDecorator;
        }
        return null;
    }

    /**
     * This and showPromocodeSection store a flag without notifying; the next bind applies it.
     */
    public void showActiveOrders(boolean isShowActiveOrders) {
        mShowActiveOrders = isShowActiveOrders;
    }

    public void showPromocodeSection(boolean isShowPromocodeSection) {
        mShowPromocodeSection = isShowPromocodeSection;
    }

    /**
     * Turns edit mode on and rebinds every row. No method here turns it off, and orderEditLimits
     * should be set before the rebind reaches the order-edit row.
     */
    public void setOrderEditMode() {
        isOrderEditMode = true;
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents of the adapter-owned list shared with the active-orders adapter,
     * without notifying either adapter.
     */
    public void setActiveOrders(List<Order> activeOrders) {
        mActiveOrders.clear();
        mActiveOrders.addAll(activeOrders);
    }

    /**
     * Clears and refills the list object received in the constructor, so the caller's list changes
     * too. Nothing is notified here, so a call such as swapData is needed to redraw.
     */
    public void setForgottenGoods(ArrayList<GoodsItem> goods) {
        forgottenGoods.clear();
        forgottenGoods.addAll(goods);
    }

    /**
     * Stores the limits and rebinds every row so the order-edit row shows them.
     */
    public void setEditOrderLimits(OrderUpdateGetLimitResponseBody orderEditLimits) {
        this.orderEditLimits = orderEditLimits;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count never changes: empty sections stay in the list as collapsed rows.
        return SECTIONS_NUMBER;
    }

    @Override
    public int getItemViewType(int position) {
        // Defines the display order from top to bottom: notices, active orders, order-edit info,
        // top recommendations, unavailable goods, in-stock goods, delivery, bottom
        // recommendations, promocode, totals. The default branch is not reached while the count
        // stays at ten.
        switch (position) {
            case 0:
                return SECTION_CART_ERRORS;
            case 1:
                return SECTION_ACTIVE_ORDERS;
            case 2:
                return SECTION_ORDER_EDIT_INFO;
            case 3:
                return SECTION_FORGOTTEN_GOODS_TOP;
            case 4:
                return SECTION_SHOPPING_CART_UNAVAILABLE_GOODS;
            case 5:
                return SECTION_SHOPPING_CART_GOODS;
            case 6:
                return SECTION_DELIVERY_PRICE;
            case 7:
                return SECTION_FORGOTTEN_GOODS_BOTTOM;
            case 8:
                return SECTION_PROMOCODE;
            case 9:
                return SECTION_CART_TOTAL_PRICE;
            default:
                return SECTION_CART_ERRORS;
        }
    }

    /**
     * Hiding only with GONE would still leave the row's layout params in place, so hidden rows are
     * also given zero width and height. Shown rows are restored to full width with height wrapping
     * their content.
     */
    private void setVisibility(View view, boolean visibility) {
        RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) view.getLayoutParams());

        if (visibility) {
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            params.width = 0;
            params.height = 0;
        }

        view.setLayoutParams(params);
    }
}
