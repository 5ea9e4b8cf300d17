/*
 * Static tab page for home-delivery payment types that only inflates its layout.
 */
package ru.torletor.lentochka.fragment.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.fragment.BaseFragment;

public class PayTypesAddressFragment extends BaseFragment {

    public static PayTypesAddressFragment newInstance() {
        return new PayTypesAddressFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_pay_types_address, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
