/*
 * Drives the product-search screen. The floating search box shows history and server hints. A
 * submitted query goes out as one paged search, or as a multi-search shown one group per part when
 * it holds several comma-separated parts. Text, voice, suggestion taps, barcode scans and deep
 * links all end in doSearch, searchBarcode or a new instance of this screen. Results land in the
 * shared goodsItems and mMultisearchGoodsList lists that the two result adapters read. Simple
 * searches also fill subcategory chips and filter properties that shape the next request.
 * onViewCreated must run its setup steps in order, because later steps use the divider and
 * adapters made by earlier ones.
 */
package ru.torletor.lentochka.presentation.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.PatternSyntaxException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import ru.torletor.for_customers.online_store.base.flow_navigation.TabNavigationActivity;
import ru.torletor.for_customers.online_store.entities.DeepLink;
import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.BarcodeScannerImpl;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.adapter.RVGoodsAdapter;
import ru.torletor.lentochka.adapter.SubcategoryGoodsAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.GoodsCategoryList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.GoodsProperty;
import ru.torletor.lentochka.api.body.GoodsPropertyValue;
import ru.torletor.lentochka.api.body.MultisearchGoodsList;
import ru.torletor.lentochka.api.body.SearchHintList;
import ru.torletor.lentochka.api.body.request.GoodsItemSearch;
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest;
import ru.torletor.lentochka.api.requests.GoodsItemMultiSearchRequest;
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest;
import ru.torletor.lentochka.api.requests.SearchGoodsHistoryAddRequest;
import ru.torletor.lentochka.dialog.CreateNotificationFragment;
import ru.torletor.lentochka.dialog.SortingDialog;
import ru.torletor.lentochka.events.ButtonCartCollapseEvent;
import ru.torletor.lentochka.events.ButtonCartExpandEvent;
import ru.torletor.lentochka.events.CartItemModifyEvent;
import ru.torletor.lentochka.events.CartLookupEvent;
import ru.torletor.lentochka.events.SortingChangeEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.fragment.info.WebViewFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.presentation.goodslist.AlternativeGoodsFragment;
import ru.torletor.lentochka.presentation.goodslist.FilterFragment;
import ru.torletor.lentochka.presentation.goodslist.GoodsFragment;
import ru.torletor.lentochka.presentation.preorder.PreorderFragment;
import ru.torletor.lentochka.presentation.scan.ScanHistoryGoodsFragment;
import ru.torletor.lentochka.view.ExpandableLayout;
import ru.torletor.lentochka.view.FloatingSearchView.FloatingSearchView;
import ru.torletor.lentochka.view.FloatingSearchView.Util.Util;
import ru.torletor.lentochka.view.FloatingSearchView.suggestions.model.SearchSuggestion;
import ru.torletor.lentochka.view.SortingState;
import ru.torletor.lentochka.view.chipslayoutmanager.ChipsLayoutManager;
import ru.torletor.lentochka.view.chipslayoutmanager.SpacingItemDecoration;
import ru.torletor.tools.ToolsModule;

import timber.log.Timber;

/**
 * Поиск товара
 */
