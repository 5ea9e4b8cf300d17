/*
 * A dialog shown after an order rating has been sent. It picks a good or bad title, text and face
 * from the total rating. newInstance puts the order, the rating and the Gson-serialized feedback
 * objects into the arguments. onCreate requires the order and reads the rating, with -1 when it is
 * absent. The action button posts an OrderRatedEvent on the default EventBus and closes. The close
 * button only dismisses, with no event. On tablets the window is a fixed square, and elsewhere it
 * fills the screen.
 */
package ru.torletor.lentochka.presentation.order;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.events.OrderRatedEvent;
import ru.torletor.lentochka.view.UtkonosTextView;

public class RateOrderConfirmationFragment extends DialogFragment {
	private static final String ARG_ORDER = "order";
	private static final String ARG_TOTAL_RATING = "rating";
	private static final String ARG_FEEDBACK = "feedback";
	private static final String ARG_ORDER_ITEM_PROBLEM = "orderItemProblem";
	/**
	 * Both sizes are in density-independent units and are used only on tablets. For example, 520
	 * at density 1.5 gives 780 pixels.
	 */
	private static final int DIALOG_WIDTH = 520;
	private static final int DIALOG_HEIGHT = 520;
	private Order mOrder;
	private int totalRating;
	private UtkonosTextView actionButton;
	private UtkonosTextView description;
	private AppCompatImageView image;

	public RateOrderConfirmationFragment() {

	}

	public static RateOrderConfirmationFragment newInstance(Order order, int rating, JsonObject feedback, JsonObject orderItemProblem) {
		RateOrderConfirmationFragment instance = new RateOrderConfirmationFragment();
		instance.setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_ORDER, order);
		arguments.putInt(ARG_TOTAL_RATING, rating);
		Gson gson = new Gson();
		// The JSON objects are stored as strings because Bundle cannot hold JsonObject directly.
		arguments.putString(ARG_FEEDBACK, gson.toJson(feedback));
		arguments.putString(ARG_ORDER_ITEM_PROBLEM, gson.toJson(orderItemProblem));
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrder = getArguments() != null ? (Order) getArguments().get(ARG_ORDER) : null;
		// A missing rating becomes -1, which falls into the bad branch below.
		totalRating = getArguments() != null ? getArguments().getInt(ARG_TOTAL_RATING, -1) : -1;

		// Without an order the dialog stops with an Error at creation.
		if (mOrder == null) {
			throw new Error("Order object is not set.");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (getDialog().getWindow() != null) {
			// The resource flag decides between a fixed-size window and a full-screen one.
			if (getResources().getBoolean(R.bool.isTablet)) {
				getDialog().getWindow().setLayout((int) ((float) DIALOG_WIDTH * metrics.density),
						(int) ((float) DIALOG_HEIGHT * metrics.density));
			} else {
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rate_order_confirmation, container, false);
		UtkonosTextView title = v.findViewById(R.id.toolbar_title);
		title.setText(R.string.order_rate);
		View cancelButton = v.findViewById(R.id.closeButton);
		cancelButton.setOnClickListener(w -> dismiss());

		actionButton = v.findViewById(R.id.actionButton);
		actionButton.setOnClickListener(w -> close());

		UtkonosTextView title1 = v.findViewById(R.id.title);
		description = v.findViewById(R.id.description);
		image = v.findViewById(R.id.image);

		Drawable drawable;

		// Only ratings above 7 count as good. For example, 8 shows the good face, while 7 or -1
		// shows the bad one.
		if (totalRating > 7) {
			title1.setText(getString(R.string.title_feedback_order_good));
			description.setText(getString(R.string.description_feedback_order_good));
			drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.order_rate_good_face, null);
		} else {
			title1.setText(getString(R.string.title_feedback_order_bad));
			description.setText(getString(R.string.description_feedback_order_bad));
			drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.order_rate_bad_face, null);
		}
		image.setImageDrawable(drawable);

		return v;
	}

	/**
	 * Unlike the close button, this path also posts the event, so subscribers learn that the
	 * rating flow has ended.
	 */
	private void close() {
		EventBus.getDefault().post(new OrderRatedEvent());
		dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(ARG_ORDER, mOrder);
	}
}
