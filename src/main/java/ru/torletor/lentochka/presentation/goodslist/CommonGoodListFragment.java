/*
 * Builds a paged goods list screen with a toolbar, a goods RecyclerView, a collapsible chip strip
 * of subcategories and a sort button, and leaves fetching to subclasses through loadGoods. Answers
 * arrive in onGoodsItemLoaded, which appends to mGoodsItemList (the list given to RVGoodsAdapter,
 * redrawn through swapData), records TotalCount and fills goodsSubcategories once. Choosing a
 * subcategory or a new sorting clears the list and TotalCount, then loads again from offset zero.
 * While the progress view is visible it serves as the in-flight flag, which gates both paging and
 * the sort button. Adapter callbacks lead to favorites, the cart, preorder, alternatives,
 * notification and details screens.
 */
package ru.torletor.lentochka.presentation.goodslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.adapter.RVGoodsAdapter;
import ru.torletor.lentochka.adapter.SubcategoryGoodsAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.GoodsCategoryList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest;
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest;
import ru.torletor.lentochka.dialog.CreateNotificationFragment;
import ru.torletor.lentochka.dialog.SortingDialog;
import ru.torletor.lentochka.events.SortingChangeEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.presentation.preorder.PreorderFragment;
import ru.torletor.lentochka.view.ExpandableLayout;
import ru.torletor.lentochka.view.SortingState;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.lentochka.view.chipslayoutmanager.ChipsLayoutManager;
import ru.torletor.lentochka.view.chipslayoutmanager.SpacingItemDecoration;

import timber.log.Timber;

/**
 * Subclasses send the actual request in loadGoods after calling super. This class also acts as
 * listener for the goods adapter, the chip adapter, the search request and the favorite request.
 */
