/*
 * Base dialog fragment that saves and restores its state through Bridge and can close itself at
 * once or after a delay by posting a Handler message. The handler holds the dialog only weakly, so
 * a pending message does not keep a closed dialog alive. Its dismiss also removes the fragment
 * registered under the class's simple name. Two helpers show a coloured TSnackbar with HTML text,
 * logging instead of throwing when the view or context is gone.
 */
package ru.torletor.lentochka.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.livefront.bridge.Bridge;

import java.lang.ref.WeakReference;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.view.UtkonosSnackBar.TSnackbar;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class BaseDialog extends DialogFragment {
    private MyHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bridge.restoreInstanceState(this, savedInstanceState);
        // Created here, so handlerDissmiss must not be called before onCreate.
        mHandler = new MyHandler(this);
    }

    public void handlerDissmiss(long at) {
        // at is a delay in milliseconds; the handler ignores the message code and dismisses on any
        // message.
        mHandler.sendEmptyMessageDelayed(0, at);
    }

    public void handlerDissmiss() {
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void dismiss() {
        // Does nothing when the fragment has no manager; the tag lookup only finds a fragment
        // shown with the simple class name as its tag.
        if (getFragmentManager() != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag(getClass().getSimpleName());
            if (prev != null)
                ft.remove(prev);
            ft.commit();

            if (getDialog().isShowing())
                getDialog().dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    @SuppressLint("RestrictedApi")
    protected void showInfoMessage(String message) {
        try {
            // Duration 0 is passed straight to TSnackbar, and the message is rendered as HTML.
            TSnackbar snackbar = TSnackbar.make(getView(), Html.fromHtml(message), 0);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.lightblue));
            UtkonosTextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_white));
            snackbar.show();
        } catch (NullPointerException | IllegalStateException npe) {
            Timber.e(npe);
        }
    }

    @SuppressLint("RestrictedApi")
    protected void showAlertMessage(String message) {
        try {
            TSnackbar snackbar = TSnackbar.make(getView(), Html.fromHtml(message), 0);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.styleLightRed));
            UtkonosTextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_white));
            snackbar.show();
        } catch (NullPointerException | IllegalStateException npe) {
            Timber.e(npe);
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that runs onCreate.
     */
    private static class MyHandler extends Handler {
        WeakReference<BaseDialog> reference;

        MyHandler(BaseDialog fragment) {
            super();
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseDialog fragment = reference.get();
            // The dialog may already have been collected, in which case the message is dropped.
            if (fragment != null) {
                try {
                    fragment.dismiss();
                } catch (IllegalStateException ise) {
                    Timber.e(ise);
                }
            }
        }
    }
}
