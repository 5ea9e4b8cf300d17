/*
 * Shows a small fixed-width dialog that either asks for a template name (add or rename) or asks to
 * confirm deleting a template, then sends the matching create, rename or delete request. The mode,
 * the template, the order id, the item count and the source label travel in the fragment arguments
 * and are read back in onCreate. onViewCreated then picks the title, the visible fields and the
 * Send handler from the mode. The result listener is kept only in a field, not in the arguments,
 * so the host must call setCartTemplateChangeListener after creating the dialog and again after
 * recreation. Each confirmed send clears the listener and dismisses the dialog.
 */
package ru.torletor.lentochka.presentation.templates;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.CartTemplate;
import ru.torletor.lentochka.api.requests.CartTemplateCreateRequest;
import ru.torletor.lentochka.api.requests.CartTemplateDeleteRequest;
import ru.torletor.lentochka.api.requests.CartTemplateRenameRequest;
import ru.torletor.lentochka.view.FontManager;
import ru.torletor.lentochka.view.UtkonosTextView;

public class CartTemplateChangeFragment extends DialogFragment {

    /**
     * Argument keys for the bundle, which is restored when the fragment is recreated, unlike the
     * listener field.
     */
    private static final String ARG_TEMPLATE = "template";
    private static final String ARG_LAUNCH_MODE = "launch_mode";
    private static final String ARG_CREATE_SOURCE = "create_source";
    private static final String ARG_NUMBER_OF_ITEMS = "number_of_items";
    private static final String ARG_ORDER_ID = "order_id";

    private CartTemplate cartTemplate;
    private EditText cartTemplateNameEditText;
    /**
     * Kept as Object; each Send handler checks it with instanceof against the listener type its
     * request needs, and sends nothing if the check fails, though the dialog still closes.
     */
    private Object listener;
    private Mode mode;
    private String orderId;
    private int numberOfItems;
    private String createSource;

    /**
     * Converted to pixels in onStart; for example, at density 2.0 this gives 624 px.
     */
    private static final int DIALOG_WIDTH = 312; // dp