public class SearchFragment extends BaseFragment
        implements RVGoodsAdapter.GoodsMiniCardListener, SubcategoryGoodsAdapter.SubcategoryListener,
        GoodsItemSearchRequest.GoodsItemSearchListener, SearchGoodsHistoryAddRequest.SearchGoodsHistoryAddListener {

    public static final String REQUEST_BARCODE_RESULT = "REQUEST_BARCODE_RESULT";
    /**
     * Key of a boolean extra read from the scanner's result intent; when it is true, the scan
     * history screen opens instead of a barcode lookup.
     */
    public static final String REQUEST_START_HISTORY_SCREEN = "REQUEST_START_HISTORY_SCREEN";

    /**
     * Simple mode is one paged query with sorting, filters and subcategories; multi mode sends
     * every comma-separated part in one request and shows one group per part, with no paging.
     */
    protected static final int MODE_SIMPLE_SEARCH = 0;
    protected static final int MODE_MULTI_SEARCH = 1;
    private View mLayoutToolbar;
    private View progress;
    private View dimLayout, dimSearch;
    private View buttonCatalog;
    private View progressLoadNext;
    private View goodsNotFoundLayout;

    /**
     * Панель "Сортировка" "Фильтр" "Категория товаров"
     */
    private FrameLayout sortingAndFilteringButtonsLayout;

    /**
     * Сортировка текст
     */
    private TextView sortingByTextView;

    private View buttonFilter;
    private View buttonSort;

    /**
     * Фильтр текст клика
     */
    private TextView textFilter;

    /**
     * Кнока выбора подкатегории
     * <p>
     * отображается стрелка на которую можно нажать, чтобы раскрыть список всех доступных подкатегорий
     */
    private AppCompatImageView buttonSubcategoryChoice;

    /**
     * Список доступных подкатегорий
     */
    private RecyclerView subcategoriesRecyclerView;

    /**
     * Макет с подкатегориями и стрелкой для развертывания списка
     */
    private ExpandableLayout subcategoriesLayout;

    /**
     * Список результатов поиска (Мультитовары / Результатов по запросу)
     */
    private RecyclerView mSearchResultsList;

    /**
     * Ппедставление DataSet списка, содержит категории и подкатегории товаров с количеством найденных элементов
     */
    protected ArrayList<GoodsCategoryList.GoodsCategory> goodsSubcategories = new ArrayList<>();

    /**
     * doSearch switches this by the number of distinct query parts and rebuilds the result list
     * whenever it changes.
     */
    protected int mModeSearch = MODE_SIMPLE_SEARCH;
    /**
     * Selected subcategory and root category ids, where 0 means none; both are reset to 0 when a
     * query is submitted or a suggestion is picked.
     */
    protected int catalogId;
    protected int rootCategory;
    /**
     * Last non-empty text that doSearch ran; an empty search box falls back to it.
     */
    protected String oldQuery;
    /**
     * Its GoodsList is the same list object handed to the multi-search adapter, so results are
     * replaced inside it rather than by assigning a new list.
     */
    protected MultisearchGoodsList mMultisearchGoodsList = new MultisearchGoodsList();
    /**
     * Restored into the search box by customizeSearch when the view is created again; onGoodClick
     * saves the box text here before leaving the screen.
     */
    protected String searchStr = "";
    /**
     * Accumulated pages of the simple search; its size is the offset of the next page request.
     */
    protected ArrayList<GoodsItem> goodsItems = new ArrayList<>();
    /**
     * Whether another page may exist; cleared when a page returns fewer than 30 items and set
     * false in multi mode.
     */
    protected boolean hasNextResults = true;
    /**
     * Origin label sent with search analytics, such as "text", "voice", "history", "suggest" or
     * "list". The simple-search callback logs only while it is non-empty, so next-page loads,
     * which clear it, are not logged.
     */
    protected String sourceSearch = "";
    protected SearchHintList searchHintList;
    /**
     * Set false before a search changes the box text; the next searchHint call then skips the hint
     * block and only sets it true again.
     */
    private boolean mSearchHintEnabled = false;
    /**
     * Id of the latest hint request. Only a reply carrying this id is shown, and doSearch clears
     * it, so replies arriving after a search are dropped.
     */
    private String hintUUID = "";
    /**
     * Last non-empty query part sent by simpleGoodsSearch, reused when the box is empty.
     */
    protected String lastSearchQuery = "";
    /**
     * Text after the last comma at the latest hint attempt, used by the retry button when no query
     * was searched.
     */
    protected String lastHintQuery = "";

    /**
     * Number of properties with at least one selected value, recomputed by getPropertyFilter and
     * shown on the filter button.
     */
    protected int countOfAppliedFilters = 0;

    /**
     * Filter properties taken from the first page of a search. tempGoodsProperties is a deep copy
     * that the filter dialog edits and that the request filter is built from, so edits leave this
     * original list unchanged.
     */
    protected ArrayList<GoodsProperty> goodsProperties = new ArrayList<>();
    protected ArrayList<GoodsProperty> tempGoodsProperties = new ArrayList<>();
    /**
     * Holds the deep-link subscription made in onResume.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Shared with the sorting dialog and passed into every simple-search request.
     */
    protected SortingState sortingState;

    private SearchViewModel viewModel;

    private Button tryAgain;
    private RecyclerView.LayoutManager mLayoutManager;
    private DividerItemDecoration dividerList;
    private MultiSearchResultsListAdapter mMultiSearchResultsAdapter;
    private RVGoodsAdapter mSimpleSearchResultsAdapter;
    private SubcategoryGoodsAdapter mSubcategoryGoodsAdapter;
    private FloatingSearchView mSearchView;

    /**
     * Cart-count refresh is paused while the cart button is expanded; the cart button expand and
     * collapse events toggle this.
     */
    private boolean canRefreshCart;

    /**
     * Grid column count used only on tablets, computed by AppUtils.calculateNoOfColumns in
     * onViewCreated.
     */
    private int numColumns = 1;


    /**
     * Регистрация колбэка при изменении фильтра
     */
    private FilterFragment.FilterChangeListener onFilterChangedListener = new FilterFragment.FilterChangeListener() {
        @Override
        public void onFilterChanged(ArrayList<GoodsProperty> goodsProperties) {
            // An applied filter is logged with the screen label and reloads the first page; a
            // cleared filter reloads the same way without logging.
            AnalyticsImpl.logApplyFilterEvent(goodsProperties, "Поиск");
            ApplyFilters(goodsProperties);
        }

        @Override
        public void onFilterCleared(ArrayList<GoodsProperty> goodsProperties, ArrayList<GoodsProperty> tempGoodsProperties) {
            ApplyFilters(goodsProperties);
        }
    };

    /**
     * Every text change in the box goes to searchHint with the previous and the new text.
     */
    private FloatingSearchView.OnQueryChangeListener onSearchQueryChangeListener = (oldQuery,
                                                                                    newQuery) -> searchHint(oldQuery, newQuery);

    private FloatingSearchView.OnMoreButtonClickListener onSearchQueryMoreButtonClickListener = new FloatingSearchView.OnMoreButtonClickListener() {
        @Override
        public void onMoreButtonClick() {
            // Appends a separator so the user can type the next list item, unless the trimmed text
            // already ends with a comma. For "milk" the text becomes "milk, ". For an empty box,
            // lastIndexOf gives -1, which equals length - 1, so nothing is appended and only the
            // button hides.
            String str = mSearchView.getQuery().trim();
            if (str.lastIndexOf(",") != str.length() - 1) {
                mSearchView.setSearchText(mSearchView.getQuery() + ", ");
                mSearchView.swapSuggestions(getSearchHistory());
                mSearchView.showBtnVoiceRec();
                dimSearch.setVisibility(View.VISIBLE);
            }
            mSearchView.showMoreButton(false);
        }
    };

    private ActivityResultLauncher<Intent> voiceRecognitionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only a successful result with data is handled; a cancelled recognition leaves
                // the query untouched.
                if (result.getResultCode() == Activity.RESULT_OK
                        && result.getData() != null) {
                    onSearchResultReceived(result);
                }
            }
    );

    private final ActivityResultLauncher<Intent> barcodeScanResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();

                // A scanner closed without data does nothing.
                if (data == null) {
                    return;
                }

                // The scanner can ask for the scan history screen. Otherwise the parsed text is
                // treated as a deep link when it is a valid URL, and as a barcode number when it
                // is not.
                if (data.getBooleanExtra(SearchFragment.REQUEST_START_HISTORY_SCREEN, false)) {
                    startFragment(ScanHistoryGoodsFragment.newInstance());
                } else {
                    String text = BarcodeScannerImpl.INSTANCE.parseResult(data);

                    if (URLUtil.isValidUrl(text)) {
                        openDeeplink(text);
                    } else {
                        searchBarcode(text);
                    }
                }
            }
    );

    private final ActivityResultLauncher<String> requestCameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                // A denial does nothing; on grant the scanner opens the same way as when the
                // permission was already held.
                if (isGranted) {
                    BarcodeScannerImpl.INSTANCE.open(requireActivity(), barcodeScanResultLauncher);
                }
            }
    );

    /**
     *Колбэк на обработку упрощенного поиска
     */
    private GoodsItemSearchRequest.GoodsItemSearchListener onSimpleSearchListener = new GoodsItemSearchRequest.GoodsItemSearchListener() {
        @Override
        public void onGoodsItemLoaded(GoodsItemList goodsItemList, int count) {
            // The reply can arrive after the view is gone, when the widgets below can no longer be
            // used, so the callback stops here.
            if (getView() == null) return;
            progressLoadNext.setVisibility(View.GONE);

            // Pages are appended, so goodsItems.size() becomes the offset of the next request.
            SearchFragment.this.goodsItems.addAll(goodsItemList.GoodsItemList);

            // Filter properties are taken only when the list is empty, which is on the first page
            // of a new search because simpleGoodsSearch(true) empties it; later pages and filtered
            // reloads keep the original set.
            if (goodsProperties.isEmpty()) {
                goodsProperties.addAll(goodsItemList.GoodsPropertyList);
                // сохраняем их копию (фильтры), будем менять значения временных фильтров
                tempGoodsProperties = (ArrayList<GoodsProperty>) AppUtils.deepClone(goodsItemList.GoodsPropertyList);
            }

            // The filter button shows only when the server returned properties to filter by.
            buttonFilter.setVisibility(goodsProperties.isEmpty() ? View.GONE : View.VISIBLE);

            if (SearchFragment.this.goodsItems.isEmpty()) {
                goodsNotFoundLayout.setVisibility(View.VISIBLE);
            } else {
                goodsNotFoundLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(sourceSearch)) {
                AnalyticsImpl.INSTANCE.logSearchItemEvent(mSearchView.getQuery(), sourceSearch,
                        goodsItemList.GoodsItemList);
            }

            // Page size is 30, so a shorter page marks the end. With 30 and then 12 items, offsets
            // 0 and 30 are requested and no third request follows.
            if (goodsItemList.GoodsItemList.size() < 30) {
                hasNextResults = false;
            }

            // если категории товаров пустые, но на сервере присутствуют категории(подкатегории) - отобразить их на экране
            if (goodsSubcategories.isEmpty() && goodsItemList.GoodsCategoryList != null && !goodsItemList.GoodsCategoryList.isEmpty()) {
                goodsSubcategories.clear();
                // добавить в начало представления результатов поиска "Все категории", по которым можно фильтровать результаты
                goodsItemList.addAllCategoriesToBeginning();
                goodsSubcategories.addAll(goodsItemList.GoodsCategoryList);
            }

            // Refreshes the layout and adapters before the subcategory adapter receives the
            // current root and selected ids.
            refreshDataSets();

            // внутренее значение rootCatalogId может быть = 0 (если конкретная категория иерархии категорий/подкатегорий не была выбрана в списке)
            mSubcategoryGoodsAdapter.setRootCategory(rootCategory);
            //внутренее значение catalogId может быть = 0 (если конкретная подкатегория не была выбрана в списке)
            mSubcategoryGoodsAdapter.setSelectedCategory(catalogId);

            mSubcategoryGoodsAdapter.notifyDataSetChanged();

            refreshSubcategories();

            hideProgress();
            tryAgain.setVisibility(View.GONE);
        }

        @Override
        public void onGoodsItemSearchError(String errorMsg) {
            hideProgress();
            progressLoadNext.setVisibility(View.GONE);
            tryAgain.setVisibility(View.VISIBLE);
            // From now on, the retry button restarts the search from the first page, replacing the
            // listener set in onViewCreated.
            tryAgain.setOnClickListener(v -> simpleGoodsSearch(true));
        }
    };

    /**
     * Колбэк на обработку мультитоваров
     */
    private GoodsItemMultiSearchRequest.GoodsItemMultiSearchListener multiSearchListener = new GoodsItemMultiSearchRequest.GoodsItemMultiSearchListener() {
        @Override
        public void onGoodsItemMultiSearchLoaded(MultisearchGoodsList multisearchGoodsList) {
            try {
                // Contents are copied into the existing list because the multi-search adapter
                // holds that same list. A NullPointerException, for example from views already
                // gone, is only logged.
                goodsNotFoundLayout.setVisibility(View.GONE);
                mMultisearchGoodsList.GoodsList.clear();
                mMultisearchGoodsList.GoodsList.addAll(multisearchGoodsList.GoodsList);

                AnalyticsImpl.INSTANCE.logSearchItemEvent(mSearchView.getQuery(), sourceSearch,
                        multisearchGoodsList.getTotalGoodList());

                refreshDataSets();

                hideProgress();
            } catch (NullPointerException e) {
                Timber.e(e);
            }
        }

        @Override
        public void onGoodsItemMultiSearchError(String errorMsg) {
            try {
                // Failures here are only logged so a late error reply cannot crash the screen.
                SearchFragment.this.hideProgress();
                tryAgain.setVisibility(View.VISIBLE);
            } catch (NullPointerException | IllegalStateException e) {
                Timber.e(e);
            }
        }
    };

    public SearchFragment() {
    }

    public static SearchFragment newInstance(String searchStr) {
        // Values are stored both in fields and in the arguments bundle, so onAttach can restore
        // them after the system recreates the fragment.
        SearchFragment mSearchFragment = new SearchFragment();
        mSearchFragment.searchStr = searchStr;
        mSearchFragment.catalogId = 0;
        mSearchFragment.rootCategory = 0;
        Bundle args = new Bundle();
        args.putString("searchStr", mSearchFragment.searchStr);
        args.putInt("catalogId", mSearchFragment.catalogId);
        args.putInt("rootCategory", mSearchFragment.rootCategory);
        mSearchFragment.setArguments(args);
        return mSearchFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each read has a default, so missing keys give an empty query, no category and simple
        // mode.
        if (getArguments() != null) {
            searchStr = getArguments().getString("searchStr", "");
            catalogId = getArguments().getInt("catalogId", 0);
            rootCategory = getArguments().getInt("rootCategory", 0);
            mModeSearch = getArguments().getInt("mModeSearch", MODE_SIMPLE_SEARCH);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending search deep link opens a new search screen with the "query" parameter, or with
        // the last path segment when that parameter is empty. The held link is disabled after any
        // emission, search or not, so it is handled once.
        disposable.add(ToolsModule.INSTANCE.provideDeepLinkHolderApi().getDeepLink().subscribe(deepLink -> {
            if (deepLink.getType() == DeepLink.Type.SEARCH) {
                if (!TextUtils.isEmpty(deepLink.getUri().getQueryParameter("query"))) {
                    startFragmentWithoutAnimation(newInstance(deepLink.getUri().getQueryParameter("query")));
                } else {
                    startFragmentWithoutAnimation(newInstance(deepLink.getUri().getLastPathSegment()));
                }
            }
            ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
        }));

        // Copies cart quantities onto the shown goods and asks the cart to refresh; the keyboard
        // is then shown again for the search box.
        setGoodsCountAsCart();

        UtkonosApplication.getApp().cartUtils.refreshCart();

        setSortingAndFilteringButtonsLayoutVisibility();

        if (mSearchView != null) mSearchView.forceShowKeyboard();
    }

    private void setSortingAndFilteringButtonsLayoutVisibility() {
        // Multi mode never shows the sorting and filter panel; simple mode shows it only once
        // there are results.
        if (mModeSearch == MODE_MULTI_SEARCH) {
            sortingAndFilteringButtonsLayout.setVisibility(View.GONE);
        } else
            sortingAndFilteringButtonsLayout.setVisibility(goodsItems.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapses the chip panel and hides the keyboard, so the screen comes back in its default
        // state.
        collapseSubcategories();
        if (getActivity() != null)
            Util.closeSoftKeyboard(getActivity());
        // clear() keeps the container usable for the subscription added in onResume
        disposable.clear();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment itself is the lifecycle owner, so these observers are registered once per
        // fragment instance. Errors from the ViewModel are logged and surface only as the retry
        // button.
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        viewModel.getHintResult().observe(this, this::onSearchHintResult);

        viewModel.getErrors().observe(this, throwable -> {
            Timber.e(throwable);
            tryAgain.setVisibility(View.VISIBLE);
        });
    }

    private void onSearchHintResult(SearchHintResult result) {
        // Only the reply to the latest request, matched by hintUUID, replaces the suggestions; an
        // empty reply keeps the current ones.
        if (hintUUID.equals(result.getUuid()) && result.getSearchHintList().SearchHintList.size() > 0)
            mSearchView.swapSuggestions(result.getSearchHintList().SearchHintList);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        mLayoutToolbar = v.findViewById(R.id.layoutMainSearchView);
        progress = v.findViewById(R.id.progress);
        dimLayout = v.findViewById(R.id.dimLayout);
        dimSearch = v.findViewById(R.id.dimSearch);
        buttonCatalog = v.findViewById(R.id.buttonCatalog);
        progressLoadNext = v.findViewById(R.id.progressLoadNext);
        goodsNotFoundLayout = v.findViewById(R.id.goods_not_found);
        sortingAndFilteringButtonsLayout = v.findViewById(R.id.sortingAndFilteringButtonsLayout);
        sortingAndFilteringButtonsLayout.setVisibility(View.GONE);
        sortingByTextView = v.findViewById(R.id.sortingByTextView);
        buttonFilter = v.findViewById(R.id.buttonFilter);
        buttonSort = v.findViewById(R.id.buttonSort);
        textFilter = v.findViewById(R.id.textFilter);
        buttonSubcategoryChoice = v.findViewById(R.id.buttonSubcategoryChoice);
        subcategoriesRecyclerView = v.findViewById(R.id.subcategoriesRecyclerView);
        subcategoriesLayout = v.findViewById(R.id.subcategoriesLayout);
        mSearchView = v.findViewById(R.id.floating_search_view);
        mSearchResultsList = v.findViewById(R.id.search_results_list);
        tryAgain = v.findViewById(R.id.tryAgain);
        // With no results yet, this keeps the panel hidden in either mode.
        setSortingAndFilteringButtonsLayoutVisibility();
        return v;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        AnalyticsImpl.INSTANCE.logViewSearchEvent(SettingsManager.getInstance().getString(
                "previous_screen", "unknown"));

        // Multi mode has no paging, so only simple mode starts with paging open.
        if (mModeSearch == MODE_MULTI_SEARCH) {
            hasNextResults = false;
        } else {
            hasNextResults = true;
        }

        // The first searchHint call after this only re-enables hints.
        mSearchHintEnabled = false;
        numColumns = AppUtils.calculateNoOfColumns(getContext());
        // Order matters. setupSubcategories creates dividerList and the subcategory adapter that
        // setupResultsList and the search callbacks use, and the search box listeners are attached
        // before customizeSearch fills the box.
        setupSubcategories();
        setupFloatingSearch();
        setupResultsList();

        // A new SortingState is made each time the view is created, and its name is shown on the
        // sort button.
        sortingState = new SortingState(true);
        sortingByTextView.setText(sortingState.getSortingStateName());

        customizeSearch();

        canRefreshCart = true;
        // Retry repeats the last search when a query exists, or the last hint request otherwise,
        // then hides itself.
        tryAgain.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(searchStr)) {
                customizeSearch();
            } else {
                searchHint("", lastHintQuery);
            }
            tryAgain.setVisibility(View.GONE);
        });
    }

    /**
     * Подготовка поиска
     */
    private void customizeSearch() {
        if (!TextUtils.isEmpty(searchStr)) {
            mSearchView.clearSuggestions();
            // The text, more button and focus are set in a posted task, so they run after the
            // current setup pass rather than during it.
            mSearchView.post(() -> {
                mSearchView.setSearchText(searchStr);
                mSearchView.moveButtonMore();
                mSearchView.showMoreButton(true);
                dimSearch.setVisibility(View.GONE);
                mSearchView.setSearchFocused(true);
                mSearchView.getEditText().requestFocus();

                // A search runs only when both result lists are empty. When the user returns from
                // a details screen, the fields still hold the earlier results, so the restored
                // query is not searched again.
                if (goodsItems.size() == 0 && mMultisearchGoodsList.GoodsList.size() == 0) {
                    sourceSearch = "text";
                    doSearch();
                }

            });

        } else {
            // With no query, the box shows search history over the dim overlay, with hints enabled
            // for typing.
            mSearchHintEnabled = true;
            mSearchView.clearSuggestions();
            mSearchView.setSearchText("", true);
            mSearchView.post(() -> mSearchView.setSearchFocused(true));
            mSearchView.swapSuggestions(getSearchHistory());
            dimSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Расчеты размеров между виджетами
     */
    private void setRecyclerViewItemSpacing() {
        for (int i = 0; i < subcategoriesRecyclerView.getItemDecorationCount(); i++) {
            RecyclerView.ItemDecoration itemDecoration = subcategoriesRecyclerView.getItemDecorationAt(i);
            subcategoriesRecyclerView.removeItemDecoration(itemDecoration);
        }
        // The same dp10 offset is used both ways between chips.
        int dividerPx = getResources().getDimensionPixelOffset(R.dimen.dp10);
        subcategoriesRecyclerView.addItemDecoration(
                new SpacingItemDecoration(dividerPx, dividerPx));
    }

    private void collapseSubcategories() {
        // The dim overlay is hidden and the arrow turns down; the drawable is set only while a
        // context exists.
        dimLayout.setVisibility(View.GONE);
        if (getContext() != null) {
            buttonSubcategoryChoice.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_catalog_arrow_down)); // нарисовать стрелку вниз, раскрыть еще только
        }
        subcategoriesLayout.collapse();
    }

    /**
     * Открытие диалогового окна для осуществления сортировки -> ...
     */
    private void openSort() {
        try {
            // Looking up the tag first stops a second dialog from opening on a repeated tap.
            // Showing a dialog after the state is saved throws IllegalStateException, which is
            // only logged.
            FragmentManager fm = getChildFragmentManager();
            SortingDialog mSortDialog = (SortingDialog) fm.findFragmentByTag("SortingDialog");
            if (mSortDialog == null) {
                mSortDialog = SortingDialog.newInstance(sortingState);
                mSortDialog.show(fm, "SortingDialog");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Открытие диалогового окна для осуществления фильтрации -> ...
     */
    private void openFilterDialog() {
        try {
            // Same guard as openSort. The dialog gets the original and the editable property lists
            // and reports back through onFilterChangedListener.
            FragmentManager fm = getChildFragmentManager();
            FilterFragment mFilterDialog = (FilterFragment) fm.findFragmentByTag("FilterFragment");
            if (mFilterDialog == null) {
                mFilterDialog = FilterFragment.newInstance(goodsProperties, tempGoodsProperties, onFilterChangedListener);
                mFilterDialog.show(fm, "FilterFragment");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * При вызове раскрываем стрелки подкатегорий -> зависимый адаптер уведомлен об изменении данных
     */
    private void expandSubcategories() {
        // The dim overlay covers the results while the chip list is open; a tap on it collapses
        // the list again.
        dimLayout.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            buttonSubcategoryChoice.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_catalog_arrow_up)); // нарисовать стрелку вверх, свернуть еще
        }
        subcategoriesLayout.expand();
        mSubcategoryGoodsAdapter.notifyDataSetChanged();
    }

    private void collapseDimSearch() {
        mSearchView.clearSuggestions();
        dimSearch.setVisibility(View.GONE);
    }

    // Обновление видимости панелей подкатегорий, сортировки и фильтра и отступов списка результатов
    private void refreshSubcategories() {
        // The list's top padding is the base top margin plus every panel laid over it. The action
        // bar height is always added, the sorting and filter panel height is added in simple mode,
        // and the chip panel height is added when subcategories exist. The bottom padding adds the
        // total-price panel height.
        int viewHidePadding = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height);
        int basePadding = getResources().getDimensionPixelSize(R.dimen.layout_total_price_total_price_layout_height);

        // фильтр и сортировка => подкатегории
        if (mModeSearch == MODE_SIMPLE_SEARCH) {

            viewHidePadding += getResources()
                    .getDimensionPixelSize(R.dimen.goods_catalog_panel_sorting_and_filtering_height);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                    sortingAndFilteringButtonsLayout.getLayoutParams();
            // With chips shown, the sorting panel is pushed down by the chip panel height so the
            // two do not overlap.
            if (!goodsSubcategories.isEmpty()) {
                subcategoriesLayout.setVisibility(View.VISIBLE);
                viewHidePadding += getResources()
                        .getDimensionPixelSize(R.dimen.goods_catalog_panel_subcategories_height);
                layoutParams.setMargins(
                        0,
                        getResources().getDimensionPixelSize(R.dimen.goods_catalog_panel_subcategories_height),
                        0, 0);
            } else {
                subcategoriesLayout.setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, 0, 0);
            }
            sortingAndFilteringButtonsLayout.setVisibility(View.VISIBLE);
            sortingAndFilteringButtonsLayout.setLayoutParams(layoutParams);
        } else {
            subcategoriesLayout.setVisibility(View.GONE);
            sortingAndFilteringButtonsLayout.setVisibility(View.GONE);
        }

        // With two filtered properties the button reads "Фильтр: 2".
        if (countOfAppliedFilters > 0) {
            textFilter.setText(MessageFormat.format("Фильтр: {0}", countOfAppliedFilters));
        } else {
            textFilter.setText("Фильтр");
        }

        mSearchResultsList.setPadding(
                getResources().getDimensionPixelSize(R.dimen.catalog_goods_list_margin_left),
                getResources().getDimensionPixelSize(R.dimen.catalog_goods_list_margin_top) + viewHidePadding,
                getResources().getDimensionPixelSize(R.dimen.catalog_goods_list_margin_right),
                getResources().getDimensionPixelSize(R.dimen.goods_list_padding_bottom) + basePadding);
    }

    /**
     * Запуск фрагмента каталога
     */
    private void startCatalogFragment() {
        // This cast requires the host activity to be a TabNavigationActivity. The catalog tab is
        // selected there instead of opening a screen here.
        TabNavigationActivity activity = (TabNavigationActivity) getActivity();
        activity.switchToTab(R.id.action_catalog);
    }

    /**
     * Применить фильтр от колбэка => onFilterChangedListener
     *
     * @param goodsProperties - модель данных GoodsProperty со свойствами GoodsPropertyValue
     */
    private void ApplyFilters(ArrayList<GoodsProperty> goodsProperties) {
        // The dialog's list becomes the editable filter set and the old results are dropped. The
        // first page is then requested as a non-new search, so goodsProperties and the chips are
        // kept while the offset is 0.
        this.tempGoodsProperties = goodsProperties;
        goodsItems.clear();
        mSimpleSearchResultsAdapter.swapData();
        simpleGoodsSearch(false);
        // Paging is reopened after the request is sent, for the filtered results.
        hasNextResults = true;
    }

    /**
     * Поиск подсказки
     *
     * @param oldQuery - старый запрос
     * @param newQuery - новый (замена)
     */
    private void searchHint(String oldQuery, String newQuery) {
        // Only the text after the last comma is hinted. "milk, bre" gives " bre", whose length 4
        // passes the more-than-3 rule, and "bre" is sent. Without a comma the whole text is used.
        String query = getLastWordFromComma(newQuery);
        if (mSearchHintEnabled) {
            mSearchView.showMoreButton(false);
            // Clearing a non-empty box brings back the history list.
            if (!oldQuery.equals("") && newQuery.equals("")) {
                mSearchView.clearSuggestions();
                mSearchView.swapSuggestions(getSearchHistory());
            } else {
                lastHintQuery = query;
                // A non-blank part ending with a space also shows the more button for starting
                // another list item, and it requests hints at any length.
                if (query.trim().length() > 0 && query.endsWith(" ")) {
                    mSearchView.post(() -> mSearchView.moveButtonMore());
                    mSearchView.showMoreButton(true);
                    // A fresh id for each request lets onSearchHintResult drop replies to older
                    // ones.
                    hintUUID = UUID.randomUUID().toString();
                    viewModel.searchHint(query.trim(), hintUUID);
                } else if (query.length() > 3) {
                    hintUUID = UUID.randomUUID().toString();
                    viewModel.searchHint(query.trim(), hintUUID);
                } else {
                    // Parts of three characters or fewer show history and the voice button instead
                    // of hints.
                    mSearchView.swapSuggestions(getSearchHistory());
                    mSearchView.showBtnVoiceRec();
                }
            }
            dimSearch.setVisibility(View.VISIBLE);
        }
        mSearchHintEnabled = true;
        // The right-hand button becomes clear-query for typed text, and voice for an empty part or
        // a single space.
        if (query.length() != 0) {
            if (!query.equals(" ")) {
                mSearchView.showBtnClearQuery();
            } else {
                mSearchView.showBtnVoiceRec();
            }
        } else {
            mSearchView.showBtnVoiceRec();
        }
    }

    /**
     * Установка сортировки или фильтра для отображения подкатегорий и рекомендации поиска
     */
    private void setupSubcategories() {
        subcategoriesLayout.setVisibility(View.GONE);

        // Sorting opens only while no search is in progress.
        buttonSort.setOnClickListener(v -> {
            if (progress.getVisibility() == View.GONE) {
                openSort();
            }
        });

        buttonFilter.setOnClickListener(v -> openFilterDialog());
        dimLayout.setOnClickListener(v -> collapseSubcategories());
        dimSearch.setOnClickListener(v -> collapseDimSearch());
        buttonCatalog.setOnClickListener(v -> startCatalogFragment());

        if (getContext() != null) {
            dividerList = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getContext())
                    .setScrollingEnabled(true)
                    .setOrientation(1)
                    .setRowStrategy(1)
                    .withLastRow(true)
                    .build();

            ViewCompat.setLayoutDirection(subcategoriesRecyclerView, ViewCompat.LAYOUT_DIRECTION_LTR);
            subcategoriesRecyclerView.setLayoutManager(chipsLayoutManager);
        }

        setRecyclerViewItemSpacing();

        subcategoriesLayout.setOnClickListener(v -> {
            if (subcategoriesLayout.isExpanded()) {
                collapseSubcategories();
            } else {
                expandSubcategories();
            }
        });

        // The adapter shares the goodsSubcategories list, so callbacks refresh it by changing that
        // list and notifying.
        mSubcategoryGoodsAdapter = new SubcategoryGoodsAdapter(this, goodsSubcategories);
        // другие подкатегории изначально не выбраны
        mSubcategoryGoodsAdapter.setSelectedCategory(catalogId);
        mSubcategoryGoodsAdapter.setRootCategory(rootCategory);
        subcategoriesRecyclerView.setAdapter(mSubcategoryGoodsAdapter);

        // Hides the top bar as the list scrolls down and brings it back three times faster on the
        // way up. With translation -100 and dy -20, the new value is -100 + 60 = -40, capped at 0.
        // Scrolling down with height 150, translation -140 and dy 20 gives -160, capped at -150.
        mSearchResultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy < 0) {
                    float y = mLayoutToolbar.getTranslationY() - (dy * 3);

                    if (y > 0) {
                        y = 0;
                    }

                    // The bar moves back down only while it is partly hidden.
                    if (mLayoutToolbar.getTranslationY() < 0) {
                        mLayoutToolbar.setTranslationY(y);
                    }
                }

                if (dy > 0) {
                    float y = mLayoutToolbar.getTranslationY() - dy;

                    if (Math.abs(y) > mLayoutToolbar.getHeight()) {
                        y = -mLayoutToolbar.getHeight();
                    }

                    // Scrolling down also collapses the chip panel.
                    subcategoriesLayout.collapse();
                    mLayoutToolbar.setTranslationY(y);
                }
            }
        });

        refreshSubcategories();
    }

    private void onClearQuery() {
        // Forgets the saved query so a recreated view starts empty, then shows history.
        searchStr = "";
        mSearchView.clearSuggestions();
        mSearchView.swapSuggestions(getSearchHistory());
        mSearchView.hideSoftKeyboard();
        dimSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Получен в результате поиска через активность с микрофоном
     *
     * @param activityResult - результат активности распознавания речи
     */
    private void onSearchResultReceived(ActivityResult activityResult) {
        // The first recognition result is appended as a new comma-separated part. With "milk" in
        // the box and "bread" heard, the search runs for "milk, bread", which is a multi-search.
        ArrayList<String> matches = activityResult.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        mSearchHintEnabled = false;
        StringBuffer searchQueryBuffer = new StringBuffer(mSearchView.getQuery());
        if (searchQueryBuffer.length() > 0) {
            searchQueryBuffer.append(", ");
        }
        searchQueryBuffer.append(matches.get(0));
        sourceSearch = "voice";
        onSearchButtonClick(searchQueryBuffer.toString());
    }

    private void onStartVoiceSearch() {
        // Checks that some activity can handle speech recognition before launching, since starting
        // an intent with no handler throws; otherwise an alert is shown.
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Говорите");
            voiceRecognitionLauncher.launch(intent);
        } else
            getBaseActivity().showAlertMessage("Сервис распознавания голоса недоступен");
    }

    private void openDeeplink(String text) {
        AnalyticsImpl.INSTANCE.logQRCodeSearchEvent(text);
        String[] segmentsArray = text.split("/");
        List<String> segments = new ArrayList<>();
        for (String s : segmentsArray) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        String[] fragments = segments.toArray(new String[segments.size()]);

        boolean processed = ((BaseActivity) getActivity()).startDeeplinkFromScanner(fragments);
        if (!processed) {
            startFragment(WebViewFragment.newInstance(text));
        }
    }

    private void checkCameraPermission() {
        // An already granted camera permission opens the scanner at once; otherwise the permission
        // launcher asks first.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            BarcodeScannerImpl.INSTANCE.open(requireActivity(), barcodeScanResultLauncher);
        } else {
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Показываем подсказки для плавающего поиска Search View
     */
    private void setupFloatingSearch() {
        mSearchView.setOnQueryChangeListener(onSearchQueryChangeListener);
        mSearchView.setOnMoreButtonClickListener(onSearchQueryMoreButtonClickListener);
        mSearchView.setOnClearButtonClickListener(() -> onClearQuery());
        // Suggestions arrive as SearchHintList.SearchHint items. History rows get the history
        // icon, server hints get the search icon, and either icon is tinted.
        mSearchView.setOnBindSuggestionCallback((suggestionView, leftIcon, textView,
                                                 item, itemPosition, totalSuggestions) -> {
            try {
                SearchHintList.SearchHint suggestion = (SearchHintList.SearchHint) item;
                Drawable icon;
                View buttonsLayout = suggestionView.findViewById(R.id.itemSuggestionButtons);
                if (suggestion.isHistory) {
                    icon = ResourcesCompat.getDrawable(getResources(), ru.torletor.R.drawable.ic_history_black_24dp, null);
                    // History rows carry shortcut buttons to the wish list, the barcode scanner
                    // and the catalog tab, shown only on the last row.
                    buttonsLayout.findViewById(R.id.suggestionButtonMultiSearch).setOnClickListener(v -> {
                        startFragment(WishListFragment.newInstance());
                        mSearchView.clearQuery();
                    });
                    buttonsLayout.findViewById(R.id.suggestionButtonBarcodeSearch).setOnClickListener(v -> {
                        mSearchView.clearQuery();
                        checkCameraPermission();
                    });
                    buttonsLayout.findViewById(R.id.suggestionButtonCatalog).setOnClickListener(v -> {
                        mSearchView.clearQuery();
                        ((TabNavigationActivity) getActivity()).switchToTab(R.id.action_catalog);
                    });
                    textView.setText(suggestion.Text);
                    buttonsLayout.setVisibility(itemPosition == totalSuggestions - 1 ? View.VISIBLE : View.GONE);
                } else {
                    icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, null);
                    // Server hints show their count as small italic text and bold the first match
                    // of the current query. With query "milk", hint "milk 3%" and count 12, the
                    // row becomes "<strong>milk</strong> 3% <small><em>(12)</em></small>" before
                    // Html.fromHtml.
                    String count = TextUtils.isEmpty(suggestion.getCount()) ? "" : " <small><em>(" + suggestion.getCount() + ")</em></small>";
                    try {
                        // The query is used as a regular expression, so text that is not a valid
                        // pattern throws PatternSyntaxException and the row is left empty.
                        // quoteReplacement keeps a $ or backslash in the query literal in the
                        // replacement.
                        String text = suggestion.Text.replaceFirst(mSearchView.getQuery(), "<strong>" + Matcher.quoteReplacement(mSearchView.getQuery()) + "</strong>") + count;
                        textView.setText(Html.fromHtml(text));
                    } catch (PatternSyntaxException e) {
                        textView.setText("");
                    }
                }
                if (icon != null) {
                    DrawableCompat.setTint(icon, Util.getColor(getContext(), R.color.styleLightActive));
                }
                leftIcon.setImageDrawable(icon);
            } catch (IllegalStateException e) {
                Timber.e(e);
            }
        });

        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // History taps are labelled "history" and server hints "suggest" for analytics.
                onSuggestionClick(searchSuggestion.getBody(), searchSuggestion.isHistory() ? "history" : "suggest");
            }

            @Override
            public void onSearchAction(String query) {
                sourceSearch = "text";
                onSearchButtonClick(query);
            }
        });

        mSearchView.getBtnVoiceRec().setOnClickListener(v -> onStartVoiceSearch());

        // An empty starting query focuses the box at once for typing.
        if (searchStr.length() == 0) {
            mSearchView.setSearchFocused(true);
        }
    }

    private void onSuggestionClick(String suggestion, String adverbOrigin) {
        // Resets the category and the chips, then replaces the part after the last comma with the
        // chosen hint. "milk, bre" plus "bread" becomes "milk, bread", and text without a comma is
        // replaced whole.
        catalogId = 0;
        rootCategory = 0;
        goodsSubcategories.clear();

        mSearchHintEnabled = false;
        dimSearch.setVisibility(View.GONE);
        sourceSearch = adverbOrigin;
        mSearchView.post(() -> {
            String query = mSearchView.getQuery();
            int index = query.lastIndexOf(",");
            if (index != -1) {
                query = TextUtils.substring(query, 0, index);
                query += ", " + suggestion;
            } else {
                query = suggestion;
            }
            mSearchView.setSearchText(query);
            mSearchView.moveButtonMore();
            mSearchView.clearSuggestions();
            mSearchView.getEditText().requestFocus();
            doSearch();
        });

    }

    private void onSearchButtonClick(String query) {
        // Also resets the subcategory adapter's selection, then sets the text and searches in a
        // posted task.
        catalogId = 0;
        rootCategory = 0;
        goodsSubcategories.clear();
        mSubcategoryGoodsAdapter.setRootCategory(rootCategory);
        mSubcategoryGoodsAdapter.setSelectedCategory(catalogId);

        dimSearch.setVisibility(View.GONE);
        mSearchView.post(() -> {
            mSearchView.setSearchText(query);
            mSearchView.moveButtonMore();
            mSearchView.clearSuggestions();
            mSearchView.getEditText().requestFocus();
            doSearch();
        });
    }

    private String getLastWordFromComma(String query) {
        // Without a comma, lastIndexOf gives -1, so the substring starts at 0 and the whole text
        // comes back; spaces after the comma are kept.
        int index = query.lastIndexOf(",");
        return TextUtils.substring(query, index + 1, query.length());
    }

    /**
     * Запуск поиска в зависимости от режима поиска
     */
    private void doSearch() {
        // Clearing the hint id drops any hint reply still in flight.
        hintUUID = "";
        mSearchView.hideSoftKeyboard();
        searchStr = mSearchView.getQuery();

        // An empty box reruns oldQuery; with no earlier query, the user is asked to enter a
        // product name.
        if (TextUtils.isEmpty(searchStr)) {
            if (TextUtils.isEmpty(oldQuery)) {
                getBaseActivity().showAlertMessage("Введите название товара");
                return;
            } else {
                mSearchHintEnabled = false;
                searchStr = oldQuery;
                mSearchView.setSearchText(oldQuery);
            }
        } else {
            oldQuery = searchStr;
        }
        mSearchView.post(() -> mSearchView.moveButtonMore());
        mSearchView.showMoreButton(true);
        // Parts are split on a comma followed by whitespace, so "milk, bread" gives two parts but
        // "milk,bread" stays one. Duplicates are removed through a HashSet, which also drops the
        // typed order.
        List<String> queryList = Arrays.asList(removeDublicates(searchStr.split("\\s*,\\s+")));

        for (String item : queryList) {
            if (!TextUtils.isEmpty(item.trim())) {
                addKeyword(item.trim());
            }
        }

        // More than one distinct part switches to multi mode, and a single part switches back to
        // simple mode; each switch rebuilds the list's layout manager and adapter.
        if (mModeSearch == MODE_SIMPLE_SEARCH && queryList.size() > 1) {
            mModeSearch = MODE_MULTI_SEARCH;
            setupResultsList();
        }

        if (mModeSearch == MODE_MULTI_SEARCH && queryList.size() == 1) {
            mModeSearch = MODE_SIMPLE_SEARCH;
            setupResultsList();
        }

        if (mModeSearch == MODE_MULTI_SEARCH) {
            showProgress();
            goodsMultiSearch(queryList);
        } else {
            showProgress();
            simpleGoodsSearch(true);
        }
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Настройка списка результатов в зависимости от выбранного режима поиска
     */
    private void setupResultsList() {
        if (mModeSearch == MODE_SIMPLE_SEARCH) {
            mSearchResultsList.setHasFixedSize(true);
            if (goodsItems == null) {
                goodsItems = new ArrayList<>();
            }
            if (getContext() != null) {
                // Tablets get a grid with numColumns columns and phones a single column with
                // dividers. The adapter is created once and given the shared goodsItems list.
                if (isTablet()) {
                    mLayoutManager = new GridLayoutManager(getContext(), numColumns);
                    mSearchResultsList.setLayoutManager(mLayoutManager);

                    if (mSimpleSearchResultsAdapter == null) {
                        mSimpleSearchResultsAdapter = new RVGoodsAdapter(getContext(), goodsItems, this,
                                3);
                    }

                    mSimpleSearchResultsAdapter.showAlternativeButton(true);
                    mSimpleSearchResultsAdapter.showSaleUnitPrice(true);
                    mSimpleSearchResultsAdapter.setSource("search");
                    mSimpleSearchResultsAdapter.setNumColumns(numColumns);

                    mSearchResultsList.setAdapter(mSimpleSearchResultsAdapter);
                } else {
                    mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                    mSearchResultsList.setLayoutManager(mLayoutManager);
                    mSearchResultsList.addItemDecoration(dividerList);


                    if (mSimpleSearchResultsAdapter == null) {
                        mSimpleSearchResultsAdapter = new RVGoodsAdapter(getContext(), goodsItems, this,
                                1);
                    }

                    mSimpleSearchResultsAdapter.showAlternativeButton(true);
                    mSimpleSearchResultsAdapter.showSaleUnitPrice(true);
                    mSimpleSearchResultsAdapter.setSource("search");
                    mSimpleSearchResultsAdapter.setNumColumns(1);
                    mSearchResultsList.setAdapter(mSimpleSearchResultsAdapter);
                }

                // Paging reopens only when a context exists, the same condition the adapter setup
                // needs.
                hasNextResults = true;
            }
        } else if (mModeSearch == MODE_MULTI_SEARCH) {
            if (mMultisearchGoodsList == null) {
                mMultisearchGoodsList = new MultisearchGoodsList();
            }
            // The multi adapter is new each time but fed the same GoodsList object the callbacks
            // refill, and the divider is removed for this mode.
            mLayoutManager = new LinearLayoutManager(getContext());
            mMultiSearchResultsAdapter = new MultiSearchResultsListAdapter();
            mMultiSearchResultsAdapter.swapData(mMultisearchGoodsList.GoodsList);
            mSearchResultsList.setLayoutManager(mLayoutManager);
            mSearchResultsList.setAdapter(mMultiSearchResultsAdapter);
            mSearchResultsList.removeItemDecoration(dividerList);
            hasNextResults = false;
        }
    }

    private void simpleGoodsSearch(boolean newSearch) {
        // Only the last comma part is searched, because reversing puts it first, so "milk, bread"
        // searches "bread". An empty box splits into one empty part and falls back to
        // lastSearchQuery.
        List<String> queryList = Arrays.asList(mSearchView.getQuery().split("\\s*,\\s+"));
        if (queryList.size() > 0) {
            Collections.reverse(queryList);

            if (goodsItems == null) {
                goodsItems = new ArrayList<>();
            } else if (newSearch) {
                hasNextResults = true;
                goodsItems.clear();
                mSimpleSearchResultsAdapter.swapData();
                goodsProperties.clear();
                tempGoodsProperties.clear();
                countOfAppliedFilters = 0;
            }

            // The filter is built from the editable copy, which also recounts
            // countOfAppliedFilters.
            String filter = getPropertyFilter(tempGoodsProperties);

            String query;
            if (!TextUtils.isEmpty(queryList.get(0))) {
                query = queryList.get(0);
            } else if (!TextUtils.isEmpty(lastSearchQuery)) {
                query = lastSearchQuery;
            } else {
                getBaseActivity().showAlertMessage("Введите название товара");
                return;
            }

            // Requests 30 items starting at the number already loaded, asks for the category list,
            // and passes the selected subcategory id (0 for none) and the current sorting.
            GoodsItemSearch itemSearch = GoodsItemSearch.newBuilder()
                    .withText(query)
                    .withCount(30)
                    .withFilter(filter)
                    .withOffset(goodsItems.size())
                    .withIgnoreStock(false)
                    .withReturn(GoodsItemSearch.Return.newBuilder().withGoodsCategoryList(true).build())
                    .withGoodsCategoryId(catalogId)
                    .withSortingState(sortingState)
                    .build();
            showProgress();
            new GoodsItemSearchRequest(onSimpleSearchListener)
                    .get(itemSearch);
            if (!TextUtils.isEmpty(queryList.get(0))) {
                lastSearchQuery = queryList.get(0);
            }
        }
    }

    private void goodsMultiSearch(List<String> queryList) {
        if (queryList.size() > 0) {
            // Parts are sent in reverse order joined by ", ", so ["milk", "bread"] sends "bread,
            // milk". The list is reversed back afterwards because the caller's list is reversed in
            // place.
            Collections.reverse(queryList);
            String multiSearchQuery = TextUtils.join(", ", queryList);
            showProgress();
            sourceSearch = "list";
            new GoodsItemMultiSearchRequest(multiSearchListener, getContext())
                    .get(multiSearchQuery);
            Collections.reverse(queryList);
        } else {
            // An empty part list clears the shown groups instead of sending a request.
            mMultisearchGoodsList.GoodsList.clear();
            refreshDataSets();
        }
    }

    @Override
    public void onGoodClick(Object goodsItem, String view) {
        // Saves the box text so customizeSearch can restore it when the user returns from the
        // details screen.
        searchStr = mSearchView.getQuery();
        startFragment(GoodItemDetailsFragment.newInstance(((GoodsItem) goodsItem).Id,
                "search"));
    }

    @Override
    public void onFavoriteClick(GoodsItem goodsItem) {
        new FavoriteItemModifyRequest(null).modify(goodsItem);
    }

    @Override
    public void onAddToCart(GoodsItem goodsItem) {
        UtkonosApplication.getApp().cartUtils.itemModify(goodsItem);
    }

    @Override
    public void onLoadNextGoods() {
        // Showing the next-page spinner doubles as a lock, so only one page request runs at a
        // time; sourceSearch is cleared so the page is not logged as a new search.
        if (hasNextResults && progressLoadNext.getVisibility() == View.GONE) {
            sourceSearch = "";
            progressLoadNext.setVisibility(View.VISIBLE);
            simpleGoodsSearch(false);
        }
    }

    @Override
    public void onPersonalDiscountClick(GoodsItem goodsItem, String view) {
    }

    // SubcategoryGoodsAdapter
    @Override
    public void onSubcategorySelect(int catalogId, String selectedCatalogName) {
        // The new id is stored before doSearch, so the fresh first page is limited to this
        // subcategory; the chips list itself is kept.
        AnalyticsImpl.INSTANCE.logApplySubsectionEvent(selectedCatalogName, "search");
        goodsItems.clear();
        mSimpleSearchResultsAdapter.swapData();
        this.catalogId = catalogId;
        mSubcategoryGoodsAdapter.setSelectedCategory(catalogId);
        collapseSubcategories();
        doSearch();
    }

    @Override
    public void onPreorderButtonClick(GoodsItem goodsItem, int position) {
        // Preorder items open the preorder dialog, items with alternatives open the alternatives
        // screen, and the rest open a notification dialog. Both dialogs are passed to
        // navigateToPrivateSection as actions.
        if (goodsItem.preorder) {
            Function0<Unit> action = () -> {
                try {
                    FragmentManager fm = getChildFragmentManager();
                    PreorderFragment
                            .newInstance(goodsItem)
                            .show(fm, fm.getClass().getName());
                } catch (NullPointerException e) {
                    Timber.e(e);
                }
                return Unit.INSTANCE;
            };
            getBaseActivity().navigateToPrivateSection(action, "preorder");
        } else if (!goodsItem.AlternativesGoodsIds.isEmpty()) {
            startFragment(AlternativeGoodsFragment.newInstance(goodsItem));
        } else {
            try {
                Function0<Unit> action = () -> {
                    try {
                        FragmentManager fm = getFragmentManager();
                        if (fm == null) return Unit.INSTANCE;
                        CreateNotificationFragment fragment = CreateNotificationFragment
                                .newInstance(goodsItem, position);
                        // The dialog reports back to this fragment with request code 100.
                        fragment.setTargetFragment(SearchFragment.this, 100);
                        fragment.show(fm, fm.getClass().getName());
                    } catch (NullPointerException e) {
                        Timber.e(e);
                    }
                    return Unit.INSTANCE;
                };
                getBaseActivity().navigateToPrivateSection(action, "notification");
            } catch (IllegalStateException e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void onDeleteFromList(Object o) {
    }

    @Override
    public void onGoodLongClick(GoodsItem goodsItem) {
    }

    @Override
    public void onAdulthoodUnconfirmed(GoodsItem item, String view) {
        showAreYou18Dialog(item, null);
    }

    @Override
    public void onAdulthoodUnconfirmedViewDetails(GoodsItem item, String view) {
        navigateToGoodDetailsWithAdultConfirmation(item, view);
    }

    @Override
    public void onAlcoholConditions(GoodsItem item, String view) {
        showAlcoholConditionsDialog(item);
    }

    private void refreshDataSets() {
        // Recomputes panels and padding, refreshes the adapter of the current mode, then updates
        // the sorting panel visibility.
        refreshSubcategories();
        if (mModeSearch == MODE_SIMPLE_SEARCH) {
            mSimpleSearchResultsAdapter.swapData();
        } else if (mModeSearch == MODE_MULTI_SEARCH) {
            mMultiSearchResultsAdapter.swapData(mMultisearchGoodsList.GoodsList);
        }
        setSortingAndFilteringButtonsLayoutVisibility();
    }

    /**
     * Обновление количества товаров из корзины
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartLookup(CartLookupEvent event) {
        // Skipped while the cart button is expanded.
        if (canRefreshCart) {
        setGoodsCountAsCart();
        }
    }

    @Override
    public void onHistoryGoodsAdded() {
    }

    @Override
    public void onHistoryGoodsAddError(String reason) {
    }

    private void setGoodsCountAsCart() {
        // Copies cart quantities onto the simple results and every multi-search group. A
        // NullPointerException is only logged, and the refresh after it still runs.
        try {
            UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(goodsItems);
            for (MultisearchGoodsList.MultisearchGoodsItem item : mMultisearchGoodsList.GoodsList) {
                UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(item.GoodsItemList);
            }
        } catch (NullPointerException e) {
            Timber.e(e);
        }
        refreshDataSets();
    }

    /**
     * Повторный поиск при изменении сортировки
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortChange(SortingChangeEvent sortingChangeEvent) {
        // Only the visible screen reacts, since the event is broadcast. The name is read from
        // sortingState, the object the dialog received, and the search restarts from the first
        // page.
        if (isVisible()) {
            AnalyticsImpl.INSTANCE.logApplySortingEvent(sortingState.getSortingStateName(),
                    getClass().getSimpleName());
            sortingByTextView.setText(sortingState.getSortingStateName());
            simpleGoodsSearch(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnButtonCartExpanded(ButtonCartExpandEvent event) {
        // The expand and collapse events pause and resume cart-count refresh.
        canRefreshCart = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnButtonCartCollapsed(ButtonCartCollapseEvent event) {
        canRefreshCart = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartItemModified(CartItemModifyEvent cartItemModifyEvent) {
    }

    @Override
    public void onGoodsItemLoaded(GoodsItemList goodsItemList, int count) {
        // Handles barcode lookups, since searchBarcode passes this fragment as the listener while
        // text search uses onSimpleSearchListener. The first hit is saved to history and opened;
        // no hit shows a not-found message.
        AnalyticsImpl.INSTANCE.logSearchItemEvent(searchStr, "barcode", goodsItemList.GoodsItemList);

        onClearQuery();
        if (goodsItemList.TotalCount > 0 && goodsItemList.GoodsItemList.size() > 0) {
            GoodsItem selectedItem = goodsItemList.GoodsItemList.get(0);
            saveGoodsToHistory(selectedItem);
            startFragment(GoodItemDetailsFragment
                    .newInstance(selectedItem.Id, "scanner"));
        } else {
            showInfoMessage(getString(R.string.null_search_results));
        }
    }

    @Override
    public void onGoodsItemSearchError(String errorMsg) {
        try {
            showInfoMessage(getString(R.string.null_search_results));
        } catch (NullPointerException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    private void searchBarcode(String code) {
        searchStr = code;
        // Barcode search ignores stock, unlike text search; searchStr holds the code for the
        // analytics log.
        GoodsItemSearch mGoodsItemSearch = GoodsItemSearch.newBuilder()
                .withBarcode(code)
                .withIgnoreStock(true)
                .build();
        new GoodsItemSearchRequest(this)
                .get(mGoodsItemSearch);
    }

    private void saveGoodsToHistory(GoodsItem item) {
        new SearchGoodsHistoryAddRequest(this).add(item);
    }

    private String getPropertyFilter(ArrayList<GoodsProperty> goodsProperties) {
        // Builds a JSON array of "propertyId:valueId" strings for every selected value and counts
        // properties with at least one selection. A property with two selected values adds two
        // entries but raises the count by one.
        JSONArray filterArray = new JSONArray();
        countOfAppliedFilters = 0;

        for (GoodsProperty property : goodsProperties) {
            int counVal = 0;
            for (GoodsPropertyValue value : property.GoodsPropertyValueList) {
                if (value.isSelected()) {
                    counVal++;
                    filterArray.put(value.GoodsPropertyId + ":" + value.Id);
                }
            }
            if (counVal > 0) {
                countOfAppliedFilters++;
            }
        }

        return filterArray.toString();
    }

    private String[] removeDublicates(String[] elements) {
        // ["milk", "milk", "bread"] gives two items, in no set order.
        Set<String> strings = new HashSet<>(Arrays.asList(elements));
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Модель данных MultiSearch
     * <p>
     * При помощи адаптера заполняет карточку
     */
    class MultiSearchResultsListAdapter extends RecyclerView.Adapter<MultiSearchResultsListAdapter.ViewHolder> {

        /**
         * Holds the list passed to swapData itself, so changes the fragment makes to that list
         * show after a notify.
         */
        private ArrayList<MultisearchGoodsList.MultisearchGoodsItem> mDataSet;

        MultiSearchResultsListAdapter() {
            mDataSet = new ArrayList<>();
        }

        void swapData(ArrayList<MultisearchGoodsList.MultisearchGoodsItem> dataSet) {
            mDataSet = dataSet;
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_goods, parent, false);
            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each row is one query part. Found goods go into a horizontal list with a new
            // adapter; an empty group shows a not-found header and hides the list.
            MultisearchGoodsList.MultisearchGoodsItem item = mDataSet.get(position);
            if (item.GoodsItemList.size() > 0) {
                holder.mTextHeader.setText(item.Query);
                holder.mTextGoodsCount.setVisibility(View.VISIBLE);
                holder.mTextGoodsCount.setText(getString(R.string.button_more));
                // The position stored in the tag lets one shared click listener find its row.
                holder.mHeaderContainer.setTag(position);
                holder.mHeaderContainer.setOnClickListener(onCategoryGoodsClick);

                RVGoodsAdapter rvGoodsAdapter = new RVGoodsAdapter(getContext(),
                        item.GoodsItemList,
                        SearchFragment.this,
                        2);
                rvGoodsAdapter.showAlternativeButton(true);
                rvGoodsAdapter.showSaleUnitPrice(false);
                rvGoodsAdapter.setSource("search/multi");
                holder.mListView.setAdapter(rvGoodsAdapter);
                holder.mListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                holder.mListView.setVisibility(View.VISIBLE);
            } else {
                holder.mTextHeader.setText(String.format("По запросу \"%s\" товары не найдены.", item.Query));
                holder.mTextGoodsCount.setVisibility(View.GONE);
                holder.mListView.setVisibility(View.GONE);
            }
        }

        private View.OnClickListener onCategoryGoodsClick = v -> {
            // Reads the row position from the header tag and opens the full goods list for that
            // part's query.
            int position = Integer.parseInt(v.getTag().toString());
            startFragment(GoodsFragment.newInstance(mDataSet.get(position).Query,
                    String.format("Результаты поиска \"%s\" ",
                            mDataSet.get(position).Query),
                    true, true, false));
        };

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView mTextHeader;
            final TextView mTextGoodsCount;
            final RecyclerView mListView;
            final FrameLayout mHeaderContainer;

            /**
             * Looks up the header container, title, more label and horizontal goods list once per
             * inflated row.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                mHeaderContainer = itemView.findViewById(R.id.headerContainer);
                mTextHeader = itemView.findViewById(R.id.textHeader);
                mTextGoodsCount = itemView.findViewById(R.id.textGoodCount);
                mListView = itemView.findViewById(R.id.goodsList);
            }
        }
    }
}
