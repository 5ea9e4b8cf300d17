/*
 * Dialog where the user picks SMS and email stock notifications for one GoodsItem and sends the
 * subscription. newInstance stores the item and its list position in arguments, and onCreate reads
 * them back, stopping with an Error if the item is missing. The view shows the item picture and
 * switches preset from the item. On success the chosen flags, written into the item, go back with
 * the position as a fragment result under REQUEST_KEY_CREATE_NOTIFICATION, then the dialog closes.
 */
package ru.torletor.lentochka.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.requests.GoodsStockSubscribeRequest;
import ru.torletor.lentochka.view.FontManager;

public class CreateNotificationFragment extends DialogFragment implements GoodsStockSubscribeRequest.GoodsStockSubscribeListener {

    /**
     * Width in dp, turned into pixels in onStart.
     */
    private static final int DIALOG_WIDTH = 312;
    /**
     * Fills the {size} placeholder of the item's image URL template.
     */
    private static final String PREVIEW_IMAGE_SIZE_REQUEST = "500x500";

    /* Data */
    public static final String ARG_ITEM_POSITION = "position";
    public static final String ARG_GOOD_ITEM = "gooditem";

    /**
     * Result key and bundle keys that a listener on the parent fragment manager reads.
     */
    public static final String REQUEST_KEY_CREATE_NOTIFICATION = "REQUEST_KEY_CREATE_NOTIFICATION";
    public static final String KEY_POSITION = "KEY_POSITION";
    public static final String KEY_GOOD_ITEM = "KEY_GOOD_ITEM";

    private SwitchCompat smsSwitcher;
    private SwitchCompat emailSwitcher;

    private GoodsItem goodItem;
    /**
     * -1 means no position was passed.
     */
    private int itemPosition = -1;

    public static CreateNotificationFragment newInstance(GoodsItem goodsItem, int position) {
        CreateNotificationFragment fragment = new CreateNotificationFragment();
        // setStyle has to run before the dialog is created, so it is set at construction.
        fragment.setStyle(STYLE_NO_FRAME, R.style.BaseDialog);

        Bundle args = new Bundle();
        args.putSerializable(ARG_GOOD_ITEM, goodsItem);
        args.putInt(ARG_ITEM_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemPosition = getArguments() != null ? getArguments().getInt(ARG_ITEM_POSITION, -1) : -1;
        goodItem = getArguments() != null ? (GoodsItem) getArguments().getSerializable(ARG_GOOD_ITEM) : null;

        // An Error rather than an Exception, so a catch of Exception does not swallow it.
        if (goodItem == null)
            throw new Error("GoodItemDetailsFragment.newInstance: GoodsItem object is not set.");

        // The item's in-cart count is forced to 1, and this changed item is what setReturnInfo
        // hands back.
        goodItem.setInCartCount(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        DisplayMetrics displayMetrics = (getContext() != null) ? getContext().getResources().getDisplayMetrics() : null;

        if (getDialog().getWindow() != null && displayMetrics != null) {
            // For example, at density 2.0 the width is 312 × 2.0 = 624 pixels; height wraps the
            // content.
            getDialog().getWindow().setLayout((int) (DIALOG_WIDTH * displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_goods_notification, container, false);
        return layoutView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FontManager.setFont(view);

        AppCompatImageView imageProductPicture = view.findViewById(R.id.imageGoodPicture);
        // For example, a template ending in {size}.jpg becomes one ending in 500x500.jpg; the
        // template must not be null.
        String pictureUrl = goodItem.getImageResampleUrlTemplate().replace("{size}", PREVIEW_IMAGE_SIZE_REQUEST);
        Picasso.get().load(pictureUrl).into(imageProductPicture);

        smsSwitcher = view.findViewById(R.id.smsSwitch);
        // Switches start from the item's current subscription flags.
        smsSwitcher.setChecked(goodItem.SubscribeSMS);
        emailSwitcher = view.findViewById(R.id.emailSwitch);
        emailSwitcher.setChecked(goodItem.SubscribeEmail);

        view.findViewById(R.id.buttonCancel).setOnClickListener(v -> CreateNotificationFragment.this.dismiss());
        view.findViewById(R.id.buttonSend).setOnClickListener(v -> subscribe());
    }

    private void subscribe() {
        // Flags are written into the item so the item returned by setReturnInfo carries the user's
        // choice.
        goodItem.SubscribeSMS = smsSwitcher.isChecked();
        goodItem.SubscribeEmail = emailSwitcher.isChecked();

        // This fragment is the listener, so the request answers through
        // onGoodsStockSubscribeComplete or onGoodsStockSubscribeError.
        GoodsStockSubscribeRequest gssr = new GoodsStockSubscribeRequest(this, getContext());
        gssr.subscribe(goodItem.Id, smsSwitcher.isChecked(), emailSwitcher.isChecked());
    }

    @Override
    public void onGoodsStockSubscribeComplete() {
        // setReturnInfo needs getParentFragmentManager, which throws once the fragment is
        // detached, so it runs before dismiss.
        setReturnInfo();
        dismiss();
    }

    @Override
    public void onGoodsStockSubscribeError(String alertString) {
    }

    public void setReturnInfo() {
        Bundle result = new Bundle();
        result.putInt(KEY_POSITION, itemPosition);
        result.putSerializable(KEY_GOOD_ITEM, goodItem);
        // A listener registered for this key receives the bundle; with none registered, the
        // manager keeps the latest result until one registers.
        getParentFragmentManager().setFragmentResult(REQUEST_KEY_CREATE_NOTIFICATION, result);
    }

}