    /**
     * Carries a template, which Rename needs for its name and Delete needs for its Id.
     */
    public static CartTemplateChangeFragment newInstance(CartTemplate cartTemplate, Mode launchMode) {
        CartTemplateChangeFragment fragment = new CartTemplateChangeFragment();
        // The style is set before show so that the dialog is built without a frame and with the
        // BaseDialog theme.
        fragment.setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
        Bundle args = new Bundle();
        args.putSerializable(ARG_TEMPLATE, cartTemplate);
        args.putSerializable(ARG_LAUNCH_MODE, launchMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No order id is stored, so Add mode creates the template from the current cart.
     */
    public static CartTemplateChangeFragment newInstance(Mode launchMode, int numberOfItems, String createSource) {
        CartTemplateChangeFragment fragment = new CartTemplateChangeFragment();
        fragment.setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
        Bundle args = new Bundle();
        args.putSerializable(ARG_LAUNCH_MODE, launchMode);
        args.putInt(ARG_NUMBER_OF_ITEMS, numberOfItems);
        args.putSerializable(ARG_CREATE_SOURCE, createSource);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-null order id makes Add mode call createFromOrder with this id instead of using the
     * current cart.
     */
    public static CartTemplateChangeFragment newInstance(String orderId, Mode launchMode, int numberOfItems, String createSource) {
        CartTemplateChangeFragment fragment = new CartTemplateChangeFragment();
        fragment.setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_ID, orderId);
        args.putSerializable(ARG_LAUNCH_MODE, launchMode);
        args.putInt(ARG_NUMBER_OF_ITEMS, numberOfItems);
        args.putSerializable(ARG_CREATE_SOURCE, createSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments are missing, each field gets a default: null template and order id, 0
        // items, and the source "cart".
        cartTemplate = getArguments() != null ? (CartTemplate) getArguments().getSerializable(ARG_TEMPLATE) : null;
        orderId = getArguments() != null ? getArguments().getString(ARG_ORDER_ID, null) : null;
        numberOfItems = getArguments() != null ? getArguments().getInt(ARG_NUMBER_OF_ITEMS, 0) : 0;
        createSource = getArguments() != null ? getArguments().getString(ARG_CREATE_SOURCE, "cart") : "cart";
        mode = getArguments() != null ? (Mode) getArguments().getSerializable(ARG_LAUNCH_MODE) : null;
        // The switch in onViewCreated needs a non-null mode, so a missing launch mode fails here,
        // at creation.
        if (mode == null) {
            throw new Error("CartTemplateChangeFragment.newInstance: launch mode not set.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only after the dialog is built; setting its layout here gives a fixed
        // width while the height wraps the content.
        if (getDialog() == null) {
            return;
        }
        if (getContext() != null) {
            // set width in pixels
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout((int) (DIALOG_WIDTH * metrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A window feature must be requested before content is set, and onCreateDialog runs
            // before the view is attached.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The window resizes when the keyboard opens, so the name field and the buttons stay
            // reachable.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_cart_template_change, container, false);
    }

    /**
     * set CartTemplateChangeListener object as a listener to report result to
     */
    public void setCartTemplateChangeListener(Object listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FontManager.setFont(view);
        cartTemplateNameEditText = view.findViewById(R.id.editTemplateNewName);
        // The emoji and symbol filter below is applied to everything entered into the field,
        // including text set in code.
        cartTemplateNameEditText.setFilters(new InputFilter[]{filter});
        // Cancel closes the dialog without sending anything and leaves the listener as it is.
        view.findViewById(R.id.buttonCancel).setOnClickListener(v -> dismiss());
        switch (mode) {
            case Add:
                ((UtkonosTextView) view.findViewById(R.id.textDialogTitle)).setText(getResources().getString(R.string.add_template));
                ((UtkonosTextView) view.findViewById(R.id.textTemplateNewName)).setText(getResources().getString(R.string.enter_name));
                if (orderId != null) {
                    view.findViewById(R.id.buttonSend).setOnClickListener(v -> {
                        String newName = cartTemplateNameEditText.getText().toString();
                        // Only an empty string is rejected, so a name made only of spaces passes;
                        // on rejection the dialog stays open with an error shown.
                        if (newName.isEmpty()) {
                            cartTemplateNameEditText.setError(getResources().getString(R.string.enter_template_name));
                        } else {
                            // The analytics event is logged before the listener type check, so it
                            // is logged even when no request is sent.
                            AnalyticsImpl.INSTANCE.logCreateTemplate(numberOfItems, createSource);
                            if (listener instanceof CartTemplateCreateRequest.CartTemplateCreateListener) {
                                new CartTemplateCreateRequest((CartTemplateCreateRequest.CartTemplateCreateListener) listener, getContext()).createFromOrder(newName, orderId);
                            }
                            // The request already holds the listener, so the dialog drops its own
                            // reference before closing.
                            listener = null;
                            dismiss();
                        }
                    });
                } else {
                    view.findViewById(R.id.buttonSend).setOnClickListener(v -> {
                        String newName = cartTemplateNameEditText.getText().toString();
                        if (newName.isEmpty()) {
                            cartTemplateNameEditText.setError(getResources().getString(R.string.enter_template_name));
                        } else {
                            AnalyticsImpl.INSTANCE.logCreateTemplate(numberOfItems, createSource);
                            if (listener instanceof CartTemplateCreateRequest.CartTemplateCreateListener) {
                                new CartTemplateCreateRequest((CartTemplateCreateRequest.CartTemplateCreateListener) listener, getContext()).createFromCurrent(newName);
                            }
                            listener = null;
                            dismiss();
                        }
                    });
                }

                break;
            case Rename:
                ((UtkonosTextView) view.findViewById(R.id.textDialogTitle)).setText(getResources().getString(R.string.template_rename));
                ((UtkonosTextView) view.findViewById(R.id.textTemplateNewName)).setText(getResources().getString(R.string.enter_new_name));
                // Without a template, Send gets no click handler, so only Cancel does anything.
                if (cartTemplate != null) {
                    cartTemplateNameEditText.setText(cartTemplate.Name);
                    // The old name is preselected, so typing replaces it.
                    cartTemplateNameEditText.selectAll();
                    view.findViewById(R.id.buttonSend).setOnClickListener(v -> {
                        // The typed text is written to the template before the empty check, so an
                        // empty attempt leaves Name empty on this object.
                        cartTemplate.Name = cartTemplateNameEditText.getText().toString();
                        if (cartTemplate.Name.isEmpty()) {
                            cartTemplateNameEditText.setError(getResources().getString(R.string.template_name_cant_be_empty));
                        } else {
                            if (listener instanceof CartTemplateRenameRequest.CartTemplateRenameListener) {
                                new CartTemplateRenameRequest((CartTemplateRenameRequest.CartTemplateRenameListener) listener, getContext()).rename(cartTemplate.Id, cartTemplate.Name);
                            }
                            listener = null;
                            dismiss();
                        }
                    });
                }
                break;
            case Delete:
                ((UtkonosTextView) view.findViewById(R.id.textDialogTitle)).setText(getResources().getString(R.string.do_you_want_to_delete_template));
                // Delete mode hides the name label, the field and the divider, and relabels Send
                // as the yes answer.
                view.findViewById(R.id.textTemplateNewName).setVisibility(View.GONE);
                cartTemplateNameEditText.setVisibility(View.GONE);
                view.findViewById(R.id.divider).setVisibility(View.GONE);
                ((UtkonosTextView) view.findViewById(R.id.buttonSend)).setText(getResources().getString(R.string.answer_yes));
                view.findViewById(R.id.buttonSend).setOnClickListener(v -> {
                    if (listener instanceof CartTemplateDeleteRequest.CartTemplateDeleteListener) {
                        // Uses the Id of the template from the arguments.
                        new CartTemplateDeleteRequest((CartTemplateDeleteRequest.CartTemplateDeleteListener) listener, getContext()).delete(cartTemplate.Id);
                    }
                    listener = null;
                    dismiss();
                });
                break;
        }
    }

    /**
     * Chooses the labels, the visible fields and the request sent by Send.
     */
    public enum Mode {Add, Rename, Delete}

    /**
     * this is necessary to prevent smile input in edittext
     * and accept space
     */
    private InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // The whole inserted text is matched as one substring of the symbols, or as one whole
        // emoticon. A single typed symbol from this list is rejected, but a pasted string is
        // rejected only if it appears contiguously here.
        // On deletion source is empty, contains("") is true, and "" is returned, which matches the
        // deletion anyway.
        String filtering = "~#^|$%*!@/()-+'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪";
        // Returning "" drops the whole insertion, not just the matching characters.
        if (source != null && (filtering.contains("" + source)
                || Arrays.asList(":-)", ";-)", ":-D", ":-(", ":'(", ":O").contains("" + source)))
            return "";
        if (source != null) {

            // Only the range from start to end is newly inserted text; dest holds the existing
            // content.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));

                // SURROGATE catches either half of a character outside the basic plane, such as
                // most emoji; OTHER_SYMBOL catches symbol characters inside it. One such character
                // rejects the whole insertion.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
        }
        // A null result keeps the inserted text unchanged.
        return null;
    };
}
