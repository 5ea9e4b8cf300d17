/*
 * Catalog screen that lists goods categories as an expandable list and routes to goods lists, item
 * details, hit or novelty screens. onViewCreated sets up the toolbar, logs a view event and
 * observes the CatalogViewModel's progress and category data before asking it to load for the
 * stored category id. Each data refresh rebuilds the adapter and reopens the parent that the model
 * remembers as expanded. While resumed, the fragment listens for a pending deep link, opens the
 * matching screen and then disables the link; the subscription is cleared on pause.
 */
package ru.torletor.lentochka.presentation.catalog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.adapter.CategoryGoodsAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.GoodsCategoryList;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.presentation.goodslist.GoodsFragment;
import ru.torletor.lentochka.presentation.goodslist.HitFragment;
import ru.torletor.lentochka.presentation.goodslist.NoveltyFragment;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.tools.ToolsModule;

import timber.log.Timber;

public class CatalogFragment extends BaseFragment implements CategoryGoodsAdapter.SubcategoryClickListener {

    private RecyclerView gridViewCategory;
    private CategoryGoodsAdapter categoryAdapter;

    private LinearLayoutManager categoryLayoutManager;
    private View progress;

    private CatalogViewModel model;

    /**
     * Holds the deep-link subscription made in onResume; onPause clears it rather than disposing
     * it, so the same container accepts a new subscription on the next resume.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private Toolbar toolbar;

    /**
     * Set only by newInstance and not saved in arguments, so a fragment the system recreates
     * through the default constructor has 0.
     */
    private int CategoryId = 0;

    public static CatalogFragment newInstance(int categoryId) {
        CatalogFragment catalogFragment = new CatalogFragment();
        catalogFragment.CategoryId = categoryId;
        return catalogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_catalog, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        getBaseActivity().setSupportActionBar(toolbar);

        AnalyticsImpl.INSTANCE.logViewCatalogEvent(true,"",
                "", SettingsManager.getInstance().getString("previous_screen", "unknown"));

        UtkonosTextView toolbarTextView = view.findViewById(R.id.toolbar_title);
        toolbarTextView.setText(this.getString(R.string.title_activity_catalog));
        toolbar.setTitle("");

        progress = view.findViewById(R.id.progress);
        gridViewCategory = view.findViewById(R.id.gridViewCategory);

        // The model is scoped to this fragment and survives configuration changes, which keeps the
        // remembered expand position across view rebuilds.
        model = ViewModelProviders.of(this).get(CatalogViewModel.class);

        model.showProgress().observe(getViewLifecycleOwner(), this::showProgress);
        model.onDataRefresh().observe(getViewLifecycleOwner(), this::refreshCategoryData);

        model.loadCategoryData(CategoryId);
    }

    @Override
    public void onResume() {
        super.onResume();
        disposable.add(ToolsModule.INSTANCE.provideDeepLinkHolderApi().getDeepLink()
                .subscribe(deepLink -> {
                    List<String> paths = new ArrayList<>();
                    // Segments are read only when the URI has a last segment. Otherwise the list
                    // stays empty: indexOf gives -1 + 1 = 0, size 0 is not above 0, and the CAT
                    // and ITEM cases open nothing.
                    if (deepLink.getUri().getLastPathSegment() != null) {
                        paths = deepLink.getUri().getPathSegments();
                    }

                    switch (deepLink.getType()) {
                        case TOP_CUSTOMERS:
                            startFragmentWithoutAnimation(HitFragment.newInstance());
                            break;
                        case CAT:
                            // With segments [cat, 12] the index is 1 and "12" is opened; if no
                            // segment follows "cat", nothing opens.
                            int indexOfCategoryPath = paths.indexOf("cat") + 1;
                            if (paths.size() > indexOfCategoryPath) {
                                openCategoryGoodsFromDeeplink(paths.get(indexOfCategoryPath));
                            }
                            break;
                        case ITEM:
                            int indexOfItemPath = paths.indexOf("item") + 1;
                            if (paths.size() > indexOfItemPath) {
                                startFragmentWithoutAnimation(GoodItemDetailsFragment.newInstance(paths.get(indexOfItemPath), "deeplink"));
                            }
                            break;
                        case NEW:
                            startFragmentWithoutAnimation(NoveltyFragment.newInstance());
                            break;
                    }

                    // Runs for every link received, including types with no matching case.
                    ToolsModule.INSTANCE.provideDeepLinkHolderApi().disableDeepLink();
                }));
    }

