/*
 * Keeps the product list's sort choice in two linked forms: an integer code saved under the
 * "sorting" setting and a preset string in mOrderPreset. Every instance reads and writes that same
 * setting through SettingsManager, so a choice made in one list is what the next instance starts
 * from. Each constructor ends by passing the saved code back through setSortingState, which
 * rebuilds the preset and saves the code again. The fromSearch and fromMain flags change only what
 * the popular code maps to.
 */
package ru.torletor.lentochka.view;

import java.io.Serializable;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;

public class SortingState implements Serializable {
    private static final String TAG = "SortingState";
    /**
     * The saved setting holds these codes, and SortingView switches over the same values, so a new
     * code needs a case in both places and in getSortingStateName.
     */
    public static final int SORT_POPULAR = 0;
    public static final int SORT_ALPHABET = 1;
    public static final int SORT_PRICE_ASC = 2;
    public static final int SORT_PRICE_DESC = 3;
    public static final int SORT_DISCOUNT = 4;

    /**
     * The preset string for the current order, filled by the sort methods; it is public, and no
     * getter exists.
     */
    public String mOrderPreset = "";
    private boolean fromSearch;
    private boolean fromMain;

    /**
     * fromMain stays false here, so popular ends as "search-popular" or "category-popular". A
     * saved code outside 0..4 leaves the preset set just above, because setSortingState has no
     * default case.
     */
    public SortingState(boolean fStartFromSearch) {
        fromSearch = fStartFromSearch;
        if (fStartFromSearch) {
            mOrderPreset = "search-popular";
        } else {
            mOrderPreset = "category-popular";
        }
        setSortingState(getSortingState());
    }

    /**
     * When opened from main, sortByInputId saves SORT_POPULAR first, so the call below always
     * takes the popular branch: with fromSearch false the preset is "by-input-id", with fromSearch
     * true it becomes "search-popular". Otherwise the preset starts empty and the saved code
     * decides it.
     */
    public SortingState(boolean fStartFromSearch, boolean fStartFromMain) {
        fromSearch = fStartFromSearch;
        fromMain = fStartFromMain;
        if (fStartFromMain) {
            sortByInputId();
        }

        setSortingState(getSortingState());
    }

    /**
     * Both flags are false here, so a saved popular code gives "category-popular".
     */
    public SortingState() {
        setSortingState(getSortingState());
    }

    public int getSortingState() {
        SettingsManager settingsManager = SettingsManager.getInstance(UtkonosApplication.getApp().getApplicationContext());
        return settingsManager.getInt("sorting", SORT_POPULAR);
    }

    public String getSortingStateName() {
        SettingsManager settingsManager = SettingsManager.getInstance(UtkonosApplication.getApp().getApplicationContext());
        return getSortingStateName(settingsManager.getInt("sorting", SORT_POPULAR));
    }

    /**
     * Any code outside the five constants returns a fixed fallback label instead of a string
     * resource.
     */
    public String getSortingStateName(int state) {
        switch (state) {
            case SORT_POPULAR:
                return UtkonosApplication.getApp().getApplicationContext().getResources().getString(R.string.by_popularity);
            case SORT_ALPHABET:
                return UtkonosApplication.getApp().getApplicationContext().getResources().getString(R.string.by_alphabet);
            case SORT_PRICE_DESC:
                return UtkonosApplication.getApp().getApplicationContext().getResources().getString(R.string.high_price_first);
            case SORT_PRICE_ASC:
                return UtkonosApplication.getApp().getApplicationContext().getResources().getString(R.string.low_price_first);
            case SORT_DISCOUNT:
                return UtkonosApplication.getApp().getApplicationContext().getResources().getString(R.string.discount_first);
            default:
                return "Сортировка";
        }
    }

    /**
     * Each branch also writes its code back to the setting; a code outside 0..4 changes neither
     * the preset nor the setting.
     */
    public void setSortingState(int state) {
        switch (state) {
            case SORT_POPULAR:
                // The "popular" preset depends on where the list was opened from
                if (fromSearch) {
                    // fromSearch is checked first, so it wins when both flags are set.
                    sortSearchPopular();
                } else if (fromMain) {
                    sortByInputId();
                } else {
                    sortCategoryPopular();
                }
                break;
            case SORT_ALPHABET:
                sortAlphabetAsc();
                break;

            case SORT_PRICE_DESC:
                sortPriceDesc();
                break;
            case SORT_PRICE_ASC:
                sortPriceAsc();
                break;
            case SORT_DISCOUNT:
                sortByDiscount();
                break;
        }
    }

    /**
     * Saves the same SORT_POPULAR code as the two popular presets, so the setting alone cannot
     * tell them apart; only the flags decide which preset popular maps back to.
     */
    public void sortByInputId() {
        mOrderPreset = "by-input-id";
        SettingsManager settingsManager = SettingsManager.getInstance(UtkonosApplication.getApp().getApplicationContext());
        settingsManager.setInt("sorting", SORT_POPULAR);
    }


    public void sortSearchPopular() {
        mOrderPreset = "search-popular";
        SettingsManager settingsManager = SettingsManager.getInstance(UtkonosApplication.getApp().getApplicationContext());
        settingsManager.setInt("sorting", SORT_POPULAR);
    }

    /**
     * Unlike most sort methods, this one and sortLastStandart change only the preset and leave the
     * saved code as it was.
     */
    public void sortTrend() {
        mOrderPreset = "trend-index";
    }

    public void sortCategoryPopular() {
        mOrderPreset = "category-popular";
        SettingsManager settingsManager = SettingsManager.getInstance(UtkonosApplication.getApp().getApplicationContext());
        settingsManager.setInt("sorting", SORT_POPULAR);
    }

    public void sortLastStandart() {
        mOrderPreset = "last-standard";
    }

    public void sortAlphabetAsc() {
        mOrderPreset = "abc-asc";
        SettingsManager settingsManager = SettingsManager.getInstance(UtkonosApplication.getApp().getApplicationContext());
        settingsManager.setInt("sorting", SORT_ALPHABET);
    }

    public void sortPriceDesc() {
        mOrderPreset = "highest-first";
        SettingsManager settingsManager = SettingsManager.getInstance(UtkonosApplication.getApp().getApplicationContext());
        settingsManager.setInt("sorting", SORT_PRICE_DESC);
    }

    public void sortPriceAsc() {
        mOrderPreset = "lowest-first";
        SettingsManager settingsManager = SettingsManager.getInstance(UtkonosApplication.getApp().getApplicationContext());
        settingsManager.setInt("sorting", SORT_PRICE_ASC);
    }

    public void sortByDiscount() {
        mOrderPreset = "discount-first";
        SettingsManager settingsManager = SettingsManager.getInstance(UtkonosApplication.getApp().getApplicationContext());
        settingsManager.setInt("sorting", SORT_DISCOUNT);
    }
}
