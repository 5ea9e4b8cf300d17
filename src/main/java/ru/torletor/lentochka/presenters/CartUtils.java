/*
 * Keeps the latest server snapshot of the user's cart and wraps every cart-changing request. Each
 * action method builds a request object with this instance as its listener and returns at once.
 * The result arrives later in one of the callback methods. Most completion callbacks call
 * refreshCart, whose lookup replaces cartList and posts CartLookupEvent on the default EventBus.
 * Item modifications instead delay that lookup with a timer. The getters read only the first Cart
 * in cartList and fall back to empty lists, zero, "" or a new object when nothing is loaded, so
 * the UI can query them before the first lookup finishes.
 */
package ru.torletor.lentochka.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.body.Cart;
import ru.torletor.lentochka.api.body.CartItem;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.body.CartNotices;
import ru.torletor.lentochka.api.body.DeliveryInterval;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.api.requests.CartBonusAddRequest;
import ru.torletor.lentochka.api.requests.CartChangeRecipeRequest;
import ru.torletor.lentochka.api.requests.CartClearRequest;
import ru.torletor.lentochka.api.requests.CartFromOrderAddRequest;
import ru.torletor.lentochka.api.requests.CartFromTemplateAddRequest;
import ru.torletor.lentochka.api.requests.CartItemDeleteRequest;
import ru.torletor.lentochka.api.requests.CartItemModifyRequest;
import ru.torletor.lentochka.api.requests.CartItemMultiAddRequest;
import ru.torletor.lentochka.api.requests.CartItemMultiDeleteRequest;
import ru.torletor.lentochka.api.requests.CartLookupRequest;
import ru.torletor.lentochka.api.requests.PreorderAddToCartRequest;
import ru.torletor.lentochka.events.CartBonusAddedEvent;
import ru.torletor.lentochka.events.CartClearedEvent;
import ru.torletor.lentochka.events.CartFromOrderAddEvent;
import ru.torletor.lentochka.events.CartFromTemplateAddEvent;
import ru.torletor.lentochka.events.CartItemModifyEvent;
import ru.torletor.lentochka.events.CartLookupEvent;
import ru.torletor.lentochka.events.CartRecipeIngrediendsAddedEvent;
import ru.torletor.lentochka.events.PreorderGoodsAddedEvent;
import ru.torletor.tools.backend.pojo.UserAddress;

import timber.log.Timber;