    @Override
    public void onPause() {
        super.onPause();
        disposable.clear();
    }

    private void openCategoryGoodsFromDeeplink(String categoryIdString) {
        int id = 0;
        try {
            id = Integer.valueOf(categoryIdString);
        } catch (NumberFormatException | NullPointerException e) {
            // ids of the form "<id>-<x>-<y>" carry the numeric id in the first part
            if (!TextUtils.isEmpty(categoryIdString)) {
                // Example: "123-abc-def" splits into three parts and gives id 123; any other
                // shape, or a non-numeric first part, leaves id 0.
                String[] sourceSubstrings = categoryIdString.split("-");
                if (sourceSubstrings.length == 3) {
                    try {
                        id = Integer.valueOf(sourceSubstrings[0]);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        // A failed parse still opens the goods list, with id 0 and an empty subcategory list.
        startFragmentWithoutAnimation(GoodsFragment.newInstance(new ArrayList<>(), "Товары", id));
    }

    @Override
    public void OnSubcategoryClicked(GoodsCategoryList.GoodsCategory group) {
        startGoodsFragment(group);
    }

    /**
     * Each emission builds a new layout manager and adapter instead of updating the old ones, then
     * reapplies the remembered expansion.
     */
    public void refreshCategoryData(ArrayList<GoodsCategoryList.GoodsCategory> categoryList) {

        categoryLayoutManager = new LinearLayoutManager(getContext());
        categoryAdapter = new CategoryGoodsAdapter(getContext(), categoryList);
        categoryAdapter.setOnSubcategoryClickListener(this);

        gridViewCategory.setLayoutManager(categoryLayoutManager);
        gridViewCategory.setAdapter(categoryAdapter);

        categoryAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onParentExpanded(int parentPosition) {
                expandCategory(parentPosition);
            }

            @Override
            public void onParentCollapsed(int parentPosition) {
                // -1 marks that nothing is expanded, and the size and position check at the end of
                // refreshCategoryData skips that value.
                model.setExpandPosition(-1);
            }
        });

        if (categoryList.size() > 0 && model.getExpandPosition() >= 0) {
            expandCategory(model.getExpandPosition());
        }
    }

    private void expandCategory(int positionParent) {
        try {

            // A parent with no children acts as a leaf and opens its goods list instead of
            // expanding; an out-of-range position is caught below and logged.
            GoodsCategoryList.GoodsCategory categoryParent = model.getGoodsCategories().get(positionParent);
            if ( categoryParent != null && categoryParent.getChildList().isEmpty() ) {
                startGoodsFragment(categoryParent);
                return;
            }
            AnalyticsImpl.INSTANCE.logViewCatalogEvent(true,
                    categoryParent.Name, "", SettingsManager.getInstance().getString("previous_screen", "unknown"));

            // Only one parent is open at a time: all others collapse before this one expands.
            categoryAdapter.collapseAllParents();
            categoryAdapter.expandParent(positionParent);
            // Example: parent 5 with first visible item 3 gives 2, which drops to 1 because the
            // first visible position is above 0; with the list at the top, the offset stays equal
            // to the position.
            int offset = positionParent - categoryLayoutManager.findFirstVisibleItemPosition();
            if (categoryLayoutManager.findFirstVisibleItemPosition() > 0) offset -= 1;
            categoryLayoutManager.scrollToPositionWithOffset(positionParent, offset);

            // Saved in the view model so the next data refresh can reopen this parent.
            model.setExpandPosition(positionParent);
        } catch (IndexOutOfBoundsException e) {
            Timber.e(e);
        }
    }

    private void startGoodsFragment(GoodsCategoryList.GoodsCategory category){
        if (category == null) return;

        try {
            // A NullPointerException or IndexOutOfBoundsException thrown while building the goods
            // fragment is logged, and no screen opens.
            openFragment(GoodsFragment.newInstance(category.SubCategories, category.Name
                    ,category.getRedirectCategoryId()));
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            Timber.e(e);
        }
    }

    public void showProgress(boolean show){
        if (show)
            progress.setVisibility(View.VISIBLE);
        else
            progress.setVisibility(View.GONE);
    }
}
