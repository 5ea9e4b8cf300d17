/*
 * Shows a paged list of goods with subcategory chips, sorting and filter buttons, and a toolbar
 * arrow for choosing a top category. The list can come from a catalog category, a single property
 * filter, an id list or a text search. Each newInstance factory sets fields and mirrors them into
 * the arguments Bundle. onAttach reads them back, and provideGoodsListPresenter hands those fields
 * to GoodsListPresenter, so the presenter only sees factory values once onAttach has restored
 * them. onViewCreated binds views, builds the adapters over the presenter's lists and then calls
 * start(); after that the presenter drives the screen through the GoodsListView callbacks.
 * EventBus handlers and listener fields feed cart lookups, sorting changes, rating updates and
 * category, subcategory and filter choices back to the presenter.
 */
package ru.torletor.lentochka.presentation.goodslist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.adapter.RVGoodsAdapter;
import ru.torletor.lentochka.adapter.SubcategoryGoodsAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.AdvertisingItem;
import ru.torletor.lentochka.api.body.GoodsCategoryList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.GoodsProperty;
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest;
import ru.torletor.lentochka.dialog.CreateNotificationFragment;
import ru.torletor.lentochka.dialog.SortingDialog;
import ru.torletor.lentochka.events.AddGoodRatingEvent;
import ru.torletor.lentochka.events.CartLookupEvent;
import ru.torletor.lentochka.events.SortingChangeEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.presentation.preorder.PreorderFragment;
import ru.torletor.lentochka.view.ExpandableLayout;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.lentochka.view.chipslayoutmanager.ChipsLayoutManager;
import ru.torletor.lentochka.view.chipslayoutmanager.SpacingItemDecoration;
import ru.torletor.tools.ToolsModule;
import ru.torletor.tools.preferences.PreferencesApi;

import timber.log.Timber;

