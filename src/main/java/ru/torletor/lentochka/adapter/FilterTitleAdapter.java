/*
 * Binds a list of filter properties to rows of a RecyclerView. Each row shows a header and,
 * depending on the property's type, a range seek bar, a multi-choice summary with a cancel button,
 * or a single checkbox. Two parallel lists are kept: items supplies the title, type, visibility
 * and value labels for display, while tempItems at the same position holds the copy whose
 * GoodsPropertyValue.Selected flags the row's controls write to. Selections are edited in place on
 * those copies; the adapter itself only redraws, through notifyDataSetChanged after a cancel.
 */
package ru.torletor.lentochka.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsProperty;
import ru.torletor.lentochka.api.body.GoodsPropertyValue;
import ru.torletor.lentochka.view.CrystalRangeSeekbar;
import ru.torletor.lentochka.view.FontManager;

import timber.log.Timber;

public class FilterTitleAdapter extends RecyclerView.Adapter<FilterTitleAdapter.FilterTitleViewHolder> {

    /**
     * Receives the tempItems copy, not the displayed property, when a type-2 row is tapped.
     */
    public interface FilterTitleListener {
        void onFilterTitleClicked(GoodsProperty goodsProperty);
    }

    /**
     * Display source: position n gives the title, type, visibility and value labels for row n.
     */
    private ArrayList<GoodsProperty> items;
    /**
     * Editable copies indexed by the same positions as items; if this list is shorter, the
     * trailing rows bind with a header only.
     */
    private ArrayList<GoodsProperty> tempItems;
    private FilterTitleListener listener;

    private int numberOfRangeseekIntervals;

    private Context mContext;
    /**
     * Its density converts the dp offsets used to place the range labels into pixels.
     */
    private DisplayMetrics displayMetrics;

    public FilterTitleAdapter(Context mContext, FilterTitleListener listener, ArrayList<GoodsProperty> items, ArrayList<GoodsProperty> tempItems) {
        this.mContext = mContext;
        this.listener = listener;
        this.numberOfRangeseekIntervals = mContext.getResources().getInteger(R.integer.count_filter_rangeseek_intervals);
        this.displayMetrics = this.mContext.getResources().getDisplayMetrics();
        // Both lists are stored by reference, so Selected flags written by row controls land in
        // the caller's own tempItems objects.
        swapData(items, tempItems);
    }

