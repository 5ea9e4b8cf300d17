/*
 * Shows a grid of recipes under a collapsible panel of category chips, with a dim overlay behind
 * the open panel. The injected RecipesPresenter owns both the category and recipe lists. The two
 * adapters are built on those lists and use the presenter as their click handler. The presenter
 * drives the screen through RecipesView callbacks for refreshing, progress, collapsing the panel
 * and opening a recipe. onViewCreated calls presenter.onViewCreated before building the lists, and
 * onResume forwards to presenter.onViewResume.
 */
package ru.torletor.lentochka.presentation.recipes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.adapter.RecipeAdapter;
import ru.torletor.lentochka.adapter.SubcategoryGoodsAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.RecipeList;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.view.ExpandableLayout;
import ru.torletor.lentochka.view.GridDividerItemDecoration;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.lentochka.view.chipslayoutmanager.ChipsLayoutManager;
import ru.torletor.lentochka.view.chipslayoutmanager.SpacingItemDecoration;

import timber.log.Timber;

public class RecipesFragment extends BaseFragment implements RecipesView {

    @InjectPresenter(type = PresenterType.LOCAL)
    RecipesPresenter presenter;

    /**
     * Handed to the subcategory adapter as its root category.
     */
    protected int rootCategory = 0;
    /**
     * Recipe list top padding that keeps the first row below the category panel; applied again in
     * refreshSubcategories.
     */
    private int startPaddingTop;
    private float screenScale;

    private ExpandableLayout subcategoriesLayout;
    private RecyclerView subcategoriesRecyclerView;
    private RecyclerView recipeListView;
    private View progressLoadNext;
    private AppCompatImageView buttonSubcategoryChoice;
    private View dimLayout;

    private SubcategoryGoodsAdapter mSubcategoryAdapter;
    private RecipeAdapter mRecipeAdapter;

    public RecipesFragment() {
        super();
    }

    public static RecipesFragment newInstance() {
        return new RecipesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_recipes, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsImpl.INSTANCE.logViewRecipeCatalogEvent();

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar becomes the hosting activity's action bar.
        getBaseActivity().setSupportActionBar(toolbar);

        UtkonosTextView textTitle = view.findViewById(R.id.toolbar_title);
        textTitle.setText(getString(R.string.title_activity_recipe));

        recipeListView = view.findViewById(R.id.list);

        progressLoadNext = view.findViewById(R.id.progressLoadNext);
        buttonSubcategoryChoice = view.findViewById(R.id.buttonSubcategoryChoice);
        subcategoriesRecyclerView = view.findViewById(R.id.subcategoriesRecyclerView);
        subcategoriesLayout = view.findViewById(R.id.subcategoriesLayout);

        dimLayout = view.findViewById(R.id.dimLayout);
        // Tapping the dim overlay behind an open panel closes the panel.
        dimLayout.setOnClickListener(v -> collapseSubcategories());

        screenScale = getResources().getDisplayMetrics().density;

        // Runs before initSubcategories and initRecipesListView, which take their lists from the
        // presenter.
        presenter.onViewCreated();

        initSubcategories();
        initRecipesListView();
    }

    // Инициализация списка категорий товаров
    private void initSubcategories(){
        subcategoriesLayout.setOnClickListener(v -> {
            // при нажатии на панель категорий раскрывать / сворачивать список
            if (subcategoriesLayout.isExpanded()){
                collapseSubcategories();
            } else {
                expandSubcategories();
            }
        });

        if (getContext() != null){
            // Built only when a context is present; otherwise the chips list is left without this
            // layout manager.
            ChipsLayoutManager lm = ChipsLayoutManager.newBuilder(getContext())
                    .setScrollingEnabled(true)
                    .setOrientation(1)
                    .setRowStrategy(1)
                    .withLastRow(true)
                    .build();

            // Forces left-to-right chip order whatever the locale's text direction is.
            ViewCompat.setLayoutDirection(subcategoriesRecyclerView, ViewCompat.LAYOUT_DIRECTION_LTR);
            subcategoriesRecyclerView.setLayoutManager(lm);
        }

        setRecyclerViewItemSpacing();

        // The adapter holds the presenter's own category list, so later changes reach the screen
        // through notifyAdapters.
        mSubcategoryAdapter = new SubcategoryGoodsAdapter(presenter, presenter.getCategories());
        mSubcategoryAdapter.setRootCategory(rootCategory);
        mSubcategoryAdapter.setSelectedCategory(presenter.getCategoryId());
        subcategoriesRecyclerView.setAdapter(mSubcategoryAdapter);
    }

