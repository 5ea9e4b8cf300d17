/*
 * Shows one order's details: the status icon, address, delivery slot, card, total, item list,
 * action buttons and a menu. The order or its id comes in through the factory methods and is read
 * back from the arguments in onAttach, before the presenter is built from them. The presenter
 * loads the order and calls back through the OrderDetailsView methods; refreshDataSets is the main
 * one, and it redraws the adapters, the fields and the menu. Payment runs through fragment-result
 * listeners for the chosen method and the payment result, and through EventBus events for Google
 * Pay and Samsung Pay. While a payment is pending, lockUi covers the screen, and later callbacks
 * lift it.
 */
package ru.torletor.lentochka.presentation.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import ru.torletor.chat_gui.external.EltebexChatFragment;
import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.adapter.OrderActionsAdapter;
import ru.torletor.lentochka.adapter.OrderItemAdapter;
import ru.torletor.lentochka.adapter.RVGoodsAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest;
import ru.torletor.lentochka.api.requests.FeedbackAddRequest;
import ru.torletor.lentochka.api.requests.OrderVisibilityUpdateRequest;
import ru.torletor.lentochka.events.ButtonCartMaxCountEvent;
import ru.torletor.lentochka.events.CartClearedEvent;
import ru.torletor.lentochka.events.GooglePayConfirmationEvent;
import ru.torletor.lentochka.events.GooglePayErrorEvent;
import ru.torletor.lentochka.events.OrderRatedEvent;
import ru.torletor.lentochka.events.SamsungPayConfirmationEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.fragment.info.WebViewFragment;
import ru.torletor.lentochka.fragment.order.OrderPaymentFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.presentation.payment_methods.CardProvider;
import ru.torletor.lentochka.presentation.payment_methods.PaymentMethodsFragment;
import ru.torletor.lentochka.utils.PaymentsKt;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.tools.backend.pojo.CreditCard;
import ru.torletor.tools.backend.pojo.PaymentTypeData;

import timber.log.Timber;

/**
 * Implements several list and request listener interfaces, so many goods callbacks below are empty
 * and only satisfy those interfaces.
 */
