/*
 * Shows a dialog that asks the user to confirm an email address for a certificate and reports the
 * choice to a callback. The email text and the callback are passed into newInstance. If no
 * callback was passed in, onCreateView takes the parent fragment instead when it implements the
 * callback interface. onCreateDialog removes the title bar, onCreateView builds the content and
 * wires both buttons, and onStart then fixes the window width.
 */
package ru.torletor.lentochka.presentation.certificate;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.io.Serializable;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.dialog.BaseDialog;
import ru.torletor.lentochka.view.UtkonosEditText;

public class AcceptCertificateDialog extends BaseDialog {

    private static final String TAG = "AcceptCertificateDialog";
    private static final int DIALOG_WIDTH = 312;

    private UtkonosEditText editEmail;
    private View buttonApply;
    private View buttonCancel;
    private OnUserAcceptCertificate listener;
    private String userEmail;

    public static AcceptCertificateDialog newInstance(String userEmail, OnUserAcceptCertificate listener) {
        AcceptCertificateDialog dialog = new AcceptCertificateDialog();
        dialog.userEmail = userEmail;
        dialog.listener = listener;
        Bundle args = new Bundle();
        // The listener is kept only in the field above. After recreation onCreateView takes it
        // from the parent fragment.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        if (getDialog().getWindow() != null) {
            // The width is given in dp and converted to pixels, so 312 dp at density 2.0 gives 624
            // px, while the height wraps the content.
            getDialog().getWindow().setLayout((int) (DIALOG_WIDTH * metrics.density), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            // The window feature has to be requested before any content is attached, which is why
            // this happens here and not in onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout attributes are not applied,
        // and the window size comes from onStart.
        View view = inflater.inflate(R.layout.fragment_dialog_accept_certificate, null);

        editEmail = view.findViewById(R.id.editEmail);
        buttonApply = view.findViewById(R.id.buttonApply);
        buttonCancel = view.findViewById(R.id.buttonCancel);

        if (listener == null && getParentFragment() instanceof OnUserAcceptCertificate) {
            listener = (OnUserAcceptCertificate) getParentFragment();
        }

        // Apply passes the current field text, which may be empty, to the listener and does not
        // dismiss the dialog itself. Cancel dismisses first and then notifies.
        buttonApply.setOnClickListener(view1 -> listener.onDialogPositiveClick(editEmail.getText().toString()));
        buttonCancel.setOnClickListener(view12 -> {
            dismiss();
            listener.onDialogNegativeClick();
        });

        // The field is pre-filled only when an email was given; null or empty leaves the layout's
        // default text.
        if (!TextUtils.isEmpty(userEmail)) {
            editEmail.setText(userEmail);
        }

        return view;
    }

    public interface OnUserAcceptCertificate extends Serializable {
        void onDialogPositiveClick(String userEmail);
        void onDialogNegativeClick();
    }
}
