/*
 * Hosts the shared behaviour of the app's main activity: it registers with EventBus between
 * onStart and onStop, turns error, order, cart, login and logout events into snackbars, navigation
 * and cart refreshes, and keeps the bottom navigation bar's cart badge and title in step with the
 * application's cartUtils. Screens are opened through the fragment navigation controller of
 * TabNavigationActivity, so the runtime object must be one. Screens that need a logged-in user go
 * through navigateToPrivateSection, which either runs the given callback at once or stores it and
 * asks for authorization. Payment and sign-in results come back through onActivityResult under
 * fixed request codes and are re-posted as events. afterCreate must run once the layout is set,
 * because it finds the bottom bar and fills displayMetrics and the view model that later methods
 * read.
 */
package ru.torletor.lentochka.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.brivitor.flow_navigation.FragmentNavigationEffects;
import ru.torletor.for_customers.online_store.authorization.AuthorizationActivity;
import ru.torletor.for_customers.online_store.base.flow_navigation.TabNavigationActivity;
import ru.torletor.for_customers.online_store.contact_us.write_us.WriteUsFragment;
import ru.torletor.for_customers.online_store.tab_surfing.AuthorizationFromOldRequested;
import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SamsungPayHelperNew;
import ru.torletor.lentochka.ServicesPaymentClientImpl;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.body.CartNotices;
import ru.torletor.lentochka.api.body.DeeplinkData;
import ru.torletor.lentochka.api.body.DeliveryInfo;
import ru.torletor.lentochka.api.body.GoodsCategoryList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.api.requests.CartItemModifyRequest;
import ru.torletor.lentochka.api.requests.EventsSaveRequest;
import ru.torletor.lentochka.dialog.AlcoholDeliveryDialogFragment;
import ru.torletor.lentochka.dialog.AreYouAdultDialogFragment;
import ru.torletor.lentochka.events.CartLookupEvent;
import ru.torletor.lentochka.events.CustomErrorEvent;
import ru.torletor.lentochka.events.GooglePayErrorEvent;
import ru.torletor.lentochka.events.GoogleSignInEvent;
import ru.torletor.lentochka.events.LoginCompleteEvent;
import ru.torletor.lentochka.events.NetworkErrorEvent;
import ru.torletor.lentochka.events.OrderClickEvent;
import ru.torletor.lentochka.events.OrderCreatedEvent;
import ru.torletor.lentochka.events.OrderIconClickEvent;
import ru.torletor.lentochka.events.RequestErrorEvent;
import ru.torletor.lentochka.events.UserLogoutEvent;
import ru.torletor.lentochka.events.UserNeedLoginEvent;
import ru.torletor.lentochka.fragment.info.NewsMessageDetailFragment;
import ru.torletor.lentochka.fragment.info.WebViewFragment;
import ru.torletor.lentochka.moxytemp.MvpAppCompatActivity;
import ru.torletor.lentochka.presentation.action.ActionDetailsFragment;
import ru.torletor.lentochka.presentation.catalog.CatalogFragment;
import ru.torletor.lentochka.presentation.checkout.CheckoutFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.presentation.goodslist.GoodsFragment;
import ru.torletor.lentochka.presentation.landing.LandingDeliveryOneDayFragment;
import ru.torletor.lentochka.presentation.order.GenerateQRCodeFragment;
import ru.torletor.lentochka.presentation.order.OrderDetailsFragment;
import ru.torletor.lentochka.presentation.order.RateOrderFragment;
import ru.torletor.lentochka.presentation.recipes.RecipeDetailsFragment;
import ru.torletor.lentochka.presentation.shoppingcart.ShoppingCartFragment;
import ru.torletor.lentochka.view.UtkonosSnackBar.TSnackbar;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

/**
 * Основной класс активити
 */
