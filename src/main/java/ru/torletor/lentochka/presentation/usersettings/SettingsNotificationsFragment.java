/*
 * Builds the notification settings screen: a toolbar with a close icon and a tab host with two
 * tabs, each hosting its own channel settings fragment. On view creation it also starts a user
 * settings lookup, and on success puts the first settings record into a
 * SettingsNotificationsViewModel scoped to the activity, which the tab fragments read or observe.
 * The TabManager needs the fragment's lifecycle forwarded to it: view creation, restore after the
 * tabs are added, state saving and view destruction.
 */
package ru.torletor.lentochka.presentation.usersettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.UserSettingsList;
import ru.torletor.lentochka.api.requests.UserSettingsLookupRequest;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.tab.TabManager;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

/**
 * Фрагмент настроек уведомлений
 */

public class SettingsNotificationsFragment extends BaseFragment implements UserSettingsLookupRequest.UserSettingsLookupListener {

    private TabHost mTabHost;
    private TabManager mTabManager;

    public static SettingsNotificationsFragment newInstance() {
        SettingsNotificationsFragment fragment = new SettingsNotificationsFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.fragment_settings_notifications, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookup is started before the tabs exist; the tab fragments cope with a late answer
        // by observing the view model.
        UserSettingsLookupRequest request = new UserSettingsLookupRequest(this);
        request.get();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        UtkonosTextView title = view.findViewById(R.id.toolbar_title);
        // The title goes into the separate toolbar_title text view, so the toolbar's own title is
        // blanked.
        toolbar.setTitle("");
        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_vector);

        title.setText(getString(R.string.title_activity_settings_notifiсations));

        mTabManager = new TabManager(getContext(), getChildFragmentManager(), R.id.realtabcontent);

        mTabHost = mTabManager.handleCreateView(view);
        // Removes any existing tabs, so the two addTab calls below leave exactly two.
        mTabHost.clearAllTabs();

        TextView smsTab = (TextView) View.inflate(getActivity(), R.layout.tab_item_green, null);
        TextView viberTab = (TextView) View.inflate(getActivity(), R.layout.tab_item_green, null);

        // One params object for both indicators: height of a default action bar and weight 1 for
        // each tab.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height),
                1
        );

        smsTab.setText("SMS");
        smsTab.setLayoutParams(lp);

        viberTab.setText("Viber");
        viberTab.setLayoutParams(lp);

        // Each tab gets a fixed tag and an empty Bundle as its fragment arguments.
        mTabManager.addTab(mTabHost.newTabSpec("NotifySMS").setIndicator(smsTab), SettingsNotificationsSMSFragment.class, new Bundle());
        mTabManager.addTab(mTabHost.newTabSpec("NotifyViber").setIndicator(viberTab), SettingsNotificationsViberFragment.class, new Bundle());

        // Called only after both tabs are added, so the restored state can refer to them.
        mTabManager.handleViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTabManager.handleDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the TabManager's state into the bundle that handleViewStateRestored receives when
        // the view is recreated.
        mTabManager.handleSaveInstanceState(outState);
    }

    @Override
    public void onUserSettingsLookupLoaded(UserSettingsList userSettingsList) {
        // Scoped to the activity, not this fragment, so the tab fragments, which ask the same
        // activity, get this same instance.
        SettingsNotificationsViewModel settingsNotificationsViewModel = ViewModelProviders.of(getActivity()).get(SettingsNotificationsViewModel.class);
        // Only the first record is used; with an empty list get(0) throws
        // IndexOutOfBoundsException.
        settingsNotificationsViewModel.setUserSettings(userSettingsList.UserSettingsList.get(0));
    }

    @Override
    public void onUserSettingsLookupError(String throwable) {
        // The error is only logged; the view model stays unset, so tab fragments waiting on their
        // observers see no data.
        Timber.e(throwable);
    }
}
