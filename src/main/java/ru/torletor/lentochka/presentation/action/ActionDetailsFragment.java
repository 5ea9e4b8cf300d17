/*
 * Shows one promotion's goods: it fetches the promotion header (its data, rules, goods ids and
 * subcategories), then loads the goods in pages of 30 by id. A header request fills
 * mPromoactionList. Its response copies the header lists in, builds the id string in mGoodsIds and
 * sets TotalItemCount. A subcategory choice, a new sort order or a scroll to the end then reuses
 * mGoodsIds and TotalItemCount to call loadGoods. Each page is appended to
 * PromoactionGoodsItemList, which the goods adapter displays. When the layout has a left actions
 * panel, expanding or collapsing an entry in it switches mPromoactionId and starts a new header
 * request.
 */
package ru.torletor.lentochka.presentation.action;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.adapter.ActionTitleAdapter;
import ru.torletor.lentochka.adapter.RVGoodsAdapter;
import ru.torletor.lentochka.adapter.SubcategoryPromoactionAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.PromoActionCategory;
import ru.torletor.lentochka.api.body.PromoactionList;
import ru.torletor.lentochka.api.body.request.GoodsItemSearch;
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest;
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest;
import ru.torletor.lentochka.api.requests.PromoActionHeaderDetailRequest;
import ru.torletor.lentochka.dialog.CreateNotificationFragment;
import ru.torletor.lentochka.dialog.SortingDialog;
import ru.torletor.lentochka.events.SortingChangeEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.presentation.goodslist.AlternativeGoodsFragment;
import ru.torletor.lentochka.presentation.preorder.PreorderFragment;
import ru.torletor.lentochka.view.ExpandableLayout;
import ru.torletor.lentochka.view.SortingState;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.lentochka.view.chipslayoutmanager.ChipsLayoutManager;
import ru.torletor.lentochka.view.chipslayoutmanager.SpacingItemDecoration;

import timber.log.Timber;

