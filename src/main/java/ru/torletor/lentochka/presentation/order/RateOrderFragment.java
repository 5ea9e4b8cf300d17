/*
 * Shows a dialog that asks for a rating of one order and passes that order and the rating on to a
 * follow-up details screen. The rating scale writes each chosen value into totalRating, and
 * showNextButton uses that value to slide the next button into view or push it back out. Tapping
 * next either opens the details fragment and closes this dialog, or shows a snackbar if no rating
 * was chosen. mOrder and totalRating are written in onSaveInstanceState and read back in onCreate
 * and onCreateView. onStart sizes the window: a fixed dp square on tablets, full screen otherwise.
 */
package ru.torletor.lentochka.presentation.order;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.view.UtkonosOrderRatingScale;
import ru.torletor.lentochka.view.UtkonosSnackBar.TSnackbar;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class RateOrderFragment extends DialogFragment {
    private static final String ARG_ORDER = "order";
    private static final int DIALOG_HEIGHT = 520;
    private static final int DIALOG_WIDTH = 520;

    private Order mOrder;
    /**
     * -1 means nothing chosen yet; only values above 0 count as a rating, so both -1 and 0 keep
     * the next button hidden and block sending.
     */
    private int totalRating = -1;
    private UtkonosOrderRatingScale mScale;
    private View root, nextButton, closeButton;
    private UtkonosTextView title;

    public RateOrderFragment() {
    }

    public static RateOrderFragment newInstance(Order order) {
        RateOrderFragment fragment = new RateOrderFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseDialog);
        Bundle args = new Bundle();
        // The order travels as a Serializable in the arguments, so a fragment rebuilt through the
        // empty constructor can still read it.
        args.putSerializable(ARG_ORDER, order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments; onSaveInstanceState writes the order under the same
        // key.
        if (savedInstanceState != null) {
            mOrder = (Order) savedInstanceState.getSerializable(ARG_ORDER);
        } else {
            mOrder = getArguments() != null ? (Order) getArguments().get(ARG_ORDER) : null;
        }
        // Without an order the dialog cannot work, so it fails hard with an Error rather than an
        // Exception that ordinary catch blocks would swallow.
        if (mOrder == null) {
            throw new Error("Order object is not set.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog there is no window to size.
        if (getDialog() == null) return;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width, height;

        if (getDialog().getWindow() != null) {
            if (getResources().getBoolean(R.bool.isTablet)){
                // Converts the 520 dp constants to pixels, e.g. density 2.0 gives a 1040 x 1040 px
                // window.
                width = (int)(DIALOG_WIDTH * metrics.density);
                height = (int)(DIALOG_HEIGHT * metrics.density);
                getDialog().getWindow().setLayout(width, height);
            } else {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = ViewGroup.LayoutParams.MATCH_PARENT;
                getDialog().getWindow().setLayout(width, height);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // requestFeature must run before the window content is set, which is why it is done
            // right after the dialog is created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Lets the window shrink when the soft keyboard opens instead of being covered by it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_order,container, false);
        root = view.findViewById(R.id.root);

        title = view.findViewById(R.id.toolbar_title);
        title.setText(R.string.order_rate);

        nextButton = view.findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(v -> sendFeedback());

        closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(v -> dismiss());

        mScale = view.findViewById(R.id.scale);

        if (savedInstanceState != null){
            totalRating = savedInstanceState.getInt("rating");

            // Posted so the value is applied on a later pass of the UI loop, after the freshly
            // inflated scale is attached.
            mScale.post(() -> mScale.setValue(totalRating));
            showNextButton();
        }

        mScale.setOnRatingChangedListener(value -> {
            totalRating = value;
            showNextButton();
        });

            // The earlier calls can run before layout, when getHeight is still 0; this posted call
            // runs later, so an unrated dialog hides the button by its real height. A
            // NullPointerException here is only logged.
            nextButton.post(() -> {
                try{
                    showNextButton();
                } catch (NullPointerException e){
                    Timber.e(e);
                }
            });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * With a rating, a button that is shifted down is animated back to its place over 150 ms;
     * without one, it is moved down by its own height, e.g. a 56 px button gets translationY 56.
     */
    private void showNextButton() {
        if (totalRating > 0 ){
            if (nextButton.getTranslationY() > 0) {
                nextButton.animate()
                        .translationY(0)
                        .setDuration(150);
            }
        } else {
            nextButton.setTranslationY(nextButton.getHeight());
        }
    }

    private void sendFeedback(){
        try{
            if(totalRating > 0) {
                rateOrder();
            } else {
                // The snackbar is recoloured by hand: light blue background and white text on its
                // snackbar_text view.
                TSnackbar snackbar = TSnackbar.make(root, R.string.before_send_order, 0);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.lightblue));
                UtkonosTextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor( ContextCompat.getColor(requireContext(), R.color.text_white));
                snackbar.show();
            }
        }catch (NullPointerException |IllegalStateException e){
            Timber.e(e);
        }
    }

    private void rateOrder() {
        try{
            // The tag lookup stops a second details screen from opening on a double tap; the
            // dialog is dismissed either way.
            Fragment fragment = getParentFragmentManager().findFragmentByTag("RateOrderDetailsFragment");
            if (fragment == null) {
                // The analytics event is logged only when the details screen is actually opened.
                AnalyticsImpl.INSTANCE.logSendNpsPressed(totalRating);
                RateOrderDetailsFragment rateOrderDetailsFragment = RateOrderDetailsFragment.newInstance(mOrder, totalRating);
                ((BaseActivity) requireActivity()).startFragment(rateOrderDetailsFragment);
            }
            dismiss();
        }catch (IllegalStateException e){
            Timber.e(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_ORDER, mOrder);
        outState.putInt("rating", totalRating);
    }
}
