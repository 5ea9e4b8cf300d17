/*
 * Shows exclusive goods on the shared list screen: it logs a view event, sets the title and, in
 * loadGoods, sends a paged search for exclusive goods, including preorders and the current
 * sorting, that also asks for the category list. Subcategory chips are switched off before every
 * request, so the strip stays hidden.
 */
package ru.torletor.lentochka.presentation.goodslist;

import android.os.Bundle;
import android.view.View;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.request.GoodsItemSearch;
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest;

public class ExclusiveGoodsFragment extends CommonGoodListFragment {


    public static ExclusiveGoodsFragment newInstance() {
        return new ExclusiveGoodsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsImpl.INSTANCE.logViewExclusiveGoods();
        toolbar_title.setText(getString(R.string.title_exclusive_goods));
    }

    @Override
    protected void loadGoods() {
        super.loadGoods();
        setShowSubcategories(false);
        // The page size is always a multiple of nummColumns: 1 column gives 101, 3 give 102 and 4
        // give 104. The offset is the number of goods already held.
        GoodsItemSearch mGoodsItemSearch = GoodsItemSearch.newBuilder()
                .withCount(nummColumns + 100 - 100 % nummColumns)
                .withOffset(mGoodsItemList.size())
                .withExclusiveGoods(true)
                .withSortingState(sortingState)
                .includePreorder()
                .withReturn(GoodsItemSearch.Return.newBuilder().withGoodsCategoryList(true).build())
                .build();
        new GoodsItemSearchRequest(this).get(mGoodsItemSearch);
    }

    /**
     * Unlike the base version, this accepts any responceId and never toggles the empty-state
     * layout. It also tags the adapter with the exclusive_goods source.
     */
    @Override
    public void onGoodsItemLoaded(GoodsItemList goodsItemList, int responceId) {
        progressLoadNext.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        mGoodsItemList.addAll(goodsItemList.GoodsItemList);

        TotalCount = goodsItemList.TotalCount;
        if (goodsSubcategories.isEmpty() && !goodsItemList.GoodsCategoryList.isEmpty()) {
            goodsItemList.addAllCategoriesToBeginning();
            goodsSubcategories.addAll(goodsItemList.GoodsCategoryList);
        }
        refreshSubcategories();
        mGoodsAdapter.swapData();

        mGoodsAdapter.setSource("exclusive_goods");

        mSubcategoryGoodsAdapter.setSelectedCategory(categoryId);
        mSubcategoryGoodsAdapter.notifyDataSetChanged();
    }
}
