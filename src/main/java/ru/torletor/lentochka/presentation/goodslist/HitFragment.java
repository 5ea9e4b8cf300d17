/*
 * Shows trending goods on top of CommonGoodListFragment, setting the toolbar title, tagging the
 * adapter source as "trend" and logging a customer-choice analytics event once the view exists.
 * Each page comes from a trend search that continues after the goods already loaded.
 */
package ru.torletor.lentochka.presentation.goodslist;

import android.os.Bundle;
import android.view.View;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.request.GoodsItemSearch;
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest;

public class HitFragment extends CommonGoodListFragment {
    public static HitFragment newInstance() {
        return new HitFragment();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar_title.setText(getString(R.string.title_activity_hits));
        mGoodsAdapter.setSource("trend");
        AnalyticsImpl.INSTANCE.logViewCustomerChoiceEvent();
    }

    @Override
    protected void loadGoods() {
        super.loadGoods();

        // Count is the next multiple of nummColumns above 100, so rows end full: 3 columns give
        // 100 + 3 − 1 = 102, 4 give 104; nummColumns must not be 0. Offset is the current list
        // size, so each call fetches the next page.
        GoodsItemSearch request = GoodsItemSearch.newBuilder()
                .getTrend("true")
                .withCount(100 + nummColumns - 100 % nummColumns)
                .withOffset(mGoodsItemList.size())
                .withGoodsCategoryId(categoryId)
                .withSortingState(sortingState)
                .includePreorder()
                .withReturn(GoodsItemSearch.Return.newBuilder().withGoodsCategoryList(true).build())
                .build();
        new GoodsItemSearchRequest(this, categoryId).get(request);
    }

    /**
     * Passes the response on to the shared handling unchanged.
     */
    @Override
    public void onGoodsItemLoaded(GoodsItemList response, int offset) {
        super.onGoodsItemLoaded(response, offset);
    }
}