public class CartUtils implements CartLookupRequest.CartLookupListener,
        CartClearRequest.CartClearListener,
        CartFromTemplateAddRequest.CartFromTemplateAddListener,
        CartItemModifyRequest.CartItemModifyListener,
        CartItemMultiAddRequest.CartItemMultiAddListener,
        CartItemMultiDeleteRequest.CartItemMultiAddListener,
        CartFromOrderAddRequest.CartFromOrderAddListener,
        CartItemDeleteRequest.CartItemDeleteListener,
        CartBonusAddRequest.CartBonusAddListener,
        CartChangeRecipeRequest.CartChangeRecipeListener,
        PreorderAddToCartRequest.PreorderAddToCartListener {
    /**
     * Holds the one pending delayed refresh after an item change; each new change cancels it and
     * schedules a new one.
     */
    private Timer refreshCartTimer;

    /**
     * Bound to the main looper, so the Timer's background thread hands the refresh over to the
     * main thread instead of starting the lookup itself.
     */
    private Handler refreshCartHandlerShortPeriod = new Handler(Looper.getMainLooper());
    private Runnable refreshCartTask = this::refreshCart;
    private Context mContext;

    /**
     * Joins the Ids of alcohol goods into one comma-separated string and sends a single
     * multi-delete. For example, items 12 and 40 give "12,40". With no alcohol in the cart, no
     * request is sent. On success, onCartItemMultiDeleteComplete reloads the cart.
     */
    public void removeAlcoholFromCart() {
        if (isNotEmptyCart()) {
            String goodsIds = "";
            for (GoodsItem goodsItem : getGoodsItemsInCart()) {
                if (goodsItem.isAlcohol()) {
                    // A comma goes in only before the second and later Ids, so the string has no
                    // leading or trailing separator.
                    if (!TextUtils.isEmpty(goodsIds)) goodsIds += ",";
                    goodsIds += goodsItem.Id;

                }
            }
            if (!TextUtils.isEmpty(goodsIds)) {
                new CartItemMultiDeleteRequest(this).delete(goodsIds);
            }
        }
    }

    /**
     * Works the same way as removeAlcoholFromCart, but selects goods flagged as tobacco.
     */
    public void removeTobaccoFromCart() {
        if (isNotEmptyCart()) {
            String goodsIds = "";
            for (GoodsItem goodsItem : getGoodsItemsInCart()) {
                if (goodsItem.isTobacco()) {
                    if (!TextUtils.isEmpty(goodsIds)) goodsIds += ",";
                    goodsIds += goodsItem.Id;

                }
            }
            if (!TextUtils.isEmpty(goodsIds)) {
                new CartItemMultiDeleteRequest(this).delete(goodsIds);
            }
        }
    }

    /**
     * The last loaded snapshot. Lookup and template callbacks replace it, onCartCleared sets it to
     * null, and reinitCart resets it to an empty CartList. Every getter must therefore allow for
     * null and for empty inner lists.
     */
    private CartList cartList;
    /**
     * Kept only in memory by this class; it is neither sent nor read by the requests shown here.
     */
    private DeliveryInterval deliveryInterval;

    public void setDeliveryInterval(DeliveryInterval deliveryInterval) {
        this.deliveryInterval = deliveryInterval;
    }

    public DeliveryInterval getDeliveryInterval() {
        return deliveryInterval;
    }

    /**
     * Starts from an empty CartList, so the getters work before any lookup has returned.
     */
    @Inject
    public CartUtils(Context context) {
        mContext = context;
        reinitCart();
    }

    /**
     * Asynchronous: the new snapshot is stored in onCartLookupLoaded, and failures are only
     * logged.
     */
    public void refreshCart() {
        new CartLookupRequest(this).get();
    }

    public Cart getCart() {
        // Only the first Cart of the list is used. When none is loaded, a fresh Cart comes back,
        // so callers get default field values rather than null.
        return cartList != null && cartList.CartList != null && !cartList.CartList.isEmpty() ? cartList.CartList.get(0) : new Cart();
    }

    public void clearCart() {
        new CartClearRequest(this, mContext).clear();
    }

    public void applyBonus(String bonus) {
        new CartBonusAddRequest(this, mContext).add(bonus);
    }

    public void clearBonus() {
        new CartBonusAddRequest(this, mContext).clear();
    }

    public void addRecipeIngredientsIntoCart(String recipeId) {
        new CartChangeRecipeRequest(this).add(recipeId);
    }

    public void itemModify(GoodsItem goodsItem) {
        itemModify(goodsItem, "");
    }

    /**
     * The single-argument overload passes "" as the substitution choice.
     */
    public void itemModify(GoodsItem goodsItem, String GoodsSubstitutionChosen) {
        new CartItemModifyRequest(this).modify(goodsItem, GoodsSubstitutionChosen);
    }

    public void itemDelete(GoodsItem goodsItem) {
        new CartItemDeleteRequest(this).delete(goodsItem);
    }

    public void itemDelete(GoodsItem goodsItem, String comment) {
        // The comment is not sent with the request
        new CartItemDeleteRequest(this).delete(goodsItem);
    }

    public void addTemplate(String deliveryIntervalId) {
        new CartFromTemplateAddRequest(this, mContext).add(deliveryIntervalId);
    }

    public void cartFromOrderAdd(String orderId) {
        // Passes false along with the order id; the request defines what that flag controls.
        new CartFromOrderAddRequest(this).add(orderId, false);
    }

    public void cartItemMultiAdd(String arrayOfPairs) {
        new CartItemMultiAddRequest(this, mContext).add(arrayOfPairs);
    }

    public void cartItemMultiDelete(String arrayId) {
        new CartItemMultiDeleteRequest(this).delete(arrayId);
    }

    public boolean isEmptyCart() {
        return !isNotEmptyCart();
    }

    /**
     * True only when the first cart has at least one Goods entry. The notice, promocode, cost and
     * position getters are all gated on this check.
     */
    public boolean isNotEmptyCart() {
        return cartList != null && cartList.CartList != null && !cartList.CartList.isEmpty() && cartList.CartList.get(0).Goods != null && cartList.CartList.get(0).Goods.size() > 0;
    }

    public boolean isExistsCartNotices() {
        return isNotEmptyCart() && getCart().CartNotices != null && getCart().CartNotices.CartNoticeList != null && !getCart().CartNotices.CartNoticeList.isEmpty();
    }

    public ArrayList<CartNotices.CartNoticeList> getCartNotices() {
        return isExistsCartNotices() ? getCart().CartNotices.CartNoticeList : new ArrayList<>();
    }

    public ArrayList<Cart.PromocodeAction> getCartPromocodeActions() {
        return isNotEmptyCart() && getCart().PromocodeActionList != null ? getCart().PromocodeActionList : new ArrayList<>();
    }

    /**
     * Builds one text per promocode action and joins them with ", ". For a "Procent" action with a
     * positive discount and a minimum cost, this gives "Скидка N% на заказы от <price>", followed
     * by ". Бесплатная доставка" when delivery is also free. If the discount is 0, the discount
     * text is empty and the minimum-cost clause attaches to the free-delivery text instead.
     */
    public String getCartPromocodeDescription() {
        String result = "";
        for (Cart.PromocodeAction promocodeAction : getCartPromocodeActions()) {
            if (!TextUtils.isEmpty(result)) result += ", ";

            // The percent form shows getDiscountByPromocode; any other discount type shows
            // getDiscount formatted as a price.
            String discount = promocodeAction.getDiscountType().equals("Procent") ?
                    promocodeAction.getDiscountByPromocode() + "%" :
                    AppUtils.getPrice(promocodeAction.getDiscount(), "");
            String minCost = promocodeAction.getMinCost() > 0 ? " на заказы от " + AppUtils.getPrice(promocodeAction.getMinCost(), "") : "";
            String discountText = promocodeAction.getDiscount() > 0 ? "Скидка " + discount + minCost : "";
            String freeDelivery = promocodeAction.isFreeDelivery() ? "Бесплатная доставка" : "";
            // This moves the minimum-cost clause onto the free-delivery text only when there is no
            // discount sentence to carry it.
            if (TextUtils.isEmpty(discountText)) freeDelivery += minCost;

            // The ". " separator appears only after a discount sentence. An action with neither a
            // discount nor free delivery adds nothing.
            result += String.format("%s%s%s", discountText, !TextUtils.isEmpty(discountText) ? ". " : "", freeDelivery);
        }
        return result;
    }

    /**
     * Returns true as soon as any notice has the class "cart_exception_wait". With no notices, it
     * returns false.
     */
    public boolean isExceptionWait() {
        for (CartNotices.CartNoticeList item : getCartNotices()) {
            if (item.Class.equals("cart_exception_wait")) return true;
        }
        return false;
    }

    public ArrayList<CartItem> getCartGoods() {
        return isNotEmptyCart() ? cartList.CartList.get(0).Goods : new ArrayList<>();
    }

    public ArrayList<GoodsItem> getGoodsItemsInCart() {
        // Returns the CartList-level GoodsItem list, which is separate from the Cart's Goods list
        // of CartItems. It is returned only while the cart has goods.
        return isNotEmptyCart() ? cartList.GoodsItemList : new ArrayList<>();
    }

    public boolean cartHasAlcohol() {
        for (GoodsItem goodsItem : cartList.GoodsItemList)
            if (goodsItem.isAlcohol()) return true;
        return false;
    }

    public boolean cartHasTobacco() {
        for (GoodsItem goodsItem : cartList.GoodsItemList)
            if (goodsItem.isTobacco()) return true;
        return false;
    }

    /**
     * Unlike most getters, this is not gated on the cart having goods, so forgotten goods are
     * returned even for an empty cart.
     */
    public ArrayList<GoodsItem> getForgottenGoods() {
        return cartList != null && cartList.GoodsForgottenList != null ? cartList.GoodsForgottenList : new ArrayList<>();
    }

    /**
     * True only when the promocode list exists and is empty. A null list gives false.
     */
    public boolean isEmptyPromocodeList() {
        return isNotEmptyCart() && cartList.CartList.get(0).CartPromocodeList != null && cartList.CartList.get(0).CartPromocodeList.isEmpty();
    }

    public String getCurrentPromocode() {
        // Returns the Code of the first promocode, or "" when the cart is empty or has no
        // promocode.
        return !isEmptyCart() && cartList.CartList.get(0).CartPromocodeList != null && !isEmptyPromocodeList() ? cartList.CartList.get(0).CartPromocodeList.get(0).Code : "";
    }

    public double getTotalCost() {
        return isNotEmptyCart() ? getCart().getTotalCost() : 0;
    }

    public double getCartCost() {
        return isNotEmptyCart() ? getCart().getCartCost() : 0;
    }

    public String getTotalWeight() {
        return isNotEmptyCart() ? getCart().TotalWeight + " кг" : "0 кг.";
    }

    public double getBaseTotalCost() {
        return !isEmptyCart() ? cartList.CartList.get(0).getBaseTotalCost() : 0;
    }

    public ArrayList<Order> getOrderList() {
        return cartList != null && cartList.OrderList != null ? cartList.OrderList : new ArrayList<>();
    }

    public boolean isDeliverySelected() {
        // Needs only a non-empty delivery interval id and a CartList that does not report the
        // delivery as unknown. The cart does not need to contain goods.
        return cartList != null && cartList.CartList != null && !cartList.CartList.isEmpty() && cartList.CartList.get(0).DeliveryIntervalId != null && !cartList.CartList.get(0).DeliveryIntervalId.isEmpty() && !cartList.isDeliveryUnknown();
    }

    public String getOrderNote() {
        Cart cart = getCart();
        return cart.OrderBuyerNote != null && !TextUtils.isEmpty(cart.OrderBuyerNote) ? cart.OrderBuyerNote : "";
    }

    public Cart.Delivery getDeliveryAdditionalInformation() {
        Cart cart = getCart();
        return cart.Delivery != null ? cart.Delivery : new Cart.Delivery();
    }

    public void addPreorderToCart(String preorderId) {
        new PreorderAddToCartRequest(this, mContext).add(preorderId);
    }

    public double getSaving() {
        return getCart().getSaving();
    }

    public String getDeliveryDateString() {
        Cart cart = getCart();
        return isDeliverySelected() ? cart.getDeliveryDateStr() : "";
    }

    public UserAddress getUserAddress() {
        return isNotEmptyCart() ? getCart().getUserAddress() : null;
    }

    public int getPositionCount() {
        return isEmptyCart() ? 0 : getCart().PositionsCount;
    }

    /**
     * Resets to an empty object rather than null, so the null-guarded getters fall through to
     * their defaults.
     */
    public void reinitCart() {
        cartList = new CartList();
    }

    /**
     * This and the next two helpers index the first cart and its CartNotices directly. They need a
     * loaded cart that has notices.
     */
    private boolean isAllowOrder() {
        return cartList.CartList.get(0).CartNotices.AllowOrder == 1;
    }

    private boolean isAllowStart() {
        return cartList.CartList.get(0).CartNotices.AllowStart == 1;
    }

    /**
     * An order is possible when either AllowOrder or AllowStart equals 1.
     */
    public boolean isCanOrder() {
        return isAllowOrder() || isAllowStart();
    }

    public String getNecessarySumForOrder() {
        return cartList.CartList.get(0).CartNotices.getNecessarySumForOrder();
    }

    public CartList getCartList() {
        return cartList;
    }

    public boolean isFoodboxDeliverySelected() {
        return !isEmptyCart() && cartList.CartList.get(0).FoodboxDelivery != null;
    }

    @Override
    public void onCartLookupLoaded(CartList cl) {
        // Replaces the whole snapshot, then posts the event so subscribers re-read through the
        // getters.
        cartList = cl;
        EventBus.getDefault().post(new CartLookupEvent());
    }

    @Override
    public void onCartLookupError(String errorMessage) {
        Timber.e(errorMessage);
    }

    @Override
    public void onCartFromTemplateAddComplete(CartList cl) {
        // The template response is stored directly without a follow-up lookup, and CartLookupEvent
        // is posted as well so lookup subscribers update too.
        cartList = cl;
        EventBus.getDefault().post(new CartFromTemplateAddEvent());
        EventBus.getDefault().post(new CartLookupEvent());
    }

    @Override
    public void onCartFromTemplateAddError(String errorMessage) {
        Timber.e(errorMessage);
    }

    @Override
    public void onCartItemModified(CartList cl) {
        // The returned list is not stored. Instead, the lookup is delayed so that quick successive
        // changes collapse into one. For example, changes at 0 s and 1.5 s produce a single lookup
        // at about 3.5 s.
        EventBus.getDefault().post(new CartItemModifyEvent());
        startRefreshCartTimer();
    }

    private void startRefreshCartTimer() {
        // Cancelling drops the earlier task that has not run yet, so only the most recent change
        // leads to a refresh.
        if (refreshCartTimer != null) {
            refreshCartTimer.cancel();
            refreshCartTimer.purge();
            refreshCartTimer = null;
        }

        class UpdateTimeTask extends TimerTask {
            public void run() {
                refreshCartHandlerShortPeriod.post(refreshCartTask);
            }
        }

        refreshCartTimer = new Timer();
        // One-shot run after 2000 ms. Timer runs the task on its own thread, which is why it posts
        // through the main-thread handler.
        refreshCartTimer.schedule(new UpdateTimeTask(), 2000);
    }

    @Override
    public void onCartItemModifyError(String errorMessage) {
        Timber.e(errorMessage);
    }

    @Override
    public void onCartItemMultiAddComplete(CartList cartList) {
        // This completion, like the delete, from-order, recipe, preorder and bonus ones below,
        // ignores any returned list and reloads the cart through a lookup.
        refreshCart();
    }

    @Override
    public void onCartItemMultiAddError(String errorMessage) {
        Timber.e(errorMessage);
    }

    @Override
    public void onCartItemMultiDeleteComplete() {
        refreshCart();
    }

    @Override
    public void onCartItemMultiDeleteError(String errorMessage) {
        Timber.e(errorMessage);
    }

    @Override
    public void onCartFromOrderAddComplete(CartList cartList) {
        EventBus.getDefault().post(new CartFromOrderAddEvent());
        refreshCart();
    }

    @Override
    public void onCartFromOrderAddError(String errorMessage) {
        Timber.e(errorMessage);
    }

    @Override
    public void onCartCleared() {
        // Set to null before the event is posted, so subscribers see an empty cart until the
        // lookup returns the server's state.
        this.cartList = null;
        EventBus.getDefault().post(new CartClearedEvent());
        refreshCart();
    }

    @Override
    public void onCartClearError(String errorMessage) {
    }

    @Override
    public void onCartItemDeleted(CartList cartList) {
        refreshCart();
    }

    @Override
    public void onCartItemDeleteError(String errorMessage) {
    }

    @Override
    public void onCartChangeRecipeComplete(CartList cartList) {
        EventBus.getDefault().post(new CartRecipeIngrediendsAddedEvent());
        refreshCart();
    }

    @Override
    public void onCartChangeRecipeError(String errorMessage) {
    }

    @Override
    public void onPreorderAddToCartComplete() {
        EventBus.getDefault().post(new PreorderGoodsAddedEvent());
        refreshCart();
    }

    @Override
    public void onPreorderAddToCartError(String errorMessage) {
        // A failed preorder add also triggers a lookup, so the cart is reloaded on either outcome.
        refreshCart();
    }

    @Override
    public void onCartBonusAdded() {
        EventBus.getDefault().post(new CartBonusAddedEvent());
        refreshCart();
    }

    @Override
    public void onCartBonusAddError(String errorMessage) {

    }

    /**
     * Copies InCartCount and FavoriteCategoryId from cart goods onto the given list by matching
     * Id. Items not in the cart get 0. For example, if the cart holds Id "7" with count 3, a
     * listed "7" gets 3 and a listed "8" gets 0. When the cart is empty, every count is reset to
     * 0. A null list is left alone.
     */
    public void setGoodsCountAsCart(ArrayList<GoodsItem> goods) {
        if (goods != null) {
            if (isNotEmptyCart()) {
                ArrayList<GoodsItem> goodsFromCart = getGoodsItemsInCart();
                for (GoodsItem goodsItem : goods) {
                    goodsItem.InCartCount = 0;
                    for (GoodsItem itemFromCart : goodsFromCart) {
                        // The whole cart is scanned for each item, so if an Id appears twice in
                        // the cart, the last match wins.
                        if (goodsItem.Id.equals(itemFromCart.Id)) {
                            goodsItem.FavoriteCategoryId = itemFromCart.FavoriteCategoryId;
                            goodsItem.InCartCount = itemFromCart.InCartCount;
                        }
                    }
                }
            } else {
                for (GoodsItem goodsItem : goods) {
                    goodsItem.InCartCount = 0;
                }
            }
        }
    }
}