public class BaseActivity extends MvpAppCompatActivity
				implements
        View.OnClickListener, EventsSaveRequest.EventsSaveListener, AreYouAdultDialogFragment.AreYouAdultDialogListener,
                AlcoholDeliveryDialogFragment.AlcoholDeliveryDialogListener	{

	/**
	 * Positions of the tabs in the bottom bar menu; setupBottomNavigationView relies on the same
	 * order, with 3 as the profile item and 4 as the cart item.
	 */
	public static final int BAR_TAB_HOME = 0;
	public static final int BAR_TAB_CATALOG = 1;
	public static final int BAR_TAB_SEARCH = 2;
	public static final int BAR_TAB_CABINET = 3;
	public static final int BAR_TAB_CART = 4;

	/**
	 * Menu item ids used with getSelectedItemId and setSelectedItemId, as opposed to the
	 * positional BAR_TAB_* indices above.
	 */
	public static final int BAR_ITEM_HOME = R.id.action_main;
	public static final int BAR_ITEM_CATALOG = R.id.action_catalog;
	public static final int BAR_ITEM_SEARCH = R.id.action_search;
	public static final int BAR_ITEM_CART = R.id.action_cart;
	public static final int BAR_ITEM_CABINET = R.id.action_profile;

	/**
	 * Set in afterCreate; isFoodboxesEnabled reads it, so calling that earlier hits the
	 * NullPointerException it catches and returns false.
	 */
	BaseActivityViewModel model;
	/**
	 * Holds the action that navigateToPrivateSection could not run because the user was not logged
	 * in; it is null when no such action is waiting.
	 */
	protected Function0<Unit> kostyledAuthorizationCallback = null;

	static {
		// Turned on in a static block, so it applies before any instance inflates vector drawables
		// from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Assigned by setupBottomNavigationView; the cart badge updates and the tab-switching methods
	 * use it without a null check, onCartLookupEvent being the only one that checks.
	 */
	private BottomNavigationView bottomNavigationView;
	/**
	 * Must run after the content view is set, because setupBottomNavigationView looks up
	 * R.id.bottom_navigator in the current layout.
	 */
	public void afterCreate()
	{
		// A resource flag picks free rotation or a fixed portrait layout.
		if (getResources().getBoolean(R.bool.changeOrientation)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		model = ViewModelProviders.of(this).get(BaseActivityViewModel.class);
		ServicesPaymentClientImpl.INSTANCE.isReadyToPay(this);
		AppUtils.isReadyToPayBySamsungPay();

		// Filled before any snackbar can be shown; showInfoMessage and showAlertMessage use its
		// width as the maximum snackbar width.
		displayMetrics = getResources().getDisplayMetrics();
		setupBottomNavigationView();

		// Both calls need the model obtained just above, so the order of these lines matters.
		model.checkVersion();
		model.loadDeliveryInfo();

		AnalyticsImpl.setUserData(((UtkonosApplication) UtkonosApplication.getApp()).userUtils);
	}

	/**
	 * Определяет, сделал ли пользователь пользователь вход в приложение
	 * 
	 * @return
	 */
	protected boolean isLogin()
	{
		return AppUtils.isLoggedIn();
	}

	public boolean isTablet(){
		return getResources().getBoolean(R.bool.isTablet);
	}

	// Получить данные из диплинков
	protected void getExtraValuesFromDeeplinks() {
		// Only an intent with data is examined, and only a link whose host matches and whose path
		// is not empty opens a web view fragment built from scheme, host and path; the query and
		// fragment are dropped.
		Intent thisIntent = getIntent();
		String action = thisIntent.getAction();
		Bundle extras = thisIntent.getExtras();
		Uri uri = null;

		if(thisIntent.getData() != null)
		{
			uri = thisIntent.getData();
			String uriScheme = uri.getScheme();
			String uriHost = uri.getHost();
			String uriPath = uri.getPath();

			if (uriHost.equalsIgnoreCase("g.shop.example") && !TextUtils.isEmpty(uriPath)) {
				startFragment(WebViewFragment.newInstance(uriScheme + "://" + uriHost + uriPath));
				// Clearing the data marks the link as handled, so the next call from onResume does
				// not open the same page again.
				thisIntent.setData(null);
			}
		}
	}

	/**
	 * Обработчик нажатия кнопки Назад
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// onBackPressed can throw IllegalStateException, for example after the state is saved; it
		// is logged and the item then goes to the superclass handler below.
		try {
			switch (item.getItemId()) {
				case android.R.id.home:
					onBackPressed();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		} catch (IllegalStateException e) {
			Timber.e(e);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Производит запуск Google Pay
	 * @param finalTotal сумма к оплате
	 */
	public void startGooglePay(String finalTotal) {
		try {
			// The request code 1420 must match the case in onActivityResult, or the payment result
			// would reach the superclass instead.
			ServicesPaymentClientImpl.INSTANCE.startPayment(this, 1420, finalTotal);
		} catch (IllegalStateException e) {
			Timber.e(e);
			EventBus.getDefault().post(new GooglePayErrorEvent("Ошибка оплаты Google Pay"));
		}
	}

	/**
	 * Производит запуск Samsung Pay
	 * @param orderNum номер заказа
	 * @param deliveryCostStr стоимость доставки
	 */
	public void startSamsungPay(String orderNum, double returnedBundle, double samsungPayBody, String deliveryCostStr) {
		// A new helper is created for each payment, and it is given this activity.
		SamsungPayHelperNew samsPay = new SamsungPayHelperNew(this);
		samsPay.samsungPayProcess(orderNum, returnedBundle, samsungPayBody, deliveryCostStr);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1420 and 1427 are consumed here; every other code goes to the superclass so that
		// fragments still get their own results.
		switch (requestCode) {
			// Google Pay
			case 1420:
				// The payment client's error code is checked before the standard codes; any result
				// other than this, RESULT_OK or RESULT_CANCELED is ignored without an event.
				if (resultCode == ServicesPaymentClientImpl.INSTANCE.errorCode()) {
					String error = ServicesPaymentClientImpl.INSTANCE.processPaymentError(data);
					EventBus.getDefault().post(new GooglePayErrorEvent(error));
				} else {
					switch (resultCode) {
						case Activity.RESULT_OK:
							ServicesPaymentClientImpl.INSTANCE.processPayment(data);
							break;

						case Activity.RESULT_CANCELED:
							EventBus.getDefault()
									.post(new GooglePayErrorEvent("Платеж отменен"));
							break;
					}
				}
			break;
			// Google Sign-In
			case 1427:
				// The raw result intent is handed on unchanged for whichever subscriber finishes
				// sign-in.
				EventBus.getDefault().post(new GoogleSignInEvent(data));
			break;
			default:
				// Call super only if we didn't handled op occurred, otherwise result will be lost
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Pixel metrics of the screen; null until afterCreate runs.
	 */
	protected DisplayMetrics displayMetrics;
	

	
	/**
	 * Выводит информационное сообщение вверху экрана
	 *
	 */
	public void showInfoMessage(String message)
	{
		// The text is parsed as HTML first, so markup in it is shown styled rather than as literal
		// tags.
		showInfoMessage(Html.fromHtml(message));
	}

    public void showInfoMessage(Spanned message)
	{
		try {
			// Needs R.id.mainContainer in the current layout; a missing view or missing
			// displayMetrics ends in a logged NullPointerException and no message.
			TSnackbar snackBar = TSnackbar.make(findViewById(R.id.mainContainer), message, TSnackbar.LENGTH_SHORT);
			snackBar.setMaxWidth(displayMetrics.widthPixels);
			View snackbarView = snackBar.getView();
			snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.lightblue));
			UtkonosTextView textView = (UtkonosTextView) snackbarView.findViewById(R.id.snackbar_text);
			textView.setTextColor(ContextCompat.getColor(this, R.color.text_white));
			snackBar.show();
		} catch (NullPointerException e) {
			Timber.e(e);
		}
	}
	
	/**
	 * Выводит сообщение об ошибке внизу экрана
	 *
	 */
	public void showAlertMessage(String message)
	{
		showAlertMessage(Html.fromHtml(message));
	}

    public void showAlertMessage(Spanned message)
	{
		try {
			// Null or empty text shows nothing, so callers may pass an error description that may
			// be blank.
			if(TextUtils.isEmpty(message)) {
				return;
			}
			TSnackbar snackBar = TSnackbar.make(findViewById(R.id.mainContainer), message, TSnackbar.LENGTH_SHORT);
			snackBar.setMaxWidth(displayMetrics.widthPixels);
			View snackbarView = snackBar.getView();
			snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.styleLightRed));
			UtkonosTextView textView = (UtkonosTextView) snackbarView.findViewById(R.id.snackbar_text);
			textView.setTextColor(ContextCompat.getColor(this, R.color.text_white));
			snackBar.show();
		} catch (NullPointerException e) {
			Timber.e(e);
		}
	}

	/**
	 * Обработчик собития UserNeedLoginEvent
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserNeedLogin(UserNeedLoginEvent event)
	{
		// The event's source string is passed on as the screen name stored before authorization.
		startAuth(event.source);
	}

	/**
	 * Обработчик события RequestErrorEvent
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRequestErrorEvent(RequestErrorEvent event)
	{
		UtkonosAnswer ans = event.answer;
		// Server answers and network failures both go through checkErrors, so one switch decides
		// the message for each error kind.
		checkErrors(ans.getRequestResult(), ans.error);
	}

	/**
	 * Обработчик ошибок связи
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetworkErrorEvent(NetworkErrorEvent event)
	{
		ClientError requestResultID = event.error;
		String error = event.description;

		checkErrors(requestResultID, error);
	}


	/**
	 * Обработчик ошибок связи
	 *
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCustomErrorEvent(CustomErrorEvent event)
	{
		ClientError requestResultID = event.error;
		String error = event.description;

		checkErrors(requestResultID, error);
	}

	/**
	 * Обработчик нажатий на активный заказ
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActiveOrderClick(OrderClickEvent event)
	{
		final Order order = event.order;
		// The handler is created on the main thread because of ThreadMode.MAIN, so the fragment
		// opens there about 300 ms later; a null order does nothing.
		new Handler().postDelayed(() -> {
			if (order != null) {
				startFragment(OrderDetailsFragment.newInstance(order));
			}
		}, 300);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActiveOrderIconClick(OrderIconClickEvent event)
	{
		final Order order = event.order;
		// The status decides the screen: 4 opens the rating dialog, 2 the order details, 1 a QR
		// screen sliding down from the top, and any other status the order details.
		new Handler().postDelayed(() -> {
			if (order == null) {
				return;
			}
			if (order.getOrderStatus() == 4) {
				startRateOrder(order);
			} else if (order.getOrderStatus() == 2) {
				startFragment(OrderDetailsFragment.newInstance(order));
			} else if (order.getOrderStatus() == 1) {
				startFragmentFromTopToBottom(GenerateQRCodeFragment.newInstance(order.FoodboxReceiveQr, order.FoodboxReceiveCode));
			} else if (order != null) {
				startFragment(OrderDetailsFragment.newInstance(order));
			}
		}, 300);
	}

	private void startRateOrder(Order order){
		try{
			// The dialog goes to the child manager of the last fragment in the list;
			// getCurrentFragmentNew throws IndexOutOfBoundsException when the list is empty, which
			// is not caught here.
			FragmentManager fragmentManager = getCurrentFragmentNew().getChildFragmentManager();
			// The tag lookup keeps a second rating dialog from opening while one is already shown.
			RateOrderFragment fr = (RateOrderFragment) fragmentManager.findFragmentByTag("RateOrderFragment");
			if(fr == null){

				AnalyticsImpl.INSTANCE.logEvaluateOrderPressed("main_page");
				fr = RateOrderFragment.newInstance(order);
				fr.show(fragmentManager, "RateOrderFragment");
			}
		} catch (IllegalStateException e) {
			Timber.e(e);
		}
	}

	/**
	 * Проверяет результат запроса на наличие ошибок
	 * 
	 * @param requestResultID
	 * @param error
	 */
	protected void checkErrors(ClientError requestResultID, String error)
	{
		// Four error kinds show an alert; STATUS_ERROR shows the server text only when it is not
		// empty, and every other kind shows nothing.
		switch (requestResultID) {
			case CONNECTION_ERROR:
				showAlertMessage(Html.fromHtml(getResources().getString(R.string.no_connection)));
				break;
			case STATUS_ERROR:
				if (!TextUtils.isEmpty(error)) {
					showAlertMessage(Html.fromHtml(error));
				}
				break;
			case INTERNAL_SERVER_ERROR:
				showAlertMessage(Html.fromHtml("Внутренняя ошибка сервера"));
				break;
			case JSON_ERROR:
				showAlertMessage(Html.fromHtml(getString(R.string.json_error_message)));
				break;
			default:
				break;
		}
	}

	/**
	 * Запуск активити с обработкой ошибок
	 */
	@Override
	public void startActivity(Intent intent)
	{
		try {
			// For ACTION_VIEW intents the data string is trimmed and parsed again, so a link with
			// spaces at either end, such as " x ", is opened as "x".
			if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)
					&& !TextUtils.isEmpty(intent.getDataString())) {
				intent.setData(Uri.parse(intent.getDataString().trim()));
			}
			// When no activity can handle the intent the failure is only logged and the caller
			// gets no sign of it.
			super.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Timber.e(ex);
		}
	}

	/**
	 * Возвращает текущий фрагмент
	 * 
	 * @return
	 */
	public Fragment getCurrentFragment() throws IndexOutOfBoundsException
	{
		try {
			// Returns the first visible fragment in the manager's list order, or null when none is
			// visible or the lookup fails.
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			for (Fragment f : fragments) {
				if (f != null && f.isVisible())
					return f;
			}
		} catch (NullPointerException | IllegalStateException e) {
			Timber.e(e);
		}
		return null;
	}

	public Fragment getCurrentFragmentNew() throws IndexOutOfBoundsException {
		// Takes the last fragment in the manager's list, visible or not; with an empty list,
		// get(-1) throws the declared IndexOutOfBoundsException.
		return getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1);
	}

	/**
	 * Обработчик нажатий на кнопки
	 */
	@Override
	public void onClick(View v) {
		// Only the cancel button is handled, and it closes the activity.
		if (v.getId() == R.id.buttonCancel) {
			finish();
		}
	}

	/**
	 * Оработчик события создания заказа
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOrderCteated(OrderCreatedEvent event)
	{
		((UtkonosApplication) UtkonosApplication.getApp()).cartUtils.refreshCart();
	}

	/**
	 * Runs on a background thread, so the alert below is posted to the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onCartLookupEvent(CartLookupEvent event)
	{
		// If any notice is about an alcohol time window or net weight, only its description is
		// shown and the badge is not updated for this event.
		if (!((UtkonosApplication) UtkonosApplication.getApp()).cartUtils.isEmptyCart()) {
			for (CartNotices.CartNoticeList notice : ((UtkonosApplication) UtkonosApplication.getApp()).cartUtils
					.getCartNotices()) {
				// ошибка проверки алкоголя или превышения веса
				if (notice.Class.equals("cart_exception_position_alcohol_interval")
						|| notice.Class.equals("cart_exception_restriction_excess_net_weight")) {
					// The loop variable is captured by the lambda, which works because an
					// enhanced-for variable is effectively final.
					runOnUiThread(() -> showAlertMessage(Html.fromHtml(notice.Description)));
					return;
				}
			}
		}
		// The badge is updated only once the bar exists, since this event can arrive before
		// afterCreate.
		if (bottomNavigationView != null)
			updateBottomBarCart(((UtkonosApplication) UtkonosApplication.getApp()).cartUtils.getPositionCount(),
					((UtkonosApplication) UtkonosApplication.getApp()).cartUtils.getCartCost());
	}

	/**
	 * Обновить сумму в корзине
	 */
	public void updateMenuCartView(CartList cartList)
	{
		// Assumes at least one entry in CartList and takes its position count, with the total cost
		// from the whole list.
		updateBottomBarCart(cartList.CartList.get(0).PositionsCount, cartList.getTotalCost());
	}

	public void updateBottomBarCart(int count, double sum)
	{
		// Wrapped in runOnUiThread because callers such as onCartLookupEvent run on a background
		// thread.
		runOnUiThread(()->{
			MenuItem bottomEditItem = bottomNavigationView.getMenu().findItem(R.id.action_cart);
			UtkonosTextView badge = bottomNavigationView.findViewById(R.id.cart_badge);
			// An order being edited wins over the item count: the edit icon and plain title are
			// shown and the badge is cleared even if count is positive.
			if (((UtkonosApplication) UtkonosApplication.getApp()).cartUtils.getCart().isOrderUpdating) {
				bottomEditItem.setIcon(ContextCompat.getDrawable(BaseActivity.this, R.drawable.ic_bottomnavigation_order_edit));
				bottomEditItem.setTitle(getString(R.string.title_activity_shopping_cart));
				badge.setText("");
			} else if (count > 0) {
				bottomEditItem.setIcon(ContextCompat.getDrawable(BaseActivity.this, R.drawable.ic_bottomnavigation_cart));
				// Counts above 99 use a smaller 8sp font to fit three digits, for example 120 is
				// shown at 8sp and 42 at 10sp.
				if(count > 99) {
					badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				} else {
					badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				}
				badge.setText(String.valueOf(count));
				bottomEditItem.setTitle(AppUtils.getPrice(sum, ""));
			} else {
				bottomEditItem.setIcon(ContextCompat.getDrawable(BaseActivity.this, R.drawable.ic_bottomnavigation_cart_empty));
				// The empty-cart badge text is cleared through the view's own queue rather than
				// directly like the other branches.
				badge.post(() -> {
					badge.setText("");
				});
				bottomEditItem.setTitle(getString(R.string.title_activity_shopping_cart));
			}
		});
	}

	/**
	 * Перейти к фрагменту (с анимацией переходов по умолчанию)
	 *
	 * @param fragment
	 */
	private void startFragment(Fragment fragment, FragmentNavigationEffects transitionAnimations){
		((TabNavigationActivity)this).getFragmentNavigationController()
				.navigateForward(fragment, false, transitionAnimations);
	}

	/**
	 * Unlike startFragment, this asks the controller to add the fragment rather than navigate
	 * forward to it; both need the runtime object to be a TabNavigationActivity.
	 */
	private void openFragment(Fragment fragment, FragmentNavigationEffects transitionAnimations){
		((TabNavigationActivity)this).getFragmentNavigationController()
				.navigateForwardAdd(fragment, false, transitionAnimations);
	}
	/**
	 * A null effects argument uses the controller's default transitions, and an
	 * IllegalStateException from navigation is logged rather than thrown.
	 */
	public void startFragment(Fragment fragment)
	{
		try {
			startFragment(fragment, null);
		} catch (IllegalStateException e) {
			Timber.e(e);
		}
	}
	public void openFragment(Fragment fragment)
	{
		try {
			openFragment(fragment, null);
		} catch (IllegalStateException e) {
			Timber.e(e);
		}
	}
	/**
	 * Перейти к фрагменту (с анимацией при появлении справа)
	 *
	 * @param fragment
	 */
	public void startFragmentFromRightToLeft(Fragment fragment){
		// The four resource ids are passed in the order the FragmentNavigationEffects constructor
		// takes them; 0 means no animation for that slot.
		startFragment(fragment, new FragmentNavigationEffects(R.anim.transform_right_to_left_out, 0, R.anim.transform_left_to_right_in, R.anim.transform_left_to_right_out));
	}

	/**
	 * Перейти к фрагменту (с анимацией при появлении сверху)
	 *
	 * @param fragment
	 */
	public void startFragmentFromTopToBottom(Fragment fragment){
		// Only the first slot has an animation; the other three are 0.
		startFragment(fragment, new FragmentNavigationEffects(R.anim.transform_top_to_bottom_in, 0, 0, 0));
	}

	/**
	 * Перейти к фрагменту (с анимацией при появлении снизу)
	 *
	 * @param fragment
	 */
	public void startFragmentFromBottomToTop(Fragment fragment){
			startFragment(fragment, new FragmentNavigationEffects(R.anim.transform_bottom_to_top_in, 0, 0, 0));
	}

	/**
	 * Перейти к фрагменту (без анимации переходов)
	 *
	 * @param fragment
	 */
	public void startFragmentWithoutAnimation(Fragment fragment){
		// Delegates with a true flag that the two-argument overload does not read.
		startFragmentWithoutAnimation(fragment, true);
	}

	/**
	 * Перейти к фрагменту (без анимации переходов, флаг не используется)
	 *
	 * @param fragment
	 */
	public void startFragmentWithoutAnimation(Fragment fragment, boolean animated){
		// Same call as startFragment, but IllegalStateException is not caught here.
		startFragment(fragment, null);
	}

	/**
	 * Скрыть клавиатуру
	 */
	public static void hideSoftKeyboard(Activity activity) {
		// Nothing happens when the activity, the focused view or the input manager is missing.
		if(activity != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
			if (activity.getCurrentFocus() != null && inputMethodManager != null){
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	/**
	 * Настроить скрытие клавиатуры
	 */
	public void setupKeyboardHideable(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			// EditText views are skipped so that touching a field keeps the keyboard open;
			// returning false lets the touch continue to the view's other handling.
			view.setOnTouchListener((v12, event) -> {
				hideSoftKeyboard(BaseActivity.this);
				return false;
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Recurses into every child, so one call on a root view covers the whole tree below
			// it.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupKeyboardHideable(innerView);
			}
		}
	}

	/**
	 * Every scanned string is URL-decoded and checked for JSON; the last valid one wins, and the
	 * method returns true when its action is handled.
	 */
	public boolean startDeeplinkFromScanner(String[] result) {
		DeeplinkData uk = null;

		// Поиск JSON формата диплинка
		for (String data : result) {
			try {
				// A failed decode is logged and the string is tested as it was.
				data = java.net.URLDecoder.decode(data.replace("+", "%20"), "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				Timber.e(ex);
			}
			// Parsing happens only for text the JSON check accepts, so plain links in the scan are
			// ignored here.
			if (AppUtils.isJSONValid(data)) {
				uk = new Gson().fromJson(data, DeeplinkData.class);
			}
		}

		// Обработка диплинка, если его удалось распарсить
		if (uk != null) {
			// Each known action opens its screen and returns true; a null action, an unknown one
			// or no JSON at all gives false.
			if (uk.action != null) {
				if (uk.action.equals("news")) { // Новость по ID
					startFragment(NewsMessageDetailFragment.newInstance(uk.value));
					return true;
				}

				if (uk.action.equals("search")) { // Поиск товаров с указанием строки поиска
					startFragment(GoodsFragment.newInstance(0, uk.value, true));
					return true;
				}

				if (uk.action.equals("item")) { // Переход на экран товара по ID
					startFragment(GoodItemDetailsFragment.newInstance(uk.value, "deeplink"));
					return true;
				}

				if (uk.action.equals("cat")) { // переход в нужную категорию
					// Перейти на нужную категорию
					int categoryID = 0;
					try {
						categoryID = Integer.parseInt(uk.value);
					} catch (NumberFormatException ex) {

					}

					// A value that is not a number stays 0, so "cat" with value "abc" opens the
					// catalog root, while "15" opens the goods list for category 15.
					if (categoryID == 0) { // Переход в каталог
						startCatalog(0);
					} else { // Переход на экран с товарами в указанной категории
						startFragment(
								GoodsFragment.newInstance(new ArrayList<GoodsCategoryList.GoodsCategory>(), "Товары", categoryID));
					}
					return true;
				}

				if (uk.action.equals("action")) { // Переход на страницу акции
					startFragment(ActionDetailsFragment.newInstance(uk.value, false));
					return true;
				}

				if (uk.action.equals("recipe")) {
					startFragment(RecipeDetailsFragment.Companion.newInstance(uk.value, ""));
					return true;
				}

				if (uk.action.equals("promocode")) {
					// uk is reassigned in the loop above and so is not effectively final; the copy
					// lets the lambda capture it.
					DeeplinkData deeplink = uk;
					navigateToPrivateSection(() -> {
						try {
							startFragment(ShoppingCartFragment.newInstance(deeplink.action, deeplink.value));
						} catch (NullPointerException e) {
							Timber.e(e);
						}
						return Unit.INSTANCE;
					}, "deeplink");
					return true;
				}

				if (uk.action.equals("bannerRoute")) {
					// bannerRoute counts as handled even when its value is not the one known
					// route, so the caller gets true without any screen opening.
					if (uk.value.equals("fast_delivery")) {
						LandingDeliveryOneDayFragment fr = LandingDeliveryOneDayFragment.newInstance("Доставка в день заказа");
						fr.show(getCurrentFragmentNew(), fr.getClass().getSimpleName());
					}
					return true;
				}

				if (uk.action.equals("recipeAdd")) {
					DeeplinkData deeplink = uk;
					navigateToPrivateSection(() -> {
						try {
							startFragment(ShoppingCartFragment.newInstance(deeplink.action, deeplink.value));
						} catch (NullPointerException e) {
							Timber.e(e);
						}
						return Unit.INSTANCE;
					}, "deeplink");
					return true;
				}
			}
		}
		// Reached when no string parsed or no action matched.
		return false;
	}

	public void startCabinet()
	{
		// The tab is selected only when it is not already current, which avoids selecting the same
		// item a second time.
		if (bottomNavigationView.getSelectedItemId() != BAR_ITEM_CABINET)
			bottomNavigationView.setSelectedItemId(BAR_ITEM_CABINET);
	}

	public void startAuth(String source)
	{
		// A null callback means that after login nothing extra runs.
		navigateToPrivateSection(null, source);
	}

	public void navigateToPrivateSection(Function0<Unit> callback, String source) {
		// A logged-in user gets the callback at once; otherwise the callback and source are saved
		// and authorization is requested.
		if (AppUtils.isLoggedIn()) {
			if (callback != null) {
				callback.invoke();
			}
		} else {
			try {
				// The source is saved under "last_screen" before the authorization event is sent.
				SettingsManager.getInstance().setString("last_screen", source);
				// The callback is kept in the field so it can run once authorization finishes.
				kostyledAuthorizationCallback = callback;
				((TabNavigationActivity)this).eventOccurred(new AuthorizationFromOldRequested(false, source));
			} catch (NullPointerException | IllegalStateException e) {
				Timber.e(e);
			}
		}
	}

	/**
	 * Перейти в каталог
	 *
	 * @param selectedCategoryID
	 */
	public void startCatalog(int selectedCategoryID)
	{
		// Switches to the catalog tab first, then, for a non-zero id, opens that category on top
		// of it.
		if (bottomNavigationView.getSelectedItemId() != BAR_ITEM_CATALOG)
			bottomNavigationView.setSelectedItemId(BAR_ITEM_CATALOG);
		if (selectedCategoryID != 0) // Перейти сразу к указанной категории
		{
			startFragment(CatalogFragment.newInstance(selectedCategoryID));
		}
	}

	/**
	 * Перейти в корзину
	 */
	public void startShoppingCart()
	{
		if (bottomNavigationView.getSelectedItemId() != BAR_ITEM_CART)
			bottomNavigationView.setSelectedItemId(BAR_ITEM_CART);
	}

	/**
	 * Показать диалог выбора времени доставки
	 */
	public void showDeliveryTimeDialog()
	{
		// The analytics event is logged before the login check, so it is recorded even when the
		// user is sent to authorization.
		AnalyticsImpl.INSTANCE.logChooseTimeEvent();
		navigateToPrivateSection(() -> {
			try {
				CheckoutFragment fragment = CheckoutFragment.newInstance();
				fragment.show(getCurrentFragment(), fragment.getClass().getName());
			} catch (NullPointerException e) {
				Timber.e(e);
			}
			return Unit.INSTANCE;
		}, "time_choose");
	}

	/**
	 * Перейти к оформлению корзины
	 */
	public void openCheckoutScreen()
	{
		// getCurrentFragment may return null; a NullPointerException from showing the dialog is
		// logged.
		Function0 callback = () -> {
			try {
				CheckoutFragment fragment = CheckoutFragment.newInstance();
				fragment.show(getCurrentFragment(), fragment.getClass().getName());
			} catch (NullPointerException e) {
				Timber.e(e);
			}
			return Unit.INSTANCE;
		};

		// This event is logged on every call, whether or not the user is already logged in.
		AnalyticsImpl.INSTANCE.logViewAuthCodeAuthorization("checkout");

		navigateToPrivateSection(callback, "checkout");
	}

	/**
	 * Показать диалоговое окно "Вам 18+?"
	 * 
	 * @param item
	 */
	protected void showAreYou18Dialog(GoodsItem item)
	{
		try {
			// The tag lookup keeps a second age dialog from opening; the item travels in the
			// arguments and comes back in onAreYouAdultDialogPositiveClick.
			FragmentManager fragmentManager = getSupportFragmentManager();
			AreYouAdultDialogFragment fr = (AreYouAdultDialogFragment) fragmentManager.findFragmentByTag("AreYouAdultDialogFragment");

			// A null item is allowed and means the dialog was opened for an order rather than for
			// adding a product.
			if(fr == null){
				AreYouAdultDialogFragment dialog = AreYouAdultDialogFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putSerializable("goodsItem", item);
				dialog.setArguments(bundle);
				dialog.setListener(this);
				dialog.show(fragmentManager, "AreYouAdultDialogFragment");
			}
		} catch (IllegalStateException e) {
			Timber.e(e);
		}
	}

	public boolean isFoodboxesEnabled() {
		try {
			// Reads the delivery info from the view model; until it has a value the answer is
			// false.
			if (model.loadDeliveryInfo().getValue() != null) {
				return ((DeliveryInfo) model.loadDeliveryInfo().getValue()).TerminalsAvailable;
			} else {
				return false;
			}
		} catch (NullPointerException e) {
			Timber.e(e);
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only calls super and does not replace the activity's intent.
		super.onNewIntent(intent);
	}

	/**
	 * Перейти к списку товаров в категории с заданным номером по ID диплинка
	 *
	 * @param deeplinkCategoryID
	 */
	private void openCategoryGoodsFromDeeplink(String deeplinkCategoryID) {
		// Перейти на нужную категорию
		int categoryID = 0;
		// Accepts a plain number or a three-part form such as "1542-5-4", which yields 1542; a
		// null id is caught here and leads to the catalog.
		try {
			categoryID = Integer.parseInt(deeplinkCategoryID);
		} catch (NumberFormatException | NullPointerException ex) {
			// Если ответ в формате 1542-5-4
			if (!TextUtils.isEmpty(deeplinkCategoryID)) {
				// Only exactly three dash-separated parts are used; "1542-5" stays 0 and opens the
				// catalog.
				String[] str = deeplinkCategoryID.split("-");
				if (str.length == 3) {
					try {
						categoryID = Integer.parseInt(str[0]);
					} catch (NumberFormatException nex) {
						Timber.e(nex);
					}
				}
			}
		}
		// 0 means no category could be read, so the catalog root opens.
		if (categoryID == 0) // Переход в каталог
		{
			startCatalog(categoryID);
		} else {
			startFragmentWithoutAnimation(
					GoodsFragment.newInstance(new ArrayList<GoodsCategoryList.GoodsCategory>(), "Товары", categoryID));
		}
	}

	/**
	 * Проверка активити, из которой было запущено приложение
	 *
	 * @return
	 */
	private String getReferrerString() {
		// Prefers the referrer Uri extra, then the referrer name extra parsed as a Uri, and
		// returns "" when neither is present or unpacking fails.
		Intent intent = getIntent();

		try {
			// Unpacking a parcelable from an outside intent can throw BadParcelableException,
			// which is logged before "" is returned.
			Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
			if (referrer != null) {
				return referrer.toString().trim();
			}

			String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
			if (referrerName != null) {
				return Uri.parse(referrerName).toString().trim();
			}
		} catch (BadParcelableException ex) {
			Timber.e(ex);
		}
		return "";
	}

	@Override
	protected void onResume() {
		// The cart refresh and the link check both run only for a logged-in user.
		super.onResume();

		// This runs on every resume, not just the first. onNewIntent only calls super and never
		// calls setIntent, so getExtraValuesFromDeeplinks keeps reading the intent that first
		// started the activity, and clears its data once the link has been opened.
		sendStartApplicationEvent("direct");

		// Если пользователь уже вошел, подгружаем содержимое корзины
		if (isLogin()) {
			((UtkonosApplication) UtkonosApplication.getApp()).cartUtils.refreshCart();
		}

		// Проверка диплинка на вход в приложение
		if (isLogin()) {
			getExtraValuesFromDeeplinks();
		}
	}

	/**
	 * Has an empty body, so the call in onResume has no effect.
	 */
	private void sendStartApplicationEvent(String type) {

	}

	@Override
	protected void onPause() {
		// Only calls super.
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the pending refresh here stops it from firing after the activity is gone.
		if (refreshCartTimer != null) {
			refreshCartTimer.cancel();
			refreshCartTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Инициализировать нижнюю панель навигации приложения
	 */
	private void setupBottomNavigationView() {
		// Must run after the layout is set; the menu view is the bar's first child.
		bottomNavigationView = findViewById(R.id.bottom_navigator);

		// Добавить бейджи на вкладки профиля и корзины
		BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
		// Positions 4 and 3 match BAR_TAB_CART and BAR_TAB_CABINET, so the badges land on the cart
		// and profile items.
		BottomNavigationItemView itemCart = (BottomNavigationItemView) menuView.getChildAt(4);
		BottomNavigationItemView itemProfile = (BottomNavigationItemView) menuView.getChildAt(3);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with a parent for layout parameters but not attached, so they are added to the
		// items by hand below.
		View badgeProfile = inflater.inflate(R.layout.bottomnavigator_profile_count_badge, itemCart, false);
		View badgeCart = inflater.inflate(R.layout.bottomnavigator_cart_count_badge, itemCart, false);

		// The cart badge added here is what updateBottomBarCart finds through R.id.cart_badge.
		itemProfile.addView(badgeProfile);
		itemCart.addView(badgeCart);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Events reach this activity only between onStart and onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		// Unregistered before super.onStop, mirroring the registration after super.onStart.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * ---------------------------------------------------------------
	 * Impression navigation integration
	 * ---------------------------------------------------------------
	 */

	public void popFragment(){
		// Routes through onBackPressed, so the same back handling applies as for the back key.
		onBackPressed();
	}

	public void popBackStackOld() {
		// Pops the support fragment manager's own back stack, not the navigation controller's.
		getSupportFragmentManager().popBackStack();
	}

	/** Обработчик события выхода пользователя */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserLogoutEvent(final UserLogoutEvent event) {
		((UtkonosApplication) UtkonosApplication.getApp()).userUtils.reinitUser();
		((UtkonosApplication) UtkonosApplication.getApp()).cartUtils.refreshCart();
	}

	/**
	 * Обработчик события входа пользователя
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginComplete(final LoginCompleteEvent event) {
		((UtkonosApplication) UtkonosApplication.getApp()).cartUtils.refreshCart();
	}

	/**
	 * Both save callbacks have empty bodies, so saving events has no visible result here.
	 */
	@Override
	public void onEventsSaved() {

	}

	@Override
	public void onEventsSaveError(String error) {

	}

	/**
	 * Обработчик нажатия "Продолжить" в диалоге доставки товара 18+
	 * @param dialog
	 */
	@Override
	public void onAlcoholDeliveryDialogPositiveClick(DialogFragment dialog) {
		// The preference is stored before the age check, so it stays set even if the user then
		// declines the age dialog.
		AppUtils.setPreferKeepAlcohol(true);
		// An unconfirmed user gets the age dialog with no item; its positive answer then creates
		// the order through onAreYouAdultDialogPositiveClick.
		if (!AppUtils.isConfirmedAdult()) {
			showAreYou18Dialog(null);
		} else {
			createOrder();
		}
	}

	/**
	 * Обработчик нажатия удаления алкоголя в диалоге доставки товара 18+
	 * @param dialog
	 */
	@Override
	public void onDeleteAlcoholClick(DialogFragment dialog) {
		// Removal goes through the application's cartUtils without creating an order.
		UtkonosApplication.getApp().cartUtils.removeAlcoholFromCart();
	}

	/**
	 * Обработчик нажатия "Да" в диалоге
	 * @param dialog
	 */
	@Override
	public void onAreYouAdultDialogPositiveClick(DialogFragment dialog, GoodsItem goodsItem) {
		if (goodsItem != null) // добавить товар, для которого спрашивался возраст
		{
			// With an item, its quantity is set to 1, the local cart is updated and the change is
			// sent to the server; without one, a non-empty cart goes to order creation.
			goodsItem.InCartCount = 1;
			UtkonosApplication.getApp().cartUtils.itemModify(goodsItem);
			// A successful modify schedules a delayed cart refresh through
			// goodsItemModifyListener.
			new CartItemModifyRequest(goodsItemModifyListener).modify(goodsItem);
		} else if (!UtkonosApplication.getApp().cartUtils.isEmptyCart()) {
			createOrder();
		}
		// The adult confirmation is stored on every positive answer, whichever branch ran.
		AppUtils.setConfirmedAdult(true);
	}

	@Override
	public void onAreYouAdultDialogNegativeClick(DialogFragment dialog) {
		// ничего не делаем
	}

	/**
	 * Only success starts the delayed refresh; a modify error is ignored.
	 */
	private CartItemModifyRequest.CartItemModifyListener goodsItemModifyListener = new CartItemModifyRequest.CartItemModifyListener() {
		@Override
		public void onCartItemModified(CartList cartList) {
			startRefreshCartTimer();
		}

		@Override
		public void onCartItemModifyError(String error) {
		}
	};

	// TIMER OBJECTS
	private Timer refreshCartTimer = null;
	/**
	 * Bound to the main looper, so the refresh runs on the UI thread even though Timer fires on
	 * its own thread.
	 */
	private Handler refreshCartHandlerShortPeriod = new Handler(Looper.getMainLooper());
	/**
	 * The refresh task shared by every timer run.
	 */
	private Runnable refreshCartTask = () -> UtkonosApplication.getApp().cartUtils.refreshCart();

	/**
	 * Запустить таймер синхронизации корзины на сервере с корзиной в приложении
	 */
	private void startRefreshCartTimer() {
		// TIMER CANCELING (if not canceled)
		if (refreshCartTimer != null) {
			// Each new modification cancels the pending refresh, so two changes 1 s apart give one
			// refresh 3 s after the second.
			refreshCartTimer.cancel();
			refreshCartTimer.purge();
			refreshCartTimer = null;
		}

		// RESTARTING RUNNABLE TASK WITH TIMER
		class UpdateTimeTask extends TimerTask {
			/**
			 * Runs on the Timer thread and only hands the refresh to the main-thread handler.
			 */
			public void run() {
				// POST A MESSAGE (refresh)
				refreshCartHandlerShortPeriod.postDelayed(refreshCartTask, 0);
			}
		}

		// A fresh Timer is needed because a cancelled Timer cannot schedule again.
		refreshCartTimer = new Timer();
		// Fires once after 3000 ms, not on a repeating schedule.
		refreshCartTimer.schedule(new UpdateTimeTask(), 3000);
	}

	/** Создание заказа */
	private void createOrder() {
		// An empty cart stops here with an alert.
		if (((UtkonosApplication) UtkonosApplication.getApp()).cartUtils.isEmptyCart()) {
			showAlertMessage("Корзина пустая");
			return;
		}
		// Проверим можно ли оформлять заказ
		if (!((UtkonosApplication) UtkonosApplication.getApp()).cartUtils.isCanOrder()) {
			// The first notice outside the three listed classes is shown; if every notice is one
			// of them, the method returns with no message and no checkout.
			for (CartNotices.CartNoticeList notice : ((UtkonosApplication) UtkonosApplication.getApp()).cartUtils
					.getCartNotices()) {
				if (!(notice.Class.equals("cart_exception_delivery_unknown")
						|| notice.Class.equals("cart_exception_cost_infomin")
						|| notice.Class.equals("cart_exception_validate_expire_any"))) {
					showAlertMessage(notice.Description);
					return;
				}
			}
			return;
		}
		// Открываем экран оформления заказа
		try {
			// Checkout still goes through the login check in openCheckoutScreen.
			openCheckoutScreen();
		} catch (IllegalStateException | NullPointerException e) {
			Timber.e(e);
		}
	}

	/**
	 * Static so that any fragment can open the form; it uses the navigation controller of
	 * whichever of the two host activity types it runs in.
	 */
	public static void showWriteUs(Fragment fragment, String subject, String mailnotworkname) {
		try {
			Fragment frag = new WriteUsFragment(subject, mailnotworkname);

			// A fragment hosted by any other activity type opens nothing, and a detached fragment
			// ends in a logged NullPointerException.
			if(fragment.getActivity() instanceof TabNavigationActivity)
				((TabNavigationActivity)fragment.getActivity()).getFragmentNavigationController().navigateForward(frag, false, null);
			else if(fragment.getActivity() instanceof AuthorizationActivity)
				((AuthorizationActivity)fragment.getActivity()).getFragmentNavigationController().navigateForward(frag, false, null);

		} catch (NullPointerException e) {
			Timber.e(e);
		}
	}
}
