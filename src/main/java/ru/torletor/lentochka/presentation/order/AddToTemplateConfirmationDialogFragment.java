/*
 * Asks the user to confirm adding the goods of an order to the cart, and on OK hands the order id
 * to the application's cart helper and closes. newInstance stores the id in the fragment
 * arguments, and onCreate reads it back and stops with an Error if it is missing or empty.
 * onCreateDialog strips the title before any content is attached. onStart then fixes the window
 * width once the dialog exists.
 */
package ru.torletor.lentochka.presentation.order;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.view.FontManager;

public class AddToTemplateConfirmationDialogFragment extends DialogFragment {

	private String orderId;
	private final static String ARG_ORDER_ID = "order_id";
	/**
	 * Width in density-independent units, which onStart scales by screen density. For example, 312
	 * at density 2.0 gives 624 pixels.
	 */
	private final static int DIALOG_WIDTH = 312;

	/**
	 * Kept empty and public because the system recreates the fragment through this constructor, so
	 * all state has to come from the arguments.
	 */
	public AddToTemplateConfirmationDialogFragment () {

	}

	public static AddToTemplateConfirmationDialogFragment newInstance(String orderId) {
		AddToTemplateConfirmationDialogFragment instance = new AddToTemplateConfirmationDialogFragment();
		// The style is set before the dialog is created, so it applies to it.
		instance.setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
		Bundle arguments = new Bundle();
		arguments.putString(ARG_ORDER_ID, orderId);
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getArguments() != null ? getArguments().getString(ARG_ORDER_ID, null) : null;
		// A missing or empty id fails at creation, so the OK button can never run without an
		// order.
		if (orderId == null || orderId.isEmpty()) {
			throw new Error("CartTemplateChangeFragment.newInstance: order is not set.");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}
		if (getContext() != null) {
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			if (getDialog().getWindow() != null) {
				// Only the width is fixed, and the height follows the inflated layout.
				getDialog().getWindow().setLayout((int) ((float) DIALOG_WIDTH * metrics.density), WindowManager.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog.getWindow() != null) {
			// A window feature has to be requested before content is set, which is why this
			// happens here rather than in onCreateView.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dialog_add_to_template_confirmation, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FontManager.setFont(view);
		view.findViewById(R.id.buttonCancel).setOnClickListener(v -> dismiss());
		view.findViewById(R.id.buttonOk).setOnClickListener(v -> {
			// The dialog closes right after the call, whatever the cart helper does with the id.
			UtkonosApplication.getApp().cartUtils.cartFromOrderAdd(orderId);
			dismiss();
		});
	}
}
