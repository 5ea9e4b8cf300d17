/*
 * Lets the user verify a phone number by SMS code. The user types a number, and a text watcher
 * keeps it masked as "+7 (XXX) XXX-XX-XX". sendCode sends the digits through the join-phone
 * request, and apply sends the digits plus the code through the confirm request. sendCode stores
 * the request time in mTimeout and in SettingsManager under "send_sms_timer". A java.util.Timer
 * then ticks every second, hiding the send button and showing a countdown until 90 seconds have
 * passed; onPause stops it and onResume restarts it. Replies come back through the two listener
 * interfaces: accepted confirmations report the field text to OnUserPhoneChanged and dismiss the
 * dialog, while a failed code request clears the cooldown.
 */
package ru.torletor.lentochka.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.request.SocialNetworkStatus;
import ru.torletor.lentochka.api.requests.SocialNetworkJoinPhoneConfirmRequest;
import ru.torletor.lentochka.api.requests.SocialNetworkJoinPhoneRequest;
import ru.torletor.lentochka.view.UtkonosEditText;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class EditUserPhoneSocialDialog extends BaseDialog implements SocialNetworkJoinPhoneConfirmRequest.SocialNetworkJoinPhoneConfirmListener,
        SocialNetworkJoinPhoneRequest.SocialNetworkJoinPhoneListener {

    /**
     * Width in density-independent pixels; onStart multiplies it by the screen density, so at
     * density 2.0 the window is 624 pixels wide.
     */
    private static final int DIALOG_WIDTH = 312;
    /**
     * Tick period of the countdown timer in ms; it is also added to 500 to give the 1500 passed to
     * handlerDissmiss after an accepted reply.
     */
    public static final long DELAY_TIME = 1000;
    private UtkonosEditText phoneText;
    private UtkonosEditText editCode;
    private UtkonosTextView buttonApply;
    private UtkonosTextView buttonCancel;
    private UtkonosTextView buttonSendCode;
    private UtkonosTextView sendSmsDescription;
    /**
     * Wall-clock time in ms of the last code request, mirrored in SettingsManager under
     * "send_sms_timer" so the cooldown outlives the dialog; 0 means no pending cooldown.
     */
    private long mTimeout;
    /**
     * Number of trailing characters to cut from the rebuilt number after a deletion;
     * beforeTextChanged sets it and afterTextChanged resets it to 0 after using it.
     */
    private int phoneMaskOffset = 0;
    private String userPhone;
    /**
     * Only the "modify_text" entry is read, on a "confirmed" reply, and its value must not be null
     * there.
     */
    private HashMap ui;

    /**
     * The listener and ui map are stored directly on the instance. The click and response handlers
     * dereference both, so a dialog that the system makes anew, without them, closes in onCreate.
     */
    public static EditUserPhoneSocialDialog newInstance(String userPhone, OnUserPhoneChanged onUserPhoneChanged, HashMap ui) {
        EditUserPhoneSocialDialog fragment = new EditUserPhoneSocialDialog();
        fragment.onUserPhoneChanged = onUserPhoneChanged;
        fragment.ui = ui;
        return fragment;
    }

    private OnUserPhoneChanged onUserPhoneChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onUserPhoneChanged == null) dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        final DisplayMetrics displayMetrics;
        // Without a context the window keeps its default size.
        if(getContext() != null){
            displayMetrics = getContext().getResources().getDisplayMetrics();
            if (getDialog().getWindow() != null ) {
                getDialog().getWindow().setLayout(
                        (int) (DIALOG_WIDTH * displayMetrics.density),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown is restarted in onResume; its first tick shows the button again once the
        // cooldown has run out.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTimeout > 0) {
            startTimer();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.title_dialog_phone_edit));
        View view = inflater.inflate(R.layout.fragment_dialog_edit_user_phone_social, container, false);
        AnalyticsImpl.logEvent(3, "EditUserPhoneSocialDialog", "onCreateView()");

        buttonApply = (UtkonosTextView) view.findViewById(R.id.buttonApply);
        buttonCancel = (UtkonosTextView) view.findViewById(R.id.buttonCancel);
        buttonSendCode = (UtkonosTextView) view.findViewById(R.id.buttonSendCode);
        sendSmsDescription = (UtkonosTextView) view.findViewById(R.id.sendSmsDescription);
        sendSmsDescription.setVisibility(View.GONE);
        phoneText = (UtkonosEditText) view.findViewById(R.id.editPhoneNumber);
        editCode = (UtkonosEditText) view.findViewById(R.id.editCode);
        buttonApply.setOnClickListener(onClickListener);
        buttonCancel.setOnClickListener(onClickListener);
        buttonSendCode.setOnClickListener(onClickListener);
        phoneText.getEditText().setOnFocusChangeListener(phoneFocusChangeListener);
        // Tapping the field puts the caret at the end, where the mask expects the next digit.
        phoneText.getEditText().setOnClickListener((View v) ->
                phoneText.setSelection(phoneText.getText().length())
        );

        long currentTimeInMillis = System.currentTimeMillis();
        // Loads the time saved by sendCode, or 0 if no code was ever requested.
        mTimeout = SettingsManager.getInstance(UtkonosApplication.getApp()).getLong("send_sms_timer", 0);
        // Resume the resend countdown if a code was requested less than 90 seconds ago
        if ((mTimeout > 0) && (currentTimeInMillis - mTimeout < (60 * 1000) * 1.5)) {
            sendSmsDescription.setVisibility(View.VISIBLE);
            startTimer();
        }
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("phone", ""))) {
            // The saved text is set in a posted runnable, which runs after this method returns and
            // so after the watcher below is attached; the watcher therefore re-masks it.
            phoneText.post(() -> phoneText.setText(savedInstanceState.getString("phone", "")));
        }
        phoneText.addTextChangedListener(phoneTextWatcher);

        return view;
    }

    /**
     * For any edit whose text starts with "+7 (" followed by a partial mask, the digits are
     * rebuilt by parseTelephoneNumber and written back through setText with the watcher detached.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Only deletions (after == 0) of text that already fits the mask are inspected; the
            // last character before the cut decides how much the rebuilt number loses.
            if (after == 0 && s.toString().matches("^\\+7\\s\\((\\d{3}\\)\\s\\d{3}-\\d{2}-\\d{0,2}|\\d{3}\\)\\s\\d{3}-\\d{0,2}|\\d{3}\\)\\s\\d{0,3}|\\d{3}\\)|\\d{0,3}).*$")) {
                String string = s.toString();
                // Example: deleting the hyphen of "+7 (916) 123-" leaves "+7 (916) 123", which
                // rebuilds to "+7 (916) 123-" (13 chars); cutting 2 gives "+7 (916) 12", so the
                // digit before the hyphen goes too.
                if (string.matches("^.*-$")) {
                    phoneMaskOffset = 2;
                } else if (string.matches("^.*\\s$")) {
                    // Example: deleting the space of "+7 (916) " leaves "+7 (916)", which rebuilds
                    // to "+7 (916) " (9 chars); cutting 3 gives "+7 (91".
                    phoneMaskOffset = 3;
                }
            }
        }

        @Override

        public void afterTextChanged(Editable s) {
            // A bare "+", "+7" or "+7 " is widened to the start of the mask.
            if (s.toString().matches("^\\+$|^\\+7$|^\\+7\\s$")) phoneText.setText("+7 (");
            String string = s.toString();
            if (string.matches("^\\+7\\s\\((\\d{3}\\)\\s\\d{3}-\\d{2}-\\d{0,2}|\\d{3}\\)\\s\\d{3}-\\d{0,2}|\\d{3}\\)\\s\\d{0,3}|\\d{3}\\)|\\d{0,3}).*$")) {
                // The leading 7 stays among the digits; the parser overwrites the first digit with
                // 7, so the prefix is never doubled.
                String digits = string.replaceAll("\\D", "");
                String phoneNumber = parseTelephoneNumber(digits).toString();
                if (phoneMaskOffset != 0) {
                    setText(phoneNumber.substring(0,
                            phoneNumber.length() - phoneMaskOffset));
                    phoneMaskOffset = 0;
                } else {
                    setText(phoneNumber);
                }
            }
        }
    };

    // Formats digits as "+7 (XXX) XXX-XX-XX"; a short input keeps whatever was formatted so far
    private StringBuffer parseTelephoneNumber(String digits) {
        StringBuffer builder = new StringBuffer();
        builder.append(digits.replaceAll("\\D", ""));
        try {
            // The first digit is overwritten with 7, so "89161234567" also yields "+7 (916)
            // 123-45-67"; each insert index counts the characters added before it.
            builder.insert(0, "+");
            builder.replace(1, 2, "7");
            builder.insert(2, " (");
            builder.insert(7, ") ");
            // With a short number one of these inserts goes past the end and throws; the catch
            // logs it and the text built so far is returned, e.g. digits "7916" give "+7 (916) "
            // because the insert at 12 fails.
            builder.insert(12, "-");
            builder.insert(15, "-");
            // Drops anything past 18 characters, the length of a full "+7 (XXX) XXX-XX-XX", so
            // extra digits are discarded.
            builder.delete(18, builder.toString().length());
        } catch (StringIndexOutOfBoundsException exception) {
            Timber.e(exception);
        }
        return builder;
    }

    /**
     * Detaching the watcher around the write keeps this programmatic change from running
     * afterTextChanged again; the caret goes to the given index.
     */
    private void setText(String text, int seletionMode) {
        phoneText.removeTextChangedListener(phoneTextWatcher);
        phoneText.setText(text);
        phoneText.setSelection(seletionMode);
        phoneText.addTextChangedListener(phoneTextWatcher);
    }

    private void setText(String text) {
        setText(text, text.length());
    }

    /**
     * Cooldown before another code can be requested: 90 000 ms, i.e. 90 seconds.
     */
    protected static final long DELAY_MS_TIME = 90000;

    private Timer mTimer;

    /**
     * Any running timer is cancelled first, so at most one countdown exists; the first tick runs
     * at once and later ones every DELAY_TIME ms.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The TimerTask runs on the timer's background thread, so view changes are
                    // posted to the UI thread; once detached, getActivity() returns null and the
                    // resulting NullPointerException is only logged.
                    getActivity().runOnUiThread(() -> {
                        try {
                            long currentTimeInMillis = System.currentTimeMillis();
                            if (currentTimeInMillis - mTimeout < DELAY_MS_TIME) {
                                sendSmsDescription.setVisibility(View.VISIBLE);
                                buttonSendCode.setVisibility(View.GONE);
                                // Example: 25 000 ms after the request, ms is 65 000, which gives
                                // 1 minute and 5 seconds, shown as "01:05".
                                long ms = DELAY_MS_TIME - (currentTimeInMillis - mTimeout);
                                int seconds = (int) (ms / 1000) % 60;
                                int minutes = (int) ((ms / (1000 * 60)) % 60);
                                String timeString = String.format("%02d:%02d", minutes, seconds);
                                sendSmsDescription.setText(String.format(getResources().getString(R.string.send_sms_description), timeString));
                            } else {
                                sendSmsDescription.setVisibility(View.GONE);
                                buttonSendCode.setVisibility(View.VISIBLE);
                                // Once the cooldown has passed, the button is shown again and the
                                // timer cancels itself.
                                stopTimer();
                            }
                        } catch (NullPointerException | IllegalStateException exception) {
                            // getResources() throws IllegalStateException when the fragment is no
                            // longer attached; that tick is only logged.
                            Timber.e(exception);
                        }
                    });
                } catch (NullPointerException | IllegalStateException exception) {
                    Timber.e(exception);
                }
            }
        }, 0, 1 * DELAY_TIME);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void sendCode() {
        // Only digits are sent, so "+7 (916) 123-45-67" becomes "79161234567".
        String phone = phoneText.getText().toString().replaceAll("\\D", "");
        phoneText.setNormal();
        if (TextUtils.isEmpty(phone)) {
            phoneText.setError();
            phoneText.requestFocus();
            return;
        }
        // The count includes the prefix 7, so a full number "+7 (916) 123-45-67" has 11 digits.
        if (phone.length() < 11) {
            phoneText.setError();
            phoneText.requestFocus();
            return;
        }
        // Stored before the request is sent. It is cleared again if the request fails.
        mTimeout = System.currentTimeMillis();
        SettingsManager.getInstance(UtkonosApplication.getApp()).setLong("send_sms_timer", mTimeout);

        AppUtils.hideKeyBoard(getActivity(), phoneText.getEditText());
        new SocialNetworkJoinPhoneRequest(this, getContext()).join(phone);
        // Started right after the request, so the send button hides at once;
        // onSocialNetworkJoinPhoneError undoes this.
        startTimer();
    }

    private void apply() {
        String phone = phoneText.getText().toString().replaceAll("\\D", "");
        String code = editCode.getText().toString();

        phoneText.setNormal();
        editCode.setNormal();

        // Checks run in order: empty phone, then empty code, then a phone under 11 digits. The
        // first failure marks its field and stops. A short phone is first marked as passed and
        // then as an error.
        if (TextUtils.isEmpty(phone)) {
            phoneText.setError();
            phoneText.requestFocus();
            return;
        } else {
            phoneText.setPass();
        }

        if (TextUtils.isEmpty(code)) {
            editCode.setError();
            editCode.requestFocus();
            return;
        } else {
            editCode.setPass();
        }

        if (phone.length() < 11) {
            phoneText.setError();
            phoneText.requestFocus();
            return;
        }

        AppUtils.hideKeyBoard(getActivity(), phoneText.getEditText());
        // The result arrives in onSocialNetworkJoinPhoneConfirmComplete or
        // onSocialNetworkJoinPhoneConfirmError.
        new SocialNetworkJoinPhoneConfirmRequest(this, getContext()).confirm(phone, code);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonApply:
                    apply();
                    break;

                case R.id.buttonCancel:
                    // The listener is told before the dismissal is requested with 500 * 3.
                    onUserPhoneChanged.onCancelDialog();
                    handlerDissmiss(500 * 3);
                    break;

                case R.id.buttonSendCode:
                    sendCode();
                    break;
            }
        }
    };

    private View.OnFocusChangeListener phoneFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String string = phoneText.getText().toString();
            if (hasFocus && string.matches("^$|^\\+$|^\\+7$|^\\+7\\s$")) {
                phoneText.setText("+7 (");
            } else if (!hasFocus && string.matches("^\\+$|^\\+7$|^\\+7\\s$|^\\+7\\s\\($")) {
                phoneText.setText("");
            }
        }
    };

    public interface OnUserPhoneChanged {
        void onUserPhoneChanged(String phone);

        void onCancelDialog();
    }

    @Override
    public void onSocialNetworkJoinPhoneConfirmComplete(SocialNetworkStatus response) {
        // The three accepted statuses exclude each other. Each hands the masked field text, not
        // the bare digits, to the listener and dismisses with DELAY_TIME + 500. Any other status
        // leaves the dialog open.
        if (response.Status.equals("success")) {
            onUserPhoneChanged.onUserPhoneChanged(phoneText.getText().toString());
            handlerDissmiss(DELAY_TIME + 500);
        }

        if (response.Status.equals("migrated")) {
            onUserPhoneChanged.onUserPhoneChanged(phoneText.getText().toString());
            handlerDissmiss(DELAY_TIME + 500);
        }

        if (response.Status.equals("confirmed")) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showInfoMessage(ui.get("modify_text").toString());
            }

            onUserPhoneChanged.onUserPhoneChanged(phoneText.getText().toString());
            handlerDissmiss(DELAY_TIME + 500);
        }
    }

    @Override
    public void onSocialNetworkJoinPhoneConfirmError(String error) {
        // A confirm failure is only logged; the dialog stays open with its fields unchanged.
        Timber.e(error);
    }

    @Override
    public void onSocialNetworkJoinPhoneComplete(SocialNetworkStatus response) {
        // A "success" reply to the code request ends the flow without any code being entered.
        if (response.Status.equals("success")) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showInfoMessage("Данный номер подтверждён, дополнительная валидация не требуется.");
            }

            onUserPhoneChanged.onUserPhoneChanged(phoneText.getText().toString());
            handlerDissmiss(DELAY_TIME + 500);
        }

        if (response.Status.equals("code_sent")) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showInfoMessage("Код отправлен на указанный телефон. Ожидайте смс.");
            }

            // For "code_sent" the cooldown started in sendCode keeps running and the code field
            // gets focus.
            editCode.requestFocus();
        }
    }

    @Override
    public void onSocialNetworkJoinPhoneError(String error) {
        // Clears the cooldown in memory and in SettingsManager so a new code can be requested at
        // once. The null check covers a reply that arrives while the views are not set.
        Timber.e(error);
        stopTimer();
        mTimeout = 0;
        SettingsManager.getInstance(UtkonosApplication.getApp()).setLong("send_sms_timer", 0);
        if (sendSmsDescription != null && buttonSendCode != null) {
            sendSmsDescription.setVisibility(View.GONE);
            buttonSendCode.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(error)) {
            showAlertMessage(error);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the masked text, which onCreateView puts back.
        outState.putSerializable("phone", phoneText.getText().toString());
    }
}
