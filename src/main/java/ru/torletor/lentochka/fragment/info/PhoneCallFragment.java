/*
 * Confirmation dialog for a phone call: it shows a number from a string resource and, on confirm,
 * places the call directly once CALL_PHONE is granted. The resource id comes in the arguments.
 * onCreate turns it into a digits-only number for dialing, while the view shows the resource text
 * unchanged. When the permission is missing, the call waits for onRequestPermissionsResult.
 */
package ru.torletor.lentochka.fragment.info;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.view.FontManager;
import ru.torletor.lentochka.view.UtkonosTextView;

public class PhoneCallFragment extends DialogFragment {

	/**
	 * Width in dp; onStart scales it by display density.
	 */
	private static final int DIALOG_WIDTH = 312;

	private static final String ARG_TELEPHONE_ID = "telephoneId";

	private int telId;
	private String telNumber;

	public static PhoneCallFragment newInstance(int resId) {
		PhoneCallFragment fragment = new PhoneCallFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TELEPHONE_ID, resId);
		fragment.setArguments(args);
		fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseDialog);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing argument leaves telId at 0, and 0 selects the call-centre number both here and
		// in the displayed text.
		if (getArguments() != null)
			telId = getArguments().getInt(ARG_TELEPHONE_ID, 0);

		if (telId != 0) {
			// Every non-digit, including a leading plus, is removed: "12-34 (5)" becomes "12345".
			telNumber = getString(telId).replaceAll("\\D+","");
		} else {
			telNumber = getString(R.string.phone_call_center).replaceAll("\\D+","");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The window is sized once the dialog is started: at density 2.0 the width is 312 × 2 =
		// 624 px, and the height wraps the content.
		if (getDialog() == null) return;
		if (getContext() != null) {
			int dialogWidth;
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			dialogWidth = (int) (DIALOG_WIDTH * metrics.density);
			if (getDialog().getWindow() != null) {
				getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		if (dialog.getWindow() != null) {
			// requestFeature must come before the dialog's content is set, so it is done when the
			// dialog is created.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_call_utkonos, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		FontManager.setFont(view);

		final UtkonosTextView textPhoneNumber = view.findViewById(R.id.textPhoneNumber);
		textPhoneNumber.setText(getString(telId != 0 ? telId : R.string.phone_call_center));

		view.findViewById(R.id.buttonCancel).setOnClickListener(view1 -> dismiss());
		view.findViewById(R.id.buttonConfirm).setOnClickListener(view12 -> {
			if (getContext() != null) {
				// requestPermissions on the fragment sends the answer to this fragment's
				// onRequestPermissionsResult with REQUEST_PHONE_CALL.
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
				} else {
					startCall();
				}
			}
		});
	}

	private void startCall() {
		AnalyticsImpl.INSTANCE.logCallEvent(telNumber);
		// ACTION_CALL places the call without stopping in the dialer and needs CALL_PHONE; the
		// dialog dismisses itself after starting it.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + telNumber));
		startActivity(callIntent);
		dismiss();
	}

	private static final int REQUEST_PHONE_CALL = 1812;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only a grant on the first result starts the call. A denial or an empty result, as from a
		// cancelled request, leaves the dialog open.
		if (requestCode == REQUEST_PHONE_CALL && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCall();
			}
		}
	}

}
