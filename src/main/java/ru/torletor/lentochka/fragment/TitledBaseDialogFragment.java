/*
 * A fragment that looks like a dialog: subclasses inflate their content with attachCustomView,
 * which places it, centred and sized, inside a shared titled frame, and onCreateView throws so
 * that this route is used. It is shown by pushing it onto the host's navigation controller and
 * closed by triggering the activity's back press. onViewCreated saves the current and previous
 * screen names in SettingsManager and finds the title, close button, content area and toolbar.
 * onStart, which runs after that, connects the close button to dismiss. The info and alert helpers
 * show a coloured snackbar anchored to the content area.
 */
package ru.torletor.lentochka.fragment;

import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ru.brivitor.flow_navigation.NavigationActivity;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.analytics.monitoring.Monitoring;
import ru.torletor.tools.ToolsModule;
import ru.torletor.lentochka.moxytemp.MvpAppCompatFragment;
import ru.torletor.lentochka.view.UtkonosSnackBar.TSnackbar;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

/**
 *
 *  Базовый диалог с настроенным макетом для вставки в него контента
 *
 * **/

public class TitledBaseDialogFragment extends MvpAppCompatFragment {

    /**
     * These are in dp and, unlike the fields in TitledBaseDialog, they are not final.
     */
    protected static int DIALOG_WIDTH = 520;
    protected static int DIALOG_HEIGHT = 520;

    protected View root;
    protected UtkonosTextView title;

    protected int dialogWidth;
    protected int dialogHeight;

    protected View closeButton;
    protected Toolbar toolbar;
    /**
     * An optional callback, called when the outer frame receives a click.
     */
    private OnTouchOutsideListener onTouchOutsideListener;
    /**
     * Taken from ToolsModule when the fragment is constructed.
     */
    protected Monitoring monitoring = ToolsModule.INSTANCE.provideMonitoring();

    public static TitledBaseDialogFragment newInstance() {
        return new TitledBaseDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throwing an Error makes any subclass that keeps this onCreateView fail as soon as the
        // view is created.
        throw new Error("Please use attachCustomView method");
    }

    public View attachCustomView (LayoutInflater inflater, int layoutResId, final ViewGroup container) {
        // The frame is inflated without being attached, and the caller returns it from its own
        // onCreateView.
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.fragment_dialog_titled, container, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets get a 520 dp box, for example 780 x 780 px at density 1.5. Phones store the full
        // screen size in pixels, but the layout params below use MATCH_PARENT for them.
        if (isTablet) {
            dialogWidth = (int) (DIALOG_WIDTH * metrics.density);
            dialogHeight = (int) (DIALOG_HEIGHT * metrics.density);
        } else {
            dialogWidth = metrics.widthPixels;
            dialogHeight = metrics.heightPixels;

        }

        // The content is centred both ways inside the frame, which suits the fixed tablet size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(isTablet ? dialogWidth : ViewGroup.LayoutParams.MATCH_PARENT, isTablet ? dialogHeight : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        View customView = inflater.inflate(layoutResId, container, false);
        customView.setLayoutParams(params);
        customView.setBackgroundResource(R.drawable.background_dialog);
        dialogView.addView(customView);
        // A tap on the frame with no listener set does nothing.
        dialogView.setOnClickListener(v -> {
            if (onTouchOutsideListener != null) {
                onTouchOutsideListener.OnTouchOutside();
            }
        });
        return dialogView;
    }


    /**
     * If the close button is not an AppCompatImageView, the failed cast is logged and the icon
     * stays as it was.
     */
    protected void setCloseIcon(int resId) {
        try {
            if (closeButton != null) {
                ((AppCompatImageView) closeButton).setImageResource(resId);
            }
        }catch (ClassCastException e){
            Timber.e(e);
        }
    }

    public void setOnTouchOutsideListener (OnTouchOutsideListener listener) {
        this.onTouchOutsideListener = listener;
    }

    protected void setTitle(String titleText) {
        if (title != null) {
            title.setText(titleText);
        }
    }

    @Override
    public void onStart() {
        // The close button is found in onViewCreated, which runs before onStart, so it is
        // connected here whenever the layout has one.
        if (closeButton != null) {
            closeButton.setOnClickListener(v ->{
                dismiss();
            });
        }
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initContextMenu(view);
        Timber.d("onViewCreated: %s", getClass().getSimpleName());
        // The old "last_screen" value moves to "previous_screen" ("unknown" if none was stored)
        // before this class name is stored. The two keys then hold the last two screens created.
        SettingsManager.getInstance().setString("previous_screen", SettingsManager.getInstance().getString("last_screen", "unknown"));
        SettingsManager.getInstance().setString("last_screen", getClass().getSimpleName());

        title = (UtkonosTextView) view.findViewById(R.id.toolbar_title);
        closeButton = view.findViewById(R.id.closeButton);
        root = view.findViewById(R.id.titledDialogContentArea);
    }

    public BaseActivity getBaseActivity(){
        return (BaseActivity) getActivity();
    }

    /**
     * The tag is not used. f must be attached to a NavigationActivity; when f has no activity, the
     * call fails with the declared NullPointerException.
     */
    public void show (Fragment f, String tag) throws NullPointerException {
        ((NavigationActivity) f.getActivity()).getPrimaryNavigationHolderFragment().navigationController.navigateForward(this,false, null);
    }

    /**
     * Closing means a back press, so the activity's back handling decides what is removed. If the
     * fragment is detached, nothing happens.
     */
    public void dismiss(){
        if (getActivity() != null){
            getActivity().onBackPressed();
        }
    }

    /**
     * info is parsed as HTML. A missing root or snackbar_text view (NullPointerException) or a
     * detached fragment in requireContext (IllegalStateException) is logged instead of shown.
     */
    protected void showInfoMessage (String info) {
        try {
            TSnackbar snackbar = TSnackbar.make(root, Html.fromHtml(info), 0);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.lightblue)); // Change the background
            UtkonosTextView snackTextView = snackbarView.findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_white)); // And change the text color
            snackbar.show();
        }catch (NullPointerException | IllegalStateException e){
            Timber.e(e);
        }
    }

    /**
     * Works like showInfoMessage but uses the light red background.
     */
    protected void showAlertMessage (String info) {
        try {
            TSnackbar snackbar = TSnackbar.make(root, Html.fromHtml(info), 0);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.styleLightRed)); // Change the background
            UtkonosTextView snackTextView = snackbarView.findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_white)); // And change the text color
            snackbar.show();
        }catch (NullPointerException | IllegalStateException e){
            Timber.e(e);
        }
    }

    /**
     *  Настройка контекстного Меню.
     *
     * **/
    private void initContextMenu(View view) {
        // This private copy clears the menu but does not apply the serif font that
        // TitledBaseDialog uses.
        if (view.findViewById(R.id.toolbar) != null) {
            view.findViewById(R.id.toolbar).setOnTouchListener((v, event) -> {
                v.performClick();
                return true;
            });
        }
        toolbar = view.findViewById(R.id.toolbarWidget);
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
        }
    }

    protected void removeMenu() {
        if (toolbar != null) {
            toolbar.getMenu().clear();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the superclass state is saved; the size fields and listener are not kept.
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by callers that need to react to taps on the frame outside the content.
     */
    public interface OnTouchOutsideListener {
        void OnTouchOutside ();
    }
}