public class ActionDetailsFragment extends BaseFragment
    implements RVGoodsAdapter.GoodsMiniCardListener,
    FavoriteItemModifyRequest.FavoriteItemModifyListener,
    PromoActionHeaderDetailRequest.PromoActionHeaderDetailListener,
    SubcategoryPromoactionAdapter.SubcategoryListener {
  /**
   * Bundle keys written by newInstance. The from-main flag is cleared after its first read in
   * onViewCreated.
   */
  private static final String ARG_PROMO_ID = "promoaction_id";
  private static final String FROM_MAIN = "from_main";

  protected String mPromoactionId;
  protected PromoactionList.Promoaction mPromoaction;
  /**
   * Index of the expanded left-panel entry, or -1 for none. It is kept across view recreation so
   * initLeftPanelIfNeeded can expand the entry again.
   */
  protected int expandPosition = -1;
  /**
   * Last parent reported expanded by the left-panel adapter, so that expanding a different parent
   * collapses this one first.
   */
  protected int lastExpandedPosition = -1;

  /**
   * Holds the header lists and the loaded goods. The goods adapter, the left-panel adapter and
   * later requests all read these list instances, so they are cleared and refilled in place rather
   * than replaced.
   */
  protected PromoactionList mPromoactionList;
  private RecyclerView.LayoutManager layoutManager;
  private RecyclerView mPromoActionListView;
  private RecyclerView mActionsRecyclerView;
  private LinearLayoutManager mActionTitlesLayoutManager;
  private ActionTitleAdapter mActionTitlesAdapter;
  private RVGoodsAdapter mGoodsAdapter;
  private View progress;
  private View progressLoadNext;
  private UtkonosTextView title;
  private View controlLayout;
  private View buttonSort;
  private TextView sortingByTextView;
  private SortingState sortingState;
  private FrameLayout sortingAndFilteringButtonsLayout;
  private ExpandableLayout subcategoriesLayout;
  private SubcategoryPromoactionAdapter mSubcategoryGoodsAdapter;
  private RecyclerView subcategoriesRecyclerView;
  private AppCompatImageView buttonSubcategoryChoice;
  private View dimLayout;
  private int startPaddingTop;
  /**
   * Comma-separated goods ids for the current selection, split on "," to count them. It is the id
   * list every loadGoods page draws from.
   */
  String mGoodsIds;
  private View progressScreen;

  /**
   * Chosen subcategory id. It is null when the subcategory adapter is first built.
   */
  String categoryId;

  /**
   * Number of ids in mGoodsIds, which is the paging limit. An empty page resets it to 0, which
   * stops further paging.
   */
  int TotalItemCount = 0;
  /**
   * Backs the subcategory strip. SubcategoryPromoactionAdapter gets this same list, which is
   * refilled in place and then notified.
   */
  private ArrayList<PromoActionCategory> actionSubcategories = new ArrayList<>();

  /**
   * Taps on a catalog entry in the left panel go through the same path as a tap on a strip
   * subcategory.
   */
  private ActionTitleAdapter.ActionCatalogClickListener actionCatalogClickListener =
      category -> onSubcategorySelect(
          category.Id,
          category.Name
      );

  public static ActionDetailsFragment newInstance(String promoactionId, boolean fromMain) {
    ActionDetailsFragment fragment = new ActionDetailsFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PROMO_ID, promoactionId);
    args.putBoolean(FROM_MAIN, fromMain);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing argument gives an empty id, and onViewCreated then stops before any adapter or
    // request is set up.
    mPromoactionId = getArguments() != null ? getArguments().getString(ARG_PROMO_ID, "") : "";
    // A fresh instance per fragment creation. If only the view is recreated, the loaded data
    // survives and onViewCreated restores from it instead of fetching again.
    mPromoactionList = new PromoactionList();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    return inflater.inflate(R.layout.fragment_action_details, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_back);
    getBaseActivity().setSupportActionBar(toolbar);
    title = view.findViewById(R.id.toolbar_title);
    buttonSubcategoryChoice = view.findViewById(R.id.buttonSubcategoryChoice);
    subcategoriesRecyclerView = view.findViewById(R.id.subcategoriesRecyclerView);
    subcategoriesLayout = view.findViewById(R.id.subcategoriesLayout);
    subcategoriesLayout.setVisibility(View.GONE);
    mPromoActionListView = view.findViewById(R.id.list);
    sortingAndFilteringButtonsLayout = view.findViewById(R.id.sortingAndFilteringButtonsLayout);
    sortingByTextView = view.findViewById(R.id.sortingByTextView);
    progress = view.findViewById(R.id.progress);
    progressLoadNext = view.findViewById(R.id.progressLoadNext);
    controlLayout = view.findViewById(R.id.controlLayout);
    buttonSort = view.findViewById(R.id.buttonSort);
    dimLayout = view.findViewById(R.id.dimLayout);
    progressScreen = view.findViewById(R.id.progressScreen);

    dimLayout.setOnClickListener(v -> collapseSubcategories());
    // Only some layouts contain the left actions list; elsewhere mActionsRecyclerView stays null
    // and the left-panel code is skipped.
    if (view.findViewById(R.id.actionsRecyclerView) != null) {
      mActionsRecyclerView = view.findViewById(R.id.actionsRecyclerView);
    }

    buttonSort.setOnClickListener(v -> {
      // Sorting is refused while the header request is still running, because progress stays
      // visible until its response or error.
      if (progress.getVisibility() == View.GONE) {
        openSort();
      }
    });
    startPaddingTop = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height);
    // Runs before the empty-id return, so the left panel is bound even without a promotion id.
    initLeftPanelIfNeeded();

    if (TextUtils.isEmpty(mPromoactionId)) {
      return;
    }

    if (getContext() != null) {
      ChipsLayoutManager layoutManager = ChipsLayoutManager.newBuilder(getContext())
          .setScrollingEnabled(true)
          .setOrientation(1)
          .setRowStrategy(1)
          .withLastRow(true)
          .build();
      ViewCompat.setLayoutDirection(subcategoriesRecyclerView, ViewCompat.LAYOUT_DIRECTION_LTR);
      subcategoriesRecyclerView.setLayoutManager(layoutManager);
    }
    setRecyclerViewItemSpacing();

    // categoryId is still null on a first creation; after a view recreation it carries the
    // previous selection.
    mSubcategoryGoodsAdapter = new SubcategoryPromoactionAdapter(this, categoryId, actionSubcategories);
    subcategoriesRecyclerView.setAdapter(mSubcategoryGoodsAdapter);

    subcategoriesLayout.setOnClickListener(v -> {
      if (subcategoriesLayout.isExpanded()) {
        collapseSubcategories();
      } else {
        expandSubcategories();
      }
    });

    // Reading and then clearing the flag makes it apply once: a later view recreation builds
    // SortingState with false.
    boolean isFromMain = getArguments().getBoolean(FROM_MAIN, false);
    getArguments().putBoolean(FROM_MAIN, false);
    sortingState = new SortingState(false, isFromMain);
    sortingByTextView.setText(sortingState.getSortingStateName());
    // A grid is used only on tablets whose resource asks for more than one column. setupListView
    // checks the same condition to choose a matching layout manager.
    if (isTablet() && getResources().getInteger(R.integer.action_goods_grid_column_count) > 1) {
      mGoodsAdapter = new RVGoodsAdapter(
          getBaseActivity(),
          mPromoactionList.PromoactionGoodsItemList,
          this,
          3,
          true,
          mPromoactionList.PromoactionList
      );
      mGoodsAdapter.setNumColumns(getResources().getInteger(R.integer.action_goods_grid_column_count));
    } else {
      mGoodsAdapter = new RVGoodsAdapter(
          getBaseActivity(),
          mPromoactionList.PromoactionGoodsItemList,
          this,
          1,
          true,
          mPromoactionList.PromoactionList
      );
    }
    mGoodsAdapter.showAlternativeButton(true);
    mGoodsAdapter.showSaleUnitPrice(false);
    mGoodsAdapter.setSource("promoaction");
    setupListView();
    // An empty header list means nothing was fetched yet. Otherwise the view was recreated over
    // kept data, and only the title and strip are restored without a new request.
    if (mPromoactionList.PromoactionList.isEmpty()) {
      getPromoaction();
    } else {
      if (mPromoaction != null) {
        title.setText(mPromoaction.Name);
      } else {
        title.setText(getString(R.string.title_activity_action_detail));
      }
      refreshSubcategories();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    updateCartCount();
    // The sort bar is shown only once at least one good is loaded.
    sortingAndFilteringButtonsLayout.setVisibility(mPromoactionList.PromoactionGoodsItemList.size() > 0 ? View.VISIBLE : View.GONE);
  }

  private void openSort() {
    try {
      FragmentManager fragmentManager = getChildFragmentManager();
      // The tag lookup keeps a second tap from stacking another sorting dialog. The catch absorbs
      // the IllegalStateException that showing a dialog after state is saved can raise.
      SortingDialog dialog = (SortingDialog) fragmentManager.findFragmentByTag("SortingDialog");
      if (dialog == null) {
        SortingDialog.newInstance(sortingState).show(fragmentManager, "SortingDialog");
      }
    } catch (IllegalStateException e) {
      Timber.e(e);
    }
  }

  private void setRecyclerViewItemSpacing() {
    try {
      RecyclerView.ItemDecoration decoration;
      // Removes old decorations so repeated calls do not pile up spacing. The catch absorbs the
      // IndexOutOfBoundsException that an out-of-range index raises.
      for (int i = 0; (decoration = subcategoriesRecyclerView.getItemDecorationAt(i)) != null; i++) {
        subcategoriesRecyclerView.removeItemDecoration(decoration);
      }
    } catch (IndexOutOfBoundsException e) {
      Timber.e(e);
    }
    int spacing = getResources().getDimensionPixelOffset(R.dimen.dp10);
    // One spacing decoration of the same dp10 value both horizontally and vertically between
    // chips.
    subcategoriesRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spacing));
  }

  private void initLeftPanelIfNeeded() {
    if (mActionsRecyclerView != null) {
      mActionTitlesLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
      mActionsRecyclerView.setLayoutManager(mActionTitlesLayoutManager);
      // The adapter receives the shared header list, which stays empty until the first header
      // response. That response calls this method again so the panel is rebuilt with entries.
      mActionTitlesAdapter = new ActionTitleAdapter(getContext(), mPromoactionList.PromoactionList);
      mActionTitlesAdapter.setActionCatalogClickListener(actionCatalogClickListener);
      mActionsRecyclerView.setAdapter(mActionTitlesAdapter);
      // On a first bind, the entry for the current promotion is expanded only if it is the first
      // in the list.
      if (!mPromoactionList.PromoactionList.isEmpty() && mPromoactionId.equals(mPromoactionList.PromoactionList.get(0).Id)) {
        expandCategory(0);
      }
      mActionTitlesAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
        @Override
        public void onParentExpanded(int position) {
          // Keeps at most one parent expanded: expanding position 3 while 1 is open collapses 1
          // first.
          if (lastExpandedPosition != -1 && position != lastExpandedPosition) {
            mActionTitlesAdapter.collapseParent(lastExpandedPosition);
          }
          lastExpandedPosition = position;
          // Expanding an entry makes it the current promotion and refetches its header, so the
          // goods list follows the panel.
          mPromoactionId = mActionTitlesAdapter.getParentList().get(position).Id;
          getPromoaction();
          expandCategory(position);
        }

        @Override
        public void onParentCollapsed(int position) {
          // Collapsing also refetches, using the collapsed entry's id, and clears the remembered
          // expansion.
          mPromoactionId = mActionTitlesAdapter.getParentList().get(position).Id;
          getPromoaction();
          expandPosition = -1;
        }
      });
      // Re-expands the remembered entry after the view is recreated.
      if (expandPosition >= 0) {
        expandCategory(expandPosition);
      }
    }
  }

  private void expandCategory(final int position) {
    try {
      // Collapsing all parents first keeps a single expanded entry even when the listener did not
      // collapse the previous one.
      mActionTitlesAdapter.collapseAllParents();
      mActionTitlesAdapter.expandParent(position);
      // Offset from the first visible row, reduced by one when the list is already scrolled. For
      // example, position 5 with row 2 first visible gives 5 - 2 - 1 = 2.
      int offset = position - mActionTitlesLayoutManager.findFirstVisibleItemPosition();
      if (mActionTitlesLayoutManager.findFirstVisibleItemPosition() > 0) {
        offset--;
      }
      mActionTitlesLayoutManager.scrollToPositionWithOffset(position, offset);
      expandPosition = position;
    } catch (IndexOutOfBoundsException e) {
      Timber.e(e);
    }
  }

  private void setupListView() {
    if (isTablet() && getResources().getInteger(R.integer.action_goods_grid_column_count) > 1) {
      layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.action_goods_grid_column_count));
      ((GridLayoutManager)layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // Items of view type 1 span the full row; every other item fills one cell.
          switch (mGoodsAdapter.getItemViewType(position)){
            case 1:
              return getResources().getInteger(R.integer.action_goods_grid_column_count);
            default:
              return 1;
          }
        }
      });
    } else {
      layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
      // Dividers are added only in the single-column list, not in the grid.
      if (getContext() != null) {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        mPromoActionListView.addItemDecoration(dividerItemDecoration);
      }
    }
    mPromoActionListView.setLayoutManager(layoutManager);
    mPromoActionListView.setAdapter(mGoodsAdapter);
    // View type 1 items are never kept in the recycled pool, so each one is inflated fresh.
    mPromoActionListView.getRecycledViewPool().setMaxRecycledViews(1, 0);
  }

  private void collapseSubcategories() {
    // The dim overlay is shown only while the strip is expanded, and tapping it collapses the
    // strip.
    dimLayout.setVisibility(View.GONE);
    if (getContext() != null) {
      buttonSubcategoryChoice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_catalog_arrow_down));
    }
    subcategoriesLayout.collapse();
  }

  private void expandSubcategories() {
    dimLayout.setVisibility(View.VISIBLE);
    if (getContext() != null) {
      buttonSubcategoryChoice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_catalog_arrow_up));

    }
    subcategoriesLayout.expand();
  }

  private void getPromoaction() {
    // Both indicators stay visible until onPromoActionHeaderDetailComplete or
    // onPromoActionHeaderDetailError hides them.
    progress.setVisibility(View.VISIBLE);
    progressScreen.setVisibility(View.VISIBLE);
    new PromoActionHeaderDetailRequest(this).get(mPromoactionId);
  }

  /**
   * Delivered on the main thread. The label is read from sortingState, the object handed to
   * SortingDialog.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSortChange(SortingChangeEvent sortingChangeEvent) {
    // Only a visible instance reacts, so hidden instances of this screen do not reload.
    if (isVisible()) {
      if (mPromoaction != null) {
        AnalyticsImpl.INSTANCE.logApplySortingEvent(sortingState.getSortingStateName(),getClass().getSimpleName() + "/" + mPromoaction.Name);
      }
      sortingByTextView.setText(sortingState.getSortingStateName());
      ApplySort();
    }
  }

  private void refreshSubcategories() {
    try {
      int controllersHeight = 0;
      // Top padding starts with the sort bar height, but only when there are goods to sort.
      if (TotalItemCount > 0) {
        controllersHeight = getResources().getDimensionPixelSize(R.dimen.goods_catalog_panel_sorting_and_filtering_height);
      }
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) sortingAndFilteringButtonsLayout.getLayoutParams();
      // The strip is hidden when there are no subcategories or when the left panel is present. The
      // sort bar then sits at the top with no margin.
      if (actionSubcategories.isEmpty() || mActionsRecyclerView != null) {
        subcategoriesLayout.setVisibility(View.GONE);
        layoutParams.setMargins(0, 0, 0, 0);
      } else {
        subcategoriesLayout.setVisibility(View.VISIBLE);
        // With the strip shown, the sort bar moves down by the strip height and the list padding
        // covers both. For example, a 48 px bar and a 40 px strip give 88 px of padding.
        controllersHeight += getResources().getDimensionPixelSize(R.dimen.goods_catalog_panel_subcategories_height);
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.goods_catalog_panel_subcategories_height), 0, 0);
      }

      sortingAndFilteringButtonsLayout.setLayoutParams(layoutParams);
      mPromoActionListView.setPadding(0, controllersHeight, 0, getResources().getDimensionPixelSize(R.dimen.goods_list_padding_bottom));
    } catch (IllegalStateException e) {
      Timber.e(e);
    }
  }

  // Слушатели нажатий элементов товара
  @Override
  public void onDeleteFromList(Object obj) {
    // Ignore
  }

  @Override
  public void onGoodClick(Object obj, String from) {
    GoodsItem goodsItem = (GoodsItem) obj;
    // The current toolbar title is passed along with the "promoaction" source.
    startFragment(GoodItemDetailsFragment.newInstance(goodsItem.Id, "promoaction", title.getText().toString()));
  }

  @Override
  public void onGoodLongClick(GoodsItem goodsItem) {
    // Ignore
  }

  @Override
  public void onPreorderButtonClick(GoodsItem goodsItem, int position) {
    // Cases are checked in order: a preorder item opens the preorder dialog, an item with
    // alternatives opens the alternatives screen, and any other item opens the notification
    // dialog.
    if (goodsItem.preorder) {
      FragmentManager fragmentManager = getChildFragmentManager();
      PreorderFragment.newInstance(goodsItem).show(fragmentManager, fragmentManager.getClass().getName());
    } else if (!goodsItem.AlternativesGoodsIds.isEmpty()) {
      startFragment(AlternativeGoodsFragment.newInstance(goodsItem));
    } else {
      try {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
          CreateNotificationFragment fragment = CreateNotificationFragment.newInstance(goodsItem, position);
          // This fragment is set as the target with request code 100, and the dialog is shown on
          // this fragment's own manager, not the child manager.
          fragment.setTargetFragment(this, 100);
          fragment.show(fragmentManager, fragmentManager.getClass().getName());
        }
      } catch (IllegalStateException e) {
        Timber.e(e);
      }
    }
  }

  @Override
  public void onPersonalDiscountClick(GoodsItem goodsItem, String from) {
    // Ignore
  }

  @Override
  public void onAdulthoodUnconfirmed(GoodsItem goodsItem, String from) {
    showAreYou18Dialog(goodsItem, null);
  }

  @Override
  public void onAlcoholConditions(GoodsItem goodsItem, String from) {
    showAlcoholConditionsDialog(goodsItem);
  }

  @Override
  public void onFavoriteClick(GoodsItem goodsItem) {
    try {
      // Any exception from building or sending the request is logged, so a failed favorite toggle
      // does not crash the screen.
      new FavoriteItemModifyRequest(this).modify(goodsItem);
    } catch (Exception e) {
      Timber.e(e);
    }
  }

  @Override
  public void onFavoriteItemModifyComplete(String resultData) {
    // Ignore
  }

  @Override
  public void onAddToCart(GoodsItem goodsItem) {
    UtkonosApplication.getApp().cartUtils.itemModify(goodsItem);
  }

  @Override
  public void onLoadNextGoods() {
    // Another page is requested only if the fragment is attached, fewer goods are loaded than
    // TotalItemCount, and no page is already in flight. The visible spinner acts as the in-flight
    // flag.
    if (getActivity() != null &&
        mPromoactionList.PromoactionGoodsItemList.size() < TotalItemCount &&
        progressLoadNext != null &&
        progressLoadNext.getVisibility() != View.VISIBLE) {
      progressLoadNext.setVisibility(View.VISIBLE);
      loadGoods();
    }
  }

  private void updateCartCount() {
    // Writes the cart quantities onto the loaded goods before the adapter redraws them.
    UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(mPromoactionList.PromoactionGoodsItemList);
    mGoodsAdapter.swapData();
  }

  // Получение списка товаров по акции
  @Override
  public void onPromoActionHeaderDetailComplete(PromoactionList result) {
    // The response can arrive after the view is destroyed, and every step below touches views.
    if (getView() == null) {
      return;
    }

    // The promotion starts out marked empty and is unmarked only when the response holds at least
    // one header. With no header, the branch below shows the expired-promotion alert and leaves
    // the screen.
    mPromoaction = new PromoactionList.Promoaction(true, mPromoactionId);
    if (!result.PromoactionList.isEmpty()) {
      mPromoaction.BannerImage = result.PromoactionList.get(0).BannerImage;
      mPromoaction.Description = result.PromoactionList.get(0).Description;
      mPromoaction.Finish = result.PromoactionList.get(0).Finish;
      mPromoaction.Start = result.PromoactionList.get(0).Start;
      mPromoaction.Id = result.PromoactionList.get(0).Id;
      mPromoaction.Image = result.PromoactionList.get(0).Image;
      mPromoaction.Name = result.PromoactionList.get(0).Name;
      mPromoaction.Position = result.PromoactionList.get(0).Position;
      mPromoaction.GoodsCount = result.PromoactionList.get(0).GoodsCount;
      mPromoaction.Rules = result.PromoactionList.get(0).Rules;
      mPromoaction.isEmpty = false;
    }

    if (mPromoaction.isEmpty) {
      getBaseActivity().showAlertMessage("Срок действия промоакции закончился");
      getBaseActivity().popFragment();
      return;
    }

    title.setText(mPromoaction.Name);

    mGoodsAdapter.setPromoactionName(mPromoaction.Name);
    mPromoactionList.PromoactionList.clear();
    mPromoactionList.PromoactionList.addAll(result.PromoactionList);
    // The menu made before the header came removed the rules item; it is made again with the rules known.
    getBaseActivity().invalidateOptionsMenu();
    // The first header gets the shared category list object, so the clear-and-refill just below is
    // what that header sees.
    mPromoactionList.PromoactionList.get(0).actionSubcategories = mPromoactionList.PromoactionCategoryList;

    mPromoactionList.PromoactionCategoryList.clear();
    mPromoactionList.PromoactionCategoryList.addAll(result.PromoactionCategoryList);
    mPromoactionList.PromoactionGoodsList.clear();
    mPromoactionList.PromoactionGoodsList.addAll(result.PromoactionGoodsList);
    mPromoactionList.PromoactionGoodsItemList.clear();
    mPromoactionList.PromoactionGoodsItemList.addAll(result.PromoactionGoodsItemList);

    // Rebuilds the left panel now that the header list is filled.
    initLeftPanelIfNeeded();

    progress.setVisibility(View.GONE);
    progressScreen.setVisibility(View.GONE);

    // Ids for all of the promotion's goods. TotalItemCount counts the goods list of the response.
    mGoodsIds = mPromoactionList.getAllIds();
    TotalItemCount = result.PromoactionGoodsList.size();
    // Goods copied from the header are dropped so that loadGoods fetches the first page from
    // offset 0 with the chosen sorting.
    mPromoactionList.PromoactionGoodsItemList.clear();
    mGoodsAdapter.swapData();
    // The menu can be built before this response. An empty or missing rules text, or an empty
    // header list, removes the rules item from the existing menu.
    try {
      if (mPromoactionList.PromoactionList.get(0).Rules == null
          || mPromoactionList.PromoactionList.get(0).Rules.isEmpty()) {
        if (fragmentMenu != null) {
          fragmentMenu.removeItem(R.id.rules_action);
        }
      }
    } catch (IndexOutOfBoundsException exception) {
      if (fragmentMenu != null) {
        fragmentMenu.removeItem(R.id.rules_action);
      }
    }

    actionSubcategories.clear();
    if (!result.PromoactionCategoryList.isEmpty()) {
      // This runs after the copy into mPromoactionList.PromoactionCategoryList, so entries it adds
      // to the result reach only the strip's list.
      result.addAllCategoriesToBeginning();
      actionSubcategories.addAll(result.PromoactionCategoryList);
    }
    refreshSubcategories();
    // With no goods ids, no page is requested and the sort bar is hidden.
    if (TotalItemCount > 0) {
      loadGoods();
    } else {
      sortingAndFilteringButtonsLayout.setVisibility(View.GONE);
    }
    mSubcategoryGoodsAdapter.notifyDataSetChanged();

    if (mActionTitlesAdapter != null) {
      mActionTitlesAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onPromoActionHeaderDetailError(String error) {
    try {
      progress.setVisibility(View.GONE);
      progressScreen.setVisibility(View.GONE);
      Timber.e(error);
    } catch (NullPointerException | IllegalStateException e) {
      Timber.e(e);
    }
  }

  // Слушатель нажатий для элементов подкатегорий
  @Override
  public void onSubcategorySelect(String subcategoryID, String subcategoryName) {
    if (mPromoaction != null) {
      AnalyticsImpl.INSTANCE.logApplySubsectionEvent(subcategoryName,"promoaction" + "/" + mPromoaction.Name);
    }
    // The new id is stored before loading, but the strip adapter kept the id it was built with.
    categoryId = subcategoryID;
    // Clearing the loaded goods makes the next loadGoods start at offset 0.
    mPromoactionList.PromoactionGoodsItemList.clear();
    mGoodsAdapter.swapData();
    if (mPromoactionList != null) {
      // A null or empty id means all goods of the promotion; any other id narrows to that
      // category's goods.
      if (subcategoryID == null || TextUtils.isEmpty(subcategoryID)) {
        mGoodsIds = mPromoactionList.getAllIds();
      } else {
        mGoodsIds = mPromoactionList.getIdsFromCategory(subcategoryID);
      }
    }
    try {
      // Counts the ids: "12,34,56" splits into 3. A null mGoodsIds is logged, and the previous
      // count is kept.
      TotalItemCount = mGoodsIds.split(",").length;
    } catch (NullPointerException e) {
      Timber.e(e);
    }
    // Choosing an id equal to the promotion id leaves the strip open and loads nothing.
    if (!mPromoactionId.equals(subcategoryID)) {
      collapseSubcategories();
      loadGoods();
    }
  }

  // Выбор сортировки
  private void ApplySort() {
    // Re-sorting restarts paging: the list is emptied so the next page is fetched from offset 0 in
    // the new order.
    mPromoactionList.PromoactionGoodsItemList.clear();
    mGoodsAdapter.swapData();

    if (TotalItemCount > 0) {
      loadGoods();
    }
  }

  // Загрузка товаров
  private void loadGoods() {
    // Builds a page of up to 30 goods from mGoodsIds, starting after those already loaded. With 30
    // loaded, the next request uses offset 30.
    GoodsItemSearch goodsItemSearch = GoodsItemSearch.newBuilder()
        .forIds(mGoodsIds)
        .withCount(30)
        .withOffset(mPromoactionList.PromoactionGoodsItemList.size())
        .withSortingState(sortingState)
        .withReturn(GoodsItemSearch.Return.newBuilder().build())
        .withGoodsCategoryId(0)
        .withSortingState(sortingState)
        .build();
    new GoodsItemSearchRequest(mGoodsItemSearchListener).get(goodsItemSearch);
  }

  /**
   * Receives every page requested by loadGoods, whether it comes from the header response, a
   * subcategory change, a sort change or paging.
   */
  private GoodsItemSearchRequest.GoodsItemSearchListener mGoodsItemSearchListener = new GoodsItemSearchRequest.GoodsItemSearchListener() {
    @Override
    public void onGoodsItemLoaded(GoodsItemList result, int fromId) {
      if (null != progressLoadNext) {
        progressLoadNext.setVisibility(View.GONE);
      }
      // An empty page sets TotalItemCount to 0. This stops onLoadNextGoods from paging and drops
      // the sort bar height from the list padding.
      if (result.GoodsItemList.size() == 0) {
        TotalItemCount = result.GoodsItemList.size();
      }
      // Pages are appended, so the list size doubles as the offset of the next request.
      mPromoactionList.PromoactionGoodsItemList.addAll(result.GoodsItemList);
      sortingAndFilteringButtonsLayout.setVisibility(mPromoactionList.PromoactionGoodsItemList.size() > 0 ? View.VISIBLE : View.GONE);
      mGoodsAdapter.swapData();
      mSubcategoryGoodsAdapter.notifyDataSetChanged();
      // Recomputes the padding because TotalItemCount may have just changed.
      refreshSubcategories();
    }

    @Override
    public void onGoodsItemSearchError(String error) {
      try {
        if (null != progressLoadNext) {
          progressLoadNext.setVisibility(View.GONE);
        }
        // The spinner is hidden first so a later scroll can try the page again.
        getBaseActivity().showAlertMessage(error);
      } catch (NullPointerException | IllegalStateException e) {
        Timber.e(e);
      }
    }
  };

  //Заполняем меню
  private Menu fragmentMenu;

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_action_details_fragment, menu);
    AppUtils.setSerifFontForMenu(menu);
    fragmentMenu = menu;
    // The rules item is removed when the first header has null or empty rules, or when no header
    // is loaded yet (IndexOutOfBoundsException).
    try {
      if (mPromoactionList.PromoactionList.get(0).Rules == null
          || mPromoactionList.PromoactionList.get(0).Rules.isEmpty()) {
        fragmentMenu.removeItem(R.id.rules_action);
      }
    } catch (IndexOutOfBoundsException exception) {
      fragmentMenu.removeItem(R.id.rules_action);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.rules_action) {
      String rules = "";
      // With no header loaded, the rules dialog opens with an empty text.
      try {
        rules = mPromoactionList.PromoactionList.get(0).Rules;
      } catch (Exception e) {
        rules = "";
      }
      ActionRulesFragment.newInstance(rules).show(getChildFragmentManager(), "ActionRulesFragment");
      return true;
    }
    // Items other than rules, such as the navigation icon, are left to the base class.
    return super.onOptionsItemSelected(item);
  }
}
