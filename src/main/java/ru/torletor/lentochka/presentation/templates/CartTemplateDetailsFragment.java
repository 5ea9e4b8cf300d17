/*
 * Shows the goods of one cart template in a list and offers toolbar actions to add the whole
 * template to the cart, rename it or delete it. The template comes in through newInstance and the
 * arguments and is handed to the presenter when it is created. The presenter loads the goods and
 * calls back through the view methods. This fragment also acts as the rename and delete listener
 * for the CartTemplateChangeFragment it shows, and it reattaches itself to that dialog after
 * recreation. Event-bus events about cart changes redraw the list or reload it.
 */
package ru.torletor.lentochka.presentation.templates;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.adapter.RVGoodsAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.CartTemplate;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.requests.CartTemplateDeleteRequest;
import ru.torletor.lentochka.api.requests.CartTemplateRenameRequest;
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest;
import ru.torletor.lentochka.dialog.CreateNotificationFragment;
import ru.torletor.lentochka.events.CartFromTemplateAddEvent;
import ru.torletor.lentochka.events.CartItemModifyEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.presentation.goodslist.AlternativeGoodsFragment;
import ru.torletor.lentochka.presentation.preorder.PreorderFragment;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class CartTemplateDetailsFragment extends BaseFragment implements
        CartTemplateDetailsView,
        RVGoodsAdapter.GoodsMiniCardListener,
        FavoriteItemModifyRequest.FavoriteItemModifyListener,
        CartTemplateRenameRequest.CartTemplateRenameListener,
        CartTemplateDeleteRequest.CartTemplateDeleteListener {

    @InjectPresenter
    CartTemplateDetailsPresenter presenter;

    private RecyclerView gridViewCategory;
    private RVGoodsAdapter mGoodsAdapter;

    private View progress;
    private UtkonosTextView title;
    private CartTemplate cartTemplate;

    /**
     * Reads the cartTemplate field, so onAttach must already have restored it from the arguments
     * when the fragment was recreated.
     */
    @ProvidePresenter
    CartTemplateDetailsPresenter provideGoodsListPresenter() {
        return new CartTemplateDetailsPresenter(cartTemplate);
    }

    public static CartTemplateDetailsFragment newInstance(CartTemplate cartTemplate) {
        CartTemplateDetailsFragment fragment = new CartTemplateDetailsFragment();
        // The field is set for immediate use and also stored in the arguments so that it survives
        // recreation.
        fragment.cartTemplate = cartTemplate;
        Bundle args = new Bundle();
        args.putSerializable("cartTemplate", fragment.cartTemplate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // onAttach runs before onCreate, where the presenter is provided, so the template is
            // in place by then.
            cartTemplate = (CartTemplate) getArguments().getSerializable("cartTemplate");
        }
    }

    @Override
    public void onCartTemplateDeleted() {
        // Called by the delete request; it logs the event, shows a confirmation and leaves this
        // screen because the template no longer exists.
        AnalyticsImpl.INSTANCE.logDeleteTemplate("settings_in_template");
        hideProgress();
        getBaseActivity().showInfoMessage("Шаблон удалён");
        getBaseActivity().popFragment();
    }

    @Override
    public void onCartTemplateDeleteError(String error) {
        // On error, only the progress indicator is hidden; the error text is not shown.
        hideProgress();
    }

    @Override
    public void onCartTemplateRenamed() {
        hideProgress();
        // The title is reread from the presenter's template and the goods are reloaded after a
        // rename.
        title.setText(presenter.getCartTemplate().Name);
        presenter.getTemplateGoods();
    }

    @Override
    public void onCartTemplateRenameError(String error) {
        hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_template_details, container, false);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the fragment manager restores the dialog, but not its listener field,
        // so it is found by the same simple-name tag used in show and given this fragment again.
        if (savedInstanceState != null) {
            try {
                CartTemplateChangeFragment fragment = (CartTemplateChangeFragment) getChildFragmentManager().findFragmentByTag(CartTemplateChangeFragment.class.getSimpleName());
                if (fragment != null) {
                    fragment.setCartTemplateChangeListener(this);
                }
            } catch (ClassCastException ignore) {
            }
        }
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the menu enabled by setHasOptionsMenu appears in
        // it.
        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        title = view.findViewById(R.id.toolbar_title);
        progress = view.findViewById(R.id.progress);
        gridViewCategory = view.findViewById(R.id.gridViewActionGoods);
        initGoodsList();
        // Progress stays visible until the presenter reports through a view callback.
        showProgress();
        presenter.getTemplateGoods();
        // A missing template or name leaves the title empty.
        if (presenter.getCartTemplate() != null && presenter.getCartTemplate().Name != null) {
            title.setText(presenter.getCartTemplate().Name);
        } else {
            title.setText("");
        }
    }

    public void initGoodsList() {
        gridViewCategory.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (getContext() != null) {
            DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            gridViewCategory.addItemDecoration(divider);
        }
        // The adapter is given the presenter's goods list; refreshDataSets and the cart events
        // call swapData to redraw it.
        mGoodsAdapter = new RVGoodsAdapter(getContext(), presenter.getGoodsItems(), this,
                1);
        mGoodsAdapter.showAlternativeButton(true);
        mGoodsAdapter.showSaleUnitPrice(false);
        mGoodsAdapter.setSource("order_templates");
        gridViewCategory.setAdapter(mGoodsAdapter);
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void refreshDataSets() {
        mGoodsAdapter.swapData();
    }

    private void addGoodsFromTemplateToCart() {
        // Completion arrives as a CartFromTemplateAddEvent, handled in onCartFromTemplateAdd.
        UtkonosApplication.getApp().cartUtils.addTemplate(presenter.getCartTemplate().Id);
    }

    /**
     * Delivered on the main thread, so the adapter can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartItemModified(CartItemModifyEvent event) {
        mGoodsAdapter.swapData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartFromTemplateAdd(CartFromTemplateAddEvent event) {
        getBaseActivity().showInfoMessage("Шаблон добавлен в корзину");
        // After the template is added, the goods are reloaded and the cart is refreshed, so the
        // list and the cart totals match.
        presenter.getTemplateGoods();
        UtkonosApplication.getApp().cartUtils.refreshCart();
    }

    @Override
    public void onGoodClick(@NonNull Object obj, String source) {
        startFragment(GoodItemDetailsFragment.newInstance(((GoodsItem) obj).Id, "order_templates"));
    }

    @Override
    public void onFavoriteClick(@NonNull GoodsItem goodsItem) {
        new FavoriteItemModifyRequest(this).modify(goodsItem);
    }

    @Override
    public void onAddToCart(@NonNull GoodsItem goodsItem) {
        UtkonosApplication.getApp().cartUtils.itemModify(goodsItem);
    }

    @Override
    public void onPreorderButtonClick(@NonNull GoodsItem goodsItem, int buttonFlag) {
        // Chooses in order: a preorder dialog for preorder goods, the alternatives screen when
        // alternatives exist, otherwise a notification dialog.
        if (goodsItem.isPreorder()) {
            FragmentManager fm = getChildFragmentManager();
            PreorderFragment dialog = PreorderFragment.newInstance(goodsItem);
            dialog.show(fm, fm.getClass().getName());
        } else if (!goodsItem.AlternativesGoodsIds.isEmpty()) {
            startFragment(AlternativeGoodsFragment.newInstance(goodsItem));
        } else {
            try {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    CreateNotificationFragment notifyDialog = CreateNotificationFragment.newInstance(goodsItem, buttonFlag);
                    // The notification dialog reports back to this fragment with request code 100.
                    notifyDialog.setTargetFragment(this, 100);
                    notifyDialog.show(fm, fm.getClass().getName());
                }
            } catch (IllegalStateException e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void onDeleteFromList(Object object) {

    }

    @Override
    public void onFavoriteItemModifyComplete(String goodsId) {

    }

    @Override
    public void onAdulthoodUnconfirmed(GoodsItem item, String source) {
        showAreYou18Dialog(item, null);
    }

    @Override
    public void onGoodLongClick(GoodsItem goodsItem) {

    }

    @Override
    public void onLoadNextGoods() {

    }

    @Override
    public void onPersonalDiscountClick(@NonNull GoodsItem item, String source) {

    }

    @Override
    public void onAlcoholConditions(GoodsItem item, String source) {
        showAlcoholConditionsDialog(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_cart_template_details_fragment, menu);
        AppUtils.setSerifFontForMenu(menu);

        MenuItem delete = menu.findItem(R.id.delete_cart_template_action);
        // The delete item title is wrapped in a serif, red span to set it apart from the other
        // actions.
        SpannableString s = new SpannableString(delete.getTitle());
        s.setSpan(new TypefaceSpan("serif"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.styleLightRed)), 0, s.length(), 0); //Red
        delete.setTitle(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.buy_cart_template_action) {
            addGoodsFromTemplateToCart();
            return true;
        } else if (itemId == R.id.rename_cart_template_action) {
            if (getContext() != null) {
                FragmentManager fm = getChildFragmentManager();
                // The tag matches the one searched for in onViewCreated, and the listener is set
                // before show because the dialog does not keep it across recreation.
                CartTemplateChangeFragment fragment = CartTemplateChangeFragment.newInstance(presenter.getCartTemplate(), CartTemplateChangeFragment.Mode.Rename);
                fragment.setCartTemplateChangeListener(this);
                fragment.show(fm, fragment.getClass().getSimpleName());
            }
            return true;
        } else if (itemId == R.id.delete_cart_template_action) {
            if (getContext() != null) {
                FragmentManager fm = getChildFragmentManager();
                CartTemplateChangeFragment fragment = CartTemplateChangeFragment.newInstance(presenter.getCartTemplate(), CartTemplateChangeFragment.Mode.Delete);
                fragment.setCartTemplateChangeListener(this);
                fragment.show(fm, fragment.getClass().getSimpleName());

            }
        }
        return super.onOptionsItemSelected(item);
    }

    public interface OnRefreshTemplatesListener {
        void refresh();
    }
}
