/*
 * Payment-types dialog: a TabManager on the child fragment manager runs a tab host with one tab,
 * PayTypesAddressFragment, given empty arguments. Tab indicators are inflated from the dialog
 * layout on tablets and from the green layout otherwise, chosen by the isTablet boolean resource.
 * The lifecycle methods forward destroy and save calls to the TabManager.
 */
package ru.torletor.lentochka.fragment.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment;
import ru.torletor.lentochka.tab.TabManager;

public class PayTypesFragment extends TitledBaseDialogFragment {

    private TabHost mTabHost;
    private TabManager mTabManager;

    public static PayTypesFragment newInstance() {
        return new PayTypesFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return attachCustomView(inflater, R.layout.fragment_pay_types, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsImpl.INSTANCE.logViewAboutPaymentEvent();
        setTitle(getString(R.string.pay_types));

        // A new TabManager is made for each view, and clearAllTabs empties the host before the tab
        // is added.
        mTabManager = new TabManager(getContext(), getChildFragmentManager(), R.id.realtabcontent);
        mTabHost = mTabManager.handleCreateView(view);
        mTabHost.setVisibility(View.VISIBLE);
        mTabHost.clearAllTabs();

        TextView titleTabAddress;
        TextView titleTabFoodBox;

        if (getResources().getBoolean(R.bool.isTablet)) {
            titleTabAddress = (TextView) View.inflate(getActivity(), R.layout.tab_item_dialog, null);
            titleTabFoodBox = (TextView) View.inflate(getActivity(), R.layout.tab_item_dialog, null);
        } else {
            titleTabAddress = (TextView) View.inflate(getActivity(), R.layout.tab_item_green, null);
            titleTabFoodBox = (TextView) View.inflate(getActivity(), R.layout.tab_item_green, null);
        }

        // The shared params give each indicator full width, action-bar height and weight 1.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.abc_action_bar_default_height), 1.0f);

        titleTabAddress.setText("ДОСТАВКА НА ДОМ");
        titleTabAddress.setLayoutParams(lllp);
        titleTabFoodBox.setText("ТОЧКА ВЫДАЧИ");
        titleTabFoodBox.setLayoutParams(lllp);


        // The tab is added before handleViewStateRestored so the saved tab selection has a tab to
        // restore to.
        mTabManager.addTab(mTabHost.newTabSpec("AddressDelivery")
                .setIndicator(titleTabAddress), PayTypesAddressFragment.class, new Bundle());

        mTabManager.handleViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onViewCreated having set mTabManager; no null check is made here or in
        // onSaveInstanceState.
        mTabManager.handleDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mTabManager.handleSaveInstanceState(outState);
    }
}
