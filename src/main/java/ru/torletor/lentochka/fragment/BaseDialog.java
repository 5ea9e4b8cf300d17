/*
 * Base for frameless dialog fragments that fill the screen: the constructor applies the no-frame
 * style, onCreateDialog drops the title bar and lets the window resize for the soft keyboard, and
 * onStart stretches the window to match its parent. onViewCreated applies the app font, then looks
 * up an optional close button, close icon and content area by id; any of these may be null, so
 * later helpers check for null or catch the exception. Bridge restores instance state in onCreate
 * and saves it in onSaveInstanceState. The snackbar helpers anchor on the content area, so they
 * can only show after onViewCreated has found it.
 */
package ru.torletor.lentochka.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.livefront.bridge.Bridge;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.moxytemp.MvpAppCompatDialogFragment;
import ru.torletor.lentochka.view.FontManager;
import ru.torletor.lentochka.view.UtkonosSnackBar.TSnackbar;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public abstract class BaseDialog extends MvpAppCompatDialogFragment {

    protected static final int DIALOG_WIDTH = 520;
    protected static final int DIALOG_HEIGHT = 520;

    /**
     * The code here never assigns this view, so setTitle does nothing until a subclass sets it.
     */
    protected UtkonosTextView title;
    protected View closeButton;
    protected AppCompatImageView closeIcon;

    /**
     * Content area looked up in onViewCreated. It is null when the layout lacks that id, and it
     * serves as the snackbar anchor.
     */
    protected View root;

    public BaseDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so there is no window to
        // size.
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            // Runs in onStart, after onCreateDialog has built the window, so the layout fills the
            // screen in both directions.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bridge.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must be called before the window's content is set, which is why it
            // runs here and not in onViewCreated.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Adjust-resize shrinks the window when the soft keyboard opens, so fields near the
            // bottom stay visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FontManager.setFont(view);

        closeButton = view.findViewById(R.id.closeButton);
        closeIcon = (AppCompatImageView) view.findViewById(R.id.closeIcon);
        root = view.findViewById(R.id.titledDialogContentArea);

        if (closeButton != null) {
            // A layout without a closeButton simply gets no dismiss handler.
            closeButton.setOnClickListener(v -> this.dismiss());
        }
    }

    protected void setTitle(String title) {
        if (this.title != null) {
            this.title.setText(title);
        }
    }

    protected void setCloseIcon(int res) {
        if (closeIcon != null) {
            closeIcon.setImageResource(res);
        }
    }

    protected void showInfoMessage(String message) {
        // A missing root or snackbar text view throws NullPointerException, and requireContext on
        // a detached dialog throws IllegalStateException. Both are logged instead of crashing, and
        // then no message appears.
        try {
            TSnackbar snackbar = TSnackbar.make(root, Html.fromHtml(message), 0);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.lightblue));
            UtkonosTextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_white));
            snackbar.show();
        } catch (NullPointerException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    protected void showAlertMessage(String message) {
        try {
            TSnackbar snackbar =
                    TSnackbar.make(root, Html.fromHtml(message), 0);
            View sbView = snackbar.getView();
            // The red background is the only difference from showInfoMessage.
            sbView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.styleLightRed));
            UtkonosTextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_white));
            snackbar.show();
        } catch (NullPointerException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    public BaseActivity getBaseActivity() {
        // The cast requires the host to be a BaseActivity. The method returns null when the dialog
        // is not attached.
        return (BaseActivity) getActivity();
    }

}
