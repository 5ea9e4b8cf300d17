/*
 * Shows a filter dialog over a goods list and forwards the edited selection to a
 * FilterChangeListener. newInstance fills three lists: the full property set, a working selection
 * and a snapshot of the selection at open time, the last two from separate AppUtils.deepClone
 * calls. Tapping a property title opens a FilterMultiCheckboxFragment as a child dialog, and its
 * result replaces the matching entry in the working list. Apply sends the working list to the
 * listener; Clear all refills it from the full set, reports it with the snapshot, then closes.
 */
package ru.torletor.lentochka.presentation.goodslist;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.adapter.FilterTitleAdapter;
import ru.torletor.lentochka.api.body.GoodsProperty;
import ru.torletor.lentochka.fragment.TitledBaseDialog;

import timber.log.Timber;

public class FilterFragment extends TitledBaseDialog {
    protected static final int DIALOG_WIDTH = 360;
    /**
     * Full property set from the caller; the adapter shows it and clearAll uses it as the reset
     * source.
     */
    protected ArrayList<GoodsProperty> goodsProperties = new ArrayList<>();

    /**
     * Working selection edited by the child dialogs; the adapter holds this same list object, so
     * it is changed in place with clear and addAll rather than reassigned.
     */
    protected ArrayList<GoodsProperty> tempGoodsProperties;
    /**
     * Selection as it was when the dialog opened; only read, as the second argument of
     * onFilterCleared.
     */
    protected ArrayList<GoodsProperty> oldGoodsProperties;
    private FilterChangeListener listener;

    private FilterTitleAdapter mFilterTitleAdapter;
    private RecyclerView filterContainer;

    /**
     * State is set straight on the new instance's fields, so the listener and lists must all come
     * through here.
     */
    public static FilterFragment newInstance(ArrayList<GoodsProperty> goodsProperties
            , ArrayList<GoodsProperty> oldGoodsProperties
            , FilterChangeListener listener) {
        FilterFragment f = new FilterFragment();

        f.listener = listener;

        f.goodsProperties = goodsProperties;

        f.tempGoodsProperties = (ArrayList<GoodsProperty>) AppUtils.deepClone(oldGoodsProperties);

        f.oldGoodsProperties = (ArrayList<GoodsProperty>) AppUtils.deepClone(oldGoodsProperties);

        return f;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a dialog there is no window to size.
        if (getDialog() == null)
            return;

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        Window window = getDialog().getWindow();

        if (window != null) {

            // On tablets the width is DIALOG_WIDTH dp in pixels, e.g. 360 × density 2.0 = 720 px,
            // at full height pinned to the top end; phones get a full-screen window anchored to
            // the bottom.
            if (getResources().getBoolean(R.bool.isTablet)) {
                getDialog().getWindow().
                        setLayout((int) (DIALOG_WIDTH * metrics.density), WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.TOP | GravityCompat.END);
                window.setWindowAnimations(R.style.RightDialogAnimation);
            } else {
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setWindowAnimations(R.style.BottomDialogAnimation);
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A tap outside cancels the dialog without calling the listener.
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.fragment_filter_goods, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(getString(R.string.title_fragment_filter));

        // The adapter gets both the full set and the working selection, plus the title click
        // handler that opens the value picker.
        mFilterTitleAdapter = new FilterTitleAdapter(getContext(), OnFilterTitleClickListener, goodsProperties, tempGoodsProperties);

        filterContainer = view.findViewById(R.id.filterContainer);

        filterContainer.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        filterContainer.setAdapter(mFilterTitleAdapter);

        view.findViewById(R.id.buttonClearAll).setOnClickListener(v -> clearAll());
        view.findViewById(R.id.buttonApply).setOnClickListener(v -> ApplyFilters());
    }

    /**
     * Применить фильтры **/
    private void ApplyFilters() {
        // dismiss runs only when the listener call returns; a NullPointerException, such as from a
        // null listener, or an IllegalStateException is logged and the dialog stays open.
        try {
            listener.onFilterChanged(tempGoodsProperties);
            dismiss();
        } catch (NullPointerException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Сброс изменений**/
    private void clearAll() {
        try {
            ArrayList<GoodsProperty> clonedGoodProperties =
                    (ArrayList<GoodsProperty>) AppUtils.deepClone(goodsProperties);

            // Clearing before addAll keeps the adapter's list object; if deepClone returned null
            // the working selection ends up empty.
            tempGoodsProperties.clear();

            if (clonedGoodProperties != null)
                tempGoodsProperties.addAll(clonedGoodProperties);

            mFilterTitleAdapter.notifyDataSetChanged();

            listener.onFilterCleared(tempGoodsProperties, oldGoodsProperties);

        } catch (NullPointerException e) {
            Timber.e(e);
        }

        // Unlike ApplyFilters, the dialog closes here even when the try block failed.
        dismiss();

    }

    /**
     * Открыть фрагмент со списком значений для выбранного свойства
     **/
    private FilterTitleAdapter.FilterTitleListener OnFilterTitleClickListener = property -> {
        // The lambda reads OnFilterChangeMultiboxListener only when a title is tapped, so that
        // field is already set even though it is declared further down.
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The tag lookup keeps repeated taps from stacking several value pickers in the child
        // fragment manager.
        if (childFragmentManager.findFragmentByTag("FilterMultiCheckboxFragment") == null) {
            FilterMultiCheckboxFragment.newInstance(property, this.OnFilterChangeMultiboxListener)
                    .show(childFragmentManager, "FilterMultiCheckboxFragment");
        }
    };

    private FilterMultiCheckboxFragment.OnFilterChangeListener OnFilterChangeMultiboxListener = new FilterMultiCheckboxFragment.OnFilterChangeListener() {
        @Override
        public void onFilterChanged(GoodsProperty property) {
            // Rebuilds the working list in order with the entry whose Id matches swapped for the
            // returned property: [A(id 1), B(id 2)] with a returned id 2 gives [A, returned]. If
            // no Id matches, the list stays as it was and the result is not added.
            ArrayList<GoodsProperty> tempFilterArray = new ArrayList<>();
            for (GoodsProperty item : tempGoodsProperties) {
                if (item.Id.equals(property.Id)) {
                    tempFilterArray.add(property);
                } else
                    tempFilterArray.add(item);
            }

            tempGoodsProperties.clear();
            tempGoodsProperties.addAll(tempFilterArray);

            mFilterTitleAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Callbacks for the two exits: apply passes the working selection; clear passes the reset
     * selection and the open-time snapshot.
     */
    public interface FilterChangeListener {
        void onFilterChanged(ArrayList<GoodsProperty> goodsProperties);

        void onFilterCleared(ArrayList<GoodsProperty> goodsProperties, ArrayList<GoodsProperty> oldGoodsProperties);
    }
}
