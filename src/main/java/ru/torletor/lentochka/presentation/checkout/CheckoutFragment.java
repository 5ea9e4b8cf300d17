/*
 * Runs the checkout screen, from choosing the address, delivery interval, payment type and
 * replacement action to placing the order and starting its payment. Views are cached in
 * onCreateView, and onViewCreated wires them to CheckoutViewModel LiveData, to fragment results
 * from the picker screens, and to the app-wide cartUtils and MainUserAddressList that several
 * methods read and write. EventBus, registered in onCreate and unregistered in onDestroy, brings
 * cart refreshes, newly added addresses, answers to the card suggestion, and wallet tokens or
 * errors. Placing an order goes through createOrder's checks, an optional address save whose
 * getAddressSaved observer calls submitOrder, then onOrderAdded, which buffers the order's costs
 * and hands off to startPaymentDispatcher. Wallet tokens then go to OrderPaymentTypeChangeRequest,
 * and its callbacks show the result dialog or open a payment form.
 */
package ru.torletor.lentochka.presentation.checkout;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.Cart;
import ru.torletor.lentochka.api.body.CartItem;
import ru.torletor.lentochka.api.body.CartNotices;
import ru.torletor.lentochka.api.body.DeliveryInterval;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.api.body.OrderList;
import ru.torletor.lentochka.api.body.OrderPaymentTypeChangeResult;
import ru.torletor.lentochka.api.body.UserAddressList;
import ru.torletor.lentochka.api.requests.CartVoucherSetRequest;
import ru.torletor.lentochka.api.requests.OrderAddRequest;
import ru.torletor.lentochka.api.requests.OrderPaymentTypeChangeRequest;
import ru.torletor.lentochka.api.requests.UserAddressSearchRequest;
import ru.torletor.lentochka.events.CartLookupEvent;
import ru.torletor.lentochka.events.GooglePayConfirmationEvent;
import ru.torletor.lentochka.events.GooglePayErrorEvent;
import ru.torletor.lentochka.events.OrderCreatedEvent;
import ru.torletor.lentochka.events.PayWithAddingCardEvent;
import ru.torletor.lentochka.events.PayWithoutAddingCardEvent;
import ru.torletor.lentochka.events.SamsungPayConfirmationEvent;
import ru.torletor.lentochka.events.SamsungPayErrorEvent;
import ru.torletor.lentochka.events.UserAddressAddEvent;
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment;
import ru.torletor.lentochka.fragment.order.OrderPaymentFragment;
import ru.torletor.lentochka.fragment.order.OrderSuccessFragment;
import ru.torletor.lentochka.presentation.deliveryTime.DeliveryTimeFragment;
import ru.torletor.lentochka.presentation.payment_methods.PaymentMethodsFragment;
import ru.torletor.lentochka.presentation.replacements.ReplacementActionsFragment;
import ru.torletor.lentochka.presentation.selectAddress.AddressDeliveryDialogFragment;
import ru.torletor.lentochka.presentation.suggestAddCard.SuggestCardAddingDialogFragment;
import ru.torletor.lentochka.presentation.useraddresslist.AddressFragment;
import ru.torletor.lentochka.utils.PaymentsKt;
import ru.torletor.lentochka.utils.TextKt;
import ru.torletor.lentochka.view.UtkonosPromocodeView;
import ru.torletor.lentochka.view.UtkonosSpinner;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.lentochka.view.material.MaterialEditText;
import ru.torletor.tools.ToolsModule;
import ru.torletor.tools.backend.pojo.CreditCard;
import ru.torletor.tools.backend.pojo.PaymentTypeData;
import ru.torletor.tools.backend.pojo.ReplacementAction;
import ru.torletor.tools.backend.pojo.UserAddress;

import timber.log.Timber;

/**
 * Implements both request listener interfaces so the order-creation request and the payment-type
 * change request report back to this fragment's callbacks.
 */
