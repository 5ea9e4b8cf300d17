/*
 * Builds and drives the app's main page, acting as the Moxy view for MainPagePresenter. initViews
 * looks up the widgets, routes button clicks through one shared listener, and builds an adapter
 * for each section from the lists the presenter returns, then asks the presenter for addresses. A
 * chosen address comes back through updateAddress, which calls getContent; the refresh methods
 * then hide empty sections and redraw the adapters. onResume sizes the active order cards, runs
 * setContent, starts the presenter's cart refresher and routes any pending deep link; onPause
 * stops the refresher and drops that subscription. EventBus handlers and adapter callbacks send
 * cart, favorite and login changes back to the presenter or redraw the goods rows.
 */
package ru.torletor.lentochka.presentation.mainpage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.adapter.ActionAdapter;
import ru.torletor.lentochka.adapter.ActiveOrdersAdapter;
import ru.torletor.lentochka.adapter.BannerAdapter;
import ru.torletor.lentochka.adapter.FavoriteBrandsAdapter;
import ru.torletor.lentochka.adapter.RVGoodsAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.BannerMain;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.body.ClientVersionSupportCheck;
import ru.torletor.lentochka.api.body.FavoriteBrand;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.api.body.PromoactionList;
import ru.torletor.lentochka.api.body.Scrolling;
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest;
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest;
import ru.torletor.lentochka.dialog.AppUpdateDialog;
import ru.torletor.lentochka.dialog.CreateNotificationFragment;
import ru.torletor.lentochka.dialog.RateUtkonosAppDialogFragmentNew;
import ru.torletor.lentochka.dialog.full_screen.FullScreenDialogFragment;
import ru.torletor.lentochka.events.CartClearedEvent;
import ru.torletor.lentochka.events.CartItemModifyEvent;
import ru.torletor.lentochka.events.LoginCompleteEvent;
import ru.torletor.lentochka.events.OrderCreatedEvent;
import ru.torletor.lentochka.events.OrderRatedEvent;
import ru.torletor.lentochka.events.UserLogoutEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.fragment.info.AboutDeliveryFragment;
import ru.torletor.lentochka.fragment.info.ContactFragment;
import ru.torletor.lentochka.fragment.info.WebViewFragment;
import ru.torletor.lentochka.presentation.action.ActionDetailsFragment;
import ru.torletor.lentochka.presentation.action.AllPromoActionsFragment;
import ru.torletor.lentochka.presentation.checkout.CheckoutFragment;
import ru.torletor.lentochka.presentation.favorites.FavoritesNoCategoryGoodsFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.presentation.goodslist.AlternativeGoodsFragment;
import ru.torletor.lentochka.presentation.goodslist.ExclusiveGoodsFragment;
import ru.torletor.lentochka.presentation.goodslist.GoodsFragment;
import ru.torletor.lentochka.presentation.goodslist.HitFragment;
import ru.torletor.lentochka.presentation.goodslist.NoveltyFragment;
import ru.torletor.lentochka.presentation.goodslist.PastGoodsFragment;
import ru.torletor.lentochka.presentation.landing.LandingDeliveryOneDayFragment;
import ru.torletor.lentochka.presentation.operationTime.OperationScheduleDialogFragment;
import ru.torletor.lentochka.presentation.orderlist.OrderHistoryFragment;
import ru.torletor.lentochka.presentation.preorder.PreorderFragment;
import ru.torletor.lentochka.presentation.product_sets_action.ProductSetsActionFragment;
import ru.torletor.lentochka.presentation.recipes.RecipesFragment;
import ru.torletor.lentochka.presentation.selectAddress.AddressDeliveryDialogFragment;
import ru.torletor.lentochka.presentation.templates.ShoppingCartSavedFragment;
import ru.torletor.lentochka.presentation.useraddresslist.AddressFragment;
import ru.torletor.lentochka.utils.ApplicationKt;
import ru.torletor.lentochka.view.Carousel;
import ru.torletor.lentochka.view.UtkonosSwipeRefreshLayout;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.tools.ToolsModule;
import ru.torletor.tools.backend.pojo.FullScreensResponseBody;
import ru.torletor.tools.backend.pojo.UserAddress;

import timber.log.Timber;

/**
 * Implements the callbacks of the promo carousel, the brand row, goods search and favorite
 * requests, and MainPageView, so each of them can be given this fragment as its listener.
 */