public class GoodsFragment extends BaseFragment implements RVGoodsAdapter.GoodsMiniCardListener,
        FavoriteItemModifyRequest.FavoriteItemModifyListener,
        GoodsListView {

    private String title;
    /**
     * Set only by the first factory, where the same string also fills both ids and textSearch; it
     * is passed to the presenter as is.
     */
    private boolean isText = false;
    private String ids = "";
    private boolean fromSearch = false;
    private boolean fromMain = false;
    /**
     * Starts at -1, but onAttach reads it with getInt and a default of 0, so factories that do not
     * store catalogId end up with 0.
     */
    private int catalogId = -1;
    private String textSearch = "";
    /**
     * Never null: onAttach replaces it only with a non-null list from the arguments, otherwise
     * this empty default stays.
     */
    private ArrayList<GoodsCategoryList.GoodsCategory> goodsSubcategories = new ArrayList<>();
    private RVGoodsAdapter mGoodsAdapter;
    private SubcategoryGoodsAdapter mSubcategoryGoodsAdapter;
    private RecyclerView mGridViewGoods;
    private RecyclerView subcategoriesRecyclerView;
    private View mLayoutGoodsNoFound;
    private Toolbar toolbar;
    private View progress;
    private View progressLoadNext;
    private FrameLayout sortingAndFilteringButtonsLayout;
    private TextView sortingByTextView;
    /**
     * Handed to the goods adapter on every refreshDataSets; it is created empty in onViewCreated,
     * which must happen before the first refresh.
     */
    private ArrayList<AdvertisingItem> adsItems;
    private View controlLayout;
    private View buttonFilter;
    private TextView textFilter;
    private View buttonSort;
    private AppCompatImageView buttonSubcategoryChoice;
    private ExpandableLayout subcategoriesLayout;
    private View dimLayout;
    /**
     * True only when a subcategory list was supplied but the clone came back null or empty; it is
     * stored in the arguments and forwarded to the presenter.
     */
    private boolean emptyIncomingSubcategories = false;
    private GoodsProperty forProperty;
    /**
     * Becomes 1 when the property factory receives a non-null property, otherwise stays 0.
     */
    private int countOfAppliedFilters = 0;

    /**
     * Used as the list's top padding in initGoodsGridView; refreshSubcategories, reached from
     * initDataSets in the same onViewCreated, then replaces all four paddings.
     */
    private int startPaddingTop;

    private AppCompatImageView toolbarSpinner;
    /**
     * Defaults to true, is cleared by the category factory for the all-goods title, and is saved
     * under "spinner" so that recreation keeps it.
     */
    private boolean enableToolbarSpinner = true;
    private TopCategoriesViewModel topCategoriesViewModel;
    private UtkonosTextView toolbar_title;

    /**
     * Package-visible because the presenter binder assigns this field directly in bind.
     */
    @InjectPresenter
    GoodsListPresenter goodsListPresenter;

    /**
     * The argument order must match the GoodsListPresenter constructor; all values come from the
     * fields that onAttach restores from the arguments.
     */
    @ProvidePresenter
    GoodsListPresenter provideGoodsListPresenter() {
        return new GoodsListPresenter(
                title,
                ids,
                isText,
                fromSearch,
                fromMain,
                textSearch,
                catalogId,
                countOfAppliedFilters,
                forProperty,
                goodsSubcategories,
                emptyIncomingSubcategories
        );
    }

    /**
     * Factory for an id list or a text query: the same string becomes both ids and textSearch.
     * catalogId is not put into the arguments, so onAttach reads it as 0.
     */
    public static GoodsFragment newInstance(String ids, String title, boolean isText,
                                            boolean fromSearch, boolean fromMain) {
        GoodsFragment f = new GoodsFragment();

        f.isText = isText;
        f.textSearch = ids;
        f.ids = ids;
        f.title = title;
        f.fromSearch = fromSearch;
        f.fromMain = fromMain;

        // Mirrors every field set above into the arguments, because onAttach overwrites these
        // fields from the Bundle.
        Bundle args = new Bundle();
        args.putBoolean("isText", f.isText);
        args.putString("textSearch", f.textSearch);
        args.putString("ids", f.ids);
        args.putString("title", f.title);
        args.putBoolean("fromSearch", f.fromSearch);
        args.putBoolean("fromMain", f.fromMain);
        f.setArguments(args);

        return f;
    }

    /**
     * Factory for browsing a category with subcategory chips. Example: three incoming
     * subcategories become four entries, with a new "Все" entry (no Id set) at index 0, and
     * emptyIncomingSubcategories stays false. An empty incoming list stays empty and sets the
     * flag. A null list keeps the empty default and leaves the flag false.
     */
    public static GoodsFragment newInstance(ArrayList<GoodsCategoryList.GoodsCategory> goodsSubcategories,
                                            String title, int catalogId) {
        GoodsFragment f = new GoodsFragment();

        f.catalogId = catalogId;

        if (goodsSubcategories != null) {
            // The cast result of AppUtils.deepClone may be null, which both following checks
            // handle.
            f.goodsSubcategories = (ArrayList<GoodsCategoryList.GoodsCategory>) AppUtils.deepClone(goodsSubcategories);
            if (f.goodsSubcategories != null && f.goodsSubcategories.size() > 0) {
                GoodsCategoryList.GoodsCategory goodsCategory = new GoodsCategoryList.GoodsCategory();
                goodsCategory.Name = "Все";
                f.goodsSubcategories.add(0, goodsCategory);
            }
            if (f.goodsSubcategories == null || f.goodsSubcategories.isEmpty()) {
                f.emptyIncomingSubcategories = true;
            }
        }
        f.title = title;
        // title must be non-null here or equals throws. A title equal to the all-goods string
        // resource turns the toolbar spinner off.
        f.enableToolbarSpinner = !title.equals(
                UtkonosApplication
                        .getApp()
                        .getString(R.string.category_all_goods)
        );

        Bundle args = new Bundle();
        args.putInt("catalogId", f.catalogId);
        args.putSerializable("goodsSubcategories", f.goodsSubcategories);
        args.putBoolean("emptyIncomingSubcategories", f.emptyIncomingSubcategories);
        args.putString("title", f.title);
        args.putBoolean("enableToolbarSpinner", f.enableToolbarSpinner);
        f.setArguments(args);

        return f;
    }

    /**
     * Factory for search results. The title puts the query in quotes after the search header and
     * ends with a space: for the query milk it ends with "milk" followed by a space. isText, ids
     * and fromMain keep their defaults.
     */
    public static GoodsFragment newInstance(int catalogId, String textSearch, boolean fromSearch) {
        GoodsFragment f = new GoodsFragment();

        f.catalogId = catalogId;
        f.textSearch = textSearch;
        String searchHeader = "Результаты поиска" + " \"%s\" ";
        f.title = String.format(searchHeader, textSearch);
        f.fromSearch = fromSearch;

        Bundle args = new Bundle();
        args.putInt("catalogId", f.catalogId);
        args.putString("textSearch", f.textSearch);
        args.putString("title", f.title);
        args.putBoolean("fromSearch", f.fromSearch);
        f.setArguments(args);

        return f;
    }

    /**
     * Factory for a category pre-filtered by one property. A non-null property makes the presenter
     * start with one applied filter, so the filter button shows a count from the first refresh.
     */
    public static GoodsFragment newInstance(int catalogId, String title, GoodsProperty goodsProperty,
                                            boolean fromSearch, boolean enableToolbarSpinner) {
        GoodsFragment f = new GoodsFragment();

        f.catalogId = catalogId;
        f.forProperty = goodsProperty;
        if (f.forProperty != null) {
            f.countOfAppliedFilters = 1;
        }
        f.title = title;
        f.fromSearch = fromSearch;
        f.enableToolbarSpinner = enableToolbarSpinner;

        Bundle args = new Bundle();
        args.putInt("catalogId", f.catalogId);
        args.putSerializable("forProperty", f.forProperty);
        args.putInt("countOfAppliedFilters", f.countOfAppliedFilters);
        args.putString("title", f.title);
        args.putBoolean("fromSearch", f.fromSearch);
        args.putBoolean("enableToolbarSpinner", f.enableToolbarSpinner);
        f.setArguments(args);

        return f;
    }

    /**
     * Runs before the presenter is provided, so the fields it restores are the ones passed to
     * GoodsListPresenter.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keys missing from the factory that was used fall back to defaults: catalogId and
        // countOfAppliedFilters become 0, ids and textSearch become empty, forProperty becomes
        // null, and enableToolbarSpinner becomes true.
        if (getArguments() != null) {
            ArrayList<GoodsCategoryList.GoodsCategory> goodsSubcategories =
                    (ArrayList<GoodsCategoryList.GoodsCategory>) getArguments().getSerializable("goodsSubcategories");
            if (goodsSubcategories != null) {
                this.goodsSubcategories = goodsSubcategories;
            }
            title = getArguments().getString("title");
            catalogId = getArguments().getInt("catalogId");
            emptyIncomingSubcategories = getArguments().getBoolean("emptyIncomingSubcategories");

            isText = getArguments().getBoolean("isText", false);
            textSearch = getArguments().getString("textSearch", "");
            ids = getArguments().getString("ids", "");
            fromSearch = getArguments().getBoolean("fromSearch", false);
            fromMain = getArguments().getBoolean("fromMain", false);
            forProperty = (GoodsProperty) getArguments().getSerializable("forProperty");
            countOfAppliedFilters = getArguments().getInt("countOfAppliedFilters");

            enableToolbarSpinner = getArguments().getBoolean("enableToolbarSpinner", true);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment add items to the options menu of the toolbar that onViewCreated
        // installs as the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_goods, container, false);

        // After recreation the saved flag overrides the argument value that onAttach read.
        if (savedInstanceState != null) {
            enableToolbarSpinner = savedInstanceState.getBoolean("spinner");
        }

        toolbar = rootView.findViewById(R.id.toolbar_arrow_down);
        toolbar_title = rootView.findViewById(R.id.toolbar_title);
        progress = rootView.findViewById(R.id.progress);
        progressLoadNext = rootView.findViewById(R.id.progressLoadNext);
        controlLayout = rootView.findViewById(R.id.controlLayout);
        buttonSubcategoryChoice = rootView.findViewById(R.id.buttonSubcategoryChoice);
        subcategoriesRecyclerView = rootView.findViewById(R.id.subcategoriesRecyclerView);
        subcategoriesLayout = rootView.findViewById(R.id.subcategoriesLayout);
        //this view creates dim effect when categories list is expanded and prevents tap events to be redirected into
        // goods list under it, so collapse subcategories when tap on dim view
        dimLayout = rootView.findViewById(R.id.dimLayout);
        dimLayout.setOnClickListener(v -> collapseSubcategories());
        mLayoutGoodsNoFound = rootView.findViewById(R.id.goods_not_found);
        sortingAndFilteringButtonsLayout = rootView.findViewById(R.id.sortingAndFilteringButtonsLayout);
        sortingByTextView = rootView.findViewById(R.id.sortingByTextView);
        buttonFilter = rootView.findViewById(R.id.buttonFilter);
        textFilter = rootView.findViewById(R.id.textFilter);
        toolbarSpinner = rootView.findViewById(R.id.toolbarArrowSpinner);

        mGridViewGoods = rootView.findViewById(R.id.gridViewActionGoods);

        buttonSort = rootView.findViewById(R.id.buttonSort);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar becomes the activity's support action bar before its title and icon are set.
        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar_title.setText(title);

        if (getContext() != null) {
            // The subcategory chip layout is installed only when a context is available.
            final ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getContext())
                    .setScrollingEnabled(true)
                    .setOrientation(1)
                    .setRowStrategy(1)
                    .withLastRow(true)
                    .build();

            // Forces chips to flow left to right whatever the locale's layout direction.
            ViewCompat.setLayoutDirection(subcategoriesRecyclerView, ViewCompat.LAYOUT_DIRECTION_LTR);

            subcategoriesRecyclerView.setLayoutManager(chipsLayoutManager);
        }
        setRecyclerViewItemSpacing();

        // Tapping the panel toggles it. Both branches also switch the arrow icon and the dim
        // overlay.
        subcategoriesLayout.setOnClickListener(view1 -> {
            if (subcategoriesLayout.isExpanded()) {
                collapseSubcategories();
            } else {
                expandSubcategories();
            }
        });

        initGoodsGridView();

        buttonSort.setOnClickListener(view1 -> {
            // Sorting opens only while the full-screen progress view is GONE.
            if (progress.getVisibility() == View.GONE) {
                openSort();
            }
        });

        buttonFilter.setOnClickListener(view1 -> openFilterDialog());

        // Must be created before any refreshDataSets call, which passes it to the goods adapter.
        adsItems = new ArrayList<>();

        initDataSets();

        refreshTopCategories();

        // start() comes after initDataSets because view callbacks such as refreshDataSets
        // dereference mGoodsAdapter and mSubcategoryGoodsAdapter.
        goodsListPresenter.start();

        sortingByTextView.setText(goodsListPresenter.getSortingState().getSortingStateName());
        // An activity-scoped ViewModel holds the category listener, so a top-category choice made
        // elsewhere in the same activity reaches this fragment's presenter.
        topCategoriesViewModel = ViewModelProviders.of(getActivity()).get(TopCategoriesViewModel.class);
        topCategoriesViewModel.setListener(onCategorySelectListener);
    }

    /**
     * Tablets get a grid whose column count comes from AppUtils and an adapter built with 3 as the
     * last argument. Phones get a vertical list with dividers and 1 as that argument. A
     * NullPointerException or IllegalStateException is logged and leaves the rest of the setup
     * undone.
     */
    private void initDataSets() {
        try {
            RecyclerView.LayoutManager layoutManager;
            if (isTablet()) {
                int columnsCount = AppUtils.calculateNoOfColumns(getContext());

                layoutManager = new GridLayoutManager(getContext(), columnsCount);
                mGridViewGoods.setLayoutManager(layoutManager);
                mGoodsAdapter = new RVGoodsAdapter(
                        getContext(),
                        goodsListPresenter.getGoodsItems(),
                        this,
                        3
                );
                mGoodsAdapter.setNumColumns(columnsCount);
            } else {
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                if (getContext() != null) {
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                    mGridViewGoods.addItemDecoration(dividerItemDecoration);
                }
                mGridViewGoods.setLayoutManager(layoutManager);
                mGoodsAdapter = new RVGoodsAdapter(
                        getContext(),
                        goodsListPresenter.getGoodsItems(),
                        this,
                        1);
            }

            mGoodsAdapter.showSaleUnitPrice(true);
            mGoodsAdapter.showAlternativeButton(true);
            mGoodsAdapter.setSource("catalog");

            mGridViewGoods.setAdapter(mGoodsAdapter);

            // Chips are built over the presenter's subcategory list and mark the presenter's
            // current catalog id under its root category.
            mSubcategoryGoodsAdapter = new SubcategoryGoodsAdapter(onSubcategorySelectListener, goodsListPresenter.getGoodsSubcategories());
            mSubcategoryGoodsAdapter.setRootCategory(goodsListPresenter.getRootCategory());
            mSubcategoryGoodsAdapter.setSelectedCategory(goodsListPresenter.getCatalogId());
            subcategoriesRecyclerView.setAdapter(mSubcategoryGoodsAdapter);

            // An empty subcategory list hides the chip panel and moves the sorting row up; see
            // refreshSubcategories.
            boolean isSubcategoriesEmpty = goodsListPresenter.getGoodsSubcategories().isEmpty();
            refreshSubcategories(isSubcategoriesEmpty);
        } catch (NullPointerException | IllegalStateException ex) {
            Timber.e(ex);
        }
    }

    //создание и открытие диалога фильтров
    private void openFilterDialog() {
        try {
            FragmentManager manager = getChildFragmentManager();
            // The tag lookup keeps repeated taps from stacking dialogs. show throws
            // IllegalStateException once the state is saved, and that is only logged.
            FilterFragment filterFragment = (FilterFragment) manager.findFragmentByTag("FilterFragment");
            if (filterFragment == null) {
                // The dialog gets the full property set and the presenter's temporary selection,
                // and reports back through onFilterChangedListener.
                FilterFragment.newInstance(goodsListPresenter.getGoodsProperties(),
                        goodsListPresenter.getTempGoodsProperties(),
                        onFilterChangedListener)
                        .show(manager, "FilterFragment");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    //создание и открытие диалога сортировки
    private void openSort() {
        try {
            FragmentManager manager = getChildFragmentManager();
            // Same single-instance guard as the filter dialog. The new sorting is applied by
            // onSortChange or checkAndUpdateListIfSortingChanged, not here.
            SortingDialog sortingDialog = (SortingDialog) manager.findFragmentByTag("SortingDialog");
            if (sortingDialog == null) {
                SortingDialog.newInstance(goodsListPresenter.getSortingState())
                        .show(manager, "SortingDialog");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the toolbar title and the spinner arrow each time the fragment resumes.
        refreshTopCategories();
    }

    private void initGoodsGridView() {

        mGridViewGoods.setPadding(0, startPaddingTop, 0, 0);

        mGridViewGoods.setFocusable(false);
    }

    private void setRecyclerViewItemSpacing() {
        // Removing existing decorations first keeps exactly one spacing decoration, even if this
        // runs more than once on the same view.
        while (subcategoriesRecyclerView.getItemDecorationCount() > 0) {
            subcategoriesRecyclerView.removeItemDecorationAt(0);
        }

        // The dp10 dimension in pixels, passed as both spacing arguments.
        int spacingInPixels = getResources().getDimensionPixelOffset(R.dimen.dp10);
        subcategoriesRecyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels, spacingInPixels));
    }

    @Override
    public void onGoodClick(Object o, String source) {
        // The adapter hands items over as Object; the cast assumes a GoodsItem. source is not
        // forwarded to the details screen.
        GoodsItem goodsItem = (GoodsItem) o;
        showGoodsItemDetails(goodsItem, source);
    }

    @Override
    public void onGoodLongClick(GoodsItem o) {
    }

    @Override
    public void onFavoriteClick(GoodsItem o) {
        // The request reports back to this fragment through onFavoriteItemModifyComplete, which
        // redraws the lists.
        new FavoriteItemModifyRequest(this).modify(o);
    }

    @Override
    public void onAddToCart(GoodsItem o) {
        addToCart(o);
    }

    @Override
    public void onLoadNextGoods() {
        goodsListPresenter.loadNextGoods();
    }

    /**
     * Picks one of three paths: preorder items open PreorderFragment; items with alternatives open
     * AlternativeGoodsFragment; all others open the notification dialog with count.
     * AlternativesGoodsIds must be non-null to reach the second check.
     */
    @Override
    public void onPreorderButtonClick(GoodsItem item, int count) {
        if (item.isPreorder()) {
            FragmentManager fm = getChildFragmentManager();
            PreorderFragment f = PreorderFragment.newInstance(item);
            // The dialog tag is the FragmentManager's class name.
            f.show(fm, fm.getClass().getName());
        } else if (!item.AlternativesGoodsIds.isEmpty()) {
            startFragment(AlternativeGoodsFragment.newInstance(item));
        } else {
            initCreateNotificationDialog(item, count);
        }
    }

    @Override
    public void onDeleteFromList(Object o) {
    }

    @Override
    public void onPersonalDiscountClick(GoodsItem item, String id) {
    }

    @Override
    public void onAdulthoodUnconfirmed(GoodsItem item, String id) {
        showAreYou18Dialog(item, null);
    }

    @Override
    public void onAdulthoodUnconfirmedViewDetails(GoodsItem item, String id) {
        navigateToGoodDetailsWithAdultConfirmation(item, id);
    }

    @Override
    public void onAlcoholConditions(GoodsItem item, String id) {
        showAlcoholConditionsDialog(item);
    }

    /**
     * count from onPreorderButtonClick arrives here as layoutPosition. Unlike the preorder dialog,
     * this uses the fragment's own manager rather than the child manager, and does nothing when
     * that manager is null.
     */
    private void initCreateNotificationDialog(GoodsItem item, int layoutPosition) {
        try {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                CreateNotificationFragment f = CreateNotificationFragment.newInstance(item, layoutPosition);
                // Request code 100 with this fragment as the target lets the dialog address
                // results back here.
                f.setTargetFragment(this, 100);
                f.show(fm, fm.getClass().getName());
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Override
    public void showProgressLoadNext() {
        progressLoadNext.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressLoadNext() {
        progressLoadNext.setVisibility(View.GONE);
    }

    @Override
    public void showGoodsNoFound() {
        mLayoutGoodsNoFound.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGoodsNoFound() {
        mLayoutGoodsNoFound.setVisibility(View.GONE);
    }

    @Override
    public void showAlert(String text) {
        try {
            // Failures reaching the activity are logged, so an alert raised while the fragment is
            // detached is dropped.
            getBaseActivity().showAlertMessage(text);
        } catch (IllegalStateException | NullPointerException e) {
            Timber.e(e);
        }
    }

    @Override
    public void refreshDataSets() {
        // Passes adsItems into the goods adapter, then redraws the subcategory chips and the
        // toolbar.
        mGoodsAdapter.swapData(adsItems);
        mSubcategoryGoodsAdapter.notifyDataSetChanged();
        toolbar.invalidate();
    }

    @Override
    public void onFavoriteItemModifyComplete(String addedOrRemoved) {
        refreshDataSets();
    }

    private void showGoodsItemDetails(GoodsItem goodsItem, String source) {
        // Always opens the details screen with "goods" as its source, whatever source the card
        // reported.
        startFragment(GoodItemDetailsFragment.newInstance(goodsItem.Id, "goods"));
    }

    private void addToCart(GoodsItem o) {
        goodsListPresenter.cartItemModify(o);
    }

    @Override
    public void refreshCart() {
        // Delegates to the application-wide cart helper.
        UtkonosApplication.getApp().cartUtils.refreshCart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartLookup(CartLookupEvent cartLookupEvent) {
        // Skips syncing while the presenter reports expanded buttons. Otherwise it copies cart
        // quantities onto the presenter's goods before redrawing.
        if (!goodsListPresenter.existExpandedButtons()) {
            UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(goodsListPresenter.getGoodsItems());
            refreshDataSets();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortChange(SortingChangeEvent sortingChangeEvent) {
        // Only a visible instance reacts; others ignore the event. The sorting name is read from
        // the presenter for analytics and the label, and then onSortChange runs.
        if (isVisible()) {
            // The analytics label is the class name plus the title, for example
            // GoodsFragment/Milk.
            AnalyticsImpl.INSTANCE.logApplySortingEvent(goodsListPresenter.getSortingState().getSortingStateName(), getClass().getSimpleName() + "/" + title);
            sortingByTextView.setText(goodsListPresenter.getSortingState().getSortingStateName());
            goodsListPresenter.onSortChange();
        }
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Forwards the filter dialog's selection to the presenter.
     */
    private void ApplyFilters(ArrayList<GoodsProperty> currentSelectedProperties) {
        goodsListPresenter.onApplyFilters(currentSelectedProperties);
    }

    //применение изменения параметров сортировки
    @Override
    public void checkAndUpdateListIfSortingChanged() {
        // A persisted flag marks a pending sorting change. It is cleared before onSortChange, so a
        // second call does nothing until the flag is set again.
        PreferencesApi api = ToolsModule.INSTANCE.providePreferencesApi();
        if (api.isSortingChanged(getContext())) {
            api.setSortingChanged(getContext(), false);
            goodsListPresenter.onSortChange();
        }
    }

    /**
     * With parent categories and the spinner enabled, shows the arrow. For the parent whose Id
     * equals the root category, it uses that parent's name as the title and makes the toolbar open
     * TopCategoriesFragment. If that parent is the all-goods category, it returns early, leaving
     * the title unchanged and no click handler set. Otherwise it hides the arrow and falls back to
     * the presenter's title when that title is non-empty.
     */
    @Override
    public void refreshTopCategories() {
        if (!goodsListPresenter.getParentCategories().isEmpty() && enableToolbarSpinner) {
            spinnerEnable();
            for (GoodsCategoryList.GoodsCategory category : goodsListPresenter.getParentCategories()) {
                if (category.Id == goodsListPresenter.getRootCategory()) {
                    String allGoodsCategoryTitle = getString(R.string.category_all_goods);
                    if (category.Name.equals(allGoodsCategoryTitle)) {
                        return;
                    } else {
                        toolbar_title.setText(category.Name);
                    }

                    // Tapping the toolbar opens the chooser with the matched category and the full
                    // parent list; the activity is checked at tap time, not here.
                    toolbar.setOnClickListener(view -> {
                        if (getBaseActivity() != null) {
                            getBaseActivity().startFragmentFromTopToBottom(
                                    TopCategoriesFragment.Companion.newInstance(
                                            category,
                                            goodsListPresenter.getParentCategories()));
                        }
                    });
                }
            }
        } else {
            spinnerDisable();
            if (goodsListPresenter.getTitle() != null && !goodsListPresenter.getTitle().isEmpty()) {
                toolbar_title.setText(goodsListPresenter.getTitle());
            }
        }
    }

    private void spinnerEnable() {
        toolbarSpinner.setVisibility(View.VISIBLE);
    }

    private void spinnerDisable() {
        toolbarSpinner.setVisibility(View.GONE);
    }

    /**
     * Example: with sorting panel height S, subcategory panel height C and list top margin M, a
     * non-empty list pushes the sorting row down by C and sets the list's top padding to S + C +
     * M. An empty list hides the chips, zeroes the sorting row's margin, and sets the top padding
     * to S + M.
     */
    @Override
    public void refreshSubcategories(boolean isEmpty) {
        // Returns before touching resources when no context is attached.
        if (getContext() == null) {
            return;
        }
        int topMargin = getResources().getDimensionPixelSize(R.dimen.goods_catalog_panel_sorting_and_filtering_height);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sortingAndFilteringButtonsLayout.getLayoutParams();
        if (!isEmpty) {
            subcategoriesLayout.setVisibility(View.VISIBLE);
            topMargin += getResources().getDimensionPixelSize(R.dimen.goods_catalog_panel_subcategories_height);
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.goods_catalog_panel_subcategories_height), 0, 0);
        } else {
            subcategoriesLayout.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
        }

        mGridViewGoods.setPadding(
                getResources().getDimensionPixelSize(R.dimen.catalog_goods_list_margin_left),
                topMargin + getResources().getDimensionPixelSize(R.dimen.catalog_goods_list_margin_top),
                getResources().getDimensionPixelSize(R.dimen.catalog_goods_list_margin_right),
                getResources().getDimensionPixelSize(R.dimen.goods_list_padding_bottom));
        sortingAndFilteringButtonsLayout.setLayoutParams(params);

        // The label shows the presenter's count: two filters give "Фильтр: 2", and zero gives
        // plain "Фильтр". MessageFormat applies locale number formatting to the count.
        if (goodsListPresenter.getCountOfAppliedFilters() > 0) {
            String filterCounter = "Фильтр: {0}";
            textFilter.setText(MessageFormat.format(filterCounter, goodsListPresenter.getCountOfAppliedFilters()));
        } else {
            textFilter.setText("Фильтр");
        }
    }

    @Override
    public void showButtonFilter() {
        buttonFilter.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideButtonFilter() {
        buttonFilter.setVisibility(View.GONE);
    }

    @Override
    public void collapseSubcategories() {
        // Hides the dim overlay and points the arrow down. The icon change is skipped when no
        // context is attached, but the panel still collapses.
        dimLayout.setVisibility(View.GONE);
        if (getContext() != null)
            buttonSubcategoryChoice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_catalog_arrow_down));
        subcategoriesLayout.collapse();
    }

    @Override
    public void expandSubcategories() {
        dimLayout.setVisibility(View.VISIBLE);
        if (getContext() != null)
            buttonSubcategoryChoice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_catalog_arrow_up));
        subcategoriesLayout.expand();
    }

    /**
     * A sticky subscription, so a rating event posted before this fragment registered is still
     * delivered. It finds the first item with the same Id and replaces it in both the presenter
     * list and the adapter list, then redraws only that row. An Id not in the list is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshGoodRating(AddGoodRatingEvent addRatingEvent) {
        GoodsItem goodsItem = addRatingEvent.getGoodsItem();
        int goodsItemPosition = -1;
        for (int i = 0; i < goodsListPresenter.getGoodsItems().size(); i++) {
            GoodsItem currentGood = goodsListPresenter.getGoodsItems().get(i);
            if (goodsItem.Id.equals(currentGood.Id)) {
                goodsItemPosition = i;
                break;
            }
        }
        if (goodsItemPosition != -1) {
            goodsListPresenter.getGoodsItems().set(goodsItemPosition, goodsItem);
            mGoodsAdapter.getItems().set(goodsItemPosition, goodsItem);
            mGoodsAdapter.notifyItemChanged(goodsItemPosition);
        }
    }

    /**
     * Forwards a top category choice, delivered through the shared ViewModel, to the presenter by
     * its Id.
     */
    private TopCategoriesFragment.OnCategorySelectListener onCategorySelectListener =  category ->
            goodsListPresenter.onCategorySelect(category.Id);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreateView can restore the flag, which may differ from the value in the
        // arguments.
        outState.putBoolean("spinner", enableToolbarSpinner);
    }

    private SubcategoryGoodsAdapter.SubcategoryListener onSubcategorySelectListener = new SubcategoryGoodsAdapter.SubcategoryListener() {
        @Override
        public void onSubcategorySelect(int id, String name) {
            // Logs the chosen subsection name with source "catalog", then passes its id to the
            // presenter.
            AnalyticsImpl.INSTANCE.logApplySubsectionEvent(name, "catalog");
            goodsListPresenter.onSubcategorySelect(id);
        }
    };

    private FilterFragment.FilterChangeListener onFilterChangedListener = new FilterFragment.FilterChangeListener() {
        @Override
        public void onFilterChanged(ArrayList<GoodsProperty> currentSelectedProperties) {
            // The analytics label here is the title alone, while onFilterCleared prefixes it with
            // the class name.
            AnalyticsImpl.logApplyFilterEvent(currentSelectedProperties, title);
            ApplyFilters(currentSelectedProperties);
        }

        @Override
        public void onFilterCleared(ArrayList<GoodsProperty> oldProperties, ArrayList<GoodsProperty> clearProperties) {
            AnalyticsImpl.logApplyFilterEvent(clearProperties, GoodsFragment.this.getClass().getSimpleName() + "/" + title);
            // The presenter's initial property is set to null before the filters are cleared.
            goodsListPresenter.setForProperty(null);
            goodsListPresenter.onClearFilter();
        }
    };
}
