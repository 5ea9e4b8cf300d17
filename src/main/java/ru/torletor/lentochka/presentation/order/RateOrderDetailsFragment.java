/*
 * A screen where the user rates parts of a delivered order. When the quality row's choice is 1, it
 * also pages through the order's items for feedback on each one. The order and total rating come
 * from saved state or the arguments. The send button builds JSON of the rated parts and item
 * problems and posts it through FeedbackOrderRequest. On success it opens
 * RateOrderConfirmationFragment and leaves the screen. If the order has no items when the item
 * panel opens, they are looked up first and filled into the same list.
 */
package ru.torletor.lentochka.presentation.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.adapter.OrderGoodsFeedbackPagerAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.api.body.OrderList;
import ru.torletor.lentochka.api.requests.FeedbackOrderRequest;
import ru.torletor.lentochka.api.requests.OrderLookupRequest;
import ru.torletor.lentochka.view.UtkonosItemUserFeedback;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class RateOrderDetailsFragment extends Fragment implements OrderLookupRequest.OrderLookupListener, FeedbackOrderRequest.FeedbackOrderListener {
	private static final String ARG_ORDER = "order";
	private static final String ARG_TOTAL_RATING = "rating";
	private Order mOrder;
	/**
	 * Stays -1 until onCreate reads a rating, and it is sent as-is with the feedback.
	 */
	private int totalRating = -1;
	private JsonObject feedback;
	private JsonObject orderItemProblem;
	private UtkonosItemUserFeedback serviceInCommon;
	private UtkonosItemUserFeedback convenience;
	private UtkonosItemUserFeedback couirer;
	private UtkonosItemUserFeedback assortment;
	private UtkonosItemUserFeedback terms;
	private UtkonosItemUserFeedback quality;
	private View goodsLayout;
	private ViewPager goodsList;
	private OrderGoodsFeedbackPagerAdapter goodsAdapter;
	private View progress;
	/**
	 * Rebuilds the item panel on every rating change. Only the quality row gets this listener, in
	 * onCreateView.
	 */
	private UtkonosItemUserFeedback.OnRateItemChange onRateItemChange = rate -> loadOrder(mOrder);

	public static RateOrderDetailsFragment newInstance(Order order, int rating) {
		RateOrderDetailsFragment instance = new RateOrderDetailsFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_ORDER, order);
		arguments.putInt(ARG_TOTAL_RATING, rating);
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is preferred over the arguments so that a restored screen keeps the order it
		// was holding, including items loaded since.
		if (savedInstanceState != null) {
			mOrder = (Order) savedInstanceState.getSerializable(ARG_ORDER);
			totalRating = savedInstanceState.getInt(ARG_TOTAL_RATING);
		} else {
			mOrder = getArguments() != null ? (Order) getArguments().get(ARG_ORDER) : null;
			totalRating = getArguments() != null ? getArguments().getInt(ARG_TOTAL_RATING, -1) : -1;
		}

		if (mOrder == null) {
			throw new Error("WhereMyOrderFragment.newInstance: Order object is not set.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rate_order_details, container, false);

		UtkonosTextView toolbarTitle = v.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getString(R.string.order_rate));

		View closeButton = v.findViewById(R.id.closeButton);
		// Closing goes through the activity's back handling rather than removing the fragment
		// directly.
		closeButton.setOnClickListener(w -> requireActivity().onBackPressed());

		View byButton = v.findViewById(R.id.buttonNext);
		byButton.setOnClickListener(w -> createFeedback());

		progress = v.findViewById(R.id.progress);
		goodsLayout = v.findViewById(R.id.goodsLayout);
		goodsList = v.findViewById(R.id.goodsList);
		serviceInCommon = v.findViewById(R.id.serviceInCommon);
		convenience = v.findViewById(R.id.convenience);
		assortment = v.findViewById(R.id.assortiment);
		terms = v.findViewById(R.id.terms);
		couirer = v.findViewById(R.id.couirer);
		quality = v.findViewById(R.id.quality);
		quality.setOnRateItemChangeListener(onRateItemChange);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void createFeedback() {
		AnalyticsImpl.INSTANCE.logSendReviewPressed();
		// Both objects are rebuilt on every press, so a repeated send carries only the current
		// choices.
		feedback = new JsonObject();
		orderItemProblem = new JsonObject();

		// A choice of 0 means the item was not rated
		if (serviceInCommon.getUserChoice() != 0) {
			// Each rated row's state goes under its fixed string key, and unrated rows are left
			// out entirely.
			feedback.add("11", serviceInCommon.getStateJsonObject());
		}
		if (convenience.getUserChoice() != 0) {
			feedback.add("7", convenience.getStateJsonObject());
		}
		if (assortment.getUserChoice() != 0) {
			feedback.add("8", assortment.getStateJsonObject());
		}
		if (terms.getUserChoice() != 0) {
			feedback.add("9", terms.getStateJsonObject());
		}
		if (couirer.getUserChoice() != 0) {
			feedback.add("10", couirer.getStateJsonObject());
		}
		if (quality.getUserChoice() != 0) {
			feedback.add("12", quality.getStateJsonObject());

			// Item problems are sent only when quality was rated. Each item adds one pair of
			// problem id and comment under its Id, so an item with problem id 2 becomes {"<Id>":
			// {"2": comment}}. A repeated Id replaces the earlier entry.
			for (Order.OrderItem item : mOrder.OrderItemList) {
				JsonObject problem = new JsonObject();
				problem.addProperty(String.valueOf(item.userFeedbackProblemId), item.userFeedbackComment);
				orderItemProblem.add(item.Id, problem);
			}
		}

		sendFeedback();
	}

	private void loadOrder(Order order) {
		int choice = quality.getUserChoice();
		// Only a choice of 1 opens the item panel, and any other value hides it. A new adapter is
		// made on each call.
		if (choice == 1) {
			goodsLayout.setVisibility(View.VISIBLE);
			goodsAdapter = new OrderGoodsFeedbackPagerAdapter(getChildFragmentManager(), mOrder.OrderItemList);
			goodsList.setPageMargin(getResources().getDimensionPixelSize(R.dimen.order_goods_feedback_page_margin));
			goodsList.setAdapter(goodsAdapter);
			// An order that arrived without items is fetched again. onOrderLookupLoaded refills
			// this same list in place and notifies the adapter.
			if (mOrder.OrderItemList.isEmpty()) {
				progress.setVisibility(View.VISIBLE);
				OrderLookupRequest orderLookupRequest = new OrderLookupRequest(this);
				orderLookupRequest.get(order.Id, true, false);
			}
		} else {
			goodsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(ARG_ORDER, mOrder);
		outState.putInt(ARG_TOTAL_RATING, totalRating);
	}

	@Override
	public void onOrderLookupLoaded(OrderList lookupResponse) {
		progress.setVisibility(View.GONE);
		mOrder.OrderItemList.clear();
		// Takes the items of the first order in the response.
		mOrder.OrderItemList.addAll(lookupResponse.OrderList.get(0).OrderItemList);
		if (goodsAdapter != null) {
			goodsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onOrderLookupError(String errorMessage) {
		progress.setVisibility(View.GONE);
		Timber.e(errorMessage);
	}

	private void showRateOrderConfirmation() {
		try {
			FragmentManager fragmentManager = getFragmentManager();
			// Looking the dialog up by tag keeps a second copy from being shown if one is already
			// on screen.
			RateOrderConfirmationFragment rateOrderConfirmationFragment = (RateOrderConfirmationFragment) fragmentManager.findFragmentByTag("RateOrderConfirmationFragment");
			if (rateOrderConfirmationFragment == null) {
				rateOrderConfirmationFragment = RateOrderConfirmationFragment.newInstance(mOrder,
						totalRating,
						feedback,
						orderItemProblem);
				rateOrderConfirmationFragment.show(fragmentManager, "RateOrderConfirmationFragment");
			}
			// This screen is left whether or not a new dialog was shown. An IllegalStateException
			// from the fragment manager is only logged.
			requireActivity().onBackPressed();
		} catch (IllegalStateException e) {
			Timber.e(e);
		}
	}

	private void sendFeedback() {
		FeedbackOrderRequest request = new FeedbackOrderRequest(this, getContext());
		request.send(mOrder.Id, totalRating, feedback, orderItemProblem, "phone");
		// The progress view is hidden again by whichever send callback runs.
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFeedbackSendComplete() {
		progress.setVisibility(View.GONE);
		showRateOrderConfirmation();
	}

	@Override
	public void onFeedbackSendError(String errorMessage) {
		// On failure only the progress view is hidden, so the user stays on the screen and can
		// press send again.
		progress.setVisibility(View.GONE);
	}
}