    private void initRecipesListView() {
        // e.g. density 2.0 and a 96 px panel height give 16 + 96 = 112 px of top padding.
        startPaddingTop = (int)(8f * screenScale) + getResources().getDimensionPixelSize(R.dimen.goods_catalog_panel_subcategories_height);
        int columnsCount = calculateNoOfColumns();
        // The same column count goes to the divider decoration so its dividers line up with the
        // grid.
        recipeListView.setLayoutManager(new GridLayoutManager(getContext(), columnsCount));
        recipeListView.setPadding(0, startPaddingTop, 0, 0);

        Drawable mDivider = ContextCompat.getDrawable(getContext(), R.drawable.grid_divider);
        // One drawable serves as both divider and shadow.
        Drawable mShadow = ContextCompat.getDrawable(getContext(), R.drawable.grid_divider);
        recipeListView.addItemDecoration(new GridDividerItemDecoration(mDivider, mShadow, columnsCount));

        mRecipeAdapter = new RecipeAdapter(presenter, presenter.getRecipes());
        recipeListView.setAdapter(mRecipeAdapter);
    }

    // устанавливаем интервалы между кнопками в списке подкатегорий
    private void setRecyclerViewItemSpacing(){
        try{
            // после удаления остальные декорации сдвигаются к началу, поэтому всегда берём первую
            RecyclerView.ItemDecoration decoration;
            // Once no decorations remain, getItemDecorationAt throws IndexOutOfBoundsException,
            // which ends the loop and is logged; a single spacing decoration is then added, so
            // repeated calls do not stack spacing.
            while (subcategoriesRecyclerView.getItemDecorationAt(0) != null) {
                decoration = subcategoriesRecyclerView.getItemDecorationAt(0);
                subcategoriesRecyclerView.removeItemDecoration(decoration);
            }
        } catch (IndexOutOfBoundsException e){
            Timber.e(e);
        }

        int cat_item_spacing = getResources().getDimensionPixelOffset(R.dimen.dp10);
        // The same dp10 gap is used between chips horizontally and vertically.
        subcategoriesRecyclerView.addItemDecoration(new SpacingItemDecoration(cat_item_spacing, cat_item_spacing));
    }

    // Раскрыть список подкатегорий
    private void expandSubcategories(){
        dimLayout.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            buttonSubcategoryChoice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_catalog_arrow_up));
        }
        subcategoriesLayout.expand();
    }

    // вычислить ширину экрана и количество отображаемых колонок с рецептами
    public int calculateNoOfColumns() {
        Context context = getContext();
        int minColumnWidth = 180; //dp
        int numOfColumns = 1;

        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            float screenWidth = displayMetrics.widthPixels / displayMetrics.density;
            numOfColumns = (int) (screenWidth / minColumnWidth);
            if (numOfColumns == 0) numOfColumns = 1;
        } catch (NullPointerException e){
            Timber.e(e);
        }

        return numOfColumns;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onViewResume();
    }

    @Override
    public void collapseSubcategories(){
        // Reverses expandSubcategories: hides the overlay, points the arrow down and collapses the
        // panel.
        dimLayout.setVisibility(View.GONE);
        if (getContext() != null) {
            buttonSubcategoryChoice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_catalog_arrow_down));
        }
        subcategoriesLayout.collapse();
    }

    @Override
    public void refreshSubcategories(){
        // An empty category list hides the panel, but the top padding is kept either way.
        subcategoriesLayout.setVisibility(presenter.getCategories().isEmpty()?View.GONE:View.VISIBLE);
        recipeListView.setPadding(0, startPaddingTop, 0, 0);
    }

    @Override
    public void showProgressLoadNext(boolean show){
        if (show) {
            progressLoadNext.setVisibility(View.VISIBLE);
        } else {
            progressLoadNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyAdapters(){
        // Both adapters are refreshed, since the presenter may have changed either list.
        mRecipeAdapter.notifyDataSetChanged();
        mSubcategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void navigateToDetails(RecipeList.Recipe recipe){
        // Opens the recipe screen through BaseFragment.startFragment.
        startFragment(RecipeDetailsFragment.Companion.newInstance(recipe));
    }
}
