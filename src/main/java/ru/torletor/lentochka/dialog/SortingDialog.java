/*
 * Shows a full-width, bottom-anchored dialog holding a SortingView filled from a SortingState.
 * When the view reports a change, the preferences flag for a changed sorting is set, a
 * SortingChangeEvent is posted on the default EventBus, and the dialog closes. The state given to
 * newInstance survives recreation through the saved instance state under "state".
 */
package ru.torletor.lentochka.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.events.SortingChangeEvent;
import ru.torletor.lentochka.view.SortingState;
import ru.torletor.lentochka.view.SortingView;
import ru.torletor.tools.ToolsModule;

public class SortingDialog extends DialogFragment {

    SortingView sortingView;
    SortingState sortingState;

    public SortingDialog() {
        // Set in the constructor, which also runs when the framework recreates the fragment, so
        // the frameless BaseDialog style is kept then too.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseDialog);
    }

    public static SortingDialog newInstance(SortingState sortingState) {
        SortingDialog sortingDialog = new SortingDialog();
        // Held only in the field, not in arguments; after recreation it comes back from the saved
        // instance state instead.
        sortingDialog.sortingState = sortingState;
        return sortingDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            window.setWindowAnimations(R.style.BottomDialogAnimation);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sorting_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A saved state replaces the field, which is null on a recreated instance.
        if (savedInstanceState != null) {
            sortingState = (SortingState) savedInstanceState.getSerializable("state");
        }
        sortingView = (SortingView) view.findViewById(R.id.sortingLayout);
        // With no state the view is left as inflated.
        if (sortingState != null) {
            sortingView.setSortingState(sortingState);
        }
        sortingView.setOnSortingChangeListener(sortChangeListener);
    }

    /**
     * The preference is written before the event is posted, and the dialog is dismissed last.
     */
    protected SortingView.SortChangeListener sortChangeListener = () -> {
        ToolsModule.INSTANCE.providePreferencesApi().setSortingChanged(getContext(), true);
        EventBus.getDefault().post(new SortingChangeEvent());
        dismiss();
    };

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated.
        outState.putSerializable("state", sortingState);
    }

}
