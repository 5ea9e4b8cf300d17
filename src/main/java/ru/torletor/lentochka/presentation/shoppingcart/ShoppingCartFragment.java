/*
 * Runs the shopping cart screen. It reads the shared cart from
 * UtkonosApplication.getApp().cartUtils and splits its goods into present, unpresent and expired
 * lists held by ShoppingCartViewModel. It feeds those lists, the notices, the promocode actions
 * and the totals into ShoppingCartAdapter, and switches between a loading view, an empty view and
 * a full view. Cart refreshes start in onResume, from the view model's refresh event, or after a
 * tab change. Their results arrive as a CartLookupEvent, which runs refreshCartState and
 * refreshDataSets. The checkout button goes through createOrder's chain of checks and ends either
 * at the checkout screen or, in order-edit mode, at updateOrder, whose limits and result come back
 * through view-model observers.
 */
package ru.torletor.lentochka.presentation.shoppingcart;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.text.MessageFormat;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.FeatureRepository;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.adapter.ActiveOrdersAdapter;
import ru.torletor.lentochka.adapter.RVGoodsAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.Cart;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.body.CartNotices;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.api.body.UserAddressList;
import ru.torletor.lentochka.api.requests.CartItemModifyRequest;
import ru.torletor.lentochka.api.requests.CartTemplateCreateRequest;
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest;
import ru.torletor.lentochka.api.requests.UserAddressSearchRequest;
import ru.torletor.lentochka.dialog.AlcoholDeliveryDialogFragment;
import ru.torletor.lentochka.dialog.AreYouAdultDialogFragment;
import ru.torletor.lentochka.dialog.CreateNotificationFragment;
import ru.torletor.lentochka.events.ButtonCartCollapseEvent;
import ru.torletor.lentochka.events.ButtonCartExpandEvent;
import ru.torletor.lentochka.events.CartClearedEvent;
import ru.torletor.lentochka.events.CartLookupEvent;
import ru.torletor.lentochka.events.OrderCreatedEvent;
import ru.torletor.lentochka.events.PromocodeAddedEvent;
import ru.torletor.lentochka.events.PromocodeApplyErrorEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.fragment.OnTabChanged;
import ru.torletor.lentochka.fragment.order.OrderSuccessFragment;
import ru.torletor.lentochka.presentation.checkout.CheckoutFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.presentation.goodslist.AlternativeGoodsFragment;
import ru.torletor.lentochka.presentation.order.OrderDetailsFragment;
import ru.torletor.lentochka.presentation.order.OrderEditCancelConfirmationDialogFragment;
import ru.torletor.lentochka.presentation.orderlist.OrderHistoryFragment;
import ru.torletor.lentochka.presentation.preorder.PreorderFragment;
import ru.torletor.lentochka.presentation.templates.CartTemplateChangeFragment;
import ru.torletor.lentochka.presentation.useraddresslist.AddressFragment;
import ru.torletor.lentochka.presenters.CartUtils;
import ru.torletor.lentochka.utils.ApplicationKt;
import ru.torletor.lentochka.view.UtkonosPromocodeView;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.tools.ToolsModule;
import ru.torletor.tools.backend.pojo.OrderUpdateGetLimitResponseBody;
import ru.torletor.tools.backend.pojo.OrderUpdateResponseBody;

import timber.log.Timber;

