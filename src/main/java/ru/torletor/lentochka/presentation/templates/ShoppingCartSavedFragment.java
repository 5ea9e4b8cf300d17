/*
 * Shows the user's saved cart templates in a vertical list, loaded from the server by a search
 * request whose completion and error callbacks refill the shared list and switch the progress and
 * empty views. The adapter is built over the same cartTemplates instance that those callbacks
 * clear and refill, so notifyDataSetChanged is enough to redraw it. Tapping a row opens the
 * template's details screen. The buy button asks the application's cart helper to add the template
 * by id, and a CartFromTemplateAddEvent arriving on the main thread shows a message and refreshes
 * the cart.
 */
package ru.torletor.lentochka.presentation.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.adapter.CartTemplateAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.CartTemplate;
import ru.torletor.lentochka.api.body.CartTemplateList;
import ru.torletor.lentochka.api.requests.CartTemplateSearchRequest;
import ru.torletor.lentochka.events.CartFromTemplateAddEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

/**
 * Фрагмент списка сохраненных шаблонов покупки
 */
public class ShoppingCartSavedFragment extends BaseFragment implements CartTemplateDetailsFragment.OnRefreshTemplatesListener,
                                                                        CartTemplateAdapter.OnCartTemplateListener,
                                                                        CartTemplateSearchRequest.CartTemplateSearchListener {

    /**
     * Shared by reference with the adapter, so it is changed in place and never reassigned; a new
     * list would leave the adapter showing the old one.
     */
    protected ArrayList<CartTemplate> cartTemplates = new ArrayList<>();
    private CartTemplateAdapter cartTemplateAdapter;

    private RecyclerView templatesListView;
    private View emptyList;
    private View progress;

    public static ShoppingCartSavedFragment newInstance() {
        ShoppingCartSavedFragment fragment = new ShoppingCartSavedFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Lets this fragment contribute to the options menu of the toolbar that becomes the action
        // bar below.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_shopping_cart_saved, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        UtkonosTextView title = view.findViewById(R.id.toolbar_title);

        getBaseActivity().setSupportActionBar(toolbar);
        title.setText(getResources().getString(R.string.title_fragment_saved_carts));

        progress = view.findViewById(R.id.progress);
        emptyList = view.findViewById(R.id.emptyList);

        // A fresh start or a restored state with no templates asks the server; otherwise the empty
        // view is set from whatever the list already holds.
        if (savedInstanceState == null || cartTemplates.isEmpty()) {
            // refresh shows the progress view; the empty view stays hidden until a callback
            // decides from the response.
            refresh();
            emptyList.setVisibility(View.GONE);
        } else {
            if (cartTemplates != null)
                emptyList.setVisibility(cartTemplates.isEmpty() ? View.VISIBLE : View.GONE);
        }

        templatesListView = view.findViewById(R.id.listTemplates);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);

        templatesListView.setLayoutManager(mLayoutManager);
        // The fragment is passed as the listener for row clicks and buy clicks, together with the
        // list instance the callbacks fill.
        cartTemplateAdapter = new CartTemplateAdapter(this, cartTemplates);
        templatesListView.setAdapter(cartTemplateAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refresh() {
        getCartTemplate();
    }

    /**
     * Получение списка сохраненных шаблонов с сервера
     */
    private void getCartTemplate() {

        // The request reports back through onCartTemplateSearchComplete or
        // onCartTemplateSearchError on this fragment, and both of them hide the progress view
        // shown next.
        CartTemplateSearchRequest request = new CartTemplateSearchRequest(this);
        request.get();
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCartTemplateSearchComplete(CartTemplateList cartTemplateList) {

        progress.setVisibility(View.GONE);

        // Logs how many templates arrived, with the screen stored in settings under
        // "previous_screen", or "unknown" when that key is absent.
        AnalyticsImpl.INSTANCE.logViewTemplateEvent(cartTemplateList.CartTemplateList.size(),
                SettingsManager.getInstance().getString("previous_screen", "unknown"));
        // Replaces rather than appends: with 3 old templates and 2 received, the list ends up
        // holding exactly the 2 received.
        cartTemplates.clear();
        cartTemplates.addAll(cartTemplateList.CartTemplateList);
        cartTemplateAdapter.notifyDataSetChanged();

        emptyList.setVisibility(cartTemplates.isEmpty() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onCartTemplateSearchError(String throwable) {
        Timber.e(throwable);
        progress.setVisibility(View.GONE);
        // On error the list keeps what it held, so the empty view appears only if nothing had been
        // loaded before.
        emptyList.setVisibility(cartTemplates.isEmpty() ? View.VISIBLE : View.GONE);

    }


    @Override
    public void onButtonBuyClicked(CartTemplate template) {

        // Only the template id is sent; the confirmation message comes from onCartFromTemplateAdd
        // when that event arrives, not from here.
        UtkonosApplication.getApp().cartUtils.addTemplate(template.Id);
        // Logs the template's item count and price for the add action.
        AnalyticsImpl.INSTANCE.logAddTemplateToCart(template.Count, template.Price);
    }

    @Override
    public void onTemplateClicked(CartTemplate template) {
        startFragment(CartTemplateDetailsFragment.newInstance(template));
    }

    /**
     * EventBus delivers this on the main thread because it shows a message in the activity and
     * then refreshes the cart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartFromTemplateAdd(CartFromTemplateAddEvent event) {
        getBaseActivity().showInfoMessage("Шаблон добавлен в корзину");

        UtkonosApplication.getApp().cartUtils.refreshCart();
    }

}
