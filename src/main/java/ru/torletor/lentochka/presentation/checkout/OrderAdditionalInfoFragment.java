/*
 * Shows a titled dialog where the user sets a "don't call the door" switch and writes an order
 * note before checkout. The switch and note are pre-filled from the OrderParameters passed in. The
 * user's name and phone are shown from the app's user data. Pressing apply hands the switch state
 * and the note text to the listener and closes the dialog.
 */
package ru.torletor.lentochka.presentation.checkout;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.fragment.TitledBaseDialog;
import ru.torletor.lentochka.fragment.order.OrderParameters;
import ru.torletor.lentochka.view.FontManager;
import ru.torletor.lentochka.view.UtkonosEditText;
import ru.torletor.lentochka.view.UtkonosSpinner;

import timber.log.Timber;

public class OrderAdditionalInfoFragment extends TitledBaseDialog {

    private UtkonosSpinner userNameEditText;
    private UtkonosSpinner userPhoneEditText;
    private UtkonosEditText orderNoteEditText;
    private SwitchCompat dontCallDoorSwitch;
    private View buttonApply;
    private OrderParameters orderParameters;

    OnSaveAdditionalInfoListener listener;

    public static OrderAdditionalInfoFragment newInstance(OnSaveAdditionalInfoListener listener, OrderParameters orderParameters) {

        OrderAdditionalInfoFragment f = new OrderAdditionalInfoFragment();
        // listener and orderParameters are plain fields, not arguments, so both are null after the
        // fragment is recreated, and onCreate then closes it.
        f.listener = listener;
        f.orderParameters = orderParameters;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a listener there is nowhere to deliver the result, so the dialog closes at once.
        // The state-loss variant avoids an exception if the state has already been saved.
        if (listener == null) dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_additional_info, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FontManager.setFont(view);
        setTitle(getString(R.string.title_fragment_order_additional_info));
        AnalyticsImpl.logEvent(3, "OrderAdditionalInfoFragment", "start");

        dontCallDoorSwitch = view.findViewById(R.id.DontCallDoorSwitch);

        // With no parameters, the switch keeps the state set in the layout.
        if (orderParameters != null) {
            dontCallDoorSwitch.setChecked(orderParameters.mDontCallDoor);
        }

         userNameEditText = view.findViewById(R.id.userName);
         // Name and surname are joined by a single space.
         userNameEditText.setText(UtkonosApplication.getApp().userUtils.getUserName() + " " + UtkonosApplication.getApp().userUtils.getUserSurname());

         userPhoneEditText = view.findViewById(R.id.userPhone);
         userPhoneEditText.setText(UtkonosApplication.getApp().userUtils.getPhone());

        // The field is assigned before the note is read, so sendData can still use it. If
        // orderParameters is null, the exception is logged and the field keeps its layout text.
        try {
            orderNoteEditText = (UtkonosEditText) view.findViewById(R.id.orderNote);
            orderNoteEditText.setText((orderParameters.orderNote));
        } catch (NullPointerException e) {
            Timber.e(e);
        }

        buttonApply = view.findViewById(R.id.buttonApply);
        buttonApply.setOnClickListener(view1 -> sendData());
    }

    /**
     * The dialog is dismissed in every case.
     */
    private void sendData() {
        try {
            // The note is sent as plain text and may be empty. A missing listener or field is
            // caught and only logged.
            listener.OnSaveAdditionalInfo(dontCallDoorSwitch.isChecked(), orderNoteEditText.getText().toString());
        } catch (NullPointerException e) {
            Timber.e(e);
        }

        dismiss();
    }


    public interface OnSaveAdditionalInfoListener {
        void OnSaveAdditionalInfo(boolean dontCallDoor, String orderNote);
    }
}
