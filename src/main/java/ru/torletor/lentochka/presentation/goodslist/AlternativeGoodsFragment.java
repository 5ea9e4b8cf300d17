/*
 * Shows the alternative goods for one product: the product's alternative IDs are joined into one
 * search request, and the results fill a list or grid under a header that shows the product's
 * image. Product, list and adapter are shared state: the search callback refills the list in
 * place, while cart, favorite and event callbacks only redraw the adapter. The order button asks
 * for the product's category, with a progress view shown until either category callback hides it.
 * The category result then opens either the catalog or a goods screen. Clicks on a good open its
 * details page.
 */
package ru.torletor.lentochka.presentation.goodslist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.adapter.RVGoodsAdapter;
import ru.torletor.lentochka.api.body.GoodsCategoryList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.request.GoodsItemSearch;
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest;
import ru.torletor.lentochka.api.requests.GoodsCategorySearchRequest;
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest;
import ru.torletor.lentochka.events.CartItemModifyEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.view.RecyclerViewHeader;
import ru.torletor.lentochka.view.UtkonosOrderButtonPanel;

import timber.log.Timber;

public class AlternativeGoodsFragment extends BaseFragment implements RVGoodsAdapter.GoodsMiniCardListener,
        GoodsItemSearchRequest.GoodsItemSearchListener, FavoriteItemModifyRequest.FavoriteItemModifyListener, GoodsCategorySearchRequest.GoodsCategorySearchListener {

    private static final String TAG = "AlternativeGoodsFragmen";

    /**
     * The product is kept both in the field and in the arguments under "mGoodsItem", so onAttach
     * can restore it when the fragment is recreated from its arguments alone.
     */
    public static AlternativeGoodsFragment newInstance(GoodsItem goodsItem) {
        AlternativeGoodsFragment fragment = new AlternativeGoodsFragment();
        fragment.mGoodsItem = goodsItem;
        Bundle args = new Bundle();
        args.putSerializable("mGoodsItem", fragment.mGoodsItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Overwrites the field set by newInstance with the serialized copy; when there are no
        // arguments the field keeps whatever it already holds.
        if (getArguments() != null) {
            mGoodsItem = (GoodsItem) getArguments().getSerializable("mGoodsItem");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_alternative_goods, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.toolbar_title)).setText(getString(R.string.title_fragment_alternative_goods));

        view.findViewById(R.id.closeButton).setOnClickListener(view1 -> getActivity().onBackPressed());
        ((AppCompatImageView) view.findViewById(R.id.closeIcon)).setImageResource(R.drawable.ic_back);

        listView = view.findViewById(R.id.list);
        progress = view.findViewById(R.id.progress);
        header = view.findViewById(R.id.header);
        imageHeader = view.findViewById(R.id.imageHeader);

        UtkonosOrderButtonPanel orderButton = view.findViewById(R.id.orderButton);
        // Uses mGoodsItem when clicked, not when the listener is set; the result arrives in
        // onGoodsCategoryLoaded or onGoodsCategorySearchError.
        orderButton.setOnClickListener(view1 -> loadCategoryList(mGoodsItem.GoodsCategoryId));

        RecyclerView.LayoutManager layoutManager = null;
        // Tablets get a grid whose column count comes from resources, and the adapter is told that
        // count after it is built with 3. Phones get a one-column vertical list with dividers.
        if (getResources().getBoolean(R.bool.isTablet)) {
            int col_count = getResources().getInteger(R.integer.alternative_goods_grid_column_count);
            mGoodsAdapter = new RVGoodsAdapter(getContext(), mGoodsItemList, this, 3);
            layoutManager = new GridLayoutManager(getContext(), col_count);
            mGoodsAdapter.setNumColumns(col_count);
        } else {
            mGoodsAdapter = new RVGoodsAdapter(getContext(), mGoodsItemList, this, 1);
            // Without a context the layout manager stays null and is still passed to
            // setLayoutManager below.
            if (getContext() != null) {
                DividerItemDecoration listDividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                listView.addItemDecoration(listDividerItemDecoration);
            }
        }
        mGoodsAdapter.showSaleUnitPrice(false);
        mGoodsAdapter.setSource("alternative");

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(mGoodsAdapter);
        listView.setFocusable(false);

        // Attached after the adapter and layout manager are set on the list.
        header.attachTo(listView);

        if (mGoodsItem != null && mGoodsItem.getImageResampleUrlTemplate() != null) {
            // The URL template holds a "{size}" placeholder, which is filled in for a 250 by 250
            // image.
            Picasso.get()
                    .load(mGoodsItem.getImageResampleUrlTemplate().replace("{size}", "250x250"))
                    .placeholder(R.drawable.placeholder_good_photo)
                    .into(imageHeader);
        }

        // Joins the alternative IDs with a comma and a space, so ["12", "34"] gives "12, 34"; an
        // empty array leaves ids empty. The separator is added only once ids already holds text.
        ids = "";
        for (String str : mGoodsItem.AlternativesGoodsIds) {
            if (!TextUtils.isEmpty(ids))
                ids += ", ";
            ids += str;
        }
        // Must run after ids is built, because the search reads the field.
        loadAlternativeGoods();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /***
     * Загрузка альтернативных товаров
     */
    private void loadAlternativeGoods() {
        GoodsItemSearch.Return mReturn = GoodsItemSearch.Return.newBuilder()
                .build();
        // Looks up exactly the goods in ids, with count and offset 0, category 0 and stock not
        // ignored. This fragment is the listener, so the outcome goes to onGoodsItemLoaded or
        // onGoodsItemSearchError.
        GoodsItemSearch goodsItemSearch = GoodsItemSearch.newBuilder()
                .forIds(ids)
                .withCount(0)
                .withOffset(0)
                .withIgnoreStock(false)
                .withGoodsCategoryId(0)
                .withReturn(mReturn)
                .build();
        GoodsItemSearchRequest goodsItemSearchRequest = new GoodsItemSearchRequest(this);
        goodsItemSearchRequest.get(goodsItemSearch);
    }

    @Override
    public void onPersonalDiscountClick(GoodsItem goodsItem, String gtmString) {

    }

    @Override
    public void onPreorderButtonClick(GoodsItem goodsItem, int position) {

    }

    @Override
    public void onGoodsItemLoaded(@NotNull GoodsItemList goodsItemList, int offset) {
        // Compares as sets, so order and duplicates do not count: holding [A, B] and receiving [B,
        // A] changes nothing and skips the redraw.
        Set<GoodsItem> s1 = new HashSet<GoodsItem>(mGoodsItemList);
        Set<GoodsItem> s2 = new HashSet<GoodsItem>(goodsItemList.GoodsItemList);
        if (!s1.equals(s2)) {
            // Refills the same list instance that was handed to the adapter in onViewCreated, then
            // tells the adapter to redraw.
            mGoodsItemList.clear();
            mGoodsItemList.addAll(goodsItemList.GoodsItemList);
            mGoodsAdapter.swapData();
        }
    }

    @Override
    public void onGoodsItemSearchError(@NotNull String errorDescription) {
        // A NullPointerException raised while showing the alert is logged instead of being thrown.
        try {
            getBaseActivity().showAlertMessage(errorDescription);
        } catch (NullPointerException ignored) {
            Timber.e(ignored);
        }
    }

    @Override
    public void onLoadNextGoods() {
    }

    @Override
    public void onFavoriteItemModifyComplete(@NotNull String response) {
        // A favorite change only redraws the current items; the list is not fetched again.
        mGoodsAdapter.swapData();
    }

    @Override
    public void onGoodClick(Object goodsItem, String source) {
        // The cast assumes the adapter passes a GoodsItem. The details screen is opened with the
        // "alternative" source, and the source argument given here is not used.
        GoodItemDetailsFragment fragment = GoodItemDetailsFragment.newInstance(((GoodsItem) goodsItem).Id, "alternative");
        startFragment(fragment);
    }

    @Override
    public void onFavoriteClick(@NotNull GoodsItem goodsItem) {
        new FavoriteItemModifyRequest(this)
                .modify(goodsItem);
    }

    @Override
    public void onAddToCart(@NotNull GoodsItem goodsItem) {
        // The list is not redrawn here; that happens in onCartItemModified when the cart posts its
        // event.
        UtkonosApplication.getApp().cartUtils.itemModify(goodsItem);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartItemModified(CartItemModifyEvent event) {
        mGoodsAdapter.swapData();
    }

    @Override
    public void onGoodLongClick(GoodsItem goodsItem) {
    }

    @Override
    public void onAdulthoodUnconfirmed(@NotNull GoodsItem goodsItem, @NotNull String gtmSourceString) {
        // Passes null as the second argument of the adult confirmation dialog.
        showAreYou18Dialog(goodsItem, null);
    }

    @Override
    public void onAlcoholConditions(@NotNull GoodsItem goodsItem, @NotNull String gtmSourceString) {
        showAlcoholConditionsDialog(goodsItem);
    }

    @Override
    public void onDeleteFromList(Object goodsItemObject) {

    }

    private void loadCategoryList(int gclgId) {
        // The progress view is hidden again by both category callbacks.
        progress.setVisibility(View.VISIBLE);
        new GoodsCategorySearchRequest(this, getContext()).search(gclgId);
    }

    private void showGoodsCategory() {

        // Reads the field set just before in onGoodsCategoryLoaded. If subcategories exist, the
        // catalog opens at the product's category. If not, a goods screen opens for the parent
        // category, using the parent's redirect ID.
        if (goodsCategoryList.GoodsCategoryList.size() > 0) {
            // Показываем список категорий 1-го уровня
            getBaseActivity().startCatalog(mGoodsItem.GoodsCategoryId);
        } else {
            // Показываем сразу список товаров
            GoodsFragment fragment = GoodsFragment.newInstance(goodsCategoryList.GoodsCategoryList, goodsCategoryList.parent.Name, goodsCategoryList.parent.getRedirectCategoryId().intValue());
            startFragment(fragment);
        }
    }

    @Override
    public void onGoodsCategoryLoaded(@NotNull GoodsCategoryList goodsCategoryList) {
        progress.setVisibility(View.GONE);
        // Stored before showGoodsCategory is called, because that method reads the field and not a
        // parameter.
        this.goodsCategoryList = goodsCategoryList;
        showGoodsCategory();
    }

    @Override
    public void onGoodsCategorySearchError(@NotNull String errorDescription) {
        progress.setVisibility(View.GONE);
        // A category failure is only logged, with no message shown to the user.
        Timber.e(errorDescription);
    }

    private RVGoodsAdapter mGoodsAdapter;
    private RecyclerViewHeader header;
    private RecyclerView listView;
    private AppCompatImageView imageHeader;

    /**
     * Created on construction, so the adapter always gets a non-null list, and onGoodsItemLoaded
     * later changes its contents in place.
     */
    protected ArrayList<GoodsItem> mGoodsItemList = new ArrayList<>();

    protected GoodsItem mGoodsItem;
    /**
     * Comma-separated alternative IDs, built in onViewCreated and read by loadAlternativeGoods.
     */
    protected String ids;
    private View progress;
    protected GoodsCategoryList goodsCategoryList;
}
