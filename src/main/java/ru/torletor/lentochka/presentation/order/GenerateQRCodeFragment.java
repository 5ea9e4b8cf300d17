/*
 * Shows a QR image built from a code string, and its short code as text, under a toolbar that is
 * installed as the activity's action bar. newInstance puts both strings straight into fields
 * rather than arguments. For that reason onSaveInstanceState writes them to the bundle, and
 * onViewCreated reads them back when the fragment is recreated. Without a code the fragment
 * removes itself from the activity.
 */
package ru.torletor.lentochka.presentation.order;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import net.glxn.qrgen.android.QRCode;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.view.UtkonosTextView;

public class GenerateQRCodeFragment extends BaseFragment {
	private String mCode;
	private String mShortCode;

	public static GenerateQRCodeFragment newInstance(String code, String shortCode) {
		final GenerateQRCodeFragment fragment = new GenerateQRCodeFragment();
		// These fields survive recreation only through onSaveInstanceState, because they are not
		// in the arguments.
		fragment.mCode = code;
		fragment.mShortCode = shortCode;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_qrcode_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Toolbar actionToolbar = view.findViewById(R.id.toolbar);
		getBaseActivity().setSupportActionBar(actionToolbar);

		UtkonosTextView toolbarTitle = view.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getString(R.string.title_fragment_qr_code));

		actionToolbar.setNavigationIcon(ru.torletor.R.drawable.ic_close_white_24dp);

		// On recreation the fields start out null, so the saved values replace them here.
		if (savedInstanceState != null) {
			mCode = savedInstanceState.getString("code");
			mShortCode = savedInstanceState.getString("shortCode");
		}

		if (mCode != null) {
			// QRGen renders the code as a 480 by 480 pixel bitmap.
			Bitmap bitmap = QRCode.from(mCode).withSize(480, 480).bitmap();
			ImageView imageView = view.findViewById(R.id.imageView);
			imageView.setImageBitmap(bitmap);
		} else {
			// With no code there is nothing to show, so the fragment pops itself, and the short
			// code below is still set on the view being discarded.
			getBaseActivity().popFragment();
		}
		TextView foodboxCode = view.findViewById(R.id.foodboxCode);
		foodboxCode.setText(mShortCode);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("code", mCode);
		outState.putString("shortCode", mShortCode);
	}
}
