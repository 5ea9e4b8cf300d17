/*
 * Shows delivery terms in a dialog whose tab host gets one tab, AboutDeliveryAddressFragment. When
 * the view is created, the fragment builds the tab indicators and loads the delivery area data
 * unless this instance already holds it. It then always requests delivery info, and adds the tab
 * only after that second request answers, whether it succeeds or fails. Results reach the child as
 * argument Bundles under the ARG_ keys, with the delivery info turned into formatted strings. A
 * TabManager is created for each view, and the lifecycle methods forward destroy and save calls to
 * it.
 */
package ru.torletor.lentochka.fragment.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.DeliveryAreaData;
import ru.torletor.lentochka.api.body.DeliveryInfo;
import ru.torletor.lentochka.api.requests.DeliveryAreaDataGetRequest;
import ru.torletor.lentochka.api.requests.DeliveryInfoRequest;
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment;
import ru.torletor.lentochka.tab.TabManager;

import timber.log.Timber;

public class AboutDeliveryFragment extends TitledBaseDialogFragment {
    private static final String TAG = "AboutDeliveryFragment";
    /**
     * Keys under which fillTabs stores values: the address keys go into one Bundle and the foodbox
     * keys into another.
     */
    public static final String ARG_ADDRESS_INFO = "address_info";
    public static final String ARG_FOODBOX_INFO = "foodbox_info";
    public static final String ARG_MIN_ORDER_ADDRESS = "min_order_address";
    public static final String ARG_MIN_ORDER_FOODBOX = "min_order_foodbox";
    public static final String ARG_WD_INFO_ADDRESS = "wd_info_address";

    private TabHost mTabHost;
    private TabManager mTabManager;
    private TextView titleDeliveryAddress, titleDeliveryFoodbox;
    /**
     * Kept when the view of the same instance is recreated, so a second onViewCreated skips the
     * area request; it is not saved in any Bundle.
     */
    private DeliveryAreaData deliveryAreaData;
    /**
     * Stays null if the delivery info request failed, and then the formatted limits are left out
     * of the child arguments.
     */
    private DeliveryInfo deliveryInfo;
    private boolean fromDeepLink;

    public static AboutDeliveryFragment newInstance() {
        return new AboutDeliveryFragment();
    }

