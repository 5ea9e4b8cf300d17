/*
 * Decides whether to show the push-notification prompt dialog to a logged-in user. isPushEnabled
 * reads a stored push flag. If the flag is absent, a server token check runs and the dialog
 * follows. If the flag is stored as false, the dialog is shown again once the saved cancel date is
 * 14 or more days old, or at once when no date is saved. The token check compares the server token
 * with the device instance id and stores true only when they match. showPushDialog looks up a
 * fragment tag so that only one dialog is added.
 */
package ru.torletor.lentochka.helpers;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.ServicesInstanceImpl;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.PushTokenCheck;
import ru.torletor.lentochka.api.requests.PushTokenCheckRequest;
import ru.torletor.lentochka.dialog.PushDialogFragment;
import ru.torletor.lentochka.services.ServicesInstance;

import timber.log.Timber;

public class PushHelper {

    private Context context;
    private FragmentManager fragmentManager;
    private SettingsManager settingsManager;

    public PushHelper(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        settingsManager = SettingsManager.getInstance(context);
    }

    /**
     * Despite its name this returns nothing and only starts the flow; when the flag is stored as
     * true, nothing happens.
     */
    public void isPushEnabled() {
        if (!AppUtils.isLoggedIn())
            return;

        if (settingsManager.isContains("is_push_enabled")) {
            if (!settingsManager.getBoolean("is_push_enabled", false)) {
                // An empty default makes compareDatesForPush show the dialog straight away.
                String date = settingsManager.getString("last_push_canceled_date", "");
                compareDatesForPush(date);
            }
        } else {
            pushTokenCheck(true);
        }
    }

    public void pushTokenCheck(final boolean isNeedToShowDialog) {
        new PushTokenCheckRequest(new PushTokenCheckRequest.PushTokenCheckListener() {
            @Override
            public void onPushTokenChecked(PushTokenCheck pushTokenCheck) {
                onPushTokenCheckedSuccess(pushTokenCheck, isNeedToShowDialog);
            }

            @Override
            public void onPushTokenCheckError(String error) {
                Timber.e(error);
            }
        }).check();
    }

    private void onPushTokenCheckedSuccess(final PushTokenCheck pushTokenCheck, final boolean isNeedToShowDialog) {
        ServicesInstanceImpl.INSTANCE.getInstanceId(context, new ServicesInstance.InstanceIdListener() {
            @Override
            public void onSuccess(String instanceId) {
                String token = pushTokenCheck.getToken();
                // An empty server token or one that differs from the local instance id leaves the
                // stored flag as it was.
                if (!TextUtils.isEmpty(token) && token.equals(instanceId)) {
                    settingsManager.setBoolean("is_push_enabled", true);
                }

                // The dialog appears once the instance id arrives, whatever the comparison gave;
                // on either error callback it is not shown.
                if (isNeedToShowDialog) {
                    showPushDialog();
                }
            }

            @Override
            public void onError(String message) {
                Timber.e(message);
            }
        });
    }

    public void compareDatesForPush(String date) {
        if (date.equals("")) {
            showPushDialog();
        } else {
            // The stored date must use this same day.month.year pattern; a date that fails to
            // parse is logged and no dialog is shown.
            SimpleDateFormat dates = new SimpleDateFormat("dd.MM.yyyy");

            try {
                Date pDate = dates.parse(date);
                // Today is formatted and parsed again to drop the time of day. A cancel date saved
                // 14 days earlier then gives diff1 = 14 and shows the dialog; 13 days does not.
                Date nDate = dates.parse(dates.format(Calendar.getInstance().getTime()));
                long diff = nDate.getTime() - pDate.getTime();
                long diff1 = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                if (diff1 >=14) {
                    showPushDialog();
                }
            } catch (ParseException e1) {
                Timber.e(e1);
            }
        }
    }

    public void showPushDialog() {
        try {
            // Checking the tag first stops a second dialog being stacked on one that is already
            // attached; an IllegalStateException from show, such as after state was saved, is only
            // logged.
            PushDialogFragment dialog = (PushDialogFragment) fragmentManager.findFragmentByTag("PushDialogFragment");
            if (dialog == null) {
                dialog = PushDialogFragment.newInstance();
                dialog.show(fragmentManager, "PushDialogFragment");
                AnalyticsImpl.INSTANCE.logViewCustomPushPopup();
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }
}