public class OrderDetailsFragment extends BaseFragment implements OrderDetailsView, FeedbackAddRequest.FeedbackAddListener,
        RVGoodsAdapter.GoodsMiniCardListener, OrderItemAdapter.OrderItemAdapterListener, FavoriteItemModifyRequest.FavoriteItemModifyListener {


    // Ключ результата идентификатора скрытого заказа
    public static final String KEY_HIDE_ORDER_ID = "KEY_HIDE_ORDER_ID";
    /**
     * A bundle holding KEY_HIDE_ORDER_ID is posted under this key to the parent fragment manager
     * after the order has been hidden from history.
     */
    public static final String REQUEST_KEY_HIDE_ORDER = "REQUEST_KEY_HIDE_ORDER";
    public static final String TAG = "OrderDetailsFragment";

    /**
     * Set only by newInstance(Order) or restored in onAttach. It stays null when the screen is
     * opened by id.
     */
    private Order order;

    private String orderId; // store order id to load order from server

    /**
     * Assigned by the presenter binder from provideOrderDetailsPresenter. The methods below
     * dereference it without a null check.
     */
    @InjectPresenter
    OrderDetailsPresenter orderDetailsPresenter;

    /**
     * Reads order and orderId at the moment the presenter is created, so the factory or onAttach
     * must have set them by then.
     */
    @ProvidePresenter
    OrderDetailsPresenter provideOrderDetailsPresenter() {
        return new OrderDetailsPresenter(order, orderId);
    }

    private View progress;

    private AppCompatImageView iconOrderStatus;

    private UtkonosTextView textStatus;
    private UtkonosTextView mAddressDelivery;
    private UtkonosTextView timeDelivery;
    private UtkonosTextView dateDelivery;
    private View aboutFoodbox;

    private RVGoodsAdapter goodsAdapter;
    private OrderItemAdapter orderItemAdapter;
    private RecyclerView listGoods;

    private OrderActionsAdapter orderActionsAdapter;
    private RecyclerView listOrderActions;

    private UtkonosTextView textTotalPrice;

    private Toolbar toolbar;
    private UtkonosTextView title;

    // Текст способа оплаты
    private UtkonosTextView paymentTypeTextView;

    // Контейнер блока данных о кредитке
    private View creditCardContainer;
    private AppCompatImageView creditCardIcon;
    private UtkonosTextView creditCardNumber;

    // Прокручиваемая часть экрана вместе кроме панелей снизу
    private View pageScrollView;
    // Кнопка повторной оплаты
    private Button payAgain;
    // Экран блокировки активности
    private View lockingView;

    private Menu mMainMenu;

    /**
     * Sets an empty id and no arguments bundle. onAttach then changes nothing, and the empty
     * string reaches the presenter as is.
     */
    public static OrderDetailsFragment newInstanceWithLastActiveOrder() {
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        fragment.orderId = "";
        return fragment;
    }

    /**
     * The order is kept in the field and also, serialized, in the arguments, so onAttach can
     * restore it when the fragment is recreated.
     */
    public static OrderDetailsFragment newInstance(Order order) {
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        fragment.order = order;
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * orderId stays in the arguments, and order stays null here, as it does after onAttach.
     */
    public static OrderDetailsFragment newInstance(String orderId) {
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        fragment.orderId = orderId;
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderDetailsFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            this.order = (Order) getArguments().getSerializable("order");
            this.orderId = getArguments().getString("orderId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected below would not run for
        // this fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_order_history_details, container, false);

        // This method only looks up views. Filling them waits for the presenter's data in
        // updateUI.
        toolbar = view.findViewById(R.id.toolbar);

        progress = view.findViewById(R.id.progress);
        textStatus = view.findViewById(R.id.textStatus);
        textTotalPrice = view.findViewById(R.id.textTotalPrice);
        iconOrderStatus = view.findViewById(R.id.iconOrderStatus);
        mAddressDelivery = view.findViewById(R.id.textAddress);
        aboutFoodbox = view.findViewById(R.id.aboutFoodbox);
        timeDelivery = view.findViewById(R.id.textTime);
        dateDelivery = view.findViewById(R.id.textDate);

        listGoods = view.findViewById(R.id.listGoods);
        listOrderActions = view.findViewById(R.id.listActions);

        title = view.findViewById(R.id.toolbar_title);

        paymentTypeTextView = view.findViewById(R.id.paymentStatus);

        creditCardContainer = view.findViewById(R.id.creditCardContainer);
        creditCardIcon = view.findViewById(R.id.creditCardIcon);
        creditCardNumber = view.findViewById(R.id.creditCardNumber);
        pageScrollView = view.findViewById(R.id.pageScrollView);
        payAgain = view.findViewById(R.id.payAgain);
        lockingView = view.findViewById(R.id.lockingView);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsImpl.logEvent(3, "OrderDetailsFragment", "Start order history details");
        AnalyticsImpl.INSTANCE.logViewOrderDetailsEvent();

        // Starts the load. The order's data reaches the screen later, through refreshDataSets and
        // the other view callbacks.
        orderDetailsPresenter.loadOrderById(orderId);

        toolbar.setNavigationIcon(R.drawable.ic_back);

        getBaseActivity().setSupportActionBar(toolbar);

        title.setText("Заказ");

        orderDetailsPresenter.fillOrderActions();

        // refreshDataSets only calls notifyDataSetChanged on this adapter. Changes therefore
        // appear only if they are made to the list object handed over here.
        orderActionsAdapter = new OrderActionsAdapter(orderDetailsPresenter.getOrderActions(), onActionClickListener);
        listOrderActions.setAdapter(orderActionsAdapter);
        // The divider goes on the goods list, not the actions list, and it is skipped when the
        // fragment has no context.
        if (getContext() != null) {
            DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            listGoods.addItemDecoration(decoration);
        }

        orderDetailsPresenter.fillOrderActions();

        // Opens the payment method choice in HISTORY mode. The chosen method comes back through
        // REQUEST_KEY_SELECT_PAYMENT in setupFragmentListeners.
        payAgain.setOnClickListener(view1 -> {
            PaymentMethodsFragment fragment = PaymentMethodsFragment.Companion.newInstance(PaymentMethodsFragment.Mode.HISTORY);
            getBaseActivity().startFragmentFromBottomToTop(fragment);
        });

        // These listeners use this fragment as their lifecycle owner. Results are delivered only
        // while it is at least started, and the listeners are removed when it is destroyed.
        setupFragmentListeners();
    }

    /**
     * Registers four listeners on the parent fragment manager, each under the request key another
     * screen posts its result to. Both order-edit keys lead to clearCart.
     */
    private void setupFragmentListeners() {
        // Результат работы окна выбора способа оплаты
        FragmentResultListener selectPaymentListener = (requestKey, bundle) -> {
            // Relies on the sender putting a PaymentTypeData under selected_payment. The screen
            // stays locked until payOrder or a later payment callback unlocks it.
            PaymentTypeData paymentTypeData = (PaymentTypeData)bundle
                    .getSerializable("selected_payment");
            lockUi(true); // блокируем интерфейс на время оплаты
            payOrder(paymentTypeData);
        };
        getParentFragmentManager().setFragmentResultListener(
                "REQUEST_KEY_SELECT_PAYMENT",
                this,
                selectPaymentListener);

        // Результат работы фрагмента с платежом
        FragmentResultListener repeatedPaymentListener = (requestKey, bundle) -> {
            lockUi(false); // разблокируем интерфейс после оплаты
            // A missing key counts as a failed payment. In that case only the lock is lifted, and
            // no message is shown.
            boolean paymentResult = bundle.getBoolean("KEY_PAYMENT_RESULT", false);
            // При успешной оплате показываем информационное сообщение
            if (paymentResult) {
                showInfo(getString(R.string.successful_operation));
            }
        };
        getParentFragmentManager().setFragmentResultListener(
                "REQUEST_KEY_REPEATED_PAYMENT",
                this,
                repeatedPaymentListener);

        FragmentResultListener editConfirmationListener = (requestKey, bundle) -> clearCart();
        getParentFragmentManager().setFragmentResultListener(
                "REQUEST_CODE_ORDER_EDIT_CONFIRMATION",
                this,
                editConfirmationListener);

        FragmentResultListener editCancelListener = (requestKey, bundle) -> clearCart();
        getParentFragmentManager().setFragmentResultListener(
                "REQUEST_CODE_ORDER_EDIT_CANCEL",
                this,
                editCancelListener);
    }

    @Override
    public void showProgress() {
        // The null check covers calls that arrive before onCreateView has found the view.
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    // Блокировка интерфейса на время обработки платежа
    private void lockUi(boolean isLocked) {
        // The null check on lockingView also guards payAgain. Both come from the same layout in
        // onCreateView, so they are set together.
        if (lockingView != null) {
            lockingView.setVisibility(isLocked ? View.VISIBLE : View.GONE);
            payAgain.setEnabled(!isLocked);
        }
    }

    @Override
    public void refreshDataSets() {
        if (goodsAdapter != null) {
            goodsAdapter.swapData();
        }
        if (orderItemAdapter != null) {
            orderItemAdapter.notifyDataSetChanged();
        }
        if (orderActionsAdapter != null) {
            orderActionsAdapter.notifyDataSetChanged();
        }
        updateUI();
        refreshOptionsMenu();
    }

    // Оплата заказа
    private void payOrder(PaymentTypeData paymentTypeData) {
        // Type ids are compared as strings. 2 and 302 go to the presenter's online payment, and
        // 210 starts Google Pay for the order's TotalCost. Any other id, or 210 with no loaded
        // order, only unlocks the screen, because no payment result will follow.
        String id = paymentTypeData.getTypeId();
        switch (id) {
            case "2":
            case "302":
                orderDetailsPresenter.startOnlinePay(paymentTypeData);
                break;
            case "210":
                Order order = orderDetailsPresenter.getOrder();
                // Google Pay reports back through GooglePayConfirmationEvent or
                // GooglePayErrorEvent, whose handlers below lock or unlock the screen again.
                if (order != null)
                    getBaseActivity().startGooglePay(order.TotalCost);
                else
                    lockUi(false);
                break;
            default:
                lockUi(false);
                break;
        }
    }

    private void hideOrderFromHistory() {
        // Sends the presenter's order with true, and the outcome comes back through
        // orderVisibilityUpdateListener. A ClassCastException or NullPointerException thrown while
        // sending is only logged, and nothing is shown to the user.
        try {
            new OrderVisibilityUpdateRequest(orderVisibilityUpdateListener).update(orderDetailsPresenter.getOrder(), true);
        } catch(ClassCastException | NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * MAIN thread mode lets the handler touch views. It passes the token to the presenter and
     * keeps the screen locked until a later callback such as orderUpdated or setPaymentStatus
     * unlocks it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGooglePayConfirmationEvent(GooglePayConfirmationEvent event) {
        orderDetailsPresenter.resumeGooglePay(event.token);
        lockUi(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGooglePayErrorEvent(GooglePayErrorEvent event) {
        lockUi(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestErrorEvent(GooglePayErrorEvent event) {
        lockUi(false);
    }

    /**
     * A sticky event that was posted before this subscriber registered is still delivered on
     * registration, so the token reaches the presenter even if it arrived while this screen was
     * not listening.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSamsungPayConfirmationEvent(SamsungPayConfirmationEvent event) {
        orderDetailsPresenter.resumeSamsungPay(event.token);
    }

    private void repeatOrder() {
        orderDetailsPresenter.repeatOrder();
    }

    private void editOrder() {
        orderDetailsPresenter.editOrder();
    }

    @Override
    public void showOnlinePayDialog(Order order) {
        // Opens the payment screen through the activity. An IllegalStateException from that step
        // is only logged.
        try {
            OrderPaymentFragment orderPayFragment = OrderPaymentFragment.newInstance(order, 1);
            getBaseActivity().startFragmentFromBottomToTop(orderPayFragment);
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Override
    public void startACSFormPayment(Order order, String data) {
        try {
            // Unlike showOnlinePayDialog, this passes the data string to OrderPaymentFragment and
            // shows it from this fragment instead of through the activity.
            OrderPaymentFragment fragment = OrderPaymentFragment.newInstance(order, data, 1);
            fragment.show(this, null);
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    private void callToCourier(Order order) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.CourierPhone));
        startActivity(intent);
        AnalyticsImpl.INSTANCE.logCallToCourierPressed();
    }

    private void navigateToChat() {
        AnalyticsImpl.INSTANCE.logViewChat("order_history");
        getBaseActivity().startFragmentFromBottomToTop(EltebexChatFragment.newInstance());
    }

    private void rateOrder(Order order) {
        try {
            AnalyticsImpl.INSTANCE.logEvaluateOrderPressed("order_detail");
            FragmentManager fragmentManager = getChildFragmentManager();
            RateOrderFragment rateOrderFragment = RateOrderFragment.newInstance(order);
            // Shown in the child fragment manager, tagged with that manager's class name.
            // onOrderRated reloads the order when an OrderRatedEvent arrives.
            rateOrderFragment.show(fragmentManager, fragmentManager.getClass().getName());
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Fills each field from presenter.getOrder(), reading it again for every field. A null card
     * hides the card block, and an empty or null FoodboxId hides the foodbox note.
     */
    private void updateUI() {

        pageScrollView.setVisibility(View.VISIBLE);

        updateToolbar();

        mAddressDelivery.setText(orderDetailsPresenter.getOrder().DeliveryAddress);

        CreditCard creditCard = orderDetailsPresenter.getOrder().getCreditCard();
        if (creditCard != null) {
            creditCardContainer.setVisibility(View.VISIBLE);
            // The masked card number is formatted for display, and the icon follows the provider
            // detected from the card.
            creditCardNumber.setText(PaymentsKt.formatPan(creditCard.getMaskedPan()));
            CardProvider cardProvider = PaymentsKt.detectCardProvider(creditCard);
            creditCardIcon.setImageDrawable(PaymentsKt.cardIcon(cardProvider, requireContext()));
        } else {
            creditCardContainer.setVisibility(View.GONE);
        }

        timeDelivery.setText(orderDetailsPresenter.getOrder().getDeliveryIntervalString());
        dateDelivery.setText(orderDetailsPresenter.getOrder().getDeliveryDateShort());

        textTotalPrice.setVisibility(View.VISIBLE);
        // The screen shows PaySum, while payOrder charges TotalCost through Google Pay.
        textTotalPrice.setText(AppUtils.getPrice(orderDetailsPresenter.getOrder().PaySum, ""));

        if (!TextUtils.isEmpty(orderDetailsPresenter.getOrder().FoodboxId)) {
            aboutFoodbox.setVisibility(View.VISIBLE);
        } else {
            aboutFoodbox.setVisibility(View.GONE);
        }

        // The status text must match exactly, including case. Any text not listed here gets the
        // unknown-status icon.
        switch (orderDetailsPresenter.getOrder().getOrderStatusText()) {
            case "Сборка заказа":
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_build);
                break;
            case "Редактируется":
                iconOrderStatus.setImageResource(R.drawable.ic_edit_order);
                break;
            case "Предварительный":
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_accepted);
                break;
            case "Оформлен":
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_accepted);
                break;
            case "Доставлен":
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_delivered);
                break;
            case "В пути":
                iconOrderStatus.setImageResource(R.drawable.ic_biker);
                break;
            case "Оформляется":
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_waiting);
                break;
            case "Доставлен в аптеку":
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_pharmacy);
                break;
            case "Ожидает клиента":
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_waiting);
                break;
            case "Отказ":
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_canceled);
                break;
            case "Отменен":
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_canceled);
                break;
            case "Доставлен в точку выдачи":
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_foodbox);
                break;
            default:
                iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_unknown);
                break;
        }

        // A new adapter is built on every refresh instead of being notified, so the list always
        // shows the order the presenter holds now.
        orderItemAdapter = new OrderItemAdapter(orderDetailsPresenter.getOrder(), this);
        listGoods.setAdapter(orderItemAdapter);

        if (orderDetailsPresenter.getOrder() == null) {
            getBaseActivity().showAlertMessage("Ошибка загрузки заказа");
            title.setText(String.format("Заказ"));
        } else {
            // The title gets the order Id. For example, Id 12345 gives Заказ 12345.
            title.setText(String.format("Заказ %s", orderDetailsPresenter.getOrder().Id));
        }
    }

    @Override
    public void cartFromOrderRepeatComplete(CartList cartList) {
        showInfo("Заказ добавлен в корзину");
        try {
            getBaseActivity().updateMenuCartView(cartList);
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    @Override
    public void cartFromOrderEditComplete(CartList cartList) {
        // The steps run in order: reload the order, leave this screen, open the cart, then refresh
        // the cart menu view. A NullPointerException stops the remaining steps and is only logged.
        try {
            orderDetailsPresenter.loadOrderById(orderId);
            getBaseActivity().popBackStackOld();
            getBaseActivity().startShoppingCart();
            getBaseActivity().updateMenuCartView(cartList);
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    @Override
    public void orderUpdated() {
        // Ends the payment lock once the presenter reports the updated order.
        lockUi(false);
        showInfo("Заказ обновлён!");
    }

    private void updateToolbar() {
        Order order = orderDetailsPresenter.getOrder();
        // These null checks let this run from onResume before the order has loaded.
        if (textStatus != null && order != null) {
            textStatus.setText(order.status.text);
        }
    }

    @Override
    public void onStart() {
        // Sets the title again and makes this toolbar the action bar with an up arrow each time
        // the fragment becomes visible. Before the order loads, getOrder() is null, and the title
        // step is only logged.
        super.onStart();

        try {
            title.setText(String.format("Заказ %s", orderDetailsPresenter.getOrder().Id));
        } catch (NullPointerException e) {
            Timber.e(e);
        }

        getBaseActivity().setSupportActionBar(toolbar);

        if(getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Takes the action bar back for this toolbar on every resume and refreshes the status
        // text.
        getBaseActivity().setSupportActionBar(toolbar);

        updateToolbar();
    }

    @Override
    public void orderCanceled(String successMessage) {
        showInfo("Заказ отменён");
    }

    @Override
    public void orderNoteSaved() {
        showInfoMessage("Комментарий отправлен");
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnButtonCartMaxCount(ButtonCartMaxCountEvent event) {
        // Delegates to BaseFragment unchanged and adds the main-thread @Subscribe mark here.
        super.OnButtonCartMaxCount(event);
    }

    @Override
    public void shareOrder(String share, String price, String shortLink) {
        shareContent(share, price, shortLink);
    }

    @Override
    public void onFeedbackAdded() {
        showInfo("Отзыв добавлен");
    }

    @Override
    public void onFeedbackAddError(String errorMessage) {
        Timber.e(errorMessage);
    }

    @Override
    public void onGoodClick(Object goodsItem, String type) {
        // Goods clicks and order item clicks both open the goods details screen with the source
        // label order.
        GoodsItem good = (GoodsItem) goodsItem;
        startFragment(GoodItemDetailsFragment.newInstance(good.Id, "order"));
    }

    @Override
    public void onOrderItemClick(Order.OrderItem orderItem) {
        startFragment(GoodItemDetailsFragment.newInstance(orderItem.Id, "order"));
    }

    @Override
    public void onOrderItemLongClick(Order.OrderItem orderItem) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderRated(OrderRatedEvent event) {
        // Reloads by orderId instead of using the order in memory, so the updated state comes from
        // the presenter's load.
        orderDetailsPresenter.loadOrderById(orderId);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is kept so that refreshDataSets can change item visibility later.
        // refreshOptionsMenu runs at once in case the order loaded before the menu existed.
        mMainMenu = menu;

        inflater.inflate(R.menu.menu_order_details_fragment, menu);

        // Установка стилизованного шрифта в заголовок меню действий
        AppUtils.setSerifFontForMenu(menu);

        refreshOptionsMenu();
    }

    // Обновление видимости пунктов меню по статусу заказа
    private void refreshOptionsMenu() {
        // With no menu yet there is nothing to change, and onCreateOptionsMenu calls this again
        // once it exists.
        if (mMainMenu == null)
            return;

        // The save-template item is hidden in every case.
        MenuItem repeatOrderActionItem = mMainMenu.findItem(R.id.order_save_template_action);
        if (repeatOrderActionItem != null) {
            repeatOrderActionItem.setVisible(false);
        }

        MenuItem orderCancelActionItem = mMainMenu.findItem(R.id.order_cancel_action);
        MenuItem orderHideActionItem = mMainMenu.findItem(R.id.order_hide_from_history_action);

        // The status code decides visibility. Cancel shows for any status except 3 and 4, and
        // hide-from-history shows only for 3. For example, status 1 shows cancel only, status 3
        // shows hide only, and status 4 shows neither. A null order or missing item is logged and
        // leaves the remaining items unchanged.
        try {
            int status = orderDetailsPresenter.getOrder().getOrderStatus();

            orderCancelActionItem.setVisible(status != 3 && status != 4);

            orderHideActionItem.setVisible(status == 3);

            setMenuTitleColorToRed(orderCancelActionItem);
            setMenuTitleColorToRed(orderHideActionItem);

        } catch (NullPointerException exc) {
            Timber.e(exc);
        }
    }

    private void setMenuTitleColorToRed(MenuItem item) {
        // Colours the whole title red. Without a context no span is added, and the title is set
        // back unchanged.
        SpannableString spanString = new SpannableString(item.getTitle());

        if (getContext() != null)
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.styleLightRed)),
                    0, spanString.length(), 0);

        item.setTitle(spanString);
    }

    @Override
    public void showAlert(String notLogined) {
        // The message goes through the activity, and a NullPointerException or
        // IllegalStateException is only logged.
        try {
            Timber.e(notLogined);
            getBaseActivity().showAlertMessage(notLogined);
        } catch (NullPointerException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Override
    public void showInfo(String orderCanceled) {
        try {
            getBaseActivity().showInfoMessage(orderCanceled);
        } catch (NullPointerException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Three item ids are handled here, and every other id goes to the base class.
        int id = item.getItemId();

        if (id == R.id.order_hide_from_history_action) {
            hideOrderFromHistory();
            return true;
        } else if (id == R.id.order_repeat_action) {
            repeatOrder();
            return true;
        } else if (id == R.id.order_cancel_action) {
            orderDetailsPresenter.cancelOrder();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Built when the fragment is constructed and handed to OrderActionsAdapter in onViewCreated.
     * Each action maps to one handler. The edit-cancel dialog is shown in the parent fragment
     * manager, where the edit listeners are registered.
     */
    private OrderActionsAdapter.OnActionClick onActionClickListener = new OrderActionsAdapter.OnActionClick() {
        @Override
        public void onActionClick(OrderActionsAdapter.Action action) {
            switch (action) {
                case REPEAT_ORDER:
                    repeatOrder();
                    break;
                case EDIT_ORDER:
                    AnalyticsImpl.INSTANCE.logEditOrderPressed("order_details");
                    editOrder();
                    break;
                case EDIT_ORDER_CANCEL:
                    AnalyticsImpl.INSTANCE.logCancelEditOrderPressed("order_details");
                    OrderEditCancelConfirmationDialogFragment fragment = OrderEditCancelConfirmationDialogFragment.newInstance();
                    fragment.show(getParentFragmentManager(), getClass().getSimpleName());
                    break;
                case RATE_ORDER:
                    rateOrder(orderDetailsPresenter.getOrder());
                    break;
                case CALL_COURIER:
                    callToCourier(orderDetailsPresenter.getOrder());
                    break;
                case CHAT_SUPPORT:
                    navigateToChat();
                    break;
                case ORDER_CHECK:
                    // Opens the order's CheckLink in a web view titled Заказ # followed by
                    // orderId.
                    startFragment(WebViewFragment.newInstance(orderDetailsPresenter.getOrder().CheckLink, "Заказ #" + orderId));
                    break;
            }
        }
    };

    /**
     * On success it posts the hidden order's Id under REQUEST_KEY_HIDE_ORDER to the parent
     * fragment manager, then leaves the screen. On error it only logs and shows an alert.
     */
    private OrderVisibilityUpdateRequest.OrderVisibilityUpdateListener orderVisibilityUpdateListener = new OrderVisibilityUpdateRequest.OrderVisibilityUpdateListener() {

        @Override
        public void onOrderVisibilityUpdated() {
            showInfoMessage("Заказ удален из истории");

            Bundle bundle = new Bundle();
            bundle.putString(KEY_HIDE_ORDER_ID, orderDetailsPresenter.getOrder().Id);
            getParentFragmentManager().setFragmentResult(REQUEST_KEY_HIDE_ORDER, bundle);
            getBaseActivity().onBackPressed();
        }

        @Override
        public void onOrderVisibilityUpdateError(String errorMessage) {
            Timber.e(errorMessage);
            showAlertMessage("Ошибка удаления заказа из истории");
        }
    };

    @Override
    public void onFavoriteClick(GoodsItem goodsItem) {
        // The request reports back through onFavoriteItemModifyComplete, which does nothing here.
        new FavoriteItemModifyRequest(this).modify(goodsItem);
    }

    @Override
    public void onOrderItemFavoriteClick(GoodsItem goodsItem) {
        onFavoriteClick(goodsItem);
    }

    @Override
    public void onFavoriteItemModifyComplete(String message) {

    }

    /**
     * onCartCleared reacts once a CartClearedEvent arrives.
     */
    private void clearCart() {
        UtkonosApplication.getApp().cartUtils.clearCart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartCleared(CartClearedEvent event) {
        // If the current order has isOrderUpdating set, the order is reloaded by id. Otherwise the
        // presenter's editOrder runs again.
        if (orderDetailsPresenter.getOrder().isOrderUpdating) {
            orderDetailsPresenter.loadOrderById(orderId);
        } else {
            orderDetailsPresenter.editOrder();
        }
    }

    @Override
    public void onLoadNextGoods() {

    }

    @Override
    public void onOrderItemLoadNextGoods() {

    }

    @Override
    public void onAdulthoodUnconfirmed(GoodsItem goodsItem, String type) {
        // Passes null as the second argument to the base dialog.
        showAreYou18Dialog(goodsItem, null);
    }

    @Override
    public void onAdulthoodUnconfirmedViewDetails(GoodsItem goodsItem) {
        navigateToGoodDetailsWithAdultConfirmation(goodsItem, "order");
    }

    @Override
    public void onAlcoholConditions(GoodsItem goodsItem, String type) {
        showAlcoholConditionsDialog(goodsItem);
    }

    @Override
    public void onPersonalDiscountClick(GoodsItem goodsItem, String type) {

    }

    @Override
    public void onPreorderButtonClick(GoodsItem goodsItem, int type) {

    }

    @Override
    public void onGoodLongClick(GoodsItem goodsItem) {

    }

    @Override
    public void onAddToCart(GoodsItem goodsItem) {

    }

    @Override
    public void showAreYou18Dialog() {
        super.showAreYou18Dialog(null, null);
    }

    @Override
    public void showAlcoholConditionsDialog() {
        super.showAlcoholConditionsDialog(null);
    }

    @Override
    public void onDeleteFromList(Object goodsItem) {

    }

    @Override
    public void showPayAgainButton(boolean isVisible) {
        // The presenter decides whether paying again is offered.
        payAgain.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNotEmptyCartMessage() {
        // Shown in the parent fragment manager, where the REQUEST_CODE_ORDER_EDIT_CONFIRMATION
        // listener clears the cart.
        OrderEditConfirmationDialogFragment fragment = OrderEditConfirmationDialogFragment.newInstance();
        fragment.show(getParentFragmentManager(), getClass().getSimpleName());
    }

    @Override
    public void setPaymentStatus(@NotNull String statusText, String statusCode) {
        // FAILURE and WAITING codes colour the text red, and any other code colours it gray-blue.
        // The method also unlocks the screen, so a pending payment lock ends when a status
        // arrives.
        if (statusCode.equals(Order.PaymentStatusCodeValue.FAILURE.getValue()) ||
                statusCode.equals(Order.PaymentStatusCodeValue.WAITING.getValue())) {
            paymentTypeTextView.setTextColor(requireContext().getColor(R.color.styleLightRed));
        } else {
            paymentTypeTextView.setTextColor(requireContext().getColor(R.color.styleLightGrayBlue));
        }
        paymentTypeTextView.setText(statusText);

        lockUi(false);
    }
}