public class CheckoutFragment extends TitledBaseDialogFragment implements OrderAddRequest.OrderAddListener,
        OrderPaymentTypeChangeRequest.OrderPaymentTypeChangeListener {

    /**
     * Threshold in whole hours for showDeliveryInterval: a non-planned interval that starts in
     * under two hours is shown as relative time. TimeUnit.toHours truncates, so 1 h 59 min gives 1
     * and counts as close, while 2 h 05 min gives 2 and shows the date range.
     */
    public static final int INTERVAL_DIFFERENCE_HOURS = 2;

    /**
     * Abstract spinner states that changeSpinnerState turns into UtkonosSpinner calls; only Pass
     * also re-evaluates the order button.
     */
    enum SpinnerState {
        Normal,
        Pass,
        Error,
        ProgressStart,
        ProgressEnd
    }

    /**
     * Shortcut to the interval picker; it is shown only with at least two intervals while the
     * delivery screen has not yet been visited.
     */
    private UtkonosTextView selectAnotherDeliveryTime;

    private Button buttonConfirmation;
    /**
     * Child 0 holds the plain order button, child 1 the button for payment type 210 and child 2
     * the button for type 204; initCreateOrderButton picks the child.
     */
    private ViewFlipper confirmationViewFlipper;
    /**
     * Shown while an order is being created or its payment type changed, and hidden in the
     * matching callbacks.
     */
    private ProgressBar progressBar;

    private UtkonosSpinner selectedAddressSpinner;
    private UtkonosSpinner selectedDateAndTimeSpinner;
    private UtkonosSpinner selectedPaymentTypeSpinner;
    private UtkonosSpinner selectedReplacementActionSpinner;
    /**
     * Shown only when payment type 302 is selected and the model has no assigned cards.
     */
    private View addCreditCard;

    private UtkonosTextView creditCardNumber;
    private View creditCardContainer;
    private AppCompatImageView creditCardIcon;

    private View buttonEditAdditionalParams;

    private AppCompatTextView totalWeight;
    private AppCompatTextView textTotalPrice;
    private AppCompatTextView textNotice;

    private AppCompatTextView deliveryPrice;
    private AppCompatTextView nextDeliveryPriceNotice;
    private AppCompatTextView discountActions;
    private AppCompatTextView discountPromocode;
    private AppCompatTextView amountTotal;
    private View rowDiscountActions;
    private View rowDiscountPromocode;

    private View layoutPhoneNotice;
    private View layoutCartNotice;

    private View samsungPayButton;
    private View googlePayButton;

    /**
     * Cart cost seen at the last cart lookup; zero means there is no baseline yet, so
     * checkChangesInCart records the cost without alerting.
     */
    protected double totalCostWithoutPromocode = 0.0;
    /**
     * Costs copied from the first created order in onOrderAdded and later passed to the wallet
     * launch calls in startPaymentDispatcher.
     */
    protected String totalCostBuffer;
    protected double baseGoodsCostBuffer;
    protected double deliveryPriceBuffer;
    /**
     * Set only in startPaymentDispatcher; the wallet event handlers and resume methods do nothing
     * while it is still null.
     */
    private Order createdOrder;

    protected String promocode = "";

    private MaterialEditText floorInput;
    private MaterialEditText entranceInput;
    private MaterialEditText flatInput;
    private MaterialEditText courierNotes;
    private CheckBox isPrivateHouse;
    private View addressEditContainer;
    private View addressHouseDetails;

    private UtkonosPromocodeView promocodeView;

    /**
     * True once the app-wide address list is known to be filled or the address search has
     * returned; initCreateOrderButton reads it together with hasFullAddress.
     */
    private boolean addressesLoaded = false;
    private CheckoutViewModel model;

    /**
     * Forwards promocode apply and clear taps to the model; the view itself is redrawn from
     * cartUtils in onPromocodeStateChanged on each CartLookupEvent.
     */
    private final UtkonosPromocodeView.OnPromocodeListener promocodeListener = new UtkonosPromocodeView.OnPromocodeListener() {
        @Override
        public void onButtonApplyClick(String promocode) {
            model.onApplyPromocode(promocode);
        }

        @Override
        public void onButtonCancelClick() {
            model.onClearPromocode();
        }
    };

    /**
     * Passed to OrderAdditionalInfoFragment; it saves the edited door flag and note along with the
     * app's current wallet readiness flags, as onCreate does when it first seeds the model.
     */
    private final OrderAdditionalInfoFragment.OnSaveAdditionalInfoListener onSaveAdditionalInfoListener = (doorClosed, additionalInfo) -> model.setOrderAdditionalParameters(
            doorClosed, additionalInfo, UtkonosApplication.getApp().isReadyToPayBySamsungPay,
            UtkonosApplication.getApp().isReadyToPayByGooglePay);

    /**
     * Receives the result of the search started in getUserAddresses.
     */
    private final UserAddressSearchRequest.UserAddressSearchListener onUserAddressLoadListener = new UserAddressSearchRequest.UserAddressSearchListener() {
        @Override
        public void onUserAddressSearchLoaded(UserAddressList userAddressList) {

            // The search can finish after the fragment has left its activity; in that case no view
            // is touched.
            if (getActivity() == null) return;
            addressesLoaded = true;

            changeSpinnerState(selectedAddressSpinner, SpinnerState.ProgressEnd);

            // Restores a selection first and then rebuilds the button, because addressesLoaded has
            // just changed which branch initCreateOrderButton takes.
            restoreSelectedDeliveryAddress();
            initCreateOrderButton();

            // An empty or null list is reported to monitoring but still counts as loaded.
            if (userAddressList.UserAddressList == null || userAddressList.UserAddressList.isEmpty()) {
                ToolsModule.INSTANCE.provideMonitoring().emptyAddresses();
            }
        }

        @Override
        public void onUserAddressSearchError(String error) {
            changeSpinnerState(selectedAddressSpinner, SpinnerState.ProgressEnd);
            Timber.e(error);
            ToolsModule.INSTANCE.provideMonitoring().emptyAddresses();
        }
    };

    /**
     * Takes no arguments; all state comes from the app singletons and the view model.
     */
    public static CheckoutFragment newInstance() {
        return new CheckoutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = attachCustomView(inflater, R.layout.fragment_checkout, container);

        layoutPhoneNotice = view.findViewById(R.id.layoutPhoneNotice);
        layoutCartNotice = view.findViewById(R.id.layoutCartNotice);
        buttonConfirmation = view.findViewById(R.id.buttonCreateOrder);
        selectedAddressSpinner = view.findViewById(R.id.selectedAddressSpinner);
        selectedDateAndTimeSpinner = view.findViewById(R.id.selectedDateAndTimeSpinner);
        selectedPaymentTypeSpinner = view.findViewById(R.id.selectedPaymentType);
        selectAnotherDeliveryTime = view.findViewById(R.id.selectedAnotherDeliveryTime);
        buttonEditAdditionalParams = view.findViewById(R.id.buttonEditAdditionalParams);
        deliveryPrice = view.findViewById(R.id.textDelivery);
        nextDeliveryPriceNotice = view.findViewById(R.id.nextDeliveryPriceNotice);
        discountActions = view.findViewById(R.id.textDiscountActions);
        discountPromocode = view.findViewById(R.id.textDiscountPromocode);
        amountTotal = view.findViewById(R.id.textSum);
        samsungPayButton = view.findViewById(R.id.samsungPayImageButton);
        googlePayButton = view.findViewById(R.id.googlePayButton);
        textTotalPrice = view.findViewById(R.id.textTotalPrice);
        textNotice = view.findViewById(R.id.textNotice);
        confirmationViewFlipper = view.findViewById(R.id.orderButtonFlipper);
        progressBar = view.findViewById(R.id.progressPromo);
        rowDiscountActions = view.findViewById(R.id.rowDiscountActions);
        rowDiscountPromocode = view.findViewById(R.id.rowDiscountPromocode);
        totalWeight = view.findViewById(R.id.totalWeight);
        selectedReplacementActionSpinner = view.findViewById(R.id.selectedReplacementAction);
        addCreditCard = view.findViewById(R.id.add_card);
        creditCardNumber = view.findViewById(R.id.creditCardNumber);
        creditCardContainer = view.findViewById(R.id.credit_card);
        creditCardIcon = view.findViewById(R.id.creditCardIcon);
        floorInput = view.findViewById(R.id.floorInput);
        entranceInput = view.findViewById(R.id.entranceInput);
        flatInput = view.findViewById(R.id.flatInput);
        courierNotes = view.findViewById(R.id.courierNotice);
        isPrivateHouse = view.findViewById(R.id.isPrivateHouse);
        addressHouseDetails = view.findViewById(R.id.addressHouseDetails);
        addressEditContainer = view.findViewById(R.id.addressEditContainer);
        promocodeView = view.findViewById(R.id.promocode);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // ViewModelProvider(this) scopes the model to this fragment, so it outlives view
        // recreation.
        model = new ViewModelProvider(this).get(CheckoutViewModel.class);
        Cart.Delivery delivery = UtkonosApplication.getApp().cartUtils.getDeliveryAdditionalInformation();
        String note = UtkonosApplication.getApp().cartUtils.getOrderNote();

        // Seeds the model with the cart's saved door flag and order note before any view observes
        // it.
        model.setOrderAdditionalParameters(
                delivery.DontCallDoor,
                note,
                UtkonosApplication.getApp().isReadyToPayBySamsungPay,
                UtkonosApplication.getApp().isReadyToPayByGooglePay);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        model.onShowDeliveryIntervalProgress()
                .observe(getViewLifecycleOwner(), this::showDeliveryIntervalProgress);
        model.onChangeDeliveryAddress()
                .observe(getViewLifecycleOwner(), this::refreshUserAddress);
        model.onShowPaymentTypeProgress()
                .observe(getViewLifecycleOwner(), this::showPaymentTypeSearchProgress);
        model.onChangePaymentTypeStatus()
                .observe(getViewLifecycleOwner(), this::refreshPaymentTypeStatus);
        model.onChangePaymentTypeText()
                .observe(getViewLifecycleOwner(), this::showPaymentTypeText);
        model.getSelectedInterval()
                .observe(getViewLifecycleOwner(), this::showDeliveryInterval);
        model.showAlertMessage()
                .observe(getViewLifecycleOwner(), this::showAlertMessage);
        model.showInfoMessage()
                .observe(getViewLifecycleOwner(), this::showInfoMessage);
        model.getPaymentData()
                .observe(getViewLifecycleOwner(), this::updateSelectedPaymentType);
        model.getAddCardFormUrl()
                .observe(getViewLifecycleOwner(), this::navigateToAddCreditCard);
        model.getDeliveryIntervals()
                .observe(getViewLifecycleOwner(), intervals -> {
                    selectedDateAndTimeSpinner
                            .setVisibility(
                                    model.hasIntervals()
                                            ? View.VISIBLE
                                            : View.GONE
                            );
                    if (intervals.size() >= 2 && !model.getHasVisitedDeliveryScreen().getValue()) {
                        selectAnotherDeliveryTime.setVisibility(View.VISIBLE);
                    } else {
                        selectAnotherDeliveryTime.setVisibility(View.GONE);
                    }
                });
        model.getHasVisitedDeliveryScreen()
                .observe(getViewLifecycleOwner(), hasVisitedDeliveryScreen -> {
                    if (hasVisitedDeliveryScreen) {
                        selectAnotherDeliveryTime.setVisibility(View.GONE);
                    }
                });
        model.getSelectedReplacementAction().observe(
                getViewLifecycleOwner(),
                replacementAction ->
                        selectedReplacementActionSpinner.setText(replacementAction.getText())
        );

        model.getReplacementActionsProgress().observe(
                getViewLifecycleOwner(),
                inProgress -> changeSpinnerState(
                        selectedReplacementActionSpinner, inProgress
                                ? SpinnerState.ProgressStart
                                : SpinnerState.ProgressEnd
                )
        );

        model.getSelectedAddress().observe(getViewLifecycleOwner(), this::onSelectedAddressChanged);

        // Second half of createOrder's path when the address changed: once the model reports the
        // save, the order is submitted. The emitted value is not inspected.
        model.getAddressSaved().observe(getViewLifecycleOwner(), isSaved -> submitOrder());

        // The model observes the fragment's own lifecycle, not the view's.
        getLifecycle().addObserver(model);

        promocode = UtkonosApplication.getApp().cartUtils.getCurrentPromocode();

        setTitle(getString(R.string.title_fragment_order_wizard));

        selectedAddressSpinner
                .setOnClickListener(
                        v -> {
                            AnalyticsImpl.INSTANCE.logDeliveryAddressPressed();
                            showSelectAddressDialog();
                        }
                );

        selectedPaymentTypeSpinner
                .setOnClickListener(
                        v -> {
                            AnalyticsImpl.INSTANCE.logPaymentMethodPressed();

                            // With zero or one payment type the tap is only logged and no picker
                            // opens.
                            if (model.getPaymentTypeList().size() > 1) {
                                showSelectPaymentTypeDialog();
                            }
                        }
                );

        selectedDateAndTimeSpinner
                .setOnClickListener(
                        v -> navigateToDeliveryTimeFragment()
                );

        selectAnotherDeliveryTime.setTypeface(
                ResourcesCompat.getFont(requireContext(), R.font.ttfirs_neue_regular)
        );
        selectAnotherDeliveryTime.setOnClickListener(
                v -> navigateToDeliveryTimeFragment()
        );

        buttonEditAdditionalParams.setOnClickListener(v -> showAdditionalInfo());

        addCreditCard.setOnClickListener(v -> {
            AnalyticsImpl.INSTANCE.logAddNewCard("checkout");
            model.addCreditCard();
        });
        promocodeView.setOnPromocodeListener(promocodeListener);

        View promocodeSection = view.findViewById(R.id.promocodeSection);
        // The promocode block is shown or hidden only by the model's flag.
        promocodeSection.setVisibility(
                model.isPromocodeEnabled()
                        ? View.VISIBLE
                        : View.GONE
        );

        String currentPromocode = UtkonosApplication.getApp().cartUtils.getCurrentPromocode();
        // A code already in the cart is shown as applied, together with its promo actions.
        if (!TextUtils.isEmpty(currentPromocode)) {
            promocodeView.refreshPromoCode(currentPromocode, UtkonosApplication.getApp().cartUtils.getCartPromocodeActions(), true);
        }

        buttonEditAdditionalParams.setVisibility(View.GONE);

        selectedReplacementActionSpinner.setOnClickListener(
                v -> {
                    AnalyticsImpl.INSTANCE.logReplacementMethodPressed();

                    List<ReplacementAction> replacementActions = model.getReplacementActions().getValue();
                    // The list is null until the model has loaded it, and until then the tap only
                    // logs.
                    if (replacementActions != null) {
                        Fragment fragment = ReplacementActionsFragment.Companion.newInstance(replacementActions);
                        getBaseActivity().startFragmentFromRightToLeft(fragment);
                    }
                }
        );

        // When the app already holds addresses they are used directly; otherwise the model loads
        // delivery types and a search starts, and restoreSelectedDeliveryAddress then runs from
        // the search callback instead.
        addressesLoaded = false;
        if (!UtkonosApplication.getApp().MainUserAddressList.UserAddressList.isEmpty()) {
            addressesLoaded = true;
        } else {
            model.getDeliveryTypes();
            getUserAddresses();
        }
        if (addressesLoaded) {
            restoreSelectedDeliveryAddress();
        }

        // A private house hides the floor, entrance and flat fields; createOrder and the button
        // handler also skip the flat check while this box is checked.
        isPrivateHouse.setOnCheckedChangeListener(
                (buttonView, isChecked) ->
                        addressHouseDetails.setVisibility(
                                isChecked
                                        ? View.GONE
                                        : View.VISIBLE
                        )
        );
        courierNotes.enableMultiline();

        // Address fields can be edited on this screen only when the model allows it.
        addressEditContainer
                .setVisibility(
                        model.isAddressEditingEnabled()
                                ? View.VISIBLE
                                : View.GONE
                );

        // Draws the button and totals from the cached cart; onResume then refreshes the cart.
        initCreateOrderButton();
        refreshTotalPriceLayout();

        Cart cart = UtkonosApplication.getApp().cartUtils.getCart();
        AnalyticsImpl.INSTANCE.logViewCheckoutEvent(
                cart.Goods.size(),
                cart.BaseTotalCost,
                cart.PromocodeDiscountValue,
                cart.TotalCost,
                cart.TotalWeight
        );

        // The results are registered with this fragment as lifecycle owner, so they are delivered
        // only while it is at least started.
        setupFragmentListeners();
    }

    /**
     * The code counts as applied exactly when the cart's current code is non-empty.
     */
    private void onPromocodeStateChanged() {
        String currentPromocode = UtkonosApplication.getApp().cartUtils.getCurrentPromocode();
        promocodeView.refreshPromoCode(
                currentPromocode,
                UtkonosApplication.getApp().cartUtils.getCartPromocodeActions(),
                !currentPromocode.isEmpty()
        );
    }

    /**
     * Listens on the parent fragment manager under three request keys, and reads the picked value
     * from the bundle keys "replacement", "selected_payment" and "selected_interval". A picker
     * that posts under other keys is not heard.
     */
    private void setupFragmentListeners() {

        FragmentResultListener replacementListener = (requestKey, result) -> {
            ReplacementAction selectedAction = (ReplacementAction) result.getSerializable("replacement");
            model.saveReplacementAction(selectedAction);
        };
        getParentFragmentManager()
                .setFragmentResultListener(
                        "KEY_REQUEST_SELECT_REPLACEMENT_ACTION",
                        this,
                        replacementListener
                );

        FragmentResultListener paymentListener = (requestKey, result) -> {
            PaymentTypeData selectedPayment = (PaymentTypeData) result.getSerializable("selected_payment");
            model.setPaymentType(selectedPayment);
            // Stores the type id the model holds after setPaymentType under the
            // "payment_type_selected" setting.
            SettingsManager.getInstance().setString("payment_type_selected", model.getOrderParameters().paymentType.getTypeId());
        };
        getParentFragmentManager()
                .setFragmentResultListener(
                        "REQUEST_KEY_SELECT_PAYMENT",
                        this,
                        paymentListener
                );

        FragmentResultListener intervalListener = (requestKey, result) -> {
            DeliveryInterval selectedInterval = (DeliveryInterval) result.getSerializable("selected_interval");
            model.saveAddressDeliveryInterval(selectedInterval);
        };
        getParentFragmentManager()
                .setFragmentResultListener(
                        "REQUEST_KEY_SELECT_INTERVAL",
                        this,
                        intervalListener
                );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart each time the screen resumes, including on return from a picker
        // screen.
        UtkonosApplication.getApp().cartUtils.refreshCart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing with fewer than two intervals. Otherwise it marks the screen as visited and
     * opens the picker with the current interval, or the first one when none is selected.
     */
    private void navigateToDeliveryTimeFragment() {
        AnalyticsImpl.INSTANCE.logShipmentTimePressed();

        List<DeliveryInterval> intervals = model.getDeliveryIntervals().getValue();
        if (intervals != null && intervals.size() >= 2) {
            // postValue sets the value later on the main thread; the visited observer then hides
            // the shortcut.
            model.getHasVisitedDeliveryScreen().postValue(true);
            DeliveryInterval selectedInterval = model.getSelectedInterval().getValue() != null
                    ? model.getSelectedInterval().getValue()
                    : intervals.get(0);
            Fragment fragment = DeliveryTimeFragment
                    .Companion
                    .newInstance(
                            model.getDeliveryIntervals().getValue(),
                            selectedInterval
                    );

            getBaseActivity().startFragmentFromRightToLeft(fragment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartLookupComplete(CartLookupEvent event) {
        checkChangesInCart();
        refreshCartNotice();
        refreshTotalPriceLayout();
        setupDeliveryInformation();
        onPromocodeStateChanged();
    }

    /**
     * Shows a paid price and the next-price notice only when the price is above zero and a next
     * price exists. For example, price 0 with any next price, or price 199 with a null next price,
     * both show the free-price text and hide the notice.
     */
    private void setupDeliveryInformation() {
        Cart.Delivery delivery = UtkonosApplication.getApp().cartUtils.getDeliveryAdditionalInformation();
        if (delivery.getPrice() > 0 && delivery.getNextPrice() != null) {
            String price = AppUtils.getPrice(delivery.getPrice(), "");
            deliveryPrice.setText(price);
            String notice = deliveryPriceNotice(delivery);
            nextDeliveryPriceNotice.setText(notice);
            nextDeliveryPriceNotice.setVisibility(View.VISIBLE);
        } else {
            deliveryPrice.setText(R.string.free_price);
            nextDeliveryPriceNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the address spinner's progress; the result arrives in onUserAddressLoadListener.
     */
    private void getUserAddresses() {
        changeSpinnerState(selectedAddressSpinner, SpinnerState.ProgressStart);
        UserAddressSearchRequest mUserAddressSearchRequest = new UserAddressSearchRequest(onUserAddressLoadListener);
        mUserAddressSearchRequest.get();
    }

    /**
     * With no saved addresses the tap opens the address form instead of the picker. A fragment
     * transaction that throws IllegalStateException is logged, not rethrown.
     */
    private void showSelectAddressDialog() {
        if (UtkonosApplication.getApp().MainUserAddressList.UserAddressList.size() > 0) {
            try {
                AddressDeliveryDialogFragment fragment = AddressDeliveryDialogFragment
                        .newInstance(AddressDeliveryDialogFragment.Mode.CHECKOUT);
                getBaseActivity().startFragmentFromRightToLeft(fragment);
            } catch (IllegalStateException e) {
                Timber.e(e);
            }
        } else {
            showConfirmDeliveryAddress();
        }
    }

    /**
     * When payment types are not loaded yet, the only feedback is an error on the address spinner,
     * and only if no address is selected; otherwise the tap does nothing.
     */
    private void showSelectPaymentTypeDialog() {
        if (model.isPaymentTypesLoaded()) {
            Fragment fragment = PaymentMethodsFragment
                    .Companion
                    .newInstance(PaymentMethodsFragment.Mode.CHECKOUT);
            getBaseActivity().startFragmentFromRightToLeft(fragment);

        } else if (model.getSelectedAddress().getValue() == null) {
            changeSpinnerState(selectedAddressSpinner, SpinnerState.Error);
        }
    }

    /**
     * Looks the dialog up by tag first, so repeated taps do not stack a second copy.
     */
    private void showAdditionalInfo() {
        try {
            FragmentManager fm = getChildFragmentManager();
            OrderAdditionalInfoFragment additionalInfoFragment = (OrderAdditionalInfoFragment) fm.findFragmentByTag("OrderAdditionalInfoFragment");
            if (additionalInfoFragment == null) {
                additionalInfoFragment = OrderAdditionalInfoFragment
                        .newInstance(
                                onSaveAdditionalInfoListener,
                                model.getOrderParameters()
                        );
                additionalInfoFragment.show(fm, "OrderAdditionalInfoFragment");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressAddEvent(UserAddressAddEvent addressAdd) {
        onSelectUserAddress(addressAdd.addressId);
        model.updateAddresses(addressAdd.addressId);
    }

    /**
     * Chooses the address in priority order. A non-loyal user whose cart has alcohol or tobacco is
     * forced onto the first saved address. Otherwise it takes the model's selected address, then
     * the model's saved id, then the cart's address, then the last saved address. For example,
     * with saved [A, B, C] and none of the first three sources set, C is chosen.
     */
    private void restoreSelectedDeliveryAddress() {
        try {
            if (!UtkonosApplication.getApp().userUtils.getUser().LoyalClient) {
                if (
                        (UtkonosApplication.getApp().cartUtils.cartHasAlcohol()
                                || UtkonosApplication.getApp().cartUtils.cartHasTobacco())
                                && UtkonosApplication.getApp().MainUserAddressList.UserAddressList.size() >= 1
                ) {
                    onSelectUserAddress(UtkonosApplication.getApp().MainUserAddressList.UserAddressList.get(0).Id);
                    return;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Timber.e(e);
        }

        if (model.getSelectedAddress().getValue() != null) {
            onSelectUserAddress(model.getSelectedAddress().getValue());
        } else if (model.getSelectedDeliveryAddressId() != null) {
            onSelectUserAddress(model.getSelectedDeliveryAddressId());
        } else if (UtkonosApplication.getApp().cartUtils.getUserAddress() != null) {
            onSelectUserAddress(UtkonosApplication.getApp().cartUtils.getUserAddress().Id);
        } else if (UtkonosApplication.getApp().MainUserAddressList.UserAddressList.size() > 0) {
            onSelectUserAddress(UtkonosApplication.getApp().MainUserAddressList.UserAddressList
                    .get(UtkonosApplication.getApp().MainUserAddressList.UserAddressList.size() - 1).Id);
        }
    }

    /**
     * Resets the spinner to Normal first. If no saved address has this id, nothing is selected and
     * no intervals are requested.
     */
    private void onSelectUserAddress(String userAddressId) {
        changeSpinnerState(selectedAddressSpinner, SpinnerState.Normal);

        // Извлекает из массива выбранный адрес по айди и присваивает выбранному
        for (UserAddress currentAddress : UtkonosApplication.getApp().MainUserAddressList.UserAddressList)
            if (currentAddress.Id != null && currentAddress.Id.equals(userAddressId)) {
                model.setSelectedAddress(currentAddress);
                // Запрашивает интервалы доставки для выбранного адреса
                model.getAddressDeliveryIntervals(currentAddress);
                break;
            }
    }

    /**
     * The model already holds this address as selected, so only its intervals are requested.
     */
    private void onSelectUserAddress(UserAddress userAddress) {
        model.getAddressDeliveryIntervals(userAddress);
    }

    /**
     * Setting Pass also calls toggleBuyButton, which can enable the order controls.
     */
    private void refreshUserAddress(String address) {
        selectedAddressSpinner.setText(address);
        changeSpinnerState(selectedAddressSpinner, SpinnerState.Pass);
    }

    /**
     * Rebuilt on each interval, payment status or address-list change, because the flipper child
     * and the click actions depend on them. The ready branch runs when addresses are not loaded
     * yet or the user has a full address. Only a loaded list without a full address leads to the
     * address-fix branch.
     */
    private void initCreateOrderButton() {

        if (!(addressesLoaded && !UtkonosApplication.getApp().userUtils.hasFullAddress())) {

            layoutPhoneNotice.setVisibility(View.GONE);
            buttonConfirmation.setText("Оформить заказ");
            // The order controls stay disabled until the model has delivery intervals.
            enableConfirmationControls(model.hasIntervals());

            // A dedicated wallet button is shown only when its type is selected and the app's
            // readiness flag for it is set. Type 210 without the flag falls through to the plain
            // button.
            if (model.getOrderParameters().paymentType != null && "210".equals(model.getOrderParameters().paymentType.getTypeId()) && UtkonosApplication.getApp().isReadyToPayByGooglePay) {
                confirmationViewFlipper.setDisplayedChild(1);
                googlePayButton.setOnClickListener(v -> createOrder());
            } else if (model.getOrderParameters().paymentType != null && "204".equals(model.getOrderParameters().paymentType.getTypeId()) && UtkonosApplication.getApp().isReadyToPayBySamsungPay) {
                confirmationViewFlipper.setDisplayedChild(2);
                samsungPayButton.setOnClickListener(v -> createOrder());
            } else {
                confirmationViewFlipper.setDisplayedChild(0);
                buttonConfirmation.setOnClickListener(v -> {
                    if (model.getOrderParameters().paymentType != null && model.getOrderParameters().paymentType.getTypeId() != null) {
                        // Types 1 and 302 skip the card-suggestion step; createOrder still runs
                        // its own address, flat, interval and payment checks.
                        if ("1".equals(model.getOrderParameters().paymentType.getTypeId()) || "302".equals(model.getOrderParameters().paymentType.getTypeId())) {
                            createOrder();
                        } else if (StringsKt.isBlank(flatInput.getText()) && !isPrivateHouse.isChecked()) {
                            flatInput.setError(getString(R.string.fragment_address_error_flat));
                        } else {
                            checkForSuggestPaymentMethodWithBindingDialog();
                        }
                    } else {
                        showAlertMessage(getString(R.string.choose_payment_type));
                    }
                });
            }
        } else {
            // In this branch the button stays enabled and only opens the address form.
            buttonConfirmation.setOnClickListener(v -> showConfirmDeliveryAddress());
            buttonConfirmation.setText("Уточнить адрес доставки");
            buttonConfirmation.setEnabled(true);
        }
    }

    /**
     * The suggestion dialog appears only when the "card_suggestion" setting is false, binding is
     * available and no card is assigned; every other case creates the order directly.
     * PayWithAddingCardEvent and PayWithoutAddingCardEvent continue the flow from the dialog.
     */
    private void checkForSuggestPaymentMethodWithBindingDialog() {
        if (!SettingsManager.getInstance()
                .getBoolean(
                        "card_suggestion",
                        false
                )
                && model.isBindingAvailable()) {

            if (model.assignedCards().isEmpty()) {
                SuggestCardAddingDialogFragment
                        .Companion
                        .newInstance()
                        .show(getChildFragmentManager(), "SuggestCardFragment");
            } else {
                createOrder();
            }
        } else {
            createOrder();
        }
    }

    /**
     * Edits the first saved address when one exists, and otherwise opens the form in add mode with
     * no address.
     */
    private void showConfirmDeliveryAddress() {
        try {
            if (!UtkonosApplication.getApp().MainUserAddressList.UserAddressList.isEmpty()) {
                getBaseActivity().startFragmentFromRightToLeft(new AddressFragment(AddressFragment.ActionType.EDIT, UtkonosApplication.getApp().MainUserAddressList.UserAddressList.get(0)));
            } else {
                getBaseActivity().startFragmentFromRightToLeft(new AddressFragment(AddressFragment.ActionType.ADD, null));
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * A null interval leaves the spinner untouched, but the button is still rebuilt.
     */
    private void showDeliveryInterval(DeliveryInterval interval) {
        if (interval != null) {
            changeSpinnerState(selectedDateAndTimeSpinner, SpinnerState.Pass);
            String title = interval.getIntervalType() == DeliveryInterval.IntervalType.EXPRESS
                    ? getString(R.string.express_delivery_type)
                    : getString(R.string.delayed_delivery_type);
            selectedDateAndTimeSpinner.setTitle(title);

            String text;

            // Example: an express interval starting in 40 minutes gives 0 hours, which is below 2,
            // so relative text is shown. A planned interval always shows its date range.
            if (TimeUnit.MILLISECONDS.toHours(interval.getStartDateTimeDelivery().getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) < INTERVAL_DIFFERENCE_HOURS
                    && interval.getIntervalType() != DeliveryInterval.IntervalType.PLANNED
            ) {
                text = getString(R.string.your_order_delivery_time) +
                        TextKt.timeDifferenceText(
                                requireContext(),
                                interval.getStartDateTimeDelivery()
                        );
            } else {
                text = interval.getDateTimeRangeTitle();
            }
            selectedDateAndTimeSpinner.setText(text);
        }
        initCreateOrderButton();
    }

    /**
     * Fills the notice template with the basket total needed for the next price and that price. A
     * next price of 0 is replaced by the free-price notice text.
     */
    private String deliveryPriceNotice(Cart.Delivery delivery) {
        String formattedPrice = delivery.getNextPrice().doubleValue() > 0d
                ? AppUtils.getPrice(delivery.getNextPrice().doubleValue(), "")
                : getString(R.string.free_price_notice);
        return getString(
                R.string.next_delivery_price_notice,
                AppUtils.getPrice(delivery.getBasketTotalForNextPrice().doubleValue(), ""),
                formattedPrice
        );
    }

    private void showPaymentTypeText(String name) {
        selectedPaymentTypeSpinner.setText(name);
    }

    /**
     * -1 means error, 0 means normal and 1 means pass; any other code leaves the spinner as it is,
     * and the button is rebuilt in every case.
     */
    private void refreshPaymentTypeStatus(int statusCode) {
        if (statusCode == -1) {
            changeSpinnerState(selectedPaymentTypeSpinner, SpinnerState.Error);
        }
        if (statusCode == 0) {
            changeSpinnerState(selectedPaymentTypeSpinner, SpinnerState.Normal);
        }
        if (statusCode == 1) {
            changeSpinnerState(selectedPaymentTypeSpinner, SpinnerState.Pass);
        }
        initCreateOrderButton();
    }

    /**
     * The model supplies the card-adding form URL, and this opens it in OrderPaymentFragment.
     */
    private void navigateToAddCreditCard(String url) {
        getBaseActivity().startFragment(OrderPaymentFragment.newInstance(url));
    }

    /**
     * Only type 302 shows the card area: the add-card view when the model has no cards, otherwise
     * the masked number and provider icon of the card matching the type's card id. If no card
     * matches that id, the container is shown with whatever it held before.
     */
    private void updateSelectedPaymentType(PaymentTypeData paymentTypeData) {
        if ("302".equals(paymentTypeData.getTypeId())) {
            if (model.assignedCards().isEmpty()) {
                creditCardContainer.setVisibility(View.GONE);
                addCreditCard.setVisibility(View.VISIBLE);
            } else {
                creditCardContainer.setVisibility(View.VISIBLE);
                addCreditCard.setVisibility(View.GONE);

                CreditCard card = model.creditCard(paymentTypeData.getCardId());

                if (card != null) {
                    creditCardNumber.setText(PaymentsKt.formatPan(card.getMaskedPan()));

                    Drawable cardIcon = PaymentsKt.cardIcon(PaymentsKt.detectCardProvider(card), requireContext());
                    creditCardIcon.setImageDrawable(cardIcon);
                }
            }
        } else {
            creditCardContainer.setVisibility(View.GONE);
            addCreditCard.setVisibility(View.GONE);
        }
    }

    private void showDeliveryIntervalProgress(boolean inProgress) {
        if (inProgress) {
            changeSpinnerState(selectedDateAndTimeSpinner, SpinnerState.ProgressStart);
        } else {
            changeSpinnerState(selectedDateAndTimeSpinner, SpinnerState.ProgressEnd);
        }
    }

    private void showPaymentTypeSearchProgress(boolean inProgress) {
        if (inProgress) {
            changeSpinnerState(selectedPaymentTypeSpinner, SpinnerState.ProgressStart);
        } else {
            changeSpinnerState(selectedPaymentTypeSpinner, SpinnerState.ProgressEnd);
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The first line shows the base total. The action saving and the promocode discount rows
     * appear only when above zero. The final price adds delivery, so a total cost of 1500 with
     * delivery 199 shows 1699.
     */
    private void refreshTotalPriceLayout() {
        Cart cart = UtkonosApplication.getApp().cartUtils.getCart();

        amountTotal.setText(AppUtils.getPrice(cart.getBaseTotalCost(), ""));

        if (UtkonosApplication.getApp().cartUtils.getSaving() > 0) {
            discountActions.setText(String.format("-%s", AppUtils.getPrice(UtkonosApplication.getApp().cartUtils.getSaving(), "")));
            rowDiscountActions.setVisibility(View.VISIBLE);
        } else {
            rowDiscountActions.setVisibility(View.GONE);
        }

        if (cart.getDiscountValue() > 0) {
            discountPromocode.setText(String.format("-%s", AppUtils.getPrice(cart.getDiscountValue(), "")));
            rowDiscountPromocode.setVisibility(View.VISIBLE);
        } else {
            rowDiscountPromocode.setVisibility(View.GONE);
        }
        textTotalPrice.setText(AppUtils.getPrice(cart.getTotalCost() + cart.getDeliveryPrice(), ""));
        totalWeight.setText("(" + AppUtils.formatTotalWeight(cart.getTotalWeight()) + ")");
    }

    /**
     * Copies the selected address into the editable fields; setChecked also fires the
     * private-house listener, which shows or hides the flat details.
     */
    private void onSelectedAddressChanged(UserAddress userAddress) {
        floorInput.setText(userAddress.FlatFloor);
        flatInput.setText(userAddress.FlatNumber);
        entranceInput.setText(userAddress.EntranceNumber);
        courierNotes.setText(userAddress.Information);
        isPrivateHouse.setChecked(userAddress.IsVacationHome);
    }

    /**
     * The positive button pops this screen and then opens the cart, logging a failure in either
     * step; the negative button only closes the dialog.
     */
    private void showCartChangedAlert(Boolean hasUnavailableGoods) {
        String message = hasUnavailableGoods
                ? "К сожалению, некоторые из выбранных товаров в данный момент недоступны для доставки по указанному адресу. Пожалуйста, проверьте свою корзину."
                : "В составе вашей корзины произошли изменения. Пожалуйста, проверьте свою корзину.";
        new AlertDialog.Builder(
                new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme)
        )
                .setMessage(message)
                .setPositiveButton(
                        "Открыть корзину",
                        (dialog, id) -> {
                            try {
                                getBaseActivity().onBackPressed();
                                getBaseActivity().startShoppingCart();
                            } catch (NullPointerException | IllegalStateException e) {
                                Timber.e(e);
                            }
                        }
                )
                .setNegativeButton(
                        "Отмена",
                        (dialog, id) -> {
                        }
                )
                .show();
    }

    /**
     * Alerts only when a baseline exists and the cost differs from it exactly. For example, a
     * baseline of 1200 and a new cost of 1100 show the alert, worded for unavailable goods when
     * any item has InStockCount 0. The baseline is then updated to 1100.
     */
    private void checkChangesInCart() {
        double currentCartCost = UtkonosApplication.getApp().cartUtils.getCartCost();
        if (totalCostWithoutPromocode > 0 && currentCartCost != totalCostWithoutPromocode) {
            boolean hasUnavailableGoods = false;
            for (CartItem cartItem : UtkonosApplication.getApp().cartUtils.getCartGoods()) {
                if (cartItem.InStockCount == 0) {
                    hasUnavailableGoods = true;
                    break;
                }
            }
            showCartChangedAlert(hasUnavailableGoods);
        }
        totalCostWithoutPromocode = currentCartCost;
    }

    /**
     * Only three notice classes are shown. When several match, the description of the last one
     * stays in the text view.
     */
    private void refreshCartNotice() {
        boolean isNoticeVisible = false;
        for (CartNotices.CartNoticeList notice : UtkonosApplication.getApp().cartUtils.getCartNotices()) {
            if (notice.Class.equals("cart_exception_position_alcohol_stationary") ||
                    notice.Class.equals("cart_exception_validate_expire_any") ||
                    notice.Class.equals("cart_exception_cost_min")) {

                isNoticeVisible = true;
                textNotice.setText(Html.fromHtml(notice.Description));
            }
        }
        layoutCartNotice.setVisibility(isNoticeVisible ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayWithAddingCardConfirmed(PayWithAddingCardEvent event) {
        model.setPaymentType(new PaymentTypeData("302", null));
        createOrder();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayWithAddingCardDeclined(PayWithoutAddingCardEvent event) {
        createOrder();
    }

    @Override
    public void onPause() {
        super.onPause();
        model.submitSelectedAddress(addressEditableCriteria());
    }

    /**
     * Checks run in order, and the first failure only marks its field and stops: address selected,
     * flat filled unless private house, interval selected, payment type set. Passing all of them
     * shows progress and locks the views until a request callback runs.
     */
    private void createOrder() {
        if (!model.isAddressSelected()) {
            // Посылает предупреждение о том, что надо выбрать адрес
            if (UtkonosApplication.getApp().MainUserAddressList.UserAddressList.size() > 0) {
                changeSpinnerState(selectedAddressSpinner, SpinnerState.Error);
            } else {
                showConfirmDeliveryAddress();
            }
        } else if (StringsKt.isBlank(flatInput.getText()) && !isPrivateHouse.isChecked()) {
            flatInput.setError(getString(R.string.fragment_address_error_flat));
        } else if (!model.isDeliveryIntervalSelected()) {
            changeSpinnerState(selectedDateAndTimeSpinner, SpinnerState.Error);
        } else if (model.getOrderParameters().paymentType == null) {
            changeSpinnerState(selectedPaymentTypeSpinner, SpinnerState.Error);
        } else {
            showProgress();
            viewsEnableToggle(false);
            AddressEditableCriteria criteria = addressEditableCriteria();
            // The alcohol flags are reset only on the direct path; the path that saves the address
            // first submits through the getAddressSaved observer.
            if (model.isAddressChanged(criteria)) {
                // The order is submitted once the address has been saved
                model.saveAddress(criteria);
            } else {
                submitOrder();
                AppUtils.setNotifiedAboutAlcoholDelivery(false);
                AppUtils.setPreferKeepAlcohol(false);
            }
        }
    }

    /**
     * Snapshot of the editable address inputs, used both for the change check here and in onPause.
     */
    private AddressEditableCriteria addressEditableCriteria() {
        return new AddressEditableCriteria(
                flatInput.getText(),
                entranceInput.getText(),
                floorInput.getText(),
                courierNotes.getText(),
                isPrivateHouse.isChecked()
        );
    }

    /**
     * Reads the payment type without a null check; createOrder has already required it. The result
     * arrives in onOrderAdded or onOrderAddError.
     */
    private void submitOrder() {
        new OrderAddRequest(this)
                .add(
                        model.getOrderParameters().paymentType.getTypeId(),
                        model.getOrderParameters().paymentType.getCardId()
                );
    }

    @Override
    public void onOrderAddError(String error) {
        ToolsModule.INSTANCE.provideMonitoring().orderCreationFailed(error);
        hideProgress();
        viewsEnableToggle(true);
        showAlertMessage(error);
    }

    @Override
    public void onOrderAdded(OrderList orderList) {
        hideProgress();

        UtkonosApplication.getApp().orderList = orderList;

        boolean goodsCostParsed = true;
        try {
            // GoodsCost is a string. A value that can't be parsed only blocks the Samsung Pay
            // hand-off, which needs it.
            baseGoodsCostBuffer = Double.parseDouble(UtkonosApplication.getApp().orderList.OrderList.get(0).GoodsCost);
        } catch (NumberFormatException e) {
            goodsCostParsed = false;
        }

        // Clears the baseline so that the next cart lookup, on the reinitialised cart, records the
        // new cost without raising the changed-cart alert.
        totalCostWithoutPromocode = 0.0;
        deliveryPriceBuffer = (UtkonosApplication.getApp().orderList.OrderList.get(0).DeliveryPrice);
        totalCostBuffer = UtkonosApplication.getApp().orderList.OrderList.get(0).TotalCost;
        UtkonosApplication.getApp().cartUtils.reinitCart();
        if (!UtkonosApplication.getApp().orderList.OrderList.isEmpty()) {

            Order currentOrder = UtkonosApplication.getApp().orderList.OrderList.get(0);
            sendAdditionalInformation(currentOrder);
            // An unparsed goods cost blocks only type 204. The order still exists, so the result
            // dialog is shown with a failed payment.
            if (goodsCostParsed || !"204".equals(model.getOrderParameters().paymentType.getTypeId())) {
                startPaymentDispatcher(currentOrder);
            } else {
                getBaseActivity().showAlertMessage("Ошибка оплаты через Samsung Pay");
                showOrderSuccess(currentOrder, false);
            }
            AnalyticsImpl.INSTANCE.logCheckoutEvent(currentOrder);
        }
    }

    /**
     * Sends the receipt delivery preferences for the new order, read from three settings that
     * default to false.
     */
    private void sendAdditionalInformation(Order order) {
        new CartVoucherSetRequest(getContext())
                .set(
                        order.Id,
                        SettingsManager.getInstance().getBoolean("order_vaucher_email", false),
                        SettingsManager.getInstance().getBoolean("order_vaucher_sms", false),
                        SettingsManager.getInstance().getBoolean("order_vaucher_paper", false)
                );
    }

    /**
     * Type 204 launches startSamsungPay with the buffered costs, and type 210 launches
     * startGooglePay with the total; their tokens or errors come back as EventBus events. Other
     * types open card payment only when the order has a payment URL and can be paid, and show
     * success otherwise.
     */
    private void startPaymentDispatcher(Order order) {
        createdOrder = order;
        if (model.getOrderParameters().paymentType.getTypeId().equals("204")) {
            getBaseActivity()
                    .startSamsungPay(
                            createdOrder.Id,
                            baseGoodsCostBuffer,
                            deliveryPriceBuffer,
                            totalCostBuffer
                    );
        } else if (model.getOrderParameters().paymentType.getTypeId().equals("210")) {
            getBaseActivity()
                    .startGooglePay(totalCostBuffer);
        } else {
            if (TextUtils.isEmpty(order.PaymentUrl) || !order.canBePaid()) {
                showOrderSuccess(order, true);
            } else {
                startCardPayment(order);
            }
        }
    }

    /**
     * Clears the cart's delivery interval, pops this screen, shows the result dialog on the
     * activity's fragment manager and posts OrderCreatedEvent. A failure in these steps is logged.
     */
    private void showOrderSuccess(Order order, boolean isOrderSuccess) {
        try {
            UtkonosApplication.getApp().cartUtils.setDeliveryInterval(null);
            getBaseActivity().onBackPressed();
            FragmentManager fm = getBaseActivity().getSupportFragmentManager();
            OrderSuccessFragment.Companion.newInstance(order, isOrderSuccess).show(fm, null);

            EventBus.getDefault().post(new OrderCreatedEvent());
        } catch (IllegalStateException | NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * Pops this screen and posts OrderCreatedEvent before showing the payment fragment.
     */
    private void startCardPayment(Order order) {
        OrderPaymentFragment orderPaymentFragment = OrderPaymentFragment.newInstance(order);
        getBaseActivity().onBackPressed();
        EventBus.getDefault().post(new OrderCreatedEvent());
        orderPaymentFragment.show(this, null);
    }

    /**
     * Opens the payment form at the URL returned by the payment-type change, after popping this
     * screen and posting OrderCreatedEvent.
     */
    private void startACSFormPayment(Order order, String url) {
        OrderPaymentFragment orderPaymentFragment =
                OrderPaymentFragment.newInstance(
                        order,
                        url,
                        0
                );
        getBaseActivity().onBackPressed();
        EventBus.getDefault().post(new OrderCreatedEvent());
        getBaseActivity().startFragmentFromBottomToTop(orderPaymentFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGooglePayConfirmationEvent(GooglePayConfirmationEvent event) {
        resumeGooglePay(event.token);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGooglePayErrorEvent(GooglePayErrorEvent event) {
        if (createdOrder != null) {
            showOrderSuccess(createdOrder, false);
        }
    }

    /**
     * Sticky subscription: per EventBus rules, a token posted before this fragment registered is
     * still delivered when it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSamsungPayConfirmationEvent(SamsungPayConfirmationEvent event) {
        resumeSamsungPay(event.token);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSamsungPayErrorEvent(SamsungPayErrorEvent event) {
        if (createdOrder != null) {
            showOrderSuccess(createdOrder, false);
        }
    }

    /**
     * Ignored when this instance has not created an order. Otherwise it attaches the token to the
     * order as type 210, and the result comes to onOrderPaymentTypeChanged.
     */
    private void resumeGooglePay(final String token) {
        if (createdOrder != null) {
            showProgress();
            new OrderPaymentTypeChangeRequest(this).change(createdOrder.Id, "210", token, null);
        }
    }

    private void resumeSamsungPay(final String token) {
        if (createdOrder != null) {
            showProgress();
            new OrderPaymentTypeChangeRequest(this).change(createdOrder.Id, "204", token, null);
        }
    }

    @Override
    public void onOrderPaymentTypeChanged(OrderPaymentTypeChangeResult result) {
        hideProgress();
        if (model.getOrderParameters().paymentType.getTypeId().equals("204") && createdOrder != null) {
            createdOrder.PaymentTypeId = Integer.valueOf("204");
        }
        if (model.getOrderParameters().paymentType.getTypeId().equals("210") && createdOrder != null) {
            createdOrder.PaymentTypeId = Integer.valueOf("210");
            if (!TextUtils.isEmpty(result.getPaymentUrl())) {
                startACSFormPayment(createdOrder, result.getPaymentUrl());
                return;
            }
        }
        showOrderSuccess(createdOrder, true);
    }

    @Override
    public void onOrderPaymentTypeChangeError(String error) {
        hideProgress();
        try {
            if (getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                OrderSuccessFragment orderSuccessFragment = OrderSuccessFragment.Companion.newInstance(createdOrder, false);
                getBaseActivity().onBackPressed();
                orderSuccessFragment.show(fm, null);
            }
            ToolsModule.INSTANCE
                    .provideMonitoring()
                    .paymentProcessFailed(
                            model.getOrderParameters().paymentType.getTypeId(),
                            createdOrder.Id,
                            new Exception(error)
                    );
            EventBus.getDefault().post(new OrderCreatedEvent());
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Enables the controls when all three spinners pass. It disables them only while the button
     * shows the ready-branch label, so the address-fix button stays usable.
     */
    private void toggleBuyButton() {
        if (isReadyToBuyNew()) {
            enableConfirmationControls(true);
        } else if (buttonConfirmation.getText().toString().equals("Оформить заказ")) {
            enableConfirmationControls(false);
        }
    }

    private void enableConfirmationControls(boolean isEnable) {
        buttonConfirmation.setEnabled(isEnable);
        googlePayButton.setEnabled(isEnable);
        samsungPayButton.setEnabled(isEnable);
    }

    private void spinnersEnableToggle(boolean isEnable) {
        selectedDateAndTimeSpinner.setEnabled(isEnable);
        selectedAddressSpinner.setEnabled(isEnable);
        selectAnotherDeliveryTime.setEnabled(isEnable);
        selectedPaymentTypeSpinner.setEnabled(isEnable);
        selectedReplacementActionSpinner.setEnabled(isEnable);
    }

    private void addressDetailsViewsEnableToggle(boolean isEnable) {
        floorInput.setEnabled(isEnable);
        entranceInput.setEnabled(isEnable);
        flatInput.setEnabled(isEnable);
        isPrivateHouse.setEnabled(isEnable);
        courierNotes.setEnabled(isEnable);
    }

    /**
     * Locks or unlocks every input together while an order request is in flight.
     */
    private void viewsEnableToggle(boolean isEnable) {
        enableConfirmationControls(isEnable);
        spinnersEnableToggle(isEnable);
        addressDetailsViewsEnableToggle(isEnable);
    }

    /**
     * Checks only the address, payment and interval spinners; the replacement action is not
     * required.
     */
    private boolean isReadyToBuyNew() {
        return selectedAddressSpinner.isPass()
                && selectedPaymentTypeSpinner.isPass()
                && selectedDateAndTimeSpinner.isPass();
    }

    /**
     * Only Pass re-evaluates the order button; Error, Normal and the progress states leave its
     * enabled state unchanged.
     */
    private void changeSpinnerState(UtkonosSpinner spinner, SpinnerState state) {
        switch (state) {
            case Normal:
                spinner.setNormal();
                break;
            case Pass:
                spinner.setPass();
                toggleBuyButton();
                break;
            case Error:
                spinner.setError();
                break;
            case ProgressStart:
                spinner.showProgress();
                break;
            case ProgressEnd:
                spinner.hideProgress();
                break;
        }
    }
}
