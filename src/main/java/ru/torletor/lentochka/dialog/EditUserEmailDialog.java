/*
 * Dialog for editing the user's email on top of BaseDialog. It shows the current address, checks
 * the entered text against Android's email pattern and passes a valid address to the
 * OnUserEmailChanged callback. The address and callback are held only in fields that newInstance
 * sets. apply itself does not dismiss, so whatever follows a valid address is up to the callback.
 */
package ru.torletor.lentochka.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.fragment.cabinet.UserEmailConfirmationFragment;
import ru.torletor.lentochka.view.UtkonosEditText;

public class EditUserEmailDialog extends BaseDialog {

    /**
     * Width in dp, turned into pixels in onStart.
     */
    private static final int DIALOG_WIDTH = 312;

    private UserEmailConfirmationFragment.OnUserEmailChanged onUserEmailChanged;
    private String userEmail;

    /* Views */
    private UtkonosEditText editEmail;
    private View buttonApply;
    private View buttonCancel;

    /**
     * Both values live only in fields, not in arguments; a dialog made anew from saved state has
     * neither and closes in onCreate.
     */
    public static EditUserEmailDialog newInstance(@NonNull String userEmail, UserEmailConfirmationFragment.OnUserEmailChanged onUserEmailChanged) {
        EditUserEmailDialog dialog = new EditUserEmailDialog();
        dialog.userEmail = userEmail;
        dialog.onUserEmailChanged = onUserEmailChanged;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is not kept when the system makes the dialog anew, so such a dialog closes
        if (onUserEmailChanged == null) dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        if (getDialog().getWindow() != null) {
            // For example, at density 3.0 the width is 312 × 3.0 = 936 pixels; height wraps the
            // content.
            getDialog().getWindow().setLayout((int) (DIALOG_WIDTH * displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //request a window without the title
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout parameters are dropped and the window
        // size set in onStart governs.
        View viewGroup = inflater.inflate(R.layout.fragment_dialog_edit_user_email, null);
        editEmail = viewGroup.findViewById(R.id.editEmail);
        buttonApply = viewGroup.findViewById(R.id.buttonApply);
        buttonCancel = viewGroup.findViewById(R.id.buttonCancel);

        buttonApply.setOnClickListener(v -> apply());
        buttonCancel.setOnClickListener(v -> dismiss());


        // A null or empty address leaves the field blank.
        if (!TextUtils.isEmpty(userEmail))
            editEmail.setText(userEmail);

        return viewGroup;
    }

    private void apply() {

        if (!Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches()) {
            editEmail.setError();
            editEmail.requestFocus();
            return;
        }

        // The text is read again here, and the dialog stays open after the callback.
        onUserEmailChanged.onUserEmailChanged(editEmail.getText().toString());
    }
}
