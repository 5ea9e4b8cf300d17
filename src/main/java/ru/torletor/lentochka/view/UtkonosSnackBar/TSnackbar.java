package ru.torletor.lentochka.view.UtkonosSnackBar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;

import ru.torletor.lentochka.R;

/**
 * A snackbar that slides in at the top of the screen. make() picks the window content (or the
 * nearest CoordinatorLayout) above the given view as the parent, show() adds the bar there and
 * hides it after its duration, dismiss() slides it out and removes it. Only one bar is on screen
 * at a time: showing a new one removes the previous one at once.
 */
public final class TSnackbar {

    /** Stays until dismiss() is called. */
    public static final int LENGTH_INDEFINITE = -2;
    /** 1.5 s. */
    public static final int LENGTH_SHORT = -1;
    /** 2.75 s. A positive duration is taken as milliseconds. */
    public static final int LENGTH_LONG = 0;

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;
    private static final int ANIMATION_DURATION_MS = 250;

    private static WeakReference<TSnackbar> current = new WeakReference<>(null);

    private final ViewGroup parent;
    private final View view;
    private final TextView textView;
    private final int duration;
    private final Runnable hideRunnable = this::dismiss;
    private boolean dismissed = false;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tsnackbar, parent, false);
        this.textView = view.findViewById(R.id.snackbar_text);
        textView.setText(text);
    }

    /**
     * @param view     any view of the screen; a null view throws NullPointerException
     * @param duration LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or milliseconds
     */
    @NonNull
    public static TSnackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
        if (view == null) throw new NullPointerException("TSnackbar needs a view");
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view");
        }
        return new TSnackbar(parent, text, duration);
    }

    @NonNull
    public static TSnackbar make(@NonNull View view, @StringRes int resId, int duration) {
        if (view == null) throw new NullPointerException("TSnackbar needs a view");
        return make(view, view.getResources().getText(resId), duration);
    }

    /**
     * The nearest CoordinatorLayout, else the window's content FrameLayout, else the outermost
     * FrameLayout, else the outermost ViewGroup at or above the view.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallbackFrame = null;
        ViewGroup fallbackGroup = null;
        View candidate = view;
        while (candidate != null) {
            if (candidate instanceof CoordinatorLayout) {
                return (ViewGroup) candidate;
            }
            if (candidate instanceof FrameLayout) {
                if (candidate.getId() == android.R.id.content) {
                    return (ViewGroup) candidate;
                }
                fallbackFrame = (ViewGroup) candidate;
            }
            if (candidate instanceof ViewGroup) {
                fallbackGroup = (ViewGroup) candidate;
            }
            ViewParent p = candidate.getParent();
            candidate = p instanceof View ? (View) p : null;
        }
        return fallbackFrame != null ? fallbackFrame : fallbackGroup;
    }

    /**
     * The bar's root view; callers colour it and find the text by R.id.snackbar_text.
     */
    @NonNull
    public View getView() {
        return view;
    }

    /**
     * Limits the text so the whole bar is at most this wide, in pixels.
     */
    @NonNull
    public TSnackbar setMaxWidth(int maxWidth) {
        textView.setMaxWidth(Math.max(0, maxWidth - view.getPaddingLeft() - view.getPaddingRight()));
        return this;
    }

    public boolean isShown() {
        return view.getParent() != null && !dismissed;
    }

    public void show() {
        if (view.getParent() != null) return;
        TSnackbar previous = current.get();
        if (previous != null && previous != this) {
            previous.removeNow();
        }
        current = new WeakReference<>(this);
        dismissed = false;

        parent.addView(view, layoutParamsFor(parent));
        view.setElevation(6 * view.getResources().getDisplayMetrics().density);
        view.bringToFront();

        // Starts above the top edge once its height is known, then slides down.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                v.setTranslationY(-v.getHeight());
                v.animate().translationY(0f).setDuration(ANIMATION_DURATION_MS).start();
            }
        });

        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(hideRunnable, durationMs(duration));
        }
    }

    /**
     * Slides the bar up and removes it. Does nothing if it is not shown.
     */
    public void dismiss() {
        view.removeCallbacks(hideRunnable);
        if (dismissed || view.getParent() == null) return;
        dismissed = true;
        view.animate().cancel();
        if (view.getHeight() == 0) {
            removeNow();
            return;
        }
        view.animate()
                .translationY(-view.getHeight())
                .setDuration(ANIMATION_DURATION_MS)
                .withEndAction(this::removeNow)
                .start();
    }

    private void removeNow() {
        dismissed = true;
        view.removeCallbacks(hideRunnable);
        view.animate().cancel();
        ViewParent p = view.getParent();
        if (p instanceof ViewGroup) {
            ((ViewGroup) p).removeView(view);
        }
        if (current.get() == this) {
            current = new WeakReference<>(null);
        }
    }

    private static int durationMs(int duration) {
        if (duration == LENGTH_SHORT) return SHORT_DURATION_MS;
        if (duration == LENGTH_LONG) return LONG_DURATION_MS;
        return duration > 0 ? duration : LONG_DURATION_MS;
    }

    private static ViewGroup.LayoutParams layoutParamsFor(ViewGroup parent) {
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            return params;
        }
        if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        }
        return new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
