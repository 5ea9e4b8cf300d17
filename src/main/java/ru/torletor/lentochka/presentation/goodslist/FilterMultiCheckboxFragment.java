/*
 * Shows one goods property's values as a checkbox list in a dialog and reports the edited property
 * to an OnFilterChangeListener. newInstance keeps the given property and an AppUtils.deepClone of
 * it, and checkbox toggles and the select-all box write "1" or "0" into Selected on that clone's
 * values. Apply passes a further clone of the edited copy to the listener and closes; closing any
 * other way reports nothing.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsProperty;
import ru.torletor.lentochka.api.body.GoodsPropertyValue;
import ru.torletor.lentochka.fragment.TitledBaseDialog;
import ru.torletor.lentochka.view.FontManager;

import timber.log.Timber;

public class FilterMultiCheckboxFragment extends TitledBaseDialog {
    protected static final int DIALOG_WIDTH = 360;
    /**
     * Property as received; ApplyFilters points it at the applied copy.
     */
    protected GoodsProperty goodsProperty;
    /**
     * Copy that the checkboxes edit and that updateUi builds the rows from.
     */
    protected GoodsProperty tempGoodsProperty;
    private CheckBox buttonSelectAll;
    private LinearLayout list;
    private OnFilterChangeListener listener;

    public static FilterMultiCheckboxFragment newInstance(GoodsProperty goodsProperty, OnFilterChangeListener listener) {
        FilterMultiCheckboxFragment f = new FilterMultiCheckboxFragment();

        f.goodsProperty = goodsProperty;

        f.tempGoodsProperty = (GoodsProperty) AppUtils.deepClone(goodsProperty);

        f.listener = listener;

        return f;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a dialog there is no window; sizing matches FilterFragment, DIALOG_WIDTH dp on
        // tablets and full screen on phones.
        if (getDialog() == null)
            return;

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        Window window = getDialog().getWindow();

        if (window != null) {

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
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.fragment_filter_multicheckbox, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FontManager.setFont(view);

        list = view.findViewById(R.id.list);

        view.findViewById(R.id.buttonApply).setOnClickListener(v -> ApplyFilters());

        buttonSelectAll = view.findViewById(R.id.buttonSelectAll);

        // Checking or unchecking select-all sets every value the same way and rebuilds the rows.
        buttonSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setCheckedAll(isChecked);
        });

        // Without a property there is no title and no rows; updateUi reads tempGoodsProperty,
        // cloned from this same property.
        if (goodsProperty != null) {
            setTitle(goodsProperty.Title);
            updateUi();
        }
    }

    /**
     * Показать для множественных свойств список с выбираемыми значениями**/
    private void updateUi() {

        // Old rows are removed first so a rebuild from setCheckedAll does not add them twice.
        list.removeAllViews();

        for (GoodsPropertyValue item : tempGoodsProperty.GoodsPropertyValueList) {
            CheckBox v = (CheckBox) View.inflate(getActivity(), R.layout.menu_filter_check_box, null);
            FontManager.setFont(v);

            v.setChecked(item.isSelected());
            v.setText(item.Value);
            // The tag carries the value object so the toggle handler can find which entry changed.
            v.setTag(item);

            // Attached after setChecked, so setting the initial state does not write back; on
            // toggle it marks the first entry in tempGoodsProperty equal to the tagged value.
            v.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        GoodsPropertyValue cur = (GoodsPropertyValue) buttonView.getTag();

                        for (GoodsPropertyValue temp : tempGoodsProperty.GoodsPropertyValueList) {
                            if (temp.equals(cur)) {
                                // Selected holds the string "1" or "0", not a boolean.
                                temp.Selected = isChecked ? "1" : "0";
                                break;
                            }
                        }
                    }
            );

            list.addView(v);
        }
    }

    /**
     * Отметить все**/
    private void setCheckedAll(boolean isChecked) {
        for (GoodsPropertyValue value : tempGoodsProperty.GoodsPropertyValueList) {
            value.Selected = isChecked ? "1" : "0";
        }
        // Rows are recreated because the loop above changes only the data, not the existing
        // checkboxes.
        updateUi();
    }


    /**
     * Применить фильтры **/
    private void ApplyFilters() {

        try {
            // The listener gets a clone of the edited copy, and goodsProperty now refers to that
            // clone too.
            goodsProperty = (GoodsProperty) AppUtils.deepClone(tempGoodsProperty);
            listener.onFilterChanged(goodsProperty);
        } catch (NullPointerException e) {
            Timber.e(e);
        }

        // Closes even when the listener call threw and was logged.
        dismiss();
    }

    /**
     * Receives the edited property; FilterFragment swaps it into its working list by Id.
     */
    public interface OnFilterChangeListener {
        void onFilterChanged(GoodsProperty goodsProperty);
    }
}
