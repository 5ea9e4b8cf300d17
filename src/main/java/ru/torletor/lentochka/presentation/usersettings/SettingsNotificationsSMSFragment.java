/*
 * Shows and edits two SMS subscription switches plus the logged-in user's phone. The settings
 * object comes from saved instance state if present, otherwise from the activity-scoped view
 * model, either at once or through an observer when the lookup has not finished. Each switch
 * change writes "1" or "0" into the matching field and sends the whole settings object to the
 * server with UserSettingsModifyRequest; the modify callbacks do nothing.
 */
package ru.torletor.lentochka.presentation.usersettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.body.UserSettingsList;
import ru.torletor.lentochka.api.requests.UserSettingsModifyRequest;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

/**
 * Фрагмент настроек уведомлений по SMS
 */

public class SettingsNotificationsSMSFragment extends Fragment implements UserSettingsModifyRequest.UserSettingsModifyListener {

    private SwitchCompat SubscriptionSpecialSms, SubscriptionOrderNotifySms;
    private UtkonosTextView userPhone;

    /**
     * Null until saved state or the view model supplies it; it is the object both edited by the
     * switches and saved in instance state.
     */
    private UserSettingsList.UserSettings userSettings;

    /**
     * A single listener serves both switches and tells them apart by view id.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            switch (compoundButton.getId()) {
                case R.id.SubscriptionOrderNotifySms:
                    // "1" means on and "0" off, the same strings updateUi compares against.
                    userSettings.SubscriptionOrderNotifySms = b ? "1" : "0";
                    break;

                case R.id.switchSubscriptionSpecialSms:
                    userSettings.SubscriptionSpecialSms = b ? "1" : "0";
                    break;
            }

            // Every toggle sends a separate modify request carrying the full settings object.
            saveSettings();
        }
    };

    public static SettingsNotificationsSMSFragment newInstance() {
        SettingsNotificationsSMSFragment fragment = new SettingsNotificationsSMSFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_settings_notifications_sms, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userPhone = view.findViewById(R.id.userPhone);
        // Without a login the phone text keeps whatever the layout sets.
        if (UtkonosApplication.getApp().userUtils.isLogin())
            userPhone.setText(UtkonosApplication.getApp().userUtils.getPhone());

        SubscriptionSpecialSms = view.findViewById(R.id.switchSubscriptionSpecialSms);
        SubscriptionOrderNotifySms = view.findViewById(R.id.SubscriptionOrderNotifySms);

        // A saved copy wins, so a recreated fragment shows the values it held when its state was
        // saved.
        if (savedInstanceState != null && savedInstanceState.getSerializable("userSettings") != null) {
            userSettings = (UserSettingsList.UserSettings) savedInstanceState.getSerializable("userSettings");
            updateUi();
        } else {
            SettingsNotificationsViewModel settingsNotificationsViewModel = ViewModelProviders.of(getActivity()).get(SettingsNotificationsViewModel.class);
            userSettings = settingsNotificationsViewModel.getUserSettings().getValue();

            if (userSettings != null)
                updateUi();
            else {
                // Bound to the view lifecycle, so the observer is removed with the view; it fires
                // once the lookup sets the value.
                settingsNotificationsViewModel.getUserSettings().observe(getViewLifecycleOwner(), userSettings -> {
                    this.userSettings = userSettings;
                    updateUi();
                });
            }
        }
    }

    private void updateUi() {
        // Checked states are set before the listener is attached, so filling the switches does not
        // send a modify request; a null settings object or field is logged and leaves the switches
        // unbound.
        try {
            SubscriptionSpecialSms.setChecked(userSettings.SubscriptionSpecialSms.equals("1"));
            SubscriptionOrderNotifySms.setChecked(userSettings.SubscriptionOrderNotifySms.equals("1"));

            SubscriptionSpecialSms.setOnCheckedChangeListener(onCheckedChangeListener);
            SubscriptionOrderNotifySms.setOnCheckedChangeListener(onCheckedChangeListener);
        } catch (NullPointerException error) {
            Timber.e(error);
        }
    }

    private void saveSettings() {
        UserSettingsModifyRequest request = new UserSettingsModifyRequest(this, getContext());
        request.modify(userSettings);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onViewCreated reads back on recreation.
        outState.putSerializable("userSettings", userSettings);
    }

    @Override
    public void onUserSettingsModified() {

    }

    /**
     * Errors are ignored, so a switch keeps the user's choice even if the server rejects it.
     */
    @Override
    public void onUserSettingsModifyError(String throwable) {

    }
}