public abstract class CommonGoodListFragment extends BaseFragment
        implements RVGoodsAdapter.GoodsMiniCardListener, GoodsItemSearchRequest.GoodsItemSearchListener,
        FavoriteItemModifyRequest.FavoriteItemModifyListener, SubcategoryGoodsAdapter.SubcategoryListener {

    /**
     * Category whose goods are shown. onSubcategorySelect replaces it, and onGoodsItemLoaded
     * compares it with the response id.
     */
    protected int categoryId = 0;
    protected ExpandableLayout subcategoriesLayout;
    protected AppCompatImageView buttonSubcategoryChoice;
    protected RecyclerView subcategoriesRecyclerView;
    protected SubcategoryGoodsAdapter mSubcategoryGoodsAdapter;
    /**
     * Handed to the subcategory adapter only in onViewCreated, so later changes never reach that
     * adapter.
     */
    protected int rootCategory = 0;
    protected SortingState sortingState;
    /**
     * Filled at most once, from the first page that carries categories. While it is empty,
     * refreshSubcategories hides the chip strip.
     */
    protected ArrayList<GoodsCategoryList.GoodsCategory> goodsSubcategories = new ArrayList<>();
    protected ArrayList<GoodsItem> mGoodsItemList = new ArrayList<>();

    protected TextView sortingByTextView;

    protected View controlLayout;
    protected AppCompatTextView emptyTextTitle;
    protected AppCompatTextView emptyTextDescription;
    private View emptyGoodsListLayout;
    protected View progress;
    protected View progressLoadNext;

    private View buttonSort;
    private View buttonFilter;

    private View dimLayout;

    protected RVGoodsAdapter mGoodsAdapter;
    /**
     * Total number of goods reported for the current query. Paging stops once mGoodsItemList
     * reaches it, and it is reset to 0 whenever the query changes.
     */
    protected int TotalCount;
    protected RecyclerView listView;
    /**
     * Grid span count. It stays 1 on phones and comes from AppUtils.calculateNoOfColumns on
     * tablets. Subclasses also use it to size page requests.
     */
    protected int nummColumns = 1;

    protected FrameLayout sortingAndFilteringButtonsLayout;

    protected UtkonosTextView toolbar_title;

    /**
     * When false, refreshSubcategories hides the chip strip even if subcategories are known.
     */
    private boolean isShowSubcategories = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The layout comes from getLayoutResId, so a subclass layout must hold every view id
        // looked up below.
        View view = inflater.inflate(getLayoutResId(), container, false);
        toolbar_title = view.findViewById(R.id.toolbar_title);

        emptyGoodsListLayout = view.findViewById(R.id.emptyGoodsListLayout);
        emptyTextTitle = view.findViewById(R.id.emptyTextTitle);
        emptyTextDescription = view.findViewById(R.id.emptyTextDescription);
        listView = view.findViewById(R.id.list);
        controlLayout = view.findViewById(R.id.controlLayout);
        progress = view.findViewById(R.id.progress);
        progressLoadNext = view.findViewById(R.id.progressLoadNext);
        dimLayout = view.findViewById(R.id.dimLayout);
        buttonSubcategoryChoice = view.findViewById(R.id.buttonSubcategoryChoice);
        subcategoriesRecyclerView = view.findViewById(R.id.subcategoriesRecyclerView);
        subcategoriesLayout = view.findViewById(R.id.subcategoriesLayout);
        buttonSort = view.findViewById(R.id.buttonSort);
        buttonFilter = view.findViewById(R.id.buttonFilter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);


        LinearLayoutManager mLayoutManager;

        // Tablets get a grid with nummColumns spans, and the adapter is given the same count.
        // Phones get a single vertical list with divider lines.
        if (isTablet()) {
            nummColumns = AppUtils.calculateNoOfColumns(getContext());
            mGoodsAdapter = new RVGoodsAdapter(getContext(), mGoodsItemList, this, 3);
            mLayoutManager = new GridLayoutManager(getContext(), nummColumns);
            mGoodsAdapter.setNumColumns(nummColumns);
        } else {
            mGoodsAdapter = new RVGoodsAdapter(getContext(), mGoodsItemList, this, 1);
            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            listView.addItemDecoration(dividerItemDecoration);
        }

        mGoodsAdapter.showAlternativeButton(true);
        mGoodsAdapter.showSaleUnitPrice(true);

        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(mGoodsAdapter);

        // Tapping the dim overlay, shown behind an expanded chip strip, closes the strip.
        dimLayout.setOnClickListener(view1 -> collapseSubcategories());

        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getContext())
                .setScrollingEnabled(true)
                .setOrientation(1)
                .setRowStrategy(1)
                .withLastRow(true)
                .build();

        // Chips are always laid out left to right, whatever the device's layout direction.
        ViewCompat.setLayoutDirection(subcategoriesRecyclerView, ViewCompat.LAYOUT_DIRECTION_LTR);
        subcategoriesRecyclerView.setLayoutManager(chipsLayoutManager);
        setRecyclerViewItemSpacing();

        // Ignored while the progress view is visible, that is, until onGoodsItemLoaded hides it
        // after a load started by loadGoods. This keeps the query from changing mid-request.
        buttonSort.setOnClickListener(view12 -> {
            if (progress.getVisibility() == View.GONE) {
                openSort();
            }
        });


        // Expanding shows the overlay, turns the arrow up and takes focus. Collapsing goes through
        // collapseSubcategories, so the overlay and the arrow reset together.
        subcategoriesLayout.setOnClickListener(view13 -> {
            if (subcategoriesLayout.isExpanded()) {
                collapseSubcategories();
            } else {
                dimLayout.setVisibility(View.VISIBLE);
                buttonSubcategoryChoice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_catalog_arrow_up));
                subcategoriesLayout.expand();
                subcategoriesLayout.requestFocus();
            }
        });

        // The adapter reads categoryId and rootCategory here. rootCategory is never passed again,
        // so it must already be set when this runs.
        mSubcategoryGoodsAdapter = new SubcategoryGoodsAdapter(this, goodsSubcategories);
        mSubcategoryGoodsAdapter.setSelectedCategory(categoryId);
        mSubcategoryGoodsAdapter.setRootCategory(rootCategory);
        subcategoriesRecyclerView.setAdapter(mSubcategoryGoodsAdapter);

        sortingAndFilteringButtonsLayout = view.findViewById(R.id.sortingAndFilteringButtonsLayout);

        sortingByTextView = view.findViewById(R.id.sortingByTextView);
        // A new SortingState is made each time the view is created. The same object goes to
        // SortingDialog and is read by onSortChange and by subclasses that build requests.
        sortingState = new SortingState();

        sortingByTextView.setText(sortingState.getSortingStateName());

        // Loads only when no goods are held, so a recreated view keeps the goods already fetched
        // instead of starting again from offset 0.
        if (mGoodsItemList.isEmpty()) {
            loadGoods();
        }

        // Sets the strip visibility and list padding for the current subcategory state, even
        // before any page arrives.
        refreshSubcategories();

        // Results under this key carry a list position and an updated GoodsItem.
        // onPreorderButtonClick shows CreateNotificationFragment with a row position on
        // getFragmentManager(), the same manager as getParentFragmentManager() here. Only the SMS
        // and email subscription flags are copied onto the held item, and only that row is
        // redrawn. A position of -1 or less updates nothing.
        getParentFragmentManager().setFragmentResultListener("REQUEST_KEY_CREATE_NOTIFICATION", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                int position = result.getInt("KEY_POSITION");
                if (position > -1) {
                    GoodsItem updatedGoodsItem = (GoodsItem) result.getSerializable("KEY_GOOD_ITEM");
                    GoodsItem item = mGoodsItemList.get(position);
                    item.SubscribeSMS = updatedGoodsItem.SubscribeSMS;
                    item.SubscribeEmail = updatedGoodsItem.SubscribeEmail;
                    mGoodsAdapter.notifyItemChanged(position);

                }
            }
        });
    }

    /**
     * Shows at most one SortingDialog, leaving alone any instance already attached under the tag.
     * show() can throw IllegalStateException once the fragment state is saved; the exception is
     * logged instead of crashing.
     */
    private void openSort() {
        try {
            FragmentManager fm = getChildFragmentManager();
            SortingDialog sortingDialog = (SortingDialog) fm.findFragmentByTag("SortingDialog");
            if (sortingDialog == null) {
                sortingDialog = SortingDialog.newInstance(sortingState);
                sortingDialog.show(fm, "SortingDialog");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Walks the chip strip's decorations by index, removing each one it reaches.
     * getItemDecorationAt throws IndexOutOfBoundsException past the end, which ends the loop and
     * is caught and logged; on an empty list the first lookup already throws. Then one
     * SpacingItemDecoration is added, using the dp10 offset for both spacings.
     */
    protected void setRecyclerViewItemSpacing() {
        try {
            int index = 0;
            RecyclerView.ItemDecoration decoration = subcategoriesRecyclerView.getItemDecorationAt(index);
            while (decoration != null) {
                subcategoriesRecyclerView.removeItemDecoration(decoration);
                index++;
                decoration = subcategoriesRecyclerView.getItemDecorationAt(index);
            }
        } catch (IndexOutOfBoundsException e) {
            Timber.e(e);
        }

        int spanDp = getResources().getDimensionPixelOffset(R.dimen.dp10);
        subcategoriesRecyclerView.addItemDecoration(new SpacingItemDecoration(spanDp, spanDp));
    }

    /**
     * Can run after the fragment has lost its Context; only the arrow icon swap, which needs one,
     * is skipped then.
     */
    protected void collapseSubcategories() {
        dimLayout.setVisibility(View.GONE);
        if (getContext() != null) {
            buttonSubcategoryChoice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_catalog_arrow_down));
        }
        subcategoriesLayout.collapse();
    }

    /**
     * Without subcategories, or with the strip disabled, the strip is hidden, the sort/filter
     * panel sits at the top and the list is padded down by the panel height only. Otherwise the
     * panel is pushed below the strip, and the list's top padding adds the strip height and the
     * catalog top margin, plus side paddings. Example: a 48px panel, a 40px strip and an 8px
     * margin start the list 96px down instead of 48px.
     */
    protected void refreshSubcategories() {
        ViewGroup.MarginLayoutParams layoutParamsButtons = (ViewGroup.MarginLayoutParams) sortingAndFilteringButtonsLayout.getLayoutParams();

        final int sortingButtonsAndRequestTextPadding =
                getResources().getDimensionPixelSize(R.dimen.goods_catalog_panel_sorting_and_filtering_height);

        if (goodsSubcategories.isEmpty() || !isShowSubcategories) {
            subcategoriesLayout.setVisibility(View.GONE);
            layoutParamsButtons.setMargins(0, 0, 0, 0);
            listView.setPadding(0, sortingButtonsAndRequestTextPadding, 0, getResources().getDimensionPixelSize(R.dimen.goods_list_padding_bottom));
        } else {
            subcategoriesLayout.setVisibility(View.VISIBLE);
            final int subcategoryHeight =
                    getResources().getDimensionPixelSize(R.dimen.goods_catalog_panel_subcategories_height);
            final int paddingTop = sortingButtonsAndRequestTextPadding + subcategoryHeight;
            layoutParamsButtons.setMargins(0, subcategoryHeight, 0, 0);
            listView.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.catalog_goods_list_margin_left),
                    getResources().getDimensionPixelSize(R.dimen.catalog_goods_list_margin_top) + paddingTop,
                    getResources().getDimensionPixelSize(R.dimen.catalog_goods_list_margin_right),
                    getResources().getDimensionPixelSize(R.dimen.goods_list_padding_bottom));
        }
        // Setting the params back requests a new layout, which applies the changed margin.
        sortingAndFilteringButtonsLayout.setLayoutParams(layoutParamsButtons);
    }

    /**
     * Asks the app's cart helper to update the held goods against the cart, then redraws the list.
     * A NullPointerException on the way is logged and ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(mGoodsItemList);
            mGoodsAdapter.swapData();
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * Clears the held goods and TotalCount before loadGoods, so the next request starts at offset
     * 0 for the new categoryId. A late page for the old id is then dropped by onGoodsItemLoaded.
     */
    @Override
    public void onSubcategorySelect(int id, String name) {
        AnalyticsImpl.INSTANCE.logApplySubsectionEvent(name, AnalyticsImpl.screenRenamer(getClass().getSimpleName()));
        categoryId = id;
        mGoodsItemList.clear();
        mGoodsAdapter.swapData();
        TotalCount = 0;
        collapseSubcategories();
        loadGoods();
    }

    /**
     * This base step only shows the progress view, which onLoadNextGoods and the sort button read
     * as the in-flight flag. Subclasses call it first and then send their request.
     */
    protected void loadGoods() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * EventBus calls this on the main thread, and only a visible fragment reacts. The label is
     * read from this fragment's sortingState, the object given to SortingDialog. The list is then
     * reset and reloaded from offset 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortChange(SortingChangeEvent sortingChangeEvent) {
        if(isVisible()){
            AnalyticsImpl.INSTANCE.logApplySortingEvent(sortingState.getSortingStateName(), AnalyticsImpl.screenRenamer(getClass().getSimpleName()));
            sortingByTextView.setText(sortingState.getSortingStateName());
            mGoodsItemList.clear();
            mGoodsAdapter.swapData();
            TotalCount = 0;
            loadGoods();
        }
    }

    @Override
    public void onFavoriteClick(GoodsItem item) {
        // Each click uses a new request with this fragment as listener. The list is redrawn in
        // onFavoriteItemModifyComplete.
        FavoriteItemModifyRequest mFavoriteItemModifyRequest = new FavoriteItemModifyRequest(this);
        mFavoriteItemModifyRequest.modify(item);
    }

    @Override
    public void onAddToCart(GoodsItem item) {
        UtkonosApplication.getApp().cartUtils.itemModify(item);
    }


    /**
     * Returns true as soon as any held item has its cart button expanded, and false for an empty
     * list.
     */
    private boolean existExpandedButtons() {
        boolean result = false;
        for (GoodsItem goodsItem : mGoodsItemList) {
            if (goodsItem.isCartButtonExpanded()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Pages only while fewer goods are held than TotalCount and no load is running. Example: with
     * 101 of 250 held and progress hidden, loadGoods runs and the exclusive list asks from offset
     * 101. With 250 of 250 held, nothing happens.
     */
    @Override
    public void onLoadNextGoods() {
        if (mGoodsItemList.size() < TotalCount && progress.getVisibility() != View.VISIBLE) {
            loadGoods();
        }
    }

    @Override
    public void onDeleteFromList(Object item) {

    }

    /**
     * Preorder goods open PreorderFragment as a child dialog. Otherwise, goods with alternative
     * ids open AlternativeGoodsFragment, and the rest open CreateNotificationFragment with the row
     * position, whose result the listener in onViewCreated applies. An IllegalStateException from
     * showing a dialog is logged.
     */
    @Override
    public void onPreorderButtonClick(GoodsItem goodsItem, int position) {
        try {
            if (goodsItem.preorder) {
                FragmentManager fragmentManager = getChildFragmentManager();
                PreorderFragment preorderFragment = PreorderFragment.newInstance(goodsItem);
                preorderFragment.show(fragmentManager, fragmentManager.getClass().getName());
            } else if (!goodsItem.AlternativesGoodsIds.isEmpty()) {
                AlternativeGoodsFragment alternativeGoodsFragment =
                        AlternativeGoodsFragment.newInstance(goodsItem);
                startFragment(alternativeGoodsFragment);
            } else {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    CreateNotificationFragment createNotificationFragment = CreateNotificationFragment.newInstance(goodsItem, position);
                    createNotificationFragment.show(fragmentManager, fragmentManager.getClass().getName());
                }
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onGoodsItemSearchError(String error) {
    }

    @Override
    public void onAdulthoodUnconfirmed(GoodsItem goodsItem, String goodRowId) {
        showAreYou18Dialog(goodsItem, null);
    }

    @Override
    public void onAlcoholConditions(GoodsItem goodsItem, String goodRowId) {
        showAlcoholConditionsDialog(goodsItem);
    }

    @Override
    public void onPersonalDiscountClick(GoodsItem goodsItem, String goodRowId) {

    }

    @Override
    public void onGoodLongClick(GoodsItem goodsItem) {

    }

    /**
     * The item is cast to GoodsItem, and alternateItemId is not used. Only the item's Id and this
     * screen's name go to the details screen.
     */
    @Override
    public void onGoodClick(Object item, String alternateItemId) {
        startFragment(GoodItemDetailsFragment.newInstance(((GoodsItem) item).Id, AnalyticsImpl.screenRenamer(getClass().getSimpleName())));
    }

    /**
     * Appends one page. A TotalCount of 0 shows the empty state and leaves the rest untouched. The
     * search carries the category id as its request id, and an answer for the category chosen
     * before is dropped.
     */
    @Override
    public void onGoodsItemLoaded(GoodsItemList goodsItemList, int responceId) {
        if (responceId != categoryId) return;
        progressLoadNext.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        // Goods are appended before the TotalCount check, so they are added even when the empty
        // state is shown.
        mGoodsItemList.addAll(goodsItemList.GoodsItemList);

        TotalCount = goodsItemList.TotalCount;


        if (TotalCount > 0) {
            emptyGoodsListLayout.setVisibility(View.GONE);
            // Subcategories are taken only from the first page that carries any.
            // addAllCategoriesToBeginning is applied to the response list before it is copied.
            if (goodsSubcategories.isEmpty() && !goodsItemList.GoodsCategoryList.isEmpty()) {
                goodsItemList.addAllCategoriesToBeginning();
                goodsSubcategories.addAll(goodsItemList.GoodsCategoryList);
            }
            refreshSubcategories();
            mGoodsAdapter.swapData();
            // Reselects the current chip, because categoryId may have changed since the adapter
            // was built.
            mSubcategoryGoodsAdapter.setSelectedCategory(categoryId);
            mSubcategoryGoodsAdapter.notifyDataSetChanged();
        } else {
            emptyGoodsListLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onFavoriteItemModifyComplete(String responceId) {
        mGoodsAdapter.swapData();
    }

    public View getButtonFilter() {
        return buttonFilter;
    }

    /**
     * Takes effect at the next refreshSubcategories call, not at once.
     */
    public void setShowSubcategories(boolean showSubcategories) {
        isShowSubcategories = showSubcategories;
    }

    /**
     * Subclasses may return another layout that holds the same view ids.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_common_good_list;
    }
}
