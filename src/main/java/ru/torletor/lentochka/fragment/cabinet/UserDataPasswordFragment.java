/*
 * A dialog form for changing the password. save checks that the old, new and confirm fields are
 * filled, then sends a UserPasswordModifyRequest with this fragment as the listener. On success
 * the host activity shows an info message and the dialog closes. On error a red snackbar shows the
 * message and the old password field is marked.
 */
package ru.torletor.lentochka.fragment.cabinet;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.api.requests.UserPasswordModifyRequest;
import ru.torletor.lentochka.view.FontManager;
import ru.torletor.lentochka.view.UtkonosEditText;
import ru.torletor.lentochka.view.UtkonosSnackBar.TSnackbar;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class UserDataPasswordFragment extends DialogFragment implements UserPasswordModifyRequest.UserPasswordModifyListener {

    /**
     * The anchor view for the alert snackbar.
     */
    private View root;

    private UtkonosEditText editOldPassword;
    private UtkonosEditText editNewPassword;
    private UtkonosEditText editConfirmPassword;

    private View buttonApply;
    private View buttonCancel;

    public static UserDataPasswordFragment newInstance(){
        return new UserDataPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_data_password, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // The layout brings its own buttons and fields, so the window title bar is removed.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        root = view.findViewById(R.id.dialogRoot);

        editOldPassword = view.findViewById(R.id.editOldPassword);
        editNewPassword = view.findViewById(R.id.editNewPassword);
        editConfirmPassword = view.findViewById(R.id.editConfirmPassword);

        // Applies FontManager's font to each of the three edit fields.
        FontManager.setFont(editOldPassword);
        FontManager.setFont(editNewPassword);
        FontManager.setFont(editConfirmPassword);

        buttonApply = view.findViewById(R.id.buttonApply);
        buttonApply.setOnClickListener(v -> save());
        buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(v -> dismiss());
    }


    public void save() {
        // Resetting all three fields first clears any marks left by the previous attempt.
        editOldPassword.setNormal();
        editNewPassword.setNormal();
        editConfirmPassword.setNormal();

        String old = editOldPassword.getText().toString();
        String pass1 = editNewPassword.getText().toString();
        String pass2 = editConfirmPassword.getText().toString();

        // Checks stop at the first empty field, in the order old, new, confirm, and that field
        // gets focus and the error mark.
        if (TextUtils.isEmpty(old)) {
            editOldPassword.requestFocus();
            editOldPassword.setError();
            return;
        }

        if (TextUtils.isEmpty(pass1)) {
            editNewPassword.requestFocus();
            editNewPassword.setError();
            return;
        }

        if (TextUtils.isEmpty(pass2)) {
            editConfirmPassword.requestFocus();
            editConfirmPassword.setError();
            return;
        }

        // Matching values only mark both fields. A mismatch is not rejected here; both values go
        // to the request.
        if (pass2.equals(pass1)) {
            editConfirmPassword.setPass();
            editNewPassword.setPass();
        }

        // A new request is created for each save, with this fragment as listener and the current
        // context.
        new UserPasswordModifyRequest(this, getContext()).modify(old, pass1, pass2);
    }

    @Override
    public void onUserPasswordModified() {
        // The message goes through the host activity, so it is shown after this dialog closes.
        // dismiss runs even when there is no activity.
        if (getActivity() != null)
            ((BaseActivity)getActivity()).showInfoMessage("Данные изменены");
        dismiss();
    }

    @Override
    public void onUserPasswordModifyError(String message) {
        try {
            // The error message is shown and the old password field is marked. A
            // NullPointerException on this path is logged instead of propagating.
            showAlertMessage(message);
            editOldPassword.setError();
        }catch (NullPointerException e){
            Timber.e(e);
        }

    }

    private void showAlertMessage (String info) {
        try {
            // message may contain HTML. Only IllegalStateException, which requireContext throws
            // when the fragment is detached, is caught here.
            TSnackbar snackbar = TSnackbar.make(root, Html.fromHtml(info), 0);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.styleLightRed)); // Change the background
            UtkonosTextView snackTextView = snackbarView.findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_white)); // And change the text color
            snackbar.show();
        }catch (IllegalStateException e){
            Timber.e(e);
        }


    }

}
