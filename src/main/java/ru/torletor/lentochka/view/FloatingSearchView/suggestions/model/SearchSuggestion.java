package ru.torletor.lentochka.view.FloatingSearchView.suggestions.model;

import android.os.Parcelable;

/**
 * One row of the FloatingSearchView suggestion list.
 */
public interface SearchSuggestion extends Parcelable {

    /** The text the row stands for; picking the row searches for it. */
    String getBody();

    /** True for an entry of the user's search history, false for a hint from the server. */
    boolean isHistory();
}
