/*
 * Shows the user's phone and a single special offers switch for the second notification channel,
 * following the same pattern as the SMS tab. Settings come from saved instance state, or else from
 * the activity-scoped view model, read at once or observed until the lookup fills it. Turning the
 * switch writes "1" or "0" into ViberSpecialOffers and sends the whole settings object through
 * UserSettingsModifyRequest, whose callbacks do nothing.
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

/**
 * Фрагмент настроек уведомлений Viber
 */

public class SettingsNotificationsViberFragment extends Fragment implements UserSettingsModifyRequest.UserSettingsModifyListener {

    private SwitchCompat viberSpecialOffers;
    private UtkonosTextView userPhone;

    private UserSettingsList.UserSettings userSettings;

    /**
     * Only the special offers switch id is handled; any other id changes nothing and sends no
     * request.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            switch (compoundButton.getId()) {
                case R.id.switchViberSpecialOffers:
                    // "1" means on and "0" off, matching the comparison in updateUi.
                    userSettings.ViberSpecialOffers = b ? "1" : "0";

                    saveSettings();
                    break;
            }
        }
    };

    public static SettingsNotificationsViberFragment newInstance() {
        SettingsNotificationsViberFragment fragment = new SettingsNotificationsViberFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_settings_notifications_viber, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userPhone = view.findViewById(R.id.userPhone);
        // Without a login the phone text keeps whatever the layout sets.
        if (UtkonosApplication.getApp().userUtils.isLogin())
            userPhone.setText(UtkonosApplication.getApp().userUtils.getPhone());

        viberSpecialOffers = view.findViewById(R.id.switchViberSpecialOffers);

        // A saved copy wins, so a recreated fragment keeps the values it held when its state was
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
                // Bound to the view lifecycle and fired once the lookup sets the value in the view
                // model.
                settingsNotificationsViewModel.getUserSettings().observe(getViewLifecycleOwner(), userSettings -> {
                    this.userSettings = userSettings;
                    updateUi();
                });
            }
        }
    }

    /**
     * The checked state is set before the listener is attached, so filling the switch does not
     * trigger a save.
     */
    private void updateUi() {
        viberSpecialOffers.setChecked(userSettings.ViberSpecialOffers.equals("1"));

        viberSpecialOffers.setOnCheckedChangeListener(onCheckedChangeListener);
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
     * Errors are ignored, so the switch keeps the user's choice even if the server rejects it.
     */
    @Override
    public void onUserSettingsModifyError(String throwable) {

    }
}
