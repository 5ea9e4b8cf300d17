/*
 * An abstract base dialog with a shared titled layout that closes itself when a login completes,
 * when a dismiss event arrives, or when its close button is pressed. It listens on the default
 * EventBus only between onStart and onStop, and the two handlers run on the main thread. On
 * tablets onStart also gives the window a fixed square size scaled by screen density; on phones
 * the size set by the style is kept. onViewCreated finds the toolbar, title, close button and
 * content area by id, and the helpers skip any view the layout does not have.
 */
package ru.torletor.lentochka.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.events.DismissDialogEvent;
import ru.torletor.lentochka.events.LoginCompleteEvent;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

/**
 *
 *  Базовый диалог с настроенным макетом для вставки в него контента
 *
 * **/

@Deprecated
public abstract class TitledBaseDialog extends BaseDialog {

    /**
     * Sizes are in dp and are turned into pixels with the display density in onStart.
     */
    protected final static int DIALOG_WIDTH = 520;
    protected final static int DIALOG_HEIGHT = 520;

    protected View root;
    protected UtkonosTextView title;

    protected int dialogWidth;
    protected int dialogHeight;

    protected View closeButton;
    protected Toolbar toolbar;

    public TitledBaseDialog() {
        super();
        setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null) {
            return;
        }
        // Registering here matches the unregister in onStop, so bus events reach the dialog only
        // while it is started.
        EventBus.getDefault().register(this);
        DisplayMetrics metrics = new DisplayMetrics();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Only metrics.density is read below, so taking the display from the context on API 30+
        // and from the window manager on older versions only changes the source of that value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireContext().getDisplay().getRealMetrics(metrics);
        } else {
            window.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        // With density 2.0 a tablet window becomes 1040 x 1040 px, and dialogWidth and
        // dialogHeight keep those pixel values. On phones the fields stay at 0.
        if (getResources().getBoolean(R.bool.isTablet)){
            dialogWidth = (int) (DIALOG_WIDTH * metrics.density);
            dialogHeight = (int) (DIALOG_HEIGHT * metrics.density);
            window.setLayout(dialogWidth, dialogHeight);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginComplete(LoginCompleteEvent event) {
        // dismiss can throw IllegalStateException once the host's state has been saved, so a late
        // event is logged and does not crash.
        try {
            dismiss();
        }catch (IllegalStateException e){
            Timber.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissEvent(DismissDialogEvent event) {
        try {
            dismiss();
        }catch (IllegalStateException e){
            Timber.e(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is set up before the title and close button are looked up, so toolbar is
        // already assigned when onViewCreated finishes.
        initContextMenu(view);

        title = view.findViewById(R.id.toolbar_title);
        closeButton = view.findViewById(R.id.closeButton);
        root = view.findViewById(R.id.titledDialogContentArea);
        // A layout without a closeButton view gets no close handler. The click path catches the
        // same exception as the event handlers.
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                try {
                    dismiss();
                }catch (IllegalStateException e){
                    Timber.e(e);
                }
            });
        }
    }

    /**
     *  Настройка контекстного Меню.
     *
     * **/

    protected void initContextMenu(View view) {
        // The listener consumes every touch on the toolbar container and reports it as a click, so
        // touches do not reach the views behind it.
        if (view.findViewById(R.id.toolbar) != null) {
            view.findViewById(R.id.toolbar).setOnTouchListener((v, event) -> {
                v.performClick();
                return true;
            });
        }
        // Subclasses start with an empty toolbar menu, and the serif menu font is applied after
        // the clear.
        toolbar = view.findViewById(R.id.toolbarWidget);
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            AppUtils.setSerifFontForMenu(toolbar.getMenu());
        }
    }

    /**
     * Does nothing until initContextMenu has found a toolbarWidget.
     */
    protected void removeMenu() {
        if (toolbar != null) {
            toolbar.getMenu().clear();
        }
    }

    @Override
    protected void setTitle(String titleText) {
        if (title != null) {
            title.setText(titleText);
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        // The cast requires the host activity to be a BaseActivity, otherwise it throws
        // ClassCastException.
        return (BaseActivity) getActivity();
    }

}