public class ShoppingCartFragment extends BaseFragment implements
        RVGoodsAdapter.GoodsMiniCardListener,
        ShoppingCartAdapter.ShopphingCartListener,
        FavoriteItemModifyRequest.FavoriteItemModifyListener,
        CartTemplateCreateRequest.CartTemplateCreateListener,
        OnTabChanged {

    /**
     * Screen states used by showState: UNDEFINED shows the loading view and is also the default
     * branch, EMPTY shows emptyStateView, and FULL shows fullStateView.
     */
    private static final int STATE_UNDEFINED = 0;
    private static final int STATE_EMPTY_CART = 1;
    private static final int STATE_FULL_CART = 2;

    /**
     * Created in onCreate, so it outlives view recreation; it owns the present, unpresent, expired
     * and forgotten goods lists, which refreshDataSets clears and refills in place before calling
     * swapData on the adapter.
     */
    private ShoppingCartViewModel shoppingCartViewModel;

    /**
     * Progress overlay; shown while a cart request runs and hidden by the cart lookup, cart
     * cleared and template callbacks.
     */
    private View progress;
    private View loadingStateView;
    private View emptyStateView;
    private View fullStateView;

    //List
    protected int state = STATE_UNDEFINED;
    /**
     * shoppingCartList always exists in the layout; forgottenGoodsList is set only when the layout
     * contains listForgottenGoods.
     */
    private RecyclerView shoppingCartList, forgottenGoodsList;
    private RVGoodsAdapter mForgottenGoodsAdapter;
    private ShoppingCartAdapter shoppingCartAdapter;
    private LinearLayoutManager mShoppingCartLayoutManager;
    /**
     * When false, refreshDataSets leaves the goods lists untouched; it is set false by
     * ButtonCartExpandEvent and true by the collapse event, at the end of onViewCreated and in
     * onTabChanged.
     */
    private boolean canRefreshCart;
    //Toolbar
    private Toolbar mToolbar;
    //Promocode
    protected String promocode = "";
    /**
     * promocode and recipeId are filled by newInstance(url, segment) before the view exists and
     * are acted on in onViewCreated only when non-empty.
     */
    protected String recipeId = "";
    /**
     * Both lists are handed to the adapter at construction; refreshDataSets clears and refills
     * them from cartUtils on every lookup.
     */
    protected ArrayList<CartNotices.CartNoticeList> cartNoticeList = new ArrayList<>();
    protected ArrayList<Cart.PromocodeAction> promocodeActionList = new ArrayList<>();
    //Checkout button
    private Button mButtonCreateOrder;
    //Active Orders
    private View activeOrdersView;
    /**
     * Shared by ActiveOrdersAdapter and ShoppingCartAdapter; refreshDataSets refills it from
     * cartUtils.getOrderList().
     */
    protected ArrayList<Order> mActiveOrders = new ArrayList<>();
    private RecyclerView mActiveOrdersView;
    private ActiveOrdersAdapter mActiveOrdersAdapter;
    private LinearLayoutManager activeOrdersLayoutManager;
    private View buttonCatalog, buttonAddToActiveOrder;
    //order edit state
    private boolean isOrderEditMode;
    //Rx
    private CompositeDisposable disposable = new CompositeDisposable();

    public static ShoppingCartFragment newInstance() {
        return new ShoppingCartFragment();
    }

    /**
     * Picks the field to fill from url; for example ("promocode", "ABC") stores ABC as promocode
     * and ("recipeAdd", "42") stores 42 as recipeId. Any other url leaves both empty, and a null
     * url throws at url.equals.
     */
    public static ShoppingCartFragment newInstance(String url, String segment) {
        ShoppingCartFragment f = new ShoppingCartFragment();

        if (url.equals("promocode")) {
            f.promocode = segment;
        }
        if (url.equals("recipeAdd")) {
            f.recipeId = segment;
        }

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the fragment, not the view, so the refresh-event observer uses the fragment as
        // lifecycle owner; startCartRefresh therefore checks getView() itself.
        shoppingCartViewModel = new ViewModelProvider(this).get(ShoppingCartViewModel.class);
        shoppingCartViewModel.refreshCartEvent().observe(this, this::startCartRefresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called, and it is one of the places that builds
        // the cart menu through refreshOptionsMenu.
        setHasOptionsMenu(true);

        View root = inflater.inflate(R.layout.fragment_shopping_cart, container, false);

        //Progress Bar
        progress = root.findViewById(R.id.progress);

        //State Views
        loadingStateView = root.findViewById(R.id.loadingStateView);
        emptyStateView = root.findViewById(R.id.emptyStateView);
        fullStateView = root.findViewById(R.id.fullStateView);

        //Choose goods button
        buttonCatalog = root.findViewById(R.id.buttonCatalog);

        //Create order button
        mButtonCreateOrder = root.findViewById(R.id.buttonCreateOrder);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribes on every resume; onPause clears the container, so only one subscription is
        // live while the screen is resumed.
        disposable.add(ToolsModule.INSTANCE.provideDeepLinkHolderApi().getDeepLink().subscribe(value -> {
            // ORDER, ORDERS and CHECKOUT are wrapped as blocks and passed to
            // navigateToPrivateSection with a section tag, while PROMOCODE is applied at once
            // using the link's last path segment.
            switch (value.getType()){
                case ORDER:
                    Function0<Unit> navigateToOrderDetailsBlock = () -> {
                        startFragmentWithoutAnimation(OrderDetailsFragment.newInstance(value.getUri().getLastPathSegment()));
                        // The blocks are Kotlin Function0<Unit> called from Java, so returning
                        // null satisfies the Unit return type.
                        return null;
                    };
                    getBaseActivity().navigateToPrivateSection(navigateToOrderDetailsBlock, "order");
                    break;
                case ORDERS:
                    Function0<Unit> navigateToOrderHistoryBlock = () -> {
                        startFragmentWithoutAnimation(OrderHistoryFragment.newInstance());
                        return null;
                    };
                    getBaseActivity().navigateToPrivateSection(navigateToOrderHistoryBlock, "order_history");
                    break;
                case CHECKOUT:
                    Function0<Unit> navigateToCheckoutBlock = () -> {
                        CheckoutFragment.newInstance().show(ShoppingCartFragment.this, "CheckoutFragment");
                        return null;
                    };
                    getBaseActivity().navigateToPrivateSection(navigateToCheckoutBlock, "checkout");
                    break;
                case PROMOCODE:
                    applyPromocode(value.getUri().getLastPathSegment());
                    // The toast is shown as soon as the apply request is sent; the real outcome
                    // arrives later as PromocodeAddedEvent or PromocodeApplyErrorEvent.
                    Toast.makeText(getActivity(), getString(R.string.promo_applied), Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs after every emission, including types the switch does not handle, so each link
            // is acted on once.
            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
        }));

        // The cart shown is read again each time the screen comes up; its CartLookupEvent fills the lists.
        UtkonosApplication.getApp().cartUtils.refreshCart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keep the container reusable so the next onResume can subscribe again
        disposable.clear();
    }

    @Override
    public void onStart() {
        // Adds nothing beyond the base class.
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Toolbar
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar becomes the activity's action bar; refreshOptionsMenu later writes its items
        // straight into mToolbar.getMenu().
        getBaseActivity().setSupportActionBar(mToolbar);

        //Toolbar title
        UtkonosTextView textViewToolbarTitle = (UtkonosTextView) view.findViewById(R.id.toolbar_title);
        textViewToolbarTitle.setText(getString(R.string.title_activity_shopping_cart));

        // The position count logged here comes from the cart as it stood before this screen's own
        // refresh finishes.
        String msg = "positions: " + UtkonosApplication.getApp().cartUtils.getPositionCount();

        AnalyticsImpl.logEvent(3, "ShoppingCart", msg);

        if(!AppUtils.isLoggedIn()) {
            AnalyticsImpl.INSTANCE.logViewCartUnauthorized();
        }

        //Observers
        shoppingCartViewModel.getEditOrderLimits().observe(getViewLifecycleOwner(), this::showEditOrderLimits);
        // Bound to the view lifecycle so these callbacks stop once the view is destroyed and never
        // touch released views.
        shoppingCartViewModel.getEditOrderResult().observe(getViewLifecycleOwner(), this::showEditOrderResult);

        //Table textViews
        if (view.findViewById(R.id.totalPriceWithoutDiscount) != null)
            totalPriceWithoutDiscount = (UtkonosTextView) view.findViewById(R.id.totalPriceWithoutDiscount);
        // These price views exist only in some layouts; when absent the fields stay null, and
        // refreshTotalPrice, which runs only when isTablet() is true, catches the resulting
        // NullPointerException.
        if (view.findViewById(R.id.totalEconomy) != null)
            totalEconomy = (UtkonosTextView) view.findViewById(R.id.totalEconomy);
        if (view.findViewById(R.id.totalDiscount) != null)
            totalDiscount = (UtkonosTextView) view.findViewById(R.id.totalDiscount);
        if (view.findViewById(R.id.totalPriceWithDiscount) != null)
            totalPriceWithDiscount = (UtkonosTextView) view.findViewById(R.id.totalPriceWithDiscount);

        //Promocode
        if (view.findViewById(R.id.promocode) != null) {
            // The promocode view is optional in the layout; refreshDataSets skips it when
            // mPromocodeView is null.
            mPromocodeView = (UtkonosPromocodeView) view.findViewById(R.id.promocode);
            mPromocodeView.setOnPromocodeListener(onPromocodeListener);
        }

        //Forgotten Goods List on tablet
        initForgottenGoodsOnTablet();

        //Active Orders List
        if (view.findViewById(R.id.activeOrdersLayout) != null) {
            // A separate active-orders section exists only in some layouts; when it is missing,
            // the cart adapter shows active orders inside its own list instead.
            activeOrdersView = view.findViewById(R.id.activeOrdersLayout);
        }
        if (view.findViewById(R.id.activeOrdersList) != null) {
            mActiveOrdersView = (RecyclerView) view.findViewById(R.id.activeOrdersList);

            // PagerSnapHelper makes the horizontal list settle on one order card at a time.
            SnapHelper snapHelper = new PagerSnapHelper();
            activeOrdersLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            snapHelper.attachToRecyclerView(mActiveOrdersView);
            mActiveOrdersView.setLayoutManager(activeOrdersLayoutManager);

            mActiveOrdersAdapter = new ActiveOrdersAdapter(getContext(), mActiveOrders);
            mActiveOrdersView.setAdapter(mActiveOrdersAdapter);
        }

        //Shopping Cart List
        shoppingCartList = (RecyclerView) view.findViewById(R.id.ShoppingCartList);
        mShoppingCartLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        shoppingCartList.setLayoutManager(mShoppingCartLayoutManager);

        //Load address
        if (ApplicationKt.userAddresses().isEmpty()) {
            getUserAddresses();
        } else {
            addressLoaded = true;
        }

        //Promocode
        if (!TextUtils.isEmpty(promocode)) {
            // A promocode passed through newInstance is applied once the view model and view are
            // ready.
            applyPromocode(promocode);
        }

        if (!TextUtils.isEmpty(recipeId)) {
            addRecipeIngredientsIntoCart(recipeId);
        }

        //Cart Items
        shoppingCartAdapter = new ShoppingCartAdapter(
                getContext(),
                this,
                this,
                shoppingCartViewModel.getPresentGoods(),
                shoppingCartViewModel.getUnpresentGoods(),
                shoppingCartViewModel.forgottenGoods(),
                mActiveOrders,
                cartNoticeList,
                promocodeActionList,
                UtkonosApplication.getApp().cartUtils.getBaseTotalCost(),
                UtkonosApplication.getApp().cartUtils.getSaving(),
                UtkonosApplication.getApp().cartUtils.getCart().getDiscountValue(),
                UtkonosApplication.getApp().cartUtils.getTotalCost(),
                UtkonosApplication.getApp().cartUtils.getCart().Delivery
        );
        // Active orders go into the cart list only when the layout has no separate section for
        // them.
        shoppingCartAdapter.showActiveOrders(activeOrdersView == null);
        shoppingCartAdapter.showPromocodeSection(shoppingCartViewModel.isPromocodeEnabled());
        // Price descriptions are shown inside the list unless isTablet() is true, in which case
        // the separate price table shown by refreshTotalPrice is used.
        shoppingCartAdapter.showPriceDescription(!isTablet());
        shoppingCartList.setAdapter(shoppingCartAdapter);

        //Determine state
        if (shoppingCartViewModel.getPresentGoods().size() > 0 ||
            shoppingCartViewModel.getUnpresentGoods().size() > 0 ||
            shoppingCartViewModel.getExpiredGoods().size() > 0) {
            // Only the FULL state is set here; otherwise state keeps its previous value (UNDEFINED
            // at first, the loading view) until a CartLookupEvent runs refreshCartState.
            state = STATE_FULL_CART;
        }

        showState(state);

        buttonCatalog.setOnClickListener(v -> {
            getBaseActivity().startCatalog(0);
        });

        // Logs the action that matches the current mode, edit or checkout, before running the
        // shared createOrder checks.
        mButtonCreateOrder.setOnClickListener(v -> {
            if (isOrderEditMode) {
                AnalyticsImpl.INSTANCE.logFinishOrderEditPressed();
            } else {
                AnalyticsImpl.INSTANCE.logCheckoutPressed();
            }

            createOrder();
        });

        // Allows refreshDataSets to rebuild the goods lists again after the view is recreated.
        canRefreshCart = true;

        //Get delivery interval
        if (UtkonosApplication.getApp().userUtils.isAuth()) {
            // Delivery intervals are requested only for an authorized user.
            shoppingCartViewModel.getIntervals();
        }

        //Notification dialog
        getParentFragmentManager().setFragmentResultListener("REQUEST_KEY_CREATE_NOTIFICATION", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {

                // CreateNotificationFragment is opened by onPreorderButtonClick with the row
                // position; a position of -1 or below means no change is applied.
                int position = result.getInt("KEY_POSITION");

                if (position > -1) {
                    // Copies only the SMS and email subscription flags back onto the unpresent
                    // item at that index, then redraws the row at the same position.
                    GoodsItem goodsItem = (GoodsItem)result.getSerializable("KEY_GOOD_ITEM");
                    GoodsItem unpresentItem = shoppingCartViewModel.getUnpresentGoods().get(position);
                    unpresentItem.SubscribeSMS = goodsItem.SubscribeSMS;
                    unpresentItem.SubscribeEmail = goodsItem.SubscribeEmail;

                    shoppingCartAdapter.notifyItemChanged(position);
                }
            }
        });

        // Result of OrderEditCancelConfirmationDialogFragment, which showClearCartDialog opens in
        // edit mode; any result clears the cart, whatever the bundle holds.
        FragmentResultListener fragmentResultListener = (requestKey, result) -> {
            clearCart();
        };
        getParentFragmentManager().setFragmentResultListener("REQUEST_CODE_ORDER_EDIT_CANCEL", this, fragmentResultListener);

        // Resets the once-per-view flag so logCartOpened sends its analytics event on the first
        // lookup after this view is created.
        shoppingCartViewModel.setOpenCartLogSent(false);
    }

    /*
    * Network request
    * */

    private void getUserAddresses() {
        // The loaded address list itself is ignored; the listener only records whether loading
        // succeeded.
        final UserAddressSearchRequest userAddressSearchRequest = new UserAddressSearchRequest(onUserAddressLoadListener);
        userAddressSearchRequest.get();
    }

    /**
     * True when cached addresses existed at view creation or the request succeeded, and false
     * after an error; createOrder sends the user to the address screen while it is false.
     */
    private boolean addressLoaded = false;
    private UserAddressSearchRequest.UserAddressSearchListener onUserAddressLoadListener = new UserAddressSearchRequest.UserAddressSearchListener() {
        @Override
        public void onUserAddressSearchLoaded(UserAddressList body) {
            addressLoaded = true;
        }

        @Override
        public void onUserAddressSearchError(String message) {
            Timber.e(message);
            addressLoaded = false;
        }
    };

    /*
    * Promocode
    * */

    private UtkonosPromocodeView mPromocodeView;

    /**
     * Passes the promocode view's apply and cancel buttons to this fragment's own handlers.
     */
    private UtkonosPromocodeView.OnPromocodeListener onPromocodeListener = new UtkonosPromocodeView.OnPromocodeListener() {
        @Override
        public void onButtonApplyClick(String value) {
            onButtonApplyPromocodeClick(value);
        }

        @Override
        public void onButtonCancelClick() {
            onButtonCancelPromocodeClick();
        }
    };

    /*
    * Dialogs
    * */

    private void showAlcoholDeliveryDialog() {
        // The tag lookup keeps a second dialog from opening on repeated taps;
        // IllegalStateException, which a fragment transaction throws after state is saved, is only
        // logged.
        try {
            FragmentManager fm = getChildFragmentManager();
            AlcoholDeliveryDialogFragment alcoholDeliveryDialogFragment =
                    (AlcoholDeliveryDialogFragment) fm.findFragmentByTag("AlcoholDeliveryDialogFragment");
            if (alcoholDeliveryDialogFragment == null) {
                alcoholDeliveryDialogFragment = AlcoholDeliveryDialogFragment.newInstance();
                alcoholDeliveryDialogFragment.show(fm, "AlcoholDeliveryDialogFragment");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    private void showAreYou18DialogFromCart() {
        try {
            FragmentManager fm = getChildFragmentManager();
            AreYouAdultDialogFragment areYouAdultDialogFragment =
                    (AreYouAdultDialogFragment) fm.findFragmentByTag("AreYouAdultDialogFragment");
            if (areYouAdultDialogFragment == null) {
                areYouAdultDialogFragment = AreYouAdultDialogFragment.newInstance();
                // The base activity receives the dialog's answer, not this fragment.
                areYouAdultDialogFragment.setDialogListener(getBaseActivity());
                areYouAdultDialogFragment.show(fm, "AreYouAdultDialogFragment");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /*
    * Table layout
    * */

    private UtkonosTextView totalPriceWithoutDiscount;
    private UtkonosTextView totalEconomy;
    private UtkonosTextView totalDiscount;
    private UtkonosTextView totalPriceWithDiscount;

    private void refreshTotalPrice() {
        try {
            // Reads all four amounts from the shared cart at the moment of the call, so it shows
            // the totals after the last cart update.
            double totalWithoutDiscount = UtkonosApplication.getApp().cartUtils.getBaseTotalCost();
            double economy = UtkonosApplication.getApp().cartUtils.getSaving();
            double discount = UtkonosApplication.getApp().cartUtils.getCart().getDiscountValue();
            double totalWithDiscount = UtkonosApplication.getApp().cartUtils.getTotalCost();

            totalPriceWithoutDiscount.setText(AppUtils.getPrice(totalWithoutDiscount, ""));
            // The saving is made positive and then prefixed with a minus sign, so a saving of -150
            // or 150 both show as "-" followed by AppUtils.getPrice(150, "").
            totalEconomy.setText(MessageFormat.format("-{0}", AppUtils.getPrice(Math.abs(economy), "")));
            totalDiscount.setText(MessageFormat.format("-{0}", AppUtils.getPrice(discount, "")));
            totalPriceWithDiscount.setText(AppUtils.getPrice(totalWithDiscount, ""));
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    /*
    * Recipe's ingredients
    * */

    private void addRecipeIngredientsIntoCart(String recipeId) {
        // The ingredients are added by cartUtils; this screen updates when that cart change is
        // looked up.
        UtkonosApplication.getApp().cartUtils.addRecipeIngredientsIntoCart(recipeId);
    }

    /*
    * Shopping cart menu options
    * */

    private void showClearCartDialog() {
        if (getContext() != null) {
            // In edit mode the confirmation dialog's result comes back through the
            // REQUEST_CODE_ORDER_EDIT_CANCEL listener; otherwise the positive button clears the
            // cart directly and the negative button only closes the dialog.
            if (isOrderEditMode) {
                OrderEditCancelConfirmationDialogFragment.newInstance().show(getParentFragmentManager(), getClass().getSimpleName());
            } else {
                new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme))
                        .setTitle(R.string.cart_menu_action_clear)
                        .setMessage("Вы действительно хотите удалить все товары из корзины?")
                        .setPositiveButton("Да, удалить всё", (dialog, which) -> {
                            clearCart();
                        })
                        .setNegativeButton("Нет", null)
                        .show();
            }
        }
    }

    private void clearCart() {
        // Progress stays visible until onCartCleared hides it.
        progress.setVisibility(View.VISIBLE);

        // Logged before clearCart so the counts and base cost describe the cart that is about to
        // be erased.
        AnalyticsImpl.INSTANCE.logEraseCartEvent(
                UtkonosApplication.getApp().cartUtils.getGoodsItemsInCart(),
                shoppingCartViewModel.getUnpresentGoods().size(),
                shoppingCartViewModel.getPresentGoods().size(),
                UtkonosApplication.getApp().cartUtils.getBaseTotalCost()
        );

        UtkonosApplication.getApp().cartUtils.clearCart();
    }

    private void showTemplateCreateDialog() {
        // An empty cart gets an alert instead of the template dialog; otherwise the dialog gets
        // the cart's goods count and the source "cart", and this fragment receives its created and
        // error callbacks.
        if (UtkonosApplication.getApp().cartUtils.isEmptyCart()) {
            getBaseActivity().showAlertMessage("Корзина пустая");
        } else {
            if (getContext() != null) {
                FragmentManager fm = getChildFragmentManager();
                CartTemplateChangeFragment cartTemplateCreateOrEditFragment = CartTemplateChangeFragment.newInstance(CartTemplateChangeFragment.Mode.Add, UtkonosApplication.getApp().cartUtils.getGoodsItemsInCart().size(), "cart");
                cartTemplateCreateOrEditFragment.setCartTemplateChangeListener(this);
                cartTemplateCreateOrEditFragment.show(fm, cartTemplateCreateOrEditFragment.getClass().getSimpleName());
            }
        }
    }

    /*
    * Forgotten goods on tablet only
    * */

    private void initForgottenGoodsOnTablet() {
        // Builds a new adapter on every call (from onViewCreated and again after a tab change)
        // over cartUtils.getForgottenGoods(), and only when the layout has listForgottenGoods.
        if (getView() != null) {
            if (getView().findViewById(R.id.listForgottenGoods) != null) {
                mForgottenGoodsAdapter = new RVGoodsAdapter(getContext(), UtkonosApplication.getApp().cartUtils.getForgottenGoods(), this, 2);

                mForgottenGoodsAdapter.showOldPrice(true);
                mForgottenGoodsAdapter.setSource("forgotten_goods");

                forgottenGoodsList = (RecyclerView) getView().findViewById(R.id.listForgottenGoods);
                forgottenGoodsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

                forgottenGoodsList.setAdapter(mForgottenGoodsAdapter);
            }
        }
    }

    /*
    * Order creation
    * */

    private void createOrder() {
        // The checks run in order and the first that fails shows its message and stops: alcohol in
        // the cart for a guest or a non-loyal client, then alcohol or tobacco without adult
        // confirmation, then an empty cart, then cart notices, then the address. For example, a
        // logged-in loyal client with alcohol but no adult confirmation gets the age dialog.
        if (UtkonosApplication.getApp().cartUtils.cartHasAlcohol() && (!AppUtils.isLoggedIn() || !UtkonosApplication.getApp().userUtils.getUser().LoyalClient)) {
            showAlcoholDeliveryDialog();
        } else if (
            (UtkonosApplication.getApp().cartUtils.cartHasAlcohol() ||
            UtkonosApplication.getApp().cartUtils.cartHasTobacco()) &&
            !AppUtils.isConfirmedAdult()) {
            showAreYou18DialogFromCart();
        } else {
            if (UtkonosApplication.getApp().cartUtils.isEmptyCart()) {
                getBaseActivity().showAlertMessage("Корзина пустая");
            } else {
                if (!UtkonosApplication.getApp().cartUtils.isCanOrder()) {
                    // Shows only the first notice whose Class is not one of the six listed
                    // classes; if every notice is in that list, nothing is shown and the button
                    // does nothing.
                    for (CartNotices.CartNoticeList cartNoticeList : UtkonosApplication.getApp().cartUtils.getCartNotices()) {
                        if (!cartNoticeList.Class.equals("cart_exception_delivery_unknown")
                                && !cartNoticeList.Class.equals("cart_exception_cost_infomin")
                                && !cartNoticeList.Class.equals("cart_exception_validate_expire_any")
                                && !cartNoticeList.Class.equals("cart_exception_first_order_max_cost_short")
                                && !cartNoticeList.Class.equals("cart_exception_first_order_max_positions_short")
                                && !cartNoticeList.Class.equals("cart_exception_first_order_max_both_parameters_short")) {
                            getBaseActivity().showAlertMessage(cartNoticeList.Description);
                            break;
                        }
                    }
                } else {
                    try {
                        // A failed or missing address load, or an incomplete address, sends the
                        // user to the address screen instead of checkout.
                        if (!addressLoaded || !UtkonosApplication.getApp().userUtils.hasFullAddress()) {
                            showConfirmDeliveryAddress();
                        } else {
                            if (!AppUtils.isLoggedIn()) {
                                AnalyticsImpl.INSTANCE.logViewCartUnauthorized();
                            }
                            // Edit mode updates the existing order through the view model, and the
                            // result comes back to showEditOrderResult.
                            if(isOrderEditMode) {
                                shoppingCartViewModel.updateOrder();
                            } else {
                                getBaseActivity().openCheckoutScreen();
                            }
                        }
                    } catch (IllegalStateException | NullPointerException e) {
                        Timber.e(e);
                    }
                }
            }
        }
    }

    private void showConfirmDeliveryAddress() {
        try {
            // With saved addresses the selected one opens for editing; with none the address
            // screen opens in add mode with no address.
            if (!UtkonosApplication.getApp().MainUserAddressList.UserAddressList.isEmpty()) {
                getBaseActivity().startFragmentFromRightToLeft(new AddressFragment(AddressFragment.ActionType.EDIT, ApplicationKt.selectedAddress()));
            } else {
                getBaseActivity().startFragmentFromRightToLeft(new AddressFragment(AddressFragment.ActionType.ADD, null));
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /*
    * Shopping cart and forgotten goods handlers
    * */

    @Override
    public void onGoodClick(Object value, String source) {
        // Only GoodsItem values are handled; adult goods without confirmation go through the
        // confirmation flow before details open.
        if (value instanceof GoodsItem) {
            GoodsItem good = (GoodsItem) value;

            if (good.isAdultGood() && !AppUtils.isConfirmedAdult()) {
                navigateToGoodDetailsWithAdultConfirmation(good, source);
            } else {
                //Open product details
                getBaseActivity().openFragment(GoodItemDetailsFragment.newInstance(good.Id, "cart"));
            }
        }
    }

    /**
     * Long clicks are accepted and ignored.
     */
    @Override
    public void onGoodLongClick(GoodsItem good) {

    }

    @Override
    public void onFavoriteClick(GoodsItem good) {
        // The request reports back to onFavoriteItemModifyComplete, which does nothing, so the
        // list is not redrawn here.
        final FavoriteItemModifyRequest favoriteItemModifyRequest = new FavoriteItemModifyRequest(this);
        favoriteItemModifyRequest.modify(good);
    }

    @Override
    public void onAddToCart(GoodsItem good) {
        // A null item is ignored.
        if (good != null) {
            cartItemModify(good);
        }
    }

    private void cartItemModify(GoodsItem good) {
        final CartItemModifyRequest itemModifyRequest = new CartItemModifyRequest(cartItemModifyListener);
        // The change is sent with the source "forgotten", matching the forgotten-goods list that
        // calls this.
        itemModifyRequest.modify(good, "forgotten");
    }

    private CartItemModifyRequest.CartItemModifyListener cartItemModifyListener = new CartItemModifyRequest.CartItemModifyListener() {
        @Override
        public void onCartItemModified(CartList response) {
            // Copies totals from the first returned cart into the shared cart, but takes TotalCost
            // from the response itself; the goods lists are not rebuilt, only the totals shown.
            Cart cart = response.CartList.get(0);
            UtkonosApplication.getApp().cartUtils.getCart().PositionsCount = cart.PositionsCount;
            UtkonosApplication.getApp().cartUtils.getCart().BaseTotalCost = cart.BaseTotalCost;
            UtkonosApplication.getApp().cartUtils.getCart().DiscountValue = cart.DiscountValue;
            UtkonosApplication.getApp().cartUtils.getCart().TotalWeight = cart.TotalWeight;
            UtkonosApplication.getApp().cartUtils.getCart().Saving = cart.Saving;
            UtkonosApplication.getApp().cartUtils.getCart().TotalCost = response.TotalCost;
            shoppingCartAdapter.setTotalCostWithDiscount(UtkonosApplication.getApp().cartUtils.getTotalCost());
            shoppingCartAdapter.setTotalCostWithoutDiscount(UtkonosApplication.getApp().cartUtils.getBaseTotalCost());
            shoppingCartAdapter.setDiscount(UtkonosApplication.getApp().cartUtils.getCart().getDiscountValue());
            shoppingCartAdapter.setEconomy(UtkonosApplication.getApp().cartUtils.getSaving());

            // Keeps the bottom bar's count and total in step with the cart this screen just
            // changed.
            getBaseActivity().updateBottomBarCart(UtkonosApplication.getApp().cartUtils.getPositionCount(), UtkonosApplication.getApp().cartUtils.getTotalCost());
            if (UtkonosApplication.getApp().cartUtils.getDeliveryInterval() != null) {
                shoppingCartViewModel.setDeliveryIntervalAsTarget(UtkonosApplication.getApp().cartUtils.getDeliveryInterval());
            }
            // On tablets the separate price table is redrawn; otherwise only a single adapter row
            // is redrawn.
            if (isTablet()) {
                refreshTotalPrice();
            } else {
                shoppingCartAdapter.notifyItemChanged(9);
            }
        }

        // Modification errors are ignored and leave the screen unchanged.
        @Override
        public void onCartItemModifyError(String message) {

        }
    };

    @Override
    public void onDeleteFromList(Object value) {
        // The value is assumed to be a GoodsItem; the view model removes it, and the analytics
        // event records its InCartCount.
        GoodsItem good = (GoodsItem) value;

        shoppingCartViewModel.onDeleteCartItem(good);
        AnalyticsImpl.INSTANCE.logRemoveFromCartEvent(
                "remove_one_from_cart",
                this.getClass().getSimpleName(),
                good,
                good.InCartCount
        );
    }

    @Override
    public void onAdulthoodUnconfirmed(GoodsItem good, String source) {

        // The source is not passed on; the dialog gets the item and null.
        showAreYou18Dialog(good, null);
    }

    @Override
    public void onAlcoholConditions(GoodsItem good, String source) {

        showAlcoholConditionsDialog(good);
    }

    @Override
    public void onLoadNextGoods() {

    }

    @Override
    public void onPreorderButtonClick(GoodsItem good, int position) {
        // Pre-order items open PreorderFragment, items with alternatives open the alternatives
        // list, and others open the notification dialog, whose result comes back through
        // REQUEST_KEY_CREATE_NOTIFICATION.
        if (good.preorder) {
            FragmentManager fm = getChildFragmentManager();
            PreorderFragment preorderFragment = PreorderFragment.newInstance(good);
            preorderFragment.show(fm, fm.getClass().getName());
        } else if (!good.AlternativesGoodsIds.isEmpty()) {
            startFragment(AlternativeGoodsFragment.newInstance(good));
        } else {
            try {
                // The fragment manager may be null when the fragment is detached; then no dialog
                // is shown.
                FragmentManager fm = this.getFragmentManager();

                if (fm != null) {
                    CreateNotificationFragment createNotification = CreateNotificationFragment.newInstance(good, position);
                    createNotification.show(fm, fm.getClass().getName());
                }
            } catch (IllegalStateException e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void onPersonalDiscountClick(GoodsItem good, String source) {

    }

    /**
     * The argument is ignored; without a view there is nothing to update, so no refresh starts.
     */
    public void startCartRefresh(Object value) {
        if (getView() != null) {
            progress.setVisibility(View.VISIBLE);
            UtkonosApplication.getApp().cartUtils.refreshCart();
        }
    }

    /*
    * Edit Order-related methods
    * */

    public void showEditOrderLimits(OrderUpdateGetLimitResponseBody body) {
        // Reached after setButtonCreateOrder asks for limits in edit mode; the button stays
        // enabled only when body.limitsOk() is true.
        if (getView() != null) {
            shoppingCartAdapter.setOrderEditMode();
            shoppingCartAdapter.setEditOrderLimits(body);
            onButtonStateChange(body.limitsOk());
        }
    }

    public void showEditOrderResult(OrderUpdateState state) {
        if (getView() != null) {
            // Only the updated and error states get a response; any other state is ignored.
            if (state instanceof OrderUpdateState.OrderUpdated) {
                getBaseActivity().showInfoMessage(getString(R.string.order_updated));
                showOrderSuccess(((OrderUpdateState.OrderUpdated) state).getResult());
            } else if (state instanceof OrderUpdateState.OrderUpdateError) {
                showEditOrderError(((OrderUpdateState.OrderUpdateError) state).getError());
            }
        }
    }

    private void showOrderSuccess(OrderUpdateResponseBody body) {
        AnalyticsImpl.INSTANCE.logOrderEditCompleted(
                UtkonosApplication.getApp().cartUtils.getPositionCount(),
                UtkonosApplication.getApp().cartUtils.getTotalCost(),
                UtkonosApplication.getApp().cartUtils.getBaseTotalCost(),
                UtkonosApplication.getApp().cartUtils.getCart().getDiscountValue(),
                UtkonosApplication.getApp().cartUtils.getCart().TotalWeight
        );

        Order order = body.getOrder();
        // The body's status string is passed to OrderSuccessFragment as its second argument.
        String paymentUri = body.getStatus();

        try {
            FragmentManager fm = getBaseActivity().getSupportFragmentManager();
            OrderSuccessFragment.Companion.newInstance(order, paymentUri, true).show(fm, null);
            // Posted only after the success dialog has been shown, so a failing show also skips
            // the event.
            EventBus.getDefault().post(new OrderCreatedEvent());
        } catch (IllegalStateException | NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * The same error text is logged to analytics, logged to the console and shown to the user.
     */
    private void showEditOrderError(String error) {
        AnalyticsImpl.INSTANCE.logOrderEditError(error);
        Timber.e(error);
        getBaseActivity().showAlertMessage(error);
    }

    /*
    * Cart update handlers
    * */

    // Cart cleared.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartCleared(CartClearedEvent event) {
        // After clearing, the screen returns to the loading view rather than the empty one; a
        // later cart lookup sets the final state.
        progress.setVisibility(View.GONE);

        state = STATE_UNDEFINED;
        showState(state);

        refreshOptionsMenu();
    }

    // Cart looked up
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartLookupComplete(CartLookupEvent event) {
        // Order matters: isOrderEditMode is read before logCartOpened and refreshDataSets because
        // both use it, and the refresh timer keeps running only while the cart reports that it is
        // waiting.
        refreshCartState();
        if (UtkonosApplication.getApp().cartUtils.isExceptionWait()) {
            shoppingCartViewModel.startRefreshCartTimer();
        } else {
            shoppingCartViewModel.stopRefreshCartTimer();
        }
        progress.setVisibility(View.GONE);

        isOrderEditMode = UtkonosApplication.getApp().cartUtils.getCart().isOrderUpdating;

        logCartOpened();

        refreshDataSets();
    }

    private void logCartOpened() {
        // Sends at most one event between resets of the flag, which onViewCreated clears.
        if(shoppingCartViewModel.getOpenCartLogSent()) {
            return;
        }

        CartUtils cartUtils = UtkonosApplication.getApp().cartUtils;

        // Edit mode logs a separate event without the saving and recommendation location fields.
        if(isOrderEditMode) {
            AnalyticsImpl.INSTANCE.logCartEditModeShown(
                    cartUtils.getPositionCount(),
                    cartUtils.getTotalCost(),
                    cartUtils.getBaseTotalCost(),
                    cartUtils.getCart().getDiscountValue(),
                    cartUtils.getCart().TotalWeight
            );
        } else {
            AnalyticsImpl.INSTANCE.logViewCartEvent(
                    cartUtils.getPositionCount(),
                    cartUtils.getTotalCost(),
                    cartUtils.getBaseTotalCost(),
                    cartUtils.getCart().getDiscountValue(),
                    cartUtils.getSaving(),
                    cartUtils.getCart().TotalWeight,
                    FeatureRepository.INSTANCE.getRecommendedGoodsLocation().getValue()
            );
        }

        shoppingCartViewModel.setOpenCartLogSent(true);
    }

    // Promocode
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPromocodeAdded(PromocodeAddedEvent event) {
        // Logs a success with the cart's description and prices after the code was accepted.
        AnalyticsImpl.INSTANCE.logApplyPromocodeEvent(
                "success",
                "cart",
                event.promocode,
                UtkonosApplication.getApp().cartUtils.getCartPromocodeDescription(),
                "",
                UtkonosApplication.getApp().cartUtils.getBaseTotalCost(),
                UtkonosApplication.getApp().cartUtils.getCart().getDiscountValue(),
                UtkonosApplication.getApp().cartUtils.getSaving(),
                UtkonosApplication.getApp().cartUtils.getTotalCost(),
                UtkonosApplication.getApp().cartUtils.getCart().getDeliveryPrice()
        );

        // The activity may be gone when the event arrives, so the NullPointerException is only
        // logged.
        try {
            getBaseActivity().showInfoMessage("Промокод применен");
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    // Promocode Error
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPromocodeError(PromocodeApplyErrorEvent event) {
        // A failure is logged with an empty description and the error text, which is also shown to
        // the user.
        AnalyticsImpl.INSTANCE.logApplyPromocodeEvent(
                "failure",
                "cart",
                event.promocode,
                "",
                event.error,
                UtkonosApplication.getApp().cartUtils.getBaseTotalCost(),
                UtkonosApplication.getApp().cartUtils.getCart().getDiscountValue(),
                UtkonosApplication.getApp().cartUtils.getSaving(),
                UtkonosApplication.getApp().cartUtils.getTotalCost(),
                UtkonosApplication.getApp().cartUtils.getCart().getDeliveryPrice()

        );
        getBaseActivity().showAlertMessage(event.error);
    }

    /*
    * State
    * */

    private void refreshCartState() {
        // An empty cart always reapplies the EMPTY view, while a non-empty cart changes the views
        // only when the state was not already FULL.
        if (UtkonosApplication.getApp().cartUtils.getCartGoods().size() == 0) {
            state = STATE_EMPTY_CART;

            showState(state);

        } else {
            if (state != STATE_FULL_CART) {
                state = STATE_FULL_CART;

                showState(state);

            }
        }
    }

    private void refreshDataSets() {
        refreshCartState();

        String currentPromocode = UtkonosApplication.getApp().cartUtils.getCurrentPromocode();
        // Logs a success only when the cart's code differs from the one the view model last saw,
        // ignoring case; a stored "SALE" and a cart code "sale" log nothing.
        if (!TextUtils.isEmpty(currentPromocode) && !shoppingCartViewModel.getPromocode().equalsIgnoreCase(currentPromocode)) {
            AnalyticsImpl.INSTANCE.logApplyPromocodeEvent(
                    "success",
                    "cart",
                    currentPromocode,
                    UtkonosApplication.getApp().cartUtils.getCartPromocodeDescription(),
                    "",
                    UtkonosApplication.getApp().cartUtils.getBaseTotalCost(),
                    UtkonosApplication.getApp().cartUtils.getCart().getDiscountValue(),
                    UtkonosApplication.getApp().cartUtils.getSaving(),
                    UtkonosApplication.getApp().cartUtils.getTotalCost(),
                    UtkonosApplication.getApp().cartUtils.getCart().getDeliveryPrice()
            );
            shoppingCartViewModel.setPromocode(currentPromocode);
        }

        // Sets the button text and enabled state before the lists are rebuilt; in edit mode this
        // also requests the order limits.
        setButtonCreateOrder();

        cartNoticeList.clear();
        cartNoticeList.addAll(UtkonosApplication.getApp().cartUtils.getCartNotices());

        promocodeActionList.clear();
        promocodeActionList.addAll(UtkonosApplication.getApp().cartUtils.getCartPromocodeActions());

        // Expired items are sorted first, whatever their Count; the rest go to present when Count
        // > 0 and to unpresent otherwise, so an item with Count 0 lands in unpresent.
        if (canRefreshCart) {
            shoppingCartViewModel.getPresentGoods().clear();
            shoppingCartViewModel.getUnpresentGoods().clear();
            shoppingCartViewModel.getExpiredGoods().clear();
            for (GoodsItem goodsItem : UtkonosApplication.getApp().cartUtils.getGoodsItemsInCart()) {
                if (goodsItem.Expired) {
                    shoppingCartViewModel.getExpiredGoods().add(goodsItem);
                } else {
                    if (goodsItem.Count > 0) {
                        shoppingCartViewModel.getPresentGoods().add(goodsItem);
                    } else {
                        shoppingCartViewModel.getUnpresentGoods().add(goodsItem);
                    }
                }
            }
        }

        mActiveOrders.clear();
        mActiveOrders.addAll(UtkonosApplication.getApp().cartUtils.getOrderList());

        // All totals and lists are pushed to the adapter before swapData so the redraw uses a
        // consistent snapshot.
        shoppingCartAdapter.setTotalCostWithDiscount(UtkonosApplication.getApp().cartUtils.getTotalCost());
        shoppingCartAdapter.setDeliveryInfo(UtkonosApplication.getApp().cartUtils.getCart().Delivery);
        shoppingCartAdapter.setTotalCostWithoutDiscount(UtkonosApplication.getApp().cartUtils.getBaseTotalCost());
        shoppingCartAdapter.setDiscount(UtkonosApplication.getApp().cartUtils.getCart().getDiscountValue());
        shoppingCartAdapter.setEconomy(UtkonosApplication.getApp().cartUtils.getSaving());
        shoppingCartAdapter.setActiveOrders(mActiveOrders);

        if (isTablet()) {
            // On tablets the forgotten-goods list and the separate price table are refreshed
            // directly.
            mForgottenGoodsAdapter.notifyDataSetChanged();
            refreshTotalPrice();
        }

        shoppingCartAdapter.setForgottenGoods(shoppingCartViewModel.forgottenGoods());
        shoppingCartAdapter.swapData();

        // The separate active-orders section is visible only when the layout has it and the cart
        // reports at least one order.
        if (UtkonosApplication.getApp().cartUtils.getOrderList().size() > 0 && activeOrdersView != null) {
            activeOrdersView.setVisibility(View.VISIBLE);
            mActiveOrdersAdapter.notifyDataSetChanged();
        } else {
            if (activeOrdersView != null) {
                activeOrdersView.setVisibility(View.GONE);
            }
        }

        if (mPromocodeView != null) {
            // An empty current code also tells the promocode view that no code is applied.
            mPromocodeView.refreshPromoCode(currentPromocode, promocodeActionList, currentPromocode.isEmpty());
        }

        // Rebuilt last so the menu reflects the lists that were just refilled.
        refreshOptionsMenu();

        progress.setVisibility(View.GONE);
    }

    private void setButtonCreateOrder() {
        // A non-empty string means the cart is below its minimum; the button is disabled and shows
        // the missing sum, and an empty string enables it.
        String orderString = UtkonosApplication.getApp().cartUtils.getNecessarySumForOrder();
        onButtonStateChange(orderString.isEmpty());

        if (!orderString.isEmpty()) {
            mButtonCreateOrder.setText(String.format(getResources().getString(R.string.button_cart_necessary_sum), orderString));
        } else {
            if (isOrderEditMode) {
                mButtonCreateOrder.setText(getString(R.string.button_cart_edit_order));
                // In edit mode the limits request may still disable the button later through
                // showEditOrderLimits.
                shoppingCartViewModel.getLimits();
            } else {
                mButtonCreateOrder.setText(getString(R.string.go_to_checkout));
            }
        }
    }

    private void showState(int state) {
        // Each case shows exactly one of the three state views and hides the other two.
        switch (state) {
            case STATE_EMPTY_CART:
                loadingStateView.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.VISIBLE);
                fullStateView.setVisibility(View.GONE);
                break;

            case STATE_FULL_CART:
                loadingStateView.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.GONE);
                fullStateView.setVisibility(View.VISIBLE);
                break;

            case STATE_UNDEFINED:
            default:
                loadingStateView.setVisibility(View.VISIBLE);
                emptyStateView.setVisibility(View.GONE);
                fullStateView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onFavoriteItemModifyComplete(String s) {

    }

    //Promocode

    @Override
    public void onButtonApplyPromocodeClick(String value) {
        // Hides the keyboard after the request is sent; the result arrives as a promocode event.
        applyPromocode(value);
        AppUtils.hideKeyBoard(getActivity());
    }

    @Override
    public void onButtonCancelPromocodeClick() {
        // The removal is handled by the view model; the screen updates on the next cart lookup.
        shoppingCartViewModel.onClearPromocode();
    }

    private void onButtonStateChange(boolean isAboveLimit) {
        // True enables the checkout button and false disables it.
        mButtonCreateOrder.setEnabled(isAboveLimit);
    }

    @Override
    public void onShowEditOrderInfoClick() {
        AnalyticsImpl.INSTANCE.logLimitHintShown();
        // Logs that the hint was shown, then opens the info dialog on the parent fragment manager.
        EditOrderInfoDialogFragment.Companion.newInstance().show(getParentFragmentManager(), "EditOrderInfoDialogFragment");
    }

    private void applyPromocode(String value) {
        // Applying always goes through the view model, whether the code came from the view, a deep
        // link or newInstance.
        shoppingCartViewModel.onApplyPromocode(value);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnButtonCartExpanded(ButtonCartExpandEvent event) {
        // While the cart button is expanded, lookups do not rebuild the goods lists and the
        // periodic refresh stops; collapsing undoes both.
        canRefreshCart = false;
        shoppingCartViewModel.stopRefreshCartTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnButtonCartCollapsed(ButtonCartCollapseEvent event) {
        canRefreshCart = true;
        shoppingCartViewModel.startRefreshCartTimer();
    }

    @Override
    public void onCartTemplateCreated() {
        // Progress is hidden even though showTemplateCreateDialog never shows it.
        progress.setVisibility(View.GONE);
        getBaseActivity().showInfoMessage("Шаблон сохранён");
    }

    @Override
    public void onCartTemplateCreateError(String message) {
        // The error message is ignored; only progress is hidden.
        progress.setVisibility(View.GONE);
    }

    /*
    * Options menu
    * */

    private void refreshOptionsMenu() {
        try {
            // Does nothing while the fragment is not visible; the menu is cleared and rebuilt in
            // full on each call.
            if (isVisible()) {
                Menu menu = mToolbar.getMenu();
                //Cart menu
                menu.clear();
                // The clear item's label depends on edit mode, and the same item id leads to
                // either clearing the cart or cancelling the edit.
                menu.add(0, R.id.clear_cart_action, 0, isOrderEditMode ? R.string.edit_order_cancel : R.string.cart_menu_action_clear);
                menu.add(0, R.id.save_cart_action, 0, R.string.cart_menu_action_save);
                menu.add(0, R.id.order_history_action, 0, R.string.cart_menu_action_orders_history);

                MenuItem itemClear = menu.findItem(R.id.clear_cart_action);
                MenuItem itemSave = menu.findItem(R.id.save_cart_action);
                MenuItem itemOrderHistory = menu.findItem(R.id.order_history_action);

                // Clear and save are hidden when both present and unpresent lists are empty, so a
                // cart with only expired goods hides them too.
                if (shoppingCartViewModel.getPresentGoods().isEmpty() && shoppingCartViewModel.getUnpresentGoods().isEmpty()) {
                    itemClear.setVisible(false);
                    itemSave.setVisible(false);
                } else {
                    itemClear.setVisible(true);
                    itemSave.setVisible(true);
                }

                itemOrderHistory.setVisible(AppUtils.isLoggedIn());

                AppUtils.setSerifFontForMenu(menu);
            }
        } catch (NullPointerException | IllegalStateException e) {
            // Missing views or a detached fragment are only logged, and the menu is left as it
            // was.
            Timber.e(e);
        }
    }

    @Override
    public void onTabChanged() {
        canRefreshCart = true;

        // Waits 300 ms on the current thread's looper and acts only if the screen is still
        // visible, then refreshes the cart, rebuilds the forgotten-goods adapter and rebuilds the
        // menu.
        new Handler().postDelayed(() -> {
            if (isVisible()) {
                progress.setVisibility(View.VISIBLE);
                startCartRefresh(null);
                initForgottenGoodsOnTablet();
                refreshOptionsMenu();
            }
        }, 300);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is built here in code rather than inflated from a resource.
        refreshOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the three cart items and false for anything else so other handlers can
        // process it.
        switch (item.getItemId()) {
            case R.id.clear_cart_action:
                if (isOrderEditMode) {
                    AnalyticsImpl.INSTANCE.logCancelEditOrderPressed("cart");
                }
                showClearCartDialog();
                return true;

            case R.id.save_cart_action:
                showTemplateCreateDialog();
                return true;

            case R.id.order_history_action:
                openFragment(OrderHistoryFragment.newInstance());
                return true;

            default:
                return false;
        }
    }
}
