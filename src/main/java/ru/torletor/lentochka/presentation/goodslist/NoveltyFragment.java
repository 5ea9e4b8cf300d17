/*
 * Shows new goods on top of CommonGoodListFragment, with its own page loading and result handling.
 * loadGoods requests a novelty search with the same paging as the trend list, and
 * onGoodsItemLoaded appends the page, stores TotalCount and fills the subcategory strip only the
 * first time.
 */
package ru.torletor.lentochka.presentation.goodslist;

import android.os.Bundle;
import android.view.View;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.request.GoodsItemSearch;
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest;

public class NoveltyFragment extends CommonGoodListFragment {
    public static NoveltyFragment newInstance() {
        return new NoveltyFragment();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsImpl.INSTANCE.logViewNewItemsEvent();
        toolbar_title.setText(getString(R.string.title_activity_novelties));
        mGoodsAdapter.setSource("new");
    }

    @Override
    protected void loadGoods() {
        super.loadGoods();

        // Count is the next multiple of nummColumns above 100, e.g. 5 columns give 100 + 5 − 0 =
        // 105; the offset continues from the goods already loaded.
        GoodsItemSearch request = GoodsItemSearch.newBuilder()
                .getNovelty("true")
                .withCount(100 + nummColumns - 100 % nummColumns)
                .withOffset(mGoodsItemList.size())
                .withGoodsCategoryId(categoryId)
                .withSortingState(sortingState)
                .includePreorder()
                .withReturn(GoodsItemSearch.Return.newBuilder().withGoodsCategoryList(true).build())
                .build();
        new GoodsItemSearchRequest(this, categoryId).get(request);
    }

    @Override
    public void onGoodsItemLoaded(GoodsItemList response, int requestId) {
        // An answer for the category chosen before is dropped
        if (requestId != categoryId) return;
        // Both the next-page and the full-screen progress indicators are hidden, whichever one was
        // showing.
        progressLoadNext.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);


        mGoodsItemList.addAll(response.GoodsItemList);
        TotalCount = response.TotalCount;
        // Subcategories are filled only while empty, so later pages add no duplicates;
        // addAllCategoriesToBeginning runs on the response before its GoodsCategoryList is copied.
        if (goodsSubcategories.isEmpty()) {
            response.addAllCategoriesToBeginning();
            goodsSubcategories.addAll(response.GoodsCategoryList);
            mSubcategoryGoodsAdapter.notifyDataSetChanged();
        }


        refreshSubcategories();
        mGoodsAdapter.swapData();
        mSubcategoryGoodsAdapter.notifyDataSetChanged();
    }
}
