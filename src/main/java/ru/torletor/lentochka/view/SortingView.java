/*
 * Shows five sort options as text labels inflated from layout_sorting and keeps exactly one of
 * them coloured active. A click recolours the labels, then updates the shared SortingState and
 * calls the SortChangeListener so its owner can reload with the new preset. setSortingState and
 * setOnSortingChangeListener must both be called before clicks can work. If either is missing, the
 * click still recolours the labels, and the resulting NullPointerException is caught and logged.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.torletor.lentochka.R;

import timber.log.Timber;

public class SortingView extends LinearLayout {

    private TextView sortingViewButtonSortByPopular;

    private TextView sortingViewButtonSortByAlphabet;
    private TextView sortingViewButtonSortByPriceAsc;
    private TextView sortingViewButtonSortByPriceDesc;
    private TextView sortingViewButtonSortByDiscount;

    private SortingState sortingState;

    /**
     * May be null until setOnSortingChangeListener is called; the sort handlers rely on the
     * NullPointerException catch rather than a null check.
     */
    private SortChangeListener listener;

    private Context mContext;

    public SortingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        View.inflate(context, R.layout.layout_sorting, this);

        sortingViewButtonSortByPopular = (TextView) findViewById(R.id.sortingViewButtonSortByPopular);
        // The highlight changes before the state is updated, so the colours change even when the
        // state or listener is unset.
        sortingViewButtonSortByPopular.setOnClickListener(
                view -> {
                    setEnable((TextView) view);
                    sortByPopular();
                }
        );

        sortingViewButtonSortByAlphabet = (TextView) findViewById(R.id.sortingViewButtonSortByAlphabet);
        sortingViewButtonSortByAlphabet.setOnClickListener(
                view -> {
                    setEnable((TextView) view);
                    sortAlphabet();
                }
        );
        sortingViewButtonSortByPriceAsc = (TextView) findViewById(R.id.sortingViewButtonSortByPriceAsc);
        sortingViewButtonSortByPriceAsc.setOnClickListener(
                view -> {
                    setEnable((TextView) view);
                    sortPriceAsc();
                }
        );
        sortingViewButtonSortByPriceDesc = (TextView) findViewById(R.id.sortingViewButtonSortByPriceDesc);
        sortingViewButtonSortByPriceDesc.setOnClickListener(
                view -> {
                    setEnable((TextView) view);
                    sortPriceDesc();
                }
        );
        sortingViewButtonSortByDiscount = (TextView) findViewById(R.id.sortingViewButtonSortByDiscount);
        sortingViewButtonSortByDiscount.setOnClickListener(
                view -> {
                    setEnable((TextView) view);
                    sortByDiscount();
                }
        );
    }

    public void setOnSortingChangeListener(final SortChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Must get a non-null state, or the switch throws. The highlight follows the code saved in
     * settings, read through getSortingState, not a field of this object. A code outside the five
     * constants leaves the colours unchanged.
     */
    public void setSortingState(final SortingState sortingState) {
        this.sortingState = sortingState;
        switch (sortingState.getSortingState()) {
            case SortingState.SORT_POPULAR:
                setEnable(sortingViewButtonSortByPopular);
                break;
            case SortingState.SORT_ALPHABET:
                setEnable(sortingViewButtonSortByAlphabet);
                break;
            case SortingState.SORT_PRICE_DESC:
                setEnable(sortingViewButtonSortByPriceDesc);
                break;
            case SortingState.SORT_PRICE_ASC:
                setEnable(sortingViewButtonSortByPriceAsc);
                break;
            case SortingState.SORT_DISCOUNT:
                setEnable(sortingViewButtonSortByDiscount);
                break;
        }
    }

    public SortingState getSortingState() {
        return this.sortingState;
    }

    /**
     * If sortingState is null, the listener is skipped. If only listener is null, the state and
     * setting have already changed before the exception is logged. The other four handlers follow
     * the same pattern.
     */
    private void sortByPopular() {
        try {
            this.sortingState.setSortingState(SortingState.SORT_POPULAR);
            listener.onSortChanged();
        } catch (NullPointerException ex) {
            Timber.e(ex);
        }
    }

    private void sortAlphabet() {
        try {
            this.sortingState.setSortingState(SortingState.SORT_ALPHABET);
            listener.onSortChanged();
        } catch (NullPointerException ex) {
            Timber.e(ex);
        }
    }

    private void sortPriceAsc() {
        try {
            this.sortingState.setSortingState(SortingState.SORT_PRICE_ASC);
            listener.onSortChanged();
        } catch (NullPointerException ex) {
            Timber.e(ex);
        }
    }

    private void sortPriceDesc() {
        try {
            this.sortingState.setSortingState(SortingState.SORT_PRICE_DESC);
            listener.onSortChanged();
        } catch (NullPointerException ex) {
            Timber.e(ex);
        }
    }

    private void sortByDiscount() {
        try {
            this.sortingState.setSortingState(SortingState.SORT_DISCOUNT);
            listener.onSortChanged();
        } catch (NullPointerException ex) {
            Timber.e(ex);
        }
    }

    /**
     * Greys all five labels; setEnable calls this first so only one stays active.
     */
    private void clearSelection(){
        setDisable(sortingViewButtonSortByPopular);
        setDisable(sortingViewButtonSortByAlphabet);
        setDisable(sortingViewButtonSortByPriceAsc);
        setDisable(sortingViewButtonSortByPriceDesc);
        setDisable(sortingViewButtonSortByDiscount);
    }

    private void setDisable(TextView view){
        view.setTextColor(ContextCompat.getColor(mContext,R.color.styleLightGrayBlue));
    }

    /**
     * Clear-then-colour keeps a single active label, e.g. clicking alphabet after price greys
     * price and colours alphabet.
     */
    private void setEnable(TextView view){
        clearSelection();
        view.setTextColor(ContextCompat.getColor(mContext,R.color.styleLightActive));
    }

    /**
     * Called after the state has changed; the implementer reads the new preset from the
     * SortingState via getSortingState.
     */
    public interface SortChangeListener {
        void onSortChanged();
    }

}