    private void swapData(ArrayList<GoodsProperty> items, ArrayList<GoodsProperty> tempItems) {
        this.items = items;
        this.tempItems = tempItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterTitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_filter_title, parent, false);
        return new FilterTitleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Only items sets the row count; tempItems is consulted per row in onBindViewHolder.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FilterTitleViewHolder holder, int position) {
        final GoodsProperty currentProperty = items.get(position);

        // Hidden properties collapse to zero size instead of being removed, so row positions keep
        // matching tempItems.
        holder.setVisibility(currentProperty.isVisible());

        holder.textHeader.setText(currentProperty.Title);
        // Every optional control and the row click handler are reset first because holders are
        // recycled; a holder last bound as another type would otherwise keep its cancel button,
        // checkbox, subheader or seek bar panel.
        holder.buttonCancel.setVisibility(View.GONE);
        holder.checkboxSingle.setVisibility(View.GONE);
        holder.textSubheader.setVisibility(View.GONE);

        holder.seekBarLayout.setVisibility(View.INVISIBLE);
        holder.root.setOnClickListener(null);

        // Rows without a matching copy stop here and show only the header.
        if (tempItems.size() > position) {
            final GoodsProperty propertyCopy = tempItems.get(position);
            switch (currentProperty.getPropertyType()) {
                case 1: {
                    try {
                        // The copy's min and max indices address the displayed property's value
                        // list; an index past its end throws IndexOutOfBoundsException, which is
                        // logged and leaves the row partly bound.
                        setupRange(holder, currentProperty, propertyCopy);
                        refreshSubheaderRange(holder, propertyCopy);
                    } catch (IndexOutOfBoundsException e) {
                        Timber.e(e);
                    }
                    break;
                }
                case 2:
                    setupMultiCheckbox(holder, currentProperty, propertyCopy);
                    // A NullPointerException from the listener call is caught and logged instead
                    // of crashing the tap.
                    holder.root.setOnClickListener(view -> {
                        try {
                            listener.onFilterTitleClicked(propertyCopy);
                        } catch (NullPointerException e) {
                            Timber.e(e);
                        }
                    });
                    // The cancel button clears every selection on this row's copy.
                    holder.buttonCancel.setOnClickListener(v -> cancelPropertyFilter(propertyCopy));
                    break;
                case 3:
                    setupSingleCheckbox(holder, propertyCopy);
                    break;
            }
        }
    }

    /**
     * Sets the seek bar over the value indices of the displayed property, starting at the copy's
     * stored min and max indices, places the from/to labels, fills the tick labels, and installs
     * listeners that write the chosen range back to the copy and show or hide the seek bar panel.
     */
    private void setupRange(FilterTitleViewHolder holder, GoodsProperty currentProperty, GoodsProperty propertyCopy) {
        // Highest valid index rather than a count: with 5 values the bar spans 0..4.
        final int countOfPossibleValues = currentProperty.GoodsPropertyValueList.size() - 1;
        final int minRangeIndex = propertyCopy.getMinRangeIndex();
        final int maxRangeIndex = propertyCopy.getMaxRangeIndex();

        // Unspecified measure specs so the layout reports its natural width
        holder.seekBarLayout.measure(0, 0);

        // apply() commits the chained bounds and starting thumb positions together.
        holder.seekBar.setMinValue(0).setMaxValue(countOfPossibleValues).setMinStartValue(minRangeIndex).setMaxStartValue(maxRangeIndex).apply();

        final GoodsPropertyValue valueFrom = currentProperty.GoodsPropertyValueList.get(propertyCopy.getMinRangeIndex());
        final GoodsPropertyValue valueTo = currentProperty.GoodsPropertyValueList.get(propertyCopy.getMaxRangeIndex());

        holder.textFilterFrom.setText(valueFrom.Value);
        holder.textFilterTo.setText(valueTo.Value);

        // Example: measured width 600 px at density 2 gives 600 - 2*58 = 484 px.
        final float labelsRootWidth = holder.seekBarLayout.getMeasuredWidth() - displayMetrics.density * 58;
        // Both labels are shifted right by the same 19 dp, e.g. 38 px at density 2.
        final float minLabelMargin = displayMetrics.density * 19;
        final float maxLabelMargin = displayMetrics.density * 19;
        final int currentPropertyValueListSize = currentProperty.GoodsPropertyValueList.size();

        // Offset is proportional to index over the full list size plus the margin: with
        // labelsRootWidth 484 px, density 2 and index 2 of 5 values, 484*2/5 + 38 = 231.6 px.
        holder.textFilterFrom.setTranslationX(labelsRootWidth * minRangeIndex / currentPropertyValueListSize + minLabelMargin);
        holder.textFilterTo.setTranslationX(labelsRootWidth * maxRangeIndex / currentPropertyValueListSize + maxLabelMargin);

        // The numeric value of each entry is passed through AppUtils.sparseArrayForSeekbar;
        // entries that come back as -1 get no tick label.
        double[] vals = new double[currentProperty.GoodsPropertyValueList.size()];
        for (int i = 0; i < vals.length; i++) {
            vals[i] = currentProperty.GoodsPropertyValueList.get(i).getValue();
        }
        vals = AppUtils.sparseArrayForSeekbar(vals);

        final int valsLength = vals.length;
        // "0.#" prints at most one decimal and drops a trailing zero, e.g. 12.0 gives 12 and 12.34
        // gives 12.3.
        final NumberFormat format = new DecimalFormat("0.#");

        TextView valueTextView;

        // Cleared first since a recycled holder still carries the tick labels inflated for its
        // previous property.
        holder.rangeSeekBarValuesLayout.removeAllViews();
        for (int i = 0; i < valsLength; i++) {
            if (vals[i] != -1) {
                // Inflated without a parent, so layout params are set by hand; weight 1 gives each
                // tick label an equal share of the row width.
                valueTextView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_rangeseekbar_value, null);
                valueTextView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                try {
                    valueTextView.setText(String.valueOf(format.format(vals[i])));
                } catch (ArrayIndexOutOfBoundsException e) {
                    Timber.e(e);
                }
                holder.rangeSeekBarValuesLayout.addView(valueTextView);
            }
        }

        // Fires when a thumb is released and rewrites Selected on every value of the copy: "1" if
        // the value equals one at index minIndex..maxIndex of the copy's list, else "0". With five
        // values and indices 1..3, the 2nd to 4th values become selected. Matching uses equals, so
        // any value equal to one inside the range is also marked.
        holder.seekBar.setOnRangeSeekbarFinalValueListener((minValue, maxValue) -> {
            int minIndex = minValue.intValue();
            int maxIndex = maxValue.intValue();

            for (GoodsPropertyValue item : propertyCopy.GoodsPropertyValueList) {
                item.Selected = "0";
                for (int i = minIndex; i <= maxIndex; i++) {
                    if (item.equals(propertyCopy.GoodsPropertyValueList.get(i))) {
                        item.Selected = "1";
                    }
                }
            }
        });

        // Fires while dragging and only relabels and moves the from/to texts, reading labels from
        // the displayed property's list; Selected is untouched until release. Out-of-range indices
        // are logged and ignored.
        holder.seekBar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            try {
                final int minIndex = minValue.intValue();
                final int maxIndex = maxValue.intValue();

                final int valuesCountToDisplay = currentProperty.GoodsPropertyValueList.size();

                final GoodsPropertyValue labelFrom = currentProperty.GoodsPropertyValueList.get(minIndex);
                final GoodsPropertyValue labelTo = currentProperty.GoodsPropertyValueList.get(maxIndex);

                holder.textFilterFrom.setText(labelFrom.Value);
                holder.textFilterTo.setText(labelTo.Value);

                holder.textFilterFrom.setTranslationX(labelsRootWidth * minIndex / valuesCountToDisplay + minLabelMargin);
                holder.textFilterTo.setTranslationX(labelsRootWidth * maxIndex / valuesCountToDisplay + maxLabelMargin);
            } catch (IndexOutOfBoundsException e) {
                Timber.e(e);
            }
        });

        // The row tap only reveals the panel; the apply button hides it and re-reads the subheader
        // from the copy, whose selection the release listener has already written.
        holder.root.setOnClickListener(v -> {
            holder.seekBarLayout.setVisibility(View.VISIBLE);
        });

        holder.buttonApplyRange.setOnClickListener(v -> {
            holder.seekBarLayout.setVisibility(View.INVISIBLE);
            refreshSubheaderRange(holder, propertyCopy);
        });
    }

    /**
     * Shows the copy's range text, and collapses the subheader when that text is null or empty.
     */
    private void refreshSubheaderRange(FilterTitleViewHolder holder, GoodsProperty propertyCopy) {
        final String rangeString = propertyCopy.getRangeHeader();
        holder.textSubheader.setText(rangeString);
        if (!TextUtils.isEmpty(rangeString)) {
            holder.textSubheader.setVisibility(View.VISIBLE);
        } else {
            holder.textSubheader.setVisibility(View.GONE);
        }
    }

    /**
     * The subheader and cancel button appear together only when the copy has a non-empty
     * multi-choice summary; currentProperty is not read here.
     */
    private void setupMultiCheckbox(FilterTitleViewHolder holder, GoodsProperty currentProperty, GoodsProperty propertyCopy) {

        final String multicheckboxHeader = propertyCopy.getMulticheckboxHeader();
        holder.textSubheader.setText(multicheckboxHeader);

        if (!TextUtils.isEmpty(multicheckboxHeader)) {
            holder.buttonCancel.setVisibility(View.VISIBLE);
            holder.textSubheader.setVisibility(View.VISIBLE);
        } else {
            holder.buttonCancel.setVisibility(View.GONE);
            holder.textSubheader.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the checkbox to the first value of the copy and replaces the header text with the
     * copy's header; the copy's value list must not be empty or get(0) throws.
     */
    private void setupSingleCheckbox(FilterTitleViewHolder holder, GoodsProperty propertyCopy) {
        holder.checkboxSingle.setVisibility(View.VISIBLE);
        holder.textHeader.setText(propertyCopy.getSingleCheckbboxHeader());
        // Detached before setChecked because the old listener reads the tag, which still points at
        // the previous row's value and would be overwritten with this row's state.
        holder.checkboxSingle.setOnCheckedChangeListener(null);
        holder.checkboxSingle.setChecked(propertyCopy.GoodsPropertyValueList.get(0).isSelected());
        // The bound value travels in the tag, so the listener always writes to the value set by
        // the latest bind.
        holder.checkboxSingle.setTag(propertyCopy.GoodsPropertyValueList.get(0));
        holder.checkboxSingle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            final GoodsPropertyValue goodsPropertyValue = (GoodsPropertyValue) buttonView.getTag();
            goodsPropertyValue.Selected = isChecked ? "1" : "0";
        });
        // A tap anywhere on the row toggles the checkbox, which goes through the same change
        // listener.
        holder.root.setOnClickListener(view -> {
            holder.checkboxSingle.setChecked(!holder.checkboxSingle.isChecked());
        });
    }

    /**
     * Clears every selection on the given copy and redraws all rows so summaries and cancel
     * buttons reflect it.
     */
    private void cancelPropertyFilter(GoodsProperty property) {
        for (GoodsPropertyValue goodsPropertyValue : property.GoodsPropertyValueList) {
            goodsPropertyValue.Selected = "0";
        }
        notifyDataSetChanged();
    }

    /**
     * All rows share one layout, so each holder has every control; onBindViewHolder hides the ones
     * the row's type does not use.
     */
    public static class FilterTitleViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView textHeader;
        TextView textSubheader;
        View buttonCancel;
        CheckBox checkboxSingle;

        View seekBarLayout;
        CrystalRangeSeekbar seekBar;
        LinearLayout rangeSeekBarValuesLayout;
        FrameLayout rangeSeekBarContainer;
        Button buttonApplyRange;

        TextView textFilterFrom;
        TextView textFilterTo;

        FilterTitleViewHolder(@NonNull View itemView) {
            super(itemView);

            FontManager.setFont(itemView);

            root = itemView.findViewById(R.id.root);
            textHeader = itemView.findViewById(R.id.textHeader);
            textSubheader = itemView.findViewById(R.id.textSubheader);
            buttonCancel = itemView.findViewById(R.id.buttonCancel);
            checkboxSingle = itemView.findViewById(R.id.checkboxSingle);

            seekBarLayout = itemView.findViewById(R.id.seekBarLayout);
            seekBar = itemView.findViewById(R.id.rangeSeekBar);
            rangeSeekBarValuesLayout = itemView.findViewById(R.id.rangeSeekBarValuesLayout);
            rangeSeekBarContainer = itemView.findViewById(R.id.rangeSeekBarContainer);
            buttonApplyRange = itemView.findViewById(R.id.buttonApplyRange);

            textFilterFrom = itemView.findViewById(R.id.textFilterFrom);
            textFilterTo = itemView.findViewById(R.id.textFilterTo);
        }

        /**
         * Hidden rows are set GONE with 0x0 params; visible rows get wrap-content height and full
         * width. The cast holds because the view was inflated against the RecyclerView parent.
         */
        public void setVisibility(boolean isVisible) {
            final RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }
    }
}
