/*
 * One page of per-item feedback for an order. It shows an item's name, its place as "n/total", its
 * quantity, the line price and a picture. It lets the user pick a problem status and type a
 * comment. Each change goes to an optional listener as position, status and comment. The item,
 * position and total come from the arguments, and a typed comment is reported only after a pause
 * in typing, while a radio change is reported at once with the current text.
 */
package ru.torletor.lentochka.presentation.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.view.FontManager;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class OrderGoodsFeedbackFragment extends Fragment {
	/**
	 * Status codes sent to the listener. itemStatus starts as STATUS_NO_PROBLEM until a problem
	 * button is checked.
	 */
	public static final int STATUS_SPOILED = 1;
	public static final int STATUS_DAMAGED = 2;
	public static final int STATUS_NO_DELIVERY = 3;
	public static final int STATUS_NO_PROBLEM = 4;
	protected Order.OrderItem orderItem;
	protected int position;
	protected int totalCount;
	protected int itemStatus = STATUS_NO_PROBLEM;
	protected String comment;
	private UtkonosTextView positionText;
	private UtkonosTextView countText;
	private UtkonosTextView nameText;
	private AppCompatImageView image;
	private UtkonosTextView priceText;
	private RadioGroup radioGroup;
	private AppCompatEditText commentText;
	/**
	 * May be null, and in that case changes are dropped by sendState.
	 */
	private OnItemFeedbackChange listener;

	public void setOnItemFeedbackChangeListener(OnItemFeedbackChange l) {
		listener = l;
	}

	public static OrderGoodsFeedbackFragment newInstance(Order.OrderItem item, int position, int total) {
		OrderGoodsFeedbackFragment fragment = new OrderGoodsFeedbackFragment();
		// Kept in the arguments, so a page that the system makes anew shows the same item
		Bundle arguments = new Bundle();
		arguments.putSerializable("item", item);
		arguments.putInt("position", position);
		arguments.putInt("total", total);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requireArguments throws if the fragment was made without arguments, so pages must come
		// from newInstance.
		orderItem = (Order.OrderItem) requireArguments().getSerializable("item");
		position = requireArguments().getInt("position");
		totalCount = requireArguments().getInt("total");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_goods_item_feedback, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		FontManager.setFont(view);

		positionText = (UtkonosTextView) view.findViewById(R.id.position);
		countText = (UtkonosTextView) view.findViewById(R.id.count);
		nameText = (UtkonosTextView) view.findViewById(R.id.name);
		image = (AppCompatImageView) view.findViewById(R.id.image);
		priceText = (UtkonosTextView) view.findViewById(R.id.price);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		commentText = (AppCompatEditText) view.findViewById(R.id.comment);

		// The 3000 ms debounce passes text on only after typing has stopped for 3 seconds, so the
		// listener sees the finished comment and not every keystroke.
		RxTextView.textChanges(commentText)
				.debounce(3000, TimeUnit.MILLISECONDS)
				.map(CharSequence::toString)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(s -> sendState(s));

		// A checked id other than these three leaves itemStatus at its previous value, and the
		// state is sent either way.
		radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId ==  R.id.radioSpoiled) {
				itemStatus = STATUS_SPOILED;
			}
			if (checkedId ==  R.id.radioDamaged) {
				itemStatus = STATUS_DAMAGED;
			}
			if (checkedId ==  R.id.radioNodelivery) {
				itemStatus = STATUS_NO_DELIVERY;
			}
			sendState(commentText.getText().toString());
		});

		try {
			nameText.setText(orderItem.Name);
			// position is zero-based, so position 0 of 5 items shows "1/5".
			positionText.setText(String.format("%s/%s", position + 1, totalCount));
			countText.setText(getFormattedQuantity());
			// The line total is rounded half up to two decimals before formatting. For example,
			// price 33.5 times quantity 0.455 gives 15.2425, which becomes 15.24.
			String price = AppUtils.getPrice((new BigDecimal(orderItem.Price * orderItem.Quantity).setScale(2, RoundingMode.HALF_UP).doubleValue()), "");
			priceText.setText(price);
			commentText.setText(comment);

			// The "{size}" placeholder in the image URL is filled with 176x176.
			Picasso.get()
					.load(orderItem.ImageUrl.replace("{size}", "176x176"))
					.into(image);
		} catch (NullPointerException npe) {
			Timber.e(npe);
		}
	}

	private String getFormattedQuantity() {
		String unitName = orderItem.baseUnit().getRepresentation();
		double quantity = orderItem.Quantity;
		// Weighed goods show the quantity as is, for example "0.455" and the unit. Counted goods
		// are printed with no decimals, so 3.0 shows as "3".
		return orderItem.isWeight() ? String.format(Locale.getDefault(), "%s %s", quantity, unitName) : String.format(Locale.getDefault(), "%.0f %s", quantity, unitName);
	}

	private void sendState(String comment) {
		if (listener != null) {
			listener.onChange(position, itemStatus, comment);
		}
	}

	/**
	 * Implemented by the owner of the pages to gather feedback keyed by page position.
	 */
	public interface OnItemFeedbackChange {
		void onChange(int position, int status, String comment);
	}
}