    /**
     * The flag is stored both in the field and in the arguments under "fromDeepLink"; only the
     * arguments copy comes back when the system re-creates the fragment.
     */
    public static AboutDeliveryFragment newInstance(boolean fromLink) {
        final AboutDeliveryFragment aboutDeliveryFragment = new AboutDeliveryFragment();
        aboutDeliveryFragment.fromDeepLink = fromLink;
        final Bundle args = new Bundle();
        args.putBoolean("fromDeepLink", fromLink);
        aboutDeliveryFragment.setArguments(args);
        return aboutDeliveryFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return attachCustomView(inflater, R.layout.fragment_about_delivery, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsImpl.INSTANCE.logViewAboutDeliveryEvent();
        setTitle(getString(R.string.about_delivery));
        setCloseIcon(R.drawable.ic_close_vector);
        // A new TabManager is bound to the child fragment manager for each view, and clearAllTabs
        // empties the host before any tab is added.
        mTabManager = new TabManager(getContext(), getChildFragmentManager(), R.id.realtabcontent);
        mTabHost = mTabManager.handleCreateView(view);
        mTabHost.setVisibility(View.VISIBLE);
        mTabHost.clearAllTabs();

        titleDeliveryAddress = (TextView) View.inflate(getActivity(), R.layout.tab_item_dialog, null);
        titleDeliveryFoodbox = (TextView) View.inflate(getActivity(), R.layout.tab_item_dialog, null);
        // Both indicators share one params object: full width, action-bar height and weight 1
        // each.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.abc_action_bar_default_height), 1.0f);
        titleDeliveryAddress.setText("ДОСТАВКА НА ДОМ");
        titleDeliveryAddress.setLayoutParams(lllp);
        titleDeliveryFoodbox.setText("ТОЧКА ВЫДАЧИ");
        titleDeliveryFoodbox.setLayoutParams(lllp);

        // On an area-data error the message is only logged and fillTabs is never called, so the
        // tab host stays empty.
        if (deliveryAreaData == null) {
            DeliveryAreaDataGetRequest deliveryAreaDataGetRequest = new DeliveryAreaDataGetRequest(new DeliveryAreaDataGetRequest.DeliveryAreaDataGetListener() {
                @Override
                public void onAreaDataGet(DeliveryAreaData data) {
                    deliveryAreaData = data;
                    fillTabs(savedInstanceState);
                }

                @Override
                public void onAreaDataError(String message) {
                    Timber.e(message);
                }
            }, getContext());
            deliveryAreaDataGetRequest.get();
        } else {
            fillTabs(savedInstanceState);
        }

    }


    /**
     * Always requests DeliveryInfo, and both callbacks run tabFiller, so the tab appears even
     * without delivery info. savedInstanceState is captured so tab state can be restored after the
     * tab exists.
     */
    private void fillTabs(final Bundle savedInstanceState) {
        Runnable tabFiller = () -> {
            Bundle addressDeliveryArgs = new Bundle();
            addressDeliveryArgs.putParcelable(ARG_ADDRESS_INFO, deliveryAreaData);
            if (deliveryInfo != null) {
                // MinOrder and Weight go through %d, so they must be integer types; the ruble sign
                // follows the number.
                addressDeliveryArgs.putString(ARG_MIN_ORDER_ADDRESS, String.format(Locale.getDefault(),
                        "%d \u20bd", deliveryInfo.MinOrder));
                // Dimensions is shown in cubic metres and in litres. For 0.25, %.1f rounds to
                // "0.3" in a dot-decimal locale, while the litre figure is 0.25 × 1000 cast to
                // int, which is 250.
                float wInfoAddress = deliveryInfo.Dimensions;
                addressDeliveryArgs.putString(ARG_WD_INFO_ADDRESS, String.format(Locale.getDefault(),
                        "%d кг и %.1f м\u00b3 (%d л)", deliveryInfo.Weight, wInfoAddress, (int) (wInfoAddress * 1000f)));
            }
            Bundle foodboxArgs = new Bundle();
            foodboxArgs.putParcelableArrayList(ARG_FOODBOX_INFO, deliveryAreaData.getFoodboxInfo());
            if (deliveryInfo != null) {
                foodboxArgs.putString(ARG_MIN_ORDER_FOODBOX, String.format(Locale.getDefault(),
                        "%d \u20bd", deliveryInfo.MinCostDeliveryForFoodbox));
            }
            // addTab comes before handleViewStateRestored so the restored selection has a tab to
            // point at; a NullPointerException here is logged, not thrown.
            try {
                mTabManager.addTab(mTabHost.newTabSpec("AddressDelivery")
                        .setIndicator(titleDeliveryAddress), AboutDeliveryAddressFragment.class, addressDeliveryArgs);
                mTabManager.handleViewStateRestored(savedInstanceState);
            } catch (NullPointerException e) {
                Timber.e(e);
            }
        };

        DeliveryInfoRequest deliveryInfoRequest = new DeliveryInfoRequest(new DeliveryInfoRequest.DeliveryInfoListener() {
            @Override
            public void onDeliveryInfoLoaded(DeliveryInfo deliveryInfo) {
                // The parameter shadows the field, so the outer instance is named explicitly.
                AboutDeliveryFragment.this.deliveryInfo = deliveryInfo;
                tabFiller.run();
            }

            @Override
            public void onDeliveryInfoError(String error) {
                Timber.e(error);
                tabFiller.run();
            }
        });
        deliveryInfoRequest.get();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mTabManager is null if onViewCreated never ran for this instance; the resulting
        // NullPointerException is caught and logged.
        try {
            mTabManager.handleDestroyView();
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same guard as in onDestroyView: save can be called while mTabManager is still null.
        try {
            mTabManager.handleSaveInstanceState(outState);
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }
}
