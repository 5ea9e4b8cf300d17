/*
 * Asks the user to allow push notifications. The allow button sends a token-save request and sets
 * "is_push_enabled" to true. The "not now" button sends a token-delete request, sets the flag to
 * false and stores today's date as dd.MM.yyyy under "last_push_canceled_date". Both buttons and
 * cancelling the dialog log an analytics event, each with its own label.
 */
package ru.torletor.lentochka.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.requests.PushTokenDeleteRequest;
import ru.torletor.lentochka.api.requests.PushTokenSaveRequest;

import timber.log.Timber;

public class PushDialogFragment extends BaseDialog {

    private static final String TAG = "PushDialogFragment";
    /**
     * Width in dp, scaled by the screen density in onStart; at density 3.0 the window is 960
     * pixels wide.
     */
    private static final int DIALOG_WIDTH = 320;

    public static PushDialogFragment newInstance() {
        return new PushDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(
                    (int) (DIALOG_WIDTH * displayMetrics.density),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_push, null);

        View buttonApply = view.findViewById(R.id.buttonApply);
        View buttonCancel = view.findViewById(R.id.buttonCancel);

        final SettingsManager settingsManager = SettingsManager.getInstance(getContext());

        buttonApply.setOnClickListener(v ->  {
            AnalyticsImpl.INSTANCE.logCustomPushPopupPressed("allow");

            new PushTokenSaveRequest().save();
            settingsManager.setBoolean("is_push_enabled",true);

            // dismiss() throws IllegalStateException when the fragment state is already saved; the
            // click then only logs it.
            try {
                dismiss();
            } catch (IllegalStateException exception) {
                Timber.e(exception);
            }
        });

        buttonCancel.setOnClickListener(v -> {
            AnalyticsImpl.INSTANCE.logCustomPushPopupPressed("not_now");

            new PushTokenDeleteRequest().delete();
            Calendar c = Calendar.getInstance();
            // The pattern has no explicit locale, so the default one is used; the stored string is
            // day, month and four-digit year.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            String formattedDate = String.valueOf(df.format(c.getTime()));
            settingsManager.setBoolean("is_push_enabled",false);
            settingsManager.setString("last_push_canceled_date", formattedDate);

            try {
                dismiss();
            } catch (IllegalStateException exception) {
                Timber.e(exception);
            }
        });

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AnalyticsImpl.INSTANCE.logCustomPushPopupPressed("close");
    }
}
