/*
 * Contact screen in a titled dialog. Each phone button opens a PhoneCallFragment confirmation for
 * a phone string resource. Each fax and e-mail button copies its string resource to the clipboard
 * and shows the label as a notice. Handlers hold only resource ids, and the text is resolved when
 * a button is clicked.
 */
package ru.torletor.lentochka.fragment.info;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment;

public class ContactFragment extends TitledBaseDialogFragment {

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return attachCustomView(inflater, R.layout.fragment_contact, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.title_activity_contacts));

        // Passes the string resource id, not the number; PhoneCallFragment reads the id from its
        // arguments and resolves and strips the number itself.
        view.findViewById(R.id.buttonSupportPhone1).setOnClickListener(view1 -> callToService(R.string.phone_call_center));

        view.findViewById(R.id.buttonOfficePhone).setOnClickListener(view12 -> callToService(R.string.phone_call_corp1));
        view.findViewById(R.id.buttonCorpPhone).setOnClickListener(view13 -> callToService(R.string.phone_call_corp2));
        view.findViewById(R.id.buttonPersonalPhone).setOnClickListener(view14 -> callToService(R.string.phone_call_personal));
        view.findViewById(R.id.buttonBuyPhone).setOnClickListener(view15 -> callToService(R.string.phone_call_buy));

        view.findViewById(R.id.buttonOfficeFax).setOnClickListener(view16 -> copyFax(R.string.phone_fax_office));
        view.findViewById(R.id.buttonPersonalFax).setOnClickListener(view17 -> copyFax(R.string.phone_fax_personal));
        view.findViewById(R.id.buttonBuyFax).setOnClickListener(view18 -> copyFax(R.string.phone_fax_buy));

        view.findViewById(R.id.buttonOfficeEmail).setOnClickListener(view19 -> copyEmail(R.string.email_office));
        view.findViewById(R.id.buttonCorpEmail).setOnClickListener(view110 -> copyEmail(R.string.email_corp));
        view.findViewById(R.id.buttonPersonalEmail).setOnClickListener(view111 -> copyEmail(R.string.email_personal));
        view.findViewById(R.id.buttonBuyEmail).setOnClickListener(view112 -> copyEmail(R.string.email_buy));
        view.findViewById(R.id.buttonMarketingEmail).setOnClickListener(view113 -> copyEmail(R.string.email_marketing));
        view.findViewById(R.id.buttonSupplyEmail).setOnClickListener(view113 -> copyEmail(R.string.email_supply));

    }

    /**
     * Shown on the child fragment manager with the class name as tag, so the dialog is owned by
     * this fragment rather than by the activity.
     */
    private void callToService(int telephoneId) {
        FragmentManager fm = getChildFragmentManager();
        PhoneCallFragment phoneCallFragment = PhoneCallFragment.newInstance(telephoneId);
        phoneCallFragment.show(fm, phoneCallFragment.getClass().getName());
    }

    /**
     * The label serves both as the clip description and as the confirmation text the user sees.
     */
    private void copyFax(int copy) {
        copyToClipboard("Номер факса скопирован", getString(copy));
    }

    private void copyEmail(int email) {
        copyToClipboard("Почта скопирована", getString(email));
    }

    /**
     * Does nothing while detached from an activity. If the clipboard service is unavailable, an
     * error alert is shown instead of the label.
     */
    private void copyToClipboard(String label, String copy) {
        if (getActivity() != null) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, copy);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                showInfoMessage(label);
            } else {
                showAlertMessage("Ошибка копирования");
            }
        }
    }
}