public class MainPageFragment extends BaseFragment
        implements ActionAdapter.OnActionClickListener,
                GoodsItemSearchRequest.GoodsItemSearchListener, FavoriteItemModifyRequest.FavoriteItemModifyListener,
                FavoriteBrandsAdapter.OnBrandClickListener, MainPageView {

    @InjectPresenter
    MainPagePresenter mainPagePresenter;
    private NestedScrollView mPageScrollView;
    private View mActiveOrdersLayout;
    private Carousel promoActionsCarousel;
    private LinearLayout promoactionsLayout;
    private LinearLayout favoriteBrandsLayout;
    private RecyclerView mActiveOrdersView;
    private RecyclerView mTrendGoodsView;
    /**
     * Built when the fragment object is created, with this fragment as click listener, so the
     * adapter already exists when initPromoactions fills it and sets its size.
     */
    private ActionAdapter promoActionsAdapter = new ActionAdapter(this);
    private RecyclerView listFavoriteBrandsView;
    private FavoriteBrandsAdapter favoriteBrandsAdapter;
    private Carousel bannersCarousel;
    /**
     * A banner tap only passes the clicked BannerMain to the presenter; the start* view methods
     * further down take the same type and do the actual navigation and analytics.
     */
    private BannerAdapter bannerAdapter = new BannerAdapter(main -> {
        mainPagePresenter.bannerItemClick(main);
    });
    private RVGoodsAdapter mTrendGoodsAdapter;
    private RVGoodsAdapter mSpecialGoodsAdapter;
    private RecyclerView ourOfferView;
    private RecyclerView noveltiesView;
    private LinearLayout ourOfferLayout;
    private LinearLayout trendGoodsLayout;
    private LinearLayout noveltiesLayout;
    private LinearLayout mainHotLinksLayout;
    private ActiveOrdersAdapter mActiveOrdersAdapter;
    private ClientVersionSupportCheck clientVersionSupportCheck;
    private View progressScreen;
    private RecyclerView exclusiveGoods;
    private RVGoodsAdapter ourOfferAdapter;
    private RVGoodsAdapter noveltiesAdapter;
    private UtkonosSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Starts true and is cleared the first time the update dialog opens, so
     * setClientVersionSupportCheck shows that dialog at most once per fragment instance.
     */
    private boolean isFirstUpdateShow = true;
    private UtkonosTextView selectedAddress;
    /**
     * Holds the deep link subscription made in onResume; onPause empties it with clear so it can
     * be reused.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    public static MainPageFragment newInstance() {
        return new MainPageFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the base class has finished its own view setup before the widgets
        // are looked up and filled.
        initViews(view);
    }

    @ProvidePresenter
    MainPagePresenter provideMainPagePresenter() {
        // Moxy calls this to build the presenter instead of using a no-argument constructor.
        return new MainPagePresenter(true);
    }

    /**
     * Order matters: every field lookup comes first because the init methods and
     * setupPageScrollListeners use those fields, the adapters are built before any data is loaded,
     * and getAddresses runs last to start the load that fills them.
     */
    private void initViews(View view) {

        mPageScrollView = view.findViewById(R.id.pageScrollView);
        ourOfferLayout = view.findViewById(R.id.ourOfferLayout);
        mainHotLinksLayout = view.findViewById(R.id.main_hot_links);
        trendGoodsLayout = view.findViewById(R.id.trendGoodsLayout);
        promoactionsLayout = view.findViewById(R.id.promoactionsLayout);
        favoriteBrandsLayout = view.findViewById(R.id.favoriteBrandsLayout);
        noveltiesLayout = view.findViewById(R.id.noveltiesLayout);
        favoriteBrandsLayout = view.findViewById(R.id.favoriteBrandsLayout);
        progressScreen = view.findViewById(R.id.progressScreen);
        mActiveOrdersView = view.findViewById(R.id.listActiveOrders);
        exclusiveGoods = view.findViewById(R.id.listSpecialGoods);
        mTrendGoodsView = view.findViewById(R.id.listTrendGoods);
        ourOfferView = view.findViewById(R.id.listOurOffer);
        mActiveOrdersLayout = view.findViewById(R.id.activeOrdersLayout);
        listFavoriteBrandsView = view.findViewById(R.id.listFavoriteBrands);
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        promoActionsCarousel = view.findViewById(R.id.listPromoactions);
        noveltiesView = view.findViewById(R.id.listNovelties);
        bannersCarousel = view.findViewById(R.id.banners);

        selectedAddress = view.findViewById(R.id.selectedAddressSpinner);

        // Every button here shares onFragmentClickListener, which chooses the screen to open by
        // the id of the clicked view.
        view.findViewById(R.id.buttonFavorites).setOnClickListener(onFragmentClickListener);
        view.findViewById(R.id.buttonOrderHistory).setOnClickListener(onFragmentClickListener);
        view.findViewById(R.id.buttonPastPurchase).setOnClickListener(onFragmentClickListener);
        view.findViewById(R.id.buttonShowAllPromoActions).setOnClickListener(onFragmentClickListener);
        view.findViewById(R.id.buttonShowOurOffers).setOnClickListener(onFragmentClickListener);
        view.findViewById(R.id.btnShowAllExclusiveGoods).setOnClickListener(onFragmentClickListener);
        view.findViewById(R.id.buttonShowAllTrendGoods).setOnClickListener(onFragmentClickListener);
        view.findViewById(R.id.buttonShowOrders).setOnClickListener(onFragmentClickListener);
        view.findViewById(R.id.buttonShowAllNovelties).setOnClickListener(onFragmentClickListener);
        view.findViewById(R.id.buttonRecipe).setOnClickListener(onFragmentClickListener);

        setupPageScrollListeners();

        // Each section gets its list from the presenter now, even if it is still empty; later
        // refreshes only notify or swap data on these adapters and do not build new ones.
        initBanner(mainPagePresenter.getBanners());
        initActiveOrders(mainPagePresenter.getActiveOrders());
        initTrendGoods(mainPagePresenter.getTrends());
        initPromoactions(mainPagePresenter.getPromoactions());
        initOurOffers(mainPagePresenter.getOurOffers());
        initFavoriteBrands(mainPagePresenter.getFavoriteBrands());
        initNovelties(mainPagePresenter.getNovelties());
        initSpecialGoods(mainPagePresenter.getExclusiveGoods());
        initAddress();

        // Visible only when the presenter reports a first launch; setContent hides it again once
        // content has been drawn.
        showProgressScreen();
        // Moves the scroll view back to the top, so a recreated view opens at the banners and not
        // where the old view was scrolled.
        mPageScrollView.fullScroll(View.FOCUS_UP);

        // Starts the load chain; the result reaches updateAddress, which then asks the presenter
        // for the page content.
        mainPagePresenter.getAddresses();
    }

    /**
     * A logged-out user, or one with no saved addresses, goes to the address form: in EDIT mode on
     * the presenter's selected address if there is one, otherwise in ADD mode with null. A
     * logged-in user with saved addresses gets the address picker dialog in MAIN_PAGE mode
     * instead.
     */
    private void showSelectAddressDialog() {

        if (!UtkonosApplication.getApp().userUtils.isLogin() || ApplicationKt.userAddresses().isEmpty()) {
            if (mainPagePresenter.getSelectedAddress() != null) {
                getBaseActivity().startFragmentFromRightToLeft(
                        new AddressFragment(AddressFragment.ActionType.EDIT, mainPagePresenter.getSelectedAddress()));
            } else {
                getBaseActivity().startFragmentFromRightToLeft(
                        new AddressFragment(AddressFragment.ActionType.ADD, null));
            }
        } else {
            AddressDeliveryDialogFragment
                    .newInstance(AddressDeliveryDialogFragment.Mode.MAIN_PAGE)
                    .show(this, "AddressDeliveryDialogFragment");
        }
    }

    private void initAddress() {
        selectedAddress.setOnClickListener(v -> {
            showSelectAddressDialog();
        });

        selectedAddress.setRegular();

        // With no selected address yet, the text from the layout stays; updateAddress sets a
        // prompt string later when the address is null.
        if (mainPagePresenter.getSelectedAddress() != null) {
            selectedAddress.setText(mainPagePresenter.getSelectedAddress().getAddress());
        }

    }

    /**
     * The catch covers getContext returning null when the fragment is not attached; in that case
     * the swipe listener and the offset are never set.
     */
    private void setupPageScrollListeners() {
        try {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            mSwipeRefreshLayout.setOnRefreshListener(onSwipeRefreshListener);
            // The refresh spinner comes to rest 133 dp from the top, turned into pixels by
            // density: at density 3.0 that is (int) 399.0 = 399 px.
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) (dm.density * 133.0F));
            mSwipeRefreshLayout.setView(mPageScrollView);
        } catch (NullPointerException npe) {
            Timber.e(npe);
        }
    }

    /**
     * Width is the screen width minus a 16 dp margin on each side, capped at 450 dp on tablets and
     * 400 dp on phones, with height kept at 300/710 of the width. Example: a 1080 px phone at
     * density 3 gives 1080 − 96 = 984 px, under the 1200 px cap, so the height is 984 × 300 / 710
     * ≈ 415.8, which is cast to 415.
     */
    public void initBanner(ArrayList<BannerMain> banners) {
        bannerAdapter.setItems(banners);
        bannersCarousel.setAdapter(bannerAdapter);
        // Each page change of the carousel is reported to analytics as a banner show event.
        bannersCarousel.setPageChangeListener(AnalyticsImpl.INSTANCE::logBannerShowEvent);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // 16 dp times density is the margin on each side; multiplying by 2.0 takes off both sides.
        float fullWidth = dm.widthPixels - 16.0F * dm.density * 2.0F;
        float maxWidth;

        if (isTablet()) {
            maxWidth = 450.0F;
            // Tablet example: 2560 px at density 2 gives 2560 − 64 = 2496 px, more than 450 × 2 =
            // 900, so the width is capped at 900 px and the height becomes 900 × 300 / 710 ≈ 380.
            if (fullWidth > maxWidth * dm.density) {
                fullWidth = maxWidth * dm.density;
            }
        } else {
            maxWidth = 400.0F;
            if (fullWidth > maxWidth * dm.density) {
                fullWidth = maxWidth * dm.density;
            }
        }

        float height = fullWidth * 300.0F / 710.0F;
        bannerAdapter.setBannerSize((int) fullWidth, (int) height);
    }

    /**
     * Only redraws the carousel; the banner list itself is not replaced here.
     */
    public void refreshBanner() {
        bannersCarousel.notifyDataSetChanged();
    }

    /**
     * Both carousels get the same rate, turned from seconds into milliseconds (a rate of 5 becomes
     * 5000 ms) and tied to the page scroll view. A disabled flag leaves both carousels as they are
     * and does not stop a scroll that is already running.
     */
    public void configureBannersScrolling(Scrolling scrolling) {
        if (scrolling.isAutoScrollingEnabled()) {
            bannersCarousel.enableAutoScroll(mPageScrollView, TimeUnit.SECONDS.toMillis(scrolling.getAutoScrollingRate()));
            promoActionsCarousel.enableAutoScroll(mPageScrollView, TimeUnit.SECONDS.toMillis(scrolling.getAutoScrollingRate()));
        }
    }

    /**
     * Builds a new adapter on each call over the given orders, in a horizontal row where
     * LinearSnapHelper stops a fling with the nearest card centred. The block's visibility is then
     * set to match the presenter's active orders.
     */
    public void initActiveOrders(ArrayList<Order> activeOrders) {
        mActiveOrdersAdapter = new ActiveOrdersAdapter(getContext(), activeOrders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        SnapHelper snapHelper = new LinearSnapHelper();

        mActiveOrdersView.setLayoutManager(layoutManager);
        mActiveOrdersView.setAdapter(mActiveOrdersAdapter);
        // attachToRecyclerView throws IllegalStateException when the RecyclerView already has a
        // fling listener, so it is called once per created view.
        snapHelper.attachToRecyclerView(mActiveOrdersView);

        refreshActiveOrdersBlock();
    }

    public void initTrendGoods(ArrayList<GoodsItem> goodsItems) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mTrendGoodsView.setLayoutManager(layoutManager);
        // setHasFixedSize lets the RecyclerView skip a full relayout when only the adapter
        // contents change.
        mTrendGoodsView.setHasFixedSize(true);

        // The last argument is 0 on tablets and 2 on phones; the other goods rows below
        // (novelties, our offers, exclusive goods) use the same choice.
        mTrendGoodsAdapter = new RVGoodsAdapter(getContext(), goodsItems, goodsMiniCardListener,
                (isTablet()) ? 0 : 2);

        mTrendGoodsAdapter.showOldPrice(true);
        // Tablets show the rating and the name on each card; phones hide both, which keeps the
        // cards smaller.
        mTrendGoodsAdapter.showRating(isTablet());
        mTrendGoodsAdapter.showName(isTablet());
        mTrendGoodsAdapter.showSaleUnitPrice(false);
        // The source tag goes with each view-item analytics event and with onGoodClick, which
        // passes it to the details screen.
        mTrendGoodsAdapter.setSource("trend");
        mTrendGoodsAdapter.setOnScrollListener((goodsItem, source) -> {
            AnalyticsImpl.INSTANCE.logViewItemEvent(goodsItem, source);
        });

        mTrendGoodsView.setAdapter(mTrendGoodsAdapter);
    }

    /**
     * Hides the whole section when the presenter's trend list is empty and shows it otherwise;
     * swapData runs in both cases. The null check only guards the layout; the adapter has to exist
     * already.
     */
    private void refreshTrendGoods() {
        if (trendGoodsLayout != null) {
            if (mainPagePresenter.getTrends().isEmpty()) {
                trendGoodsLayout.setVisibility(View.GONE);
            } else {
                trendGoodsLayout.setVisibility(View.VISIBLE);
            }
        }
        mTrendGoodsAdapter.swapData();
    }

    /**
     * Same horizontal goods row as trends, but old price, rating and name are left at the
     * adapter's defaults, and the analytics source is "new".
     */
    public void initNovelties(ArrayList<GoodsItem> novelties) {
        noveltiesView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        noveltiesView.setLayoutManager(layoutManager);
        noveltiesAdapter = new RVGoodsAdapter(getContext(), novelties, goodsMiniCardListener,
                (isTablet()) ? 0 : 2);
        noveltiesAdapter.showSaleUnitPrice(false);
        noveltiesAdapter.setSource("new");
        noveltiesAdapter.setOnScrollListener((goodsItem, source) -> {
            AnalyticsImpl.INSTANCE.logViewItemEvent(goodsItem, source);
        });
        noveltiesView.setAdapter(noveltiesAdapter);
    }

    /**
     * The visibility follows the presenter's novelties list, not the adapter's item count.
     */
    private void refreshNovelties() {
        if (noveltiesLayout != null) {
            if (mainPagePresenter.getNovelties().isEmpty()) {
                noveltiesLayout.setVisibility(View.GONE);
            } else {
                noveltiesLayout.setVisibility(View.VISIBLE);
            }
        }
        noveltiesAdapter.swapData();
    }

    /**
     * Uses the same size rule as initBanner: screen width minus 32 dp, capped at 450 dp on tablets
     * or 400 dp on phones, and a height of 300/710 of the width. The items are set on the adapter
     * that was created with the field, before it is attached to the carousel.
     */
    public void initPromoactions(ArrayList<PromoactionList.Promoaction> promoactions) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        promoActionsAdapter.setItems(promoactions);

        float maxWidth;
        float fullWidth = displayMetrics.widthPixels - 16 * displayMetrics.density * 2;
        if (isTablet()) {
            maxWidth = 450;
            if (fullWidth > maxWidth * displayMetrics.density) {
                fullWidth = maxWidth * displayMetrics.density;
            }
        } else {
            maxWidth = 400;
            if (fullWidth > maxWidth * displayMetrics.density) {
                fullWidth = maxWidth * displayMetrics.density;
            }
        }
        float height = fullWidth * 300 / 710;
        promoActionsAdapter.setBannerSize((int) fullWidth, (int) (height));
        promoActionsCarousel.setAdapter(promoActionsAdapter);
        promoActionsCarousel.setPageChangeListener(AnalyticsImpl.INSTANCE::logPromoactionShowEvent);
    }

    /**
     * On phones each brand tile is a third of the screen after taking off 3 × 16 dp: 1080 px at
     * density 3 gives (1080 − 144) / 3 = 312 px. Tablets keep the adapter's default width and get
     * no snapping.
     */
    public void initFavoriteBrands(ArrayList<FavoriteBrand> favoriteBrands) {
        favoriteBrandsAdapter = new FavoriteBrandsAdapter(favoriteBrands, this);
        if (!isTablet()) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            float bannerWidth = (displayMetrics.widthPixels - 16 * displayMetrics.density * 3) / 3;
            favoriteBrandsAdapter.setBannerWidth((int) bannerWidth);
        }

        listFavoriteBrandsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        listFavoriteBrandsView.setLayoutManager(layoutManager);
        listFavoriteBrandsView.setAdapter(favoriteBrandsAdapter);

        if (!isTablet()) {
            SnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(listFavoriteBrandsView);
        }
    }

    /**
     * A promotion carousel is redrawn through the carousel itself, not through its adapter, in the
     * same way as refreshBanner.
     */
    private void refreshPromoactions() {
        if (promoactionsLayout != null) {
            if (mainPagePresenter.getPromoactions().isEmpty()) {
                promoactionsLayout.setVisibility(View.GONE);
            } else {
                promoactionsLayout.setVisibility(View.VISIBLE);
            }
        }
        promoActionsCarousel.notifyDataSetChanged();
    }

    /**
     * Same horizontal goods row as novelties, with the analytics source "offer".
     */
    public void initOurOffers(ArrayList<GoodsItem> offers) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        ourOfferView.setLayoutManager(layoutManager);
        ourOfferView.setHasFixedSize(true);
        ourOfferAdapter = new RVGoodsAdapter(getContext(), offers, goodsMiniCardListener,
                (isTablet()) ? 0 : 2);
        ourOfferAdapter.showSaleUnitPrice(false);
        ourOfferAdapter.setSource("offer");
        ourOfferAdapter.setOnScrollListener((goodsItem, source) -> {
            AnalyticsImpl.INSTANCE.logViewItemEvent(goodsItem, source);
        });
        ourOfferView.setAdapter(ourOfferAdapter);
    }

    /**
     * Reads the position count from the first cart entry, copies count and total into the app-wide
     * cart object so other screens can read them, then updates the activity's bottom bar. A null
     * cart list, a null entry or a detached activity raises NullPointerException, which is only
     * logged.
     */
    @Override
    public void refreshTotalPricePanel(CartList cartList) {
        try {
            int positionCount = cartList.CartList.get(0).PositionsCount;
            double totalCost = cartList.getTotalCost();
            UtkonosApplication.getApp().cartUtils.getCart().PositionsCount = cartList.CartList.get(0).PositionsCount;
            UtkonosApplication.getApp().cartUtils.getCart().TotalCost = cartList.TotalCost;
            getBaseActivity().updateBottomBarCart(positionCount, totalCost);
        } catch (NullPointerException npe) {
            Timber.e(npe);
        }
    }

    /**
     * Besides hiding or showing the offers section, this changes the top margin of the hot links
     * block: the trend goods margin dimension when offers are hidden, the hot links margin when
     * they are shown. setLayoutParams applies the changed margin again so a relayout happens.
     */
    private void refreshOurOffers() {
        if (ourOfferLayout != null) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mainHotLinksLayout.getLayoutParams();
            if (mainPagePresenter.getOurOffers().isEmpty()) {
                ourOfferLayout.setVisibility(View.GONE);
                llp.topMargin = getResources()
                        .getDimensionPixelSize(R.dimen.layout_trend_goods_trend_goods_layout_margin_top);
            } else {
                ourOfferLayout.setVisibility(View.VISIBLE);
                llp.topMargin = getResources()
                        .getDimensionPixelSize(R.dimen.layout_main_hot_links_root_margin_top);
            }
            mainHotLinksLayout.setLayoutParams(llp);
        }
        ourOfferAdapter.swapData();
    }

    /**
     * Set up like the trend row (old price shown, name and rating only on tablets), with
     * "exclusive_goods" as the analytics source.
     */
    public void initSpecialGoods(ArrayList<GoodsItem> goodsItems) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        exclusiveGoods.setLayoutManager(layoutManager);
        exclusiveGoods.setHasFixedSize(true);

        mSpecialGoodsAdapter = new RVGoodsAdapter(getContext(), goodsItems, goodsMiniCardListener,
                (isTablet()) ? 0 : 2);
        mSpecialGoodsAdapter.showOldPrice(true);
        mSpecialGoodsAdapter.showName(isTablet());
        mSpecialGoodsAdapter.showRating(isTablet());
        mSpecialGoodsAdapter.showSaleUnitPrice(false);
        mSpecialGoodsAdapter.setSource("exclusive_goods");
        mSpecialGoodsAdapter.setOnScrollListener((goodsItem, source) -> {
            AnalyticsImpl.INSTANCE.logViewItemEvent(goodsItem, source);
        });
        exclusiveGoods.setAdapter(mSpecialGoodsAdapter);
    }

    /**
     * Unlike the other refreshes, visibility here follows the adapter's item count after the swap,
     * not a presenter list. The container is looked up by id on each call, and requireView throws
     * IllegalStateException when the fragment has no view.
     */
    public void refreshExclusiveGoods() {
        mSpecialGoodsAdapter.swapData();
        requireView().findViewById(R.id.exclusiveGoodsCarousel).setVisibility(
                mSpecialGoodsAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by setContent; it only swaps data and leaves the visibility of the exclusive goods
     * block unchanged.
     */
    private void refreshSpecialGoods() {
        mSpecialGoodsAdapter.swapData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before setContent so the active order cards have their size before the block is
        // redrawn.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        if (!isTablet()) {
            // Phone example: 1080 px at density 3 gives 1080 − 96 = 984 px per active order card;
            // tablets keep the adapter's default size.
            float maxActionWidth = displayMetrics.widthPixels - 16 * displayMetrics.density * 2;
            mActiveOrdersAdapter.setBannerSize((int) maxActionWidth);
        }

        setContent();

        // Paired with stopCartRefresher in onPause, so the cart is only polled while the page is
        // in the foreground.
        mainPagePresenter.startCartRefresher();

        // The subscription goes into the disposable and is cleared in onPause, so each resume
        // subscribes again and sees the deep link currently held. Most cases below call
        // disableDeepLink right after acting on the link.
        disposable.add(ToolsModule.INSTANCE.provideDeepLinkHolderApi()
                .getDeepLink()
                .subscribe(deepLink -> {

                    // Holds the last path segment, or an empty string when the URI has no path
                    // segments; for a path such as /info/contacts it is "contacts".
                    String last = "";

                    if (deepLink.getUri().getPathSegments().size() > 0) {
                        last = deepLink.getUri()
                                .getPathSegments()
                                .get(deepLink.getUri().getPathSegments().size() - 1);
                    }

                    switch (deepLink.getType()) {

                        case ORDERING:
                            // The checkout dialog is wrapped in a callback and handed to
                            // navigateToPrivateSection under the "checkout" key. It opens only
                            // when the URI's last segment is exactly "interval"; any other ending
                            // does nothing.
                            Function0<Unit> showCheckout = () -> {
                                if (deepLink.getUri().getLastPathSegment() != null) {
                                    if (deepLink.getUri()
                                            .getLastPathSegment()
                                            .equals("interval")) {
                                        CheckoutFragment.newInstance().show(this, "AddressAndTimeDeliveryFragment");
                                    }
                                }
                                return null;
                            };
                            getBaseActivity().navigateToPrivateSection(showCheckout, "checkout");
                            break;

                        case ACTION:
                            // The last path segment is used as the promotion id, with false as the
                            // flag; banner taps in startPromoaction pass true.
                            BaseFragment actionDetailsFragment = ActionDetailsFragment
                                    .newInstance(deepLink.getUri().getPathSegments().get(deepLink.getUri().getPathSegments().size() - 1),
                                            false);
                            startFragmentWithoutAnimation(actionDetailsFragment);
                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case ALL_ACTIONS:
                            AllPromoActionsFragment allPromoActionsFragment = AllPromoActionsFragment.newInstance();
                            startFragmentWithoutAnimation(allPromoActionsFragment);
                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case BANNERROUTE:
                            // Only a last segment of "fast_delivery" opens the one-day delivery
                            // landing with a fixed title; any other segment just clears the link.
                            if (last != null) {
                                if (last.equals("fast_delivery")) {
                                    LandingDeliveryOneDayFragment landingDeliveryOneDayFragment =
                                            LandingDeliveryOneDayFragment.newInstance("Доставка в день заказа");
                                    landingDeliveryOneDayFragment.show(this,
                                            landingDeliveryOneDayFragment.getClass().getSimpleName());
                                }
                            }
                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case DELIVERYMAP:
                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case DOC:
                            if (last != null) {
                                // Any path containing "delivery-and-payment" opens the delivery
                                // info screen, tagged with the fragment manager's class name;
                                // every other path is opened in the web view.
                                if (deepLink.getUri().getPath().contains("delivery-and-payment")) {
                                    FragmentManager fm = getFragmentManager();
                                    AboutDeliveryFragment.newInstance().show(this, fm.getClass().getName());
                                } else {
                                    startFragmentWithoutAnimation(WebViewFragment.newInstance(deepLink.getUri().getPath()));
                                }
                            }
                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case TREND:
                            showTrendGoods();

                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case INFO:
                            // "about" (any letter case) opens the path in the web view. "contacts"
                            // opens the contacts screen only when no fragment with the
                            // "ContactFragment" tag is in the fragment manager, so a repeated link
                            // does not stack a second copy.
                            if (last != null) {
                                if (last.equalsIgnoreCase("about")) {
                                    startFragmentWithoutAnimation(WebViewFragment.newInstance(deepLink.getUri().getPath()));
                                } else {
                                    if (last.equalsIgnoreCase("contacts")) {
                                        ContactFragment contactFragment =
                                                (ContactFragment) getFragmentManager().findFragmentByTag(
                                                        "ContactFragment");
                                        if (contactFragment == null) {
                                            ContactFragment.newInstance()
                                                    .show(this, "ContactFragment");
                                        }
                                    }
                                }
                            }

                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        // As with ACTION, the last path segment is the id and the flag is false.
                        case PROMOACTIONSET:
                            BaseFragment fragment =
                                    ProductSetsActionFragment
                                            .newInstance(deepLink.getUri().getPathSegments().get(deepLink.getUri().getPathSegments().size() - 1), false);
                            startFragmentWithoutAnimation(fragment);

                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case RATE:
                            showRateUtkonosAppDialog();

                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case STORE:
                            // Builds a market URI from the app's package name.
                            // NullPointerException comes from a null activity,
                            // ActivityNotFoundException from no app that handles the market
                            // scheme; both are logged and the link is still cleared.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "market://details?id=" + getActivity()
                                                .getPackageName()));
                                startActivity(intent);
                            } catch (NullPointerException | ActivityNotFoundException npe) {
                                Timber.e(npe);
                            }

                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case SUGGEST:
                            BaseActivity.showWriteUs(this, "0", "");
                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case UPDATE_AVAILABLE:
                            // The dialog is shown on the activity's fragment manager with the
                            // standard update message, not with the description from a version
                            // check.
                            AppUpdateDialog.Companion.newInstance(
                                    getResources().getString(R.string.dialog_app_update_message))
                                    .show(getBaseActivity().getSupportFragmentManager(), "AppUpdateDialog");
                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;

                        case SPECIALLANDING:
                            // Lowercases the path and appends "/app" unless it already ends with
                            // "app": "/Promo/Summer" becomes "/promo/summer/app", while
                            // "/promo/app" is left unchanged. Any path ending in those three
                            // letters, such as "/snapp", is also left unchanged.
                            String url = deepLink.getUri().getPath().toLowerCase();
                            if (!url.endsWith("app")) {
                                url += "/app";
                            }
                            startInternalWebLanding(url);
                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;
                        case LANDING:
                        case WEBVIEWLANDING:
                            // Both types open the URI path as it is, without host or query.
                            startInternalWebLanding(deepLink.getUri().getPath());
                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;
                        case WEB:
                            WebViewFragment webViewFragment =
                                    WebViewFragment.newInstance("https://" + deepLink.getUri().getHost() +
                                            deepLink.getUri().getPath());

                            startFragmentWithoutAnimation(webViewFragment);
                            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                            break;
                    }
                }));
    }

    /**
     * Opens the web view with a fixed title; the deep link cases SPECIALLANDING, LANDING and
     * WEBVIEWLANDING all come through here.
     */
    private void startInternalWebLanding(String url) {
        startFragmentWithoutAnimation(WebViewFragment.newInstance(url, "Главная"));
    }

    @Override
    public void onPause() {
        super.onPause();
        mainPagePresenter.stopCartRefresher();
        // clear rather than dispose, so the container accepts new subscriptions on the next resume
        disposable.clear();
    }

    @Override
    public void refreshCart() {
        UtkonosApplication.getApp().cartUtils.refreshCart();
    }

    @Override
    public void startLandingDeliveryOneDayFragment(BannerMain main) {
        // Each start* method below first logs a promoaction view with the banner's id and title
        // and the source "header", then opens its target.
        AnalyticsImpl.INSTANCE.logViewPromoactionEvent(main.getPromoactionId(), main.getTitle(), "header");
        FragmentManager fm = getChildFragmentManager();
        LandingDeliveryOneDayFragment landingDeliveryOneDayFragment =
                LandingDeliveryOneDayFragment.newInstance(main.getTitle());
        landingDeliveryOneDayFragment.show(this, landingDeliveryOneDayFragment.getClass().getSimpleName());
    }

    @Override
    public void startPromoaction(BannerMain main) {
        AnalyticsImpl.INSTANCE.logViewPromoactionEvent(main.getPromoactionId(), main.getTitle(), "header");
        // A Promoaction is built from the banner's promoaction id and its Id is passed on with the
        // flag true; taps in the promotion list (onActionClick) pass false.
        BaseFragment actionDetailsFragment = ActionDetailsFragment.newInstance(new PromoactionList.Promoaction(true,
                main.getPromoactionId()).Id, true);
        startFragment(actionDetailsFragment);
    }

    @Override
    public void startProductSetsAction(BannerMain main) {
        AnalyticsImpl.INSTANCE.logViewPromoactionEvent(main.getPromoactionId(), main.getTitle(), "header");
        startFragment(ProductSetsActionFragment.newInstance(new PromoactionList.Promoaction(true,
                main.getPromoactionId()).Id, true));
    }

    @Override
    public void startInternalWebViewLanding(BannerMain main) {
        AnalyticsImpl.INSTANCE.logViewPromoactionEvent(main.getPromoactionId(), main.getTitle(), "header");
        BaseFragment webViewFragment = WebViewFragment.newInstance(main.getHref(), main.getTitle());
        startFragment(webViewFragment);
    }

    @Override
    public void startExternalWebViewLanding(BannerMain main) {
        AnalyticsImpl.INSTANCE.logViewPromoactionEvent(main.getPromoactionId(), main.getTitle(), "header");
        // The banner href is handed to whatever app handles ACTION_VIEW for it, outside this app.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(main.getHref()));
        startActivity(intent);
    }

    @Override
    public void startCatalog(BannerMain main) {
        AnalyticsImpl.INSTANCE.logViewPromoactionEvent(main.getPromoactionId(), main.getTitle(), "header");
        // The banner's category id has to be numeric: Integer.parseInt throws
        // NumberFormatException on any other text, and on null.
        BaseFragment goodsFragment = GoodsFragment
                        .newInstance(new ArrayList<>(), main.getTitle(), Integer.parseInt(main.getGoodsCategoryId()));
        startFragment(goodsFragment);
    }

    @Override
    public void startGoodsDetails(BannerMain main) {
        // The details screen gets the source "promoaction" for its analytics; goods rows pass
        // their own source tag.
        AnalyticsImpl.INSTANCE.logViewPromoactionEvent(main.getPromoactionId(), main.getTitle(), "header");
        BaseFragment goodsItemDetailsFragment =
                GoodItemDetailsFragment.newInstance(main.getGoodsItemId(), "promoaction");
        startFragment(goodsItemDetailsFragment);
    }

    /**
     * A NullPointerException from a detached activity is logged and the message is not shown.
     */
    @Override
    public void onGoodsItemSearchError(String message) {
        try {
            getBaseActivity().showAlertMessage(message);
        } catch (NullPointerException npe) {
            Timber.e(npe);
        }
    }

    /**
     * Left empty, so loaded search results are ignored on this page.
     */
    @Override
    public void onGoodsItemLoaded(GoodsItemList goodsItemList, int requestCode) {
    }

    /**
     * Redraws every section from the presenter's current lists and toggles their visibility, then
     * stops the swipe spinner and hides the first-launch progress screen, in that order.
     */
    public void setContent() {
        refreshBanner();
        refreshOurOffers();
        refreshTrendGoods();
        refreshSpecialGoods();
        refreshPromoactions();
        refreshNovelties();
        refreshFavoriteBrands();
        refreshActiveOrdersBlock();
        mSwipeRefreshLayout.setRefreshing(false);
        hideProgressScreen();
    }

    /**
     * The adapter is only notified when there are orders; an empty list just hides the block.
     */
    private void refreshActiveOrdersBlock() {
        if (!mainPagePresenter.getActiveOrders().isEmpty()) {
            mActiveOrdersAdapter.notifyDataSetChanged();
            mActiveOrdersLayout.setVisibility(View.VISIBLE);
        } else {
            mActiveOrdersLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility follows the presenter's brand list, then the adapter is notified in both cases.
     */
    private void refreshFavoriteBrands() {
        if (favoriteBrandsLayout != null) {
            if (mainPagePresenter.getFavoriteBrands().isEmpty()) {
                favoriteBrandsLayout.setVisibility(View.GONE);
            } else {
                favoriteBrandsLayout.setVisibility(View.VISIBLE);
            }
        }
        favoriteBrandsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgressScreen() {
        // The progress screen covers the page only on the presenter's first launch; later reloads
        // keep the old content visible.
        if (mainPagePresenter.isFirstLaunch()) {
            progressScreen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressScreen() {
        progressScreen.setVisibility(View.GONE);
    }

    /**
     * Clearing the cart and placing an order both make the presenter reset its in-cart counts;
     * both handlers run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartCleared(CartClearedEvent event) {
        mainPagePresenter.clearInCartCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderCreated(OrderCreatedEvent event) {
        mainPagePresenter.clearInCartCount();
    }

    /**
     * With ThreadMode.BACKGROUND, EventBus runs this on a background thread when the event is
     * posted from the main thread, and on the posting thread otherwise; getContent is then called
     * off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginCompleteEvent(LoginCompleteEvent event) {
        mainPagePresenter.getContent();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserSignOutEvent(UserLogoutEvent event) {
        mainPagePresenter.getContent();
    }

    /**
     * Rating an order reloads the page content on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderRated(OrderRatedEvent event) {
        mainPagePresenter.getContent();
    }

    /**
     * Redraws the banner and promotion adapters and swaps data in three goods adapters after cart
     * or favorite changes. The catch covers the case where an adapter field is still null because
     * initViews has not run.
     */
    public void refreshDataSets() {
        try {
            bannerAdapter.notifyDataSetChanged();
            promoActionsAdapter.notifyDataSetChanged();
            noveltiesAdapter.swapData();
            mSpecialGoodsAdapter.swapData();
            mTrendGoodsAdapter.swapData();
        } catch (NullPointerException npe) {
            Timber.e(npe);
        }
    }

    /**
     * Saves "main_page" as the last screen in settings before navigating. The screen is opened
     * inside a callback given to navigateToPrivateSection with the key "order_history"; the
     * callback returns Unit.INSTANCE because it implements the Kotlin Function0 type.
     */
    private void showOrders() {
        SettingsManager.getInstance().setString("last_screen", "main_page");
        Function0<Unit> showOrders = () -> {
            try {
                OrderHistoryFragment newOrderHistoryFragment = OrderHistoryFragment.newInstance();
                startFragment(newOrderHistoryFragment);
            } catch (NullPointerException npe) {
                Timber.e(npe);
            }
            return Unit.INSTANCE;
        };
        getBaseActivity().navigateToPrivateSection(showOrders, "order_history");
    }

    /**
     * Same pattern as showOrders, with the past purchases screen and the key "previous_orders".
     */
    private void showPastPurchases() {
        SettingsManager.getInstance().setString("last_screen", "main_page");
        Function0<Unit> showPastPurchases = () -> {
            try {
                PastGoodsFragment pastGoodsFragment = PastGoodsFragment.newInstance();
                startFragment(pastGoodsFragment);
            } catch (NullPointerException npe) {
                Timber.e(npe);
            }
            return Unit.INSTANCE;
        };
        getBaseActivity().navigateToPrivateSection(showPastPurchases, "previous_orders");
    }

    /**
     * A NullPointerException from a detached activity is logged and no dialog is shown.
     */
    private void showSelectTime() {
        try {
            getBaseActivity().showDeliveryTimeDialog();
        } catch (NullPointerException npe) {
            Timber.e(npe);
        }
    }

    /**
     * Same pattern as showOrders, with the favorites screen and the key "favorites".
     */
    private void showFavorites() {
        SettingsManager.getInstance().setString("last_screen", "main_page");
        Function0<Unit> showFavorites = () -> {
            try {
                FavoritesNoCategoryGoodsFragment favoritesNoCategoryGoodsFragment =
                        FavoritesNoCategoryGoodsFragment.newInstance();
                startFragment(favoritesNoCategoryGoodsFragment);
            } catch (NullPointerException npe) {
                Timber.e(npe);
            }
            return Unit.INSTANCE;
        };
        getBaseActivity().navigateToPrivateSection(showFavorites, "favorites");
    }

    /**
     * Opens without the login gate or the last-screen setting that the private sections use.
     */
    private void showRecipes() {
        startFragment(RecipesFragment.newInstance());
    }

    /**
     * Same pattern as showOrders, with saved cart templates and the key "order_templates".
     */
    private void showCartTemplates() {
        SettingsManager.getInstance().setString("last_screen", "main_page");
        Function0<Unit> showCartTemplates = () -> {
            try {
                ShoppingCartSavedFragment shoppingCartSavedFragment = ShoppingCartSavedFragment.newInstance();
                startFragment(shoppingCartSavedFragment);
            } catch (NullPointerException npe) {
                Timber.e(npe);
            }
            return Unit.INSTANCE;
        };
        getBaseActivity().navigateToPrivateSection(showCartTemplates, "order_templates");
    }

    private void showNovelties() {
        startFragment(NoveltyFragment.newInstance());
    }

    /**
     * Opens the promotion details screen for a hard-coded id string, with the flag true.
     */
    private void showOurOffers() {
        startFragment(ActionDetailsFragment.newInstance("19639", true));
    }

    private void showAllPromoActions() {
        startFragment(AllPromoActionsFragment.newInstance());
    }

    private void showExclusiveGoods() {
        startFragment(ExclusiveGoodsFragment.newInstance());
    }

    private void showTrendGoods() {
        startFragment(HitFragment.newInstance());
    }

    /**
     * DialogFragment.show commits a transaction, which throws IllegalStateException after the
     * state has been saved; the error is logged and the dialog is not shown.
     */
    private void showPreorderDialog(GoodsItem goodsItem) {
        try {
            FragmentManager fm = getChildFragmentManager();
            PreorderFragment preorderFragment = PreorderFragment.newInstance(goodsItem);
            preorderFragment.show(fm, fm.getClass().getName());
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    private void showAlternativeGoodsFragment(GoodsItem goodsItem) {
        BaseFragment aternativeGoodsFragment = AlternativeGoodsFragment.newInstance(goodsItem);
        startFragment(aternativeGoodsFragment);
    }

    /**
     * A fragment found under the "CreateNotification" tag means the dialog is already open, so a
     * second tap does nothing. Otherwise the new dialog gets this fragment as its target with
     * request code 100; IllegalStateException from a late show is logged.
     */
    private void showGoodsNotificationDialog(GoodsItem goodsItem, int position) {
        try {
            FragmentManager fm = getChildFragmentManager();
            CreateNotificationFragment createNotificationFragment =
                    (CreateNotificationFragment) fm.findFragmentByTag("CreateNotification");
            if (createNotificationFragment == null) {
                createNotificationFragment = CreateNotificationFragment.newInstance(goodsItem, position);
                createNotificationFragment.setTargetFragment(this, 100);
                createNotificationFragment.show(fm, "CreateNotification");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Taps in the promotion carousel log with the source "bottom" and open details with the flag
     * false, unlike banner taps, which log "header" and pass true.
     */
    @Override
    public void onActionClick(PromoactionList.Promoaction promoaction) {
        AnalyticsImpl.INSTANCE.logViewPromoactionEvent(promoaction.Id, promoaction.Name, "bottom");
        BaseFragment actionDetailsFragment = ActionDetailsFragment.newInstance(promoaction.Id, false);
        startFragment(actionDetailsFragment);
    }

    /**
     * Shared by all four goods rows. onGoodClick casts the item to GoodsItem, so any other object
     * type throws ClassCastException there. A favorite tap sends a modify request with this
     * fragment as listener, and its result comes back through onFavoriteItemModifyComplete.
     */
    private RVGoodsAdapter.GoodsMiniCardListener goodsMiniCardListener = new RVGoodsAdapter.GoodsMiniCardListener() {
        @Override
        public void onGoodClick(Object obj, String source) {
            GoodsItem currentGoodsItem = (GoodsItem) obj;
            String mGoodsItemId = currentGoodsItem.Id;
            startFragment(GoodItemDetailsFragment.newInstance(mGoodsItemId, source));
        }

        @Override
        public void onGoodLongClick(GoodsItem currentGoodsItem) {
        }

        @Override
        public void onDeleteFromList(Object obj) {
        }

        @Override
        public void onFavoriteClick(GoodsItem obj) {
            new FavoriteItemModifyRequest(MainPageFragment.this).modify(obj);
        }

        @Override
        public void onPersonalDiscountClick(GoodsItem obj, String source) {
            // Refers to the outer instance explicitly because this anonymous class has no
            // presenter field of its own.
            MainPageFragment.this.mainPagePresenter.onPersonalDiscountClick(obj);
        }

        @Override
        public void onAddToCart(GoodsItem goodsItem) {
            mainPagePresenter.cartItemModify(goodsItem);
        }

        @Override
        public void onLoadNextGoods() {
        }

        // Checked in this order: a preorder item opens the preorder dialog, then an item with
        // alternative goods opens their list, and only if neither applies does the back-in-stock
        // notification dialog open with the given quantity.
        @Override
        public void onPreorderButtonClick(GoodsItem goodsItem, int productQty) {
            if (goodsItem.isPreorder()) {
                showPreorderDialog(goodsItem);
            } else if (!goodsItem.AlternativesGoodsIds.isEmpty()) {
                showAlternativeGoodsFragment(goodsItem);
            } else {
                showGoodsNotificationDialog(goodsItem, productQty);
            }
        }

        @Override
        public void onAdulthoodUnconfirmed(GoodsItem currentGoodsItem, String mSource) {
            // The dialog gets the item and null as its second argument; the source tag is not
            // passed on.
            showAreYou18Dialog(currentGoodsItem, null);
        }

        @Override
        public void onAlcoholConditions(GoodsItem currentGoodsItem, String mSource) {
            showAlcoholConditionsDialog(currentGoodsItem);
        }
    };

    /**
     * Picks the screen by the clicked view's id; an id with no case does nothing. Two of the
     * buttons share the order history case.
     */
    private View.OnClickListener onFragmentClickListener = v -> {
        switch (v.getId()) {
            case R.id.buttonFavorites:
                showFavorites();
                break;
            case R.id.buttonOrderHistory:
            case R.id.buttonShowOrders:
                showOrders();
                break;
            case R.id.buttonPastPurchase:
                showPastPurchases();
                break;
            case R.id.buttonRecipe:
                showRecipes();
                break;
            case R.id.buttonTemplates:
                showCartTemplates();
                break;
            case R.id.buttonSelectDeliveryTime:
                showSelectTime();
                break;
            case R.id.buttonShowOurOffers:
                showOurOffers();
                break;
            case R.id.buttonShowAllPromoActions:
                showAllPromoActions();
                break;
            case R.id.btnShowAllExclusiveGoods:
                showExclusiveGoods();
                break;
            case R.id.buttonShowAllTrendGoods:
                showTrendGoods();
                break;
            case R.id.buttonShowAllNovelties:
                showNovelties();
                break;
        }
    };

    /**
     * Shows the spinner and restarts the same chain as initViews: addresses, then content.
     * setContent turns the spinner off when the content has been drawn.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            mSwipeRefreshLayout.setRefreshing(true);
            mainPagePresenter.getAddresses();
        }
    };

    /**
     * A cart change on any screen redraws the goods rows, through refreshDataSets on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartItemModified(CartItemModifyEvent eventCartItemModify) {
        refreshDataSets();
    }

    /**
     * Called for both success and failure; the error string is not checked, and the rows are
     * redrawn either way.
     */
    @Override
    public void onFavoriteItemModifyComplete(String error) {
        refreshDataSets();
    }

    /**
     * Saves the check here and on the application object before deciding on the dialog. The flag
     * is cleared before the dialog is shown, so a later call with the same result does not open it
     * again.
     */
    public void setClientVersionSupportCheck(ClientVersionSupportCheck clientVersionSupportCheck) {
        this.clientVersionSupportCheck = clientVersionSupportCheck;
        UtkonosApplication.getApp().setVersion(this.clientVersionSupportCheck);

        if (AppUtils.isNeedToShowUpdateDialog(this.clientVersionSupportCheck) && isFirstUpdateShow) {
            isFirstUpdateShow = false;
            AppUpdateDialog.Companion.newInstance(this.clientVersionSupportCheck.getDescription())
                    .show(getBaseActivity().getSupportFragmentManager(), "AppUpdateDialog");
        }
    }

    @Override
    public void onBrandClick(FavoriteBrand favoriteBrand) {
        // The brand id is given to GoodsFragment through Integer.parseInt, so a non-numeric id
        // throws NumberFormatException before navigation.
        AnalyticsImpl.INSTANCE.logViewBrandsEvent(favoriteBrand.getName());
        BaseFragment goodsFragment = GoodsFragment
                .newInstance(new ArrayList<>(), favoriteBrand.getName(),
                        Integer.parseInt(favoriteBrand.getId()));
        startFragment(goodsFragment);
    }

    /**
     * A fragment with the same tag in the child fragment manager means the rate dialog is already
     * showing; IllegalStateException from a late show is only logged.
     */
    private void showRateUtkonosAppDialog() {
        try {
            FragmentManager fm = getChildFragmentManager();
            RateUtkonosAppDialogFragmentNew rateUtkonosAppDialogFragmentNew =
                    (RateUtkonosAppDialogFragmentNew) fm.findFragmentByTag("RateUtkonosAppDialogFragmentNew");
            if (rateUtkonosAppDialogFragmentNew == null) {
                rateUtkonosAppDialogFragmentNew = RateUtkonosAppDialogFragmentNew.newInstance("");
                rateUtkonosAppDialogFragmentNew.show(fm, "RateUtkonosAppDialogFragmentNew");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Override
    public void showOperationTimeSchedule(Calendar startCalendar, Calendar endCalendar) {

        // Shown on the child fragment manager with a fixed tag, using the start and end times the
        // presenter passes in.
        OperationScheduleDialogFragment.Companion.newInstance(startCalendar, endCalendar)
                .show(getChildFragmentManager(), "OperationScheduleDialogFragment");
    }

    @Override
    public void updateAddress(UserAddress address) {

        // The text is only set while attached to an activity, because getString needs a context; a
        // null address shows the prompt string instead.
        if (getActivity() != null) {
            if (address != null) {
                selectedAddress.setText(address.getAddress());
            } else {
                selectedAddress.setText(getString(R.string.select_delivery_address));
            }
        }
        // Runs even when the fragment is detached, so the content reload always follows an address
        // update.
        mainPagePresenter.getContent();
    }

    @Override
    public void showFullScreens(FullScreensResponseBody body) {
        // The response body goes to the dialog unchanged, and the dialog's simple class name is
        // used as its tag.
        FullScreenDialogFragment.Companion.newInstance(body)
                .show(getChildFragmentManager(), FullScreenDialogFragment.class.getSimpleName());
    }
}
