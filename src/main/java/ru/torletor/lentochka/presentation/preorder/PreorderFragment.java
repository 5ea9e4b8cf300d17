/*
 * Shows a dialog offering one goods item for preorder, with its picture, closest delivery date,
 * current price and, if present, a struck-through old price. The item comes from the arguments and
 * its quantity is set to 1 in onCreate. On send, a logged-in user triggers a PreorderCreateRequest
 * with this fragment as its listener, while other users are sent to authentication. The request
 * reports back through onPreorderCreateComplete or onPreorderCreateError, and both close the
 * dialog. onStart fixes the window width at 312 dp and lets the height wrap the content.
 */
package ru.torletor.lentochka.presentation.preorder;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.requests.PreorderCreateRequest;
import ru.torletor.lentochka.view.ButtonAddToPreorder;
import ru.torletor.lentochka.view.FontManager;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class PreorderFragment extends DialogFragment implements PreorderCreateRequest.PreorderCreateListener {
    private static final String ARG_GOOD_ITEM = "gooditem";
    /**
     * Substituted for the {size} placeholder in the item's image URL template.
     */
    private static final String PREVIEW_IMAGE_SIZE_REQUEST = "500x500";
    private static final int DIALOG_WIDTH = 312; // dp

    private GoodsItem goodItem;

    private ButtonAddToPreorder buttonAddToPreorder;

    public static PreorderFragment newInstance(GoodsItem goodsItem){
        PreorderFragment fragment = new PreorderFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseDialog);

        Bundle args = new Bundle();
        args.putSerializable(ARG_GOOD_ITEM, goodsItem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only from the arguments, with no saved-state branch; a missing item is fatal.
        goodItem = getArguments() != null ? (GoodsItem) getArguments().getSerializable(ARG_GOOD_ITEM) : null;

        if (goodItem == null){
            throw new Error("GoodItemDetailsFragment.newInstance: GoodsItem object is not set.");
        }

        // The preorder quantity starts at 1 every time the fragment is created, recreation
        // included.
        goodItem.setInCartCount(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;

        if (getContext() != null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

            if (getDialog().getWindow() != null) {
                // e.g. 312 dp at density 3.0 gives a 936 px wide window.
                int width = (int) (DIALOG_WIDTH * metrics.density);

                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preorder,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FontManager.setFont(view);

        UtkonosTextView textDeliveryDateView = view.findViewById(R.id.textDeliveryDate);
        try {
            // Formats the delivery date as day plus month name in the device locale; a
            // NullPointerException while building the text is logged and the layout's own text
            // stays.
            textDeliveryDateView.setText(getString(R.string.label_closest_delivery_date_preorder_dialog,
                    new SimpleDateFormat("dd MMMM", Locale.getDefault()).format(goodItem.getPreorderDeliveryDate())));
        } catch (NullPointerException e){
            Timber.e(e);
        }

        AppCompatImageView imageGoodPictureView = view.findViewById(R.id.imageGoodPicture);
        // e.g. a template ending in "/{size}/img.jpg" becomes "/500x500/img.jpg" before Picasso
        // loads it into the image view.
        String pictureUrl = goodItem.getImageResampleUrlTemplate().replace("{size}",PREVIEW_IMAGE_SIZE_REQUEST);
        Picasso.get().load(pictureUrl).into(imageGoodPictureView);

        UtkonosTextView textPriceOldView = view.findViewById(R.id.textPriceOld);
        // An old price of 0 means there is none; INVISIBLE keeps the view's space so the layout
        // does not shift.
        if (goodItem.getOldPrice() == 0) {
            textPriceOldView.setVisibility(View.INVISIBLE);
        } else {
            textPriceOldView.setVisibility(View.VISIBLE);
            textPriceOldView.setText(goodItem.getOldPriceForMinimalUnit());
            // Sets the paint flags to strikethrough alone, replacing any flags the view had.
            textPriceOldView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        UtkonosTextView textPriceView = view.findViewById(R.id.textPrice);
        textPriceView.setText(goodItem.getPriceForMinimalUnit());

        buttonAddToPreorder = view.findViewById(R.id.buttonAddToPreorder);
        if (goodItem != null){
            buttonAddToPreorder.setGood(goodItem);
        }

        view.findViewById(R.id.buttonCancel).setOnClickListener(v -> dismiss());
        // Send: a logged-in user with an item on the button gets a create request; anyone not
        // logged in is sent to authentication instead.
        view.findViewById(R.id.buttonSend).setOnClickListener(v -> {
            if(AppUtils.isLoggedIn()){
                if (buttonAddToPreorder.getGoodItem() != null){
                    // A quantity of 0 or less on the button resets the item's count to 1 before
                    // the request is built.
                    if (buttonAddToPreorder.getCount() <= 0){
                        goodItem.setInCartCount(1);
                    }
                    new PreorderCreateRequest(this, getContext()).create(goodItem);
                }
            } else if(getActivity() != null) {
                ((BaseActivity) getActivity()).startAuth("Предзаказы");
            }
        });
    }

    @Override
    public void onPreorderCreateComplete() {
        // The thank-you message needs the activity, so it is skipped when detached; the dismiss
        // below runs regardless.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showInfoMessage("Спасибо, ваш предзаказ принят");
        }
        dismiss();
    }

    @Override
    public void onPreorderCreateError(String error) {
        // The dialog closes on error just as on success.
        dismiss();
    }
}
