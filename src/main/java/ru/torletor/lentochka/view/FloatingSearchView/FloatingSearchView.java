package ru.torletor.lentochka.view.FloatingSearchView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.view.FloatingSearchView.suggestions.model.SearchSuggestion;

/**
 * Search bar with a query field and a list of suggestions under it.
 * <p>
 * The bar holds the query field, a "more" button that can sit right after the typed text (to
 * append another product to the query), and on the right either the voice button or the clear
 * button. Every change of the query text is reported to the OnQueryChangeListener with the old and
 * the new text; the keyboard's search key reports onSearchAction and a tap on a suggestion reports
 * onSuggestionClicked. Suggestion rows (R.layout.floating_search_suggestion_item) are filled by the
 * OnBindSuggestionCallback, which gets the row, its icon and text views, the suggestion, its
 * position and the number of suggestions.
 */
public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnMoreButtonClickListener {
        void onMoreButtonClick();
    }

    public interface OnClearButtonClickListener {
        void onClearButtonClick();
    }

    public interface OnBindSuggestionCallback {
        void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView,
                              SearchSuggestion item, int itemPosition, int totalSuggestions);
    }

    private final EditText searchInput;
    private final ImageView moreButton;
    private final ImageView clearButton;
    private final ImageView voiceButton;
    private final RecyclerView suggestionsList;
    private final SuggestionsAdapter suggestionsAdapter = new SuggestionsAdapter();

    private String oldQuery = "";
    private boolean notifyQueryChange = true;

    private OnQueryChangeListener queryChangeListener;
    private OnSearchListener searchListener;
    private OnMoreButtonClickListener moreButtonClickListener;
    private OnClearButtonClickListener clearButtonClickListener;
    private OnBindSuggestionCallback bindSuggestionCallback;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.floating_search_view, this, true);
        searchInput = findViewById(R.id.fsv_search_input);
        moreButton = findViewById(R.id.fsv_more_button);
        clearButton = findViewById(R.id.fsv_clear_button);
        voiceButton = findViewById(R.id.fsv_voice_button);
        suggestionsList = findViewById(R.id.fsv_suggestions_list);

        suggestionsList.setLayoutManager(new LinearLayoutManager(context));
        suggestionsList.setAdapter(suggestionsAdapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                String previous = oldQuery;
                oldQuery = newQuery;
                if (notifyQueryChange && queryChangeListener != null && !previous.equals(newQuery)) {
                    queryChangeListener.onSearchTextChanged(previous, newQuery);
                }
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                hideSoftKeyboard();
                if (searchListener != null) {
                    searchListener.onSearchAction(getQuery());
                }
                return true;
            }
            return false;
        });
        moreButton.setOnClickListener(v -> {
            if (moreButtonClickListener != null) {
                moreButtonClickListener.onMoreButtonClick();
            }
        });
        clearButton.setOnClickListener(v -> {
            clearQuery();
            if (clearButtonClickListener != null) {
                clearButtonClickListener.onClearButtonClick();
            }
        });
    }

    public String getQuery() {
        return searchInput.getText().toString();
    }

    public EditText getEditText() {
        return searchInput;
    }

    public View getBtnVoiceRec() {
        return voiceButton;
    }

    /** Puts the text in the query field, cursor at the end; the query listener hears the change. */
    public void setSearchText(CharSequence text) {
        setSearchText(text, true);
    }

    /**
     * Puts the text in the query field, cursor at the end. notifyListener false changes the text
     * without calling the OnQueryChangeListener.
     */
    public void setSearchText(CharSequence text, boolean notifyListener) {
        notifyQueryChange = notifyListener;
        searchInput.setText(text);
        searchInput.setSelection(searchInput.getText().length());
        notifyQueryChange = true;
    }

    /** Empties the query field (the query listener hears it). */
    public void clearQuery() {
        setSearchText("");
    }

    public void swapSuggestions(List<? extends SearchSuggestion> suggestions) {
        suggestionsAdapter.swap(suggestions);
        suggestionsList.setVisibility(suggestionsAdapter.getItemCount() > 0 ? VISIBLE : GONE);
    }

    public void clearSuggestions() {
        swapSuggestions(new ArrayList<SearchSuggestion>());
    }

    /** Shows the voice button in the bar's end slot (instead of the clear button). */
    public void showBtnVoiceRec() {
        voiceButton.setVisibility(VISIBLE);
        clearButton.setVisibility(GONE);
    }

    /** Shows the clear button in the bar's end slot (instead of the voice button). */
    public void showBtnClearQuery() {
        clearButton.setVisibility(VISIBLE);
        voiceButton.setVisibility(GONE);
    }

    public void showMoreButton(boolean show) {
        moreButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Moves the "more" button to just after the end of the typed text, kept inside the field.
     * Call once the field is laid out (e.g. from post()).
     */
    public void moveButtonMore() {
        float textEnd = searchInput.getLeft() + searchInput.getPaddingLeft()
                + searchInput.getPaint().measureText(getQuery()) - searchInput.getScrollX();
        float maxStart = searchInput.getRight() - searchInput.getPaddingRight() - moreButton.getWidth();
        moreButton.setTranslationX(Math.max(0f, Math.min(textEnd, maxStart)));
    }

    /** Focuses the query field and opens the keyboard, or drops the focus and closes it. */
    public void setSearchFocused(boolean focused) {
        if (focused) {
            forceShowKeyboard();
        } else {
            searchInput.clearFocus();
            hideSoftKeyboard();
        }
    }

    public void forceShowKeyboard() {
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnMoreButtonClickListener(OnMoreButtonClickListener listener) {
        moreButtonClickListener = listener;
    }

    public void setOnClearButtonClickListener(OnClearButtonClickListener listener) {
        clearButtonClickListener = listener;
    }

    public void setOnBindSuggestionCallback(OnBindSuggestionCallback callback) {
        bindSuggestionCallback = callback;
        suggestionsAdapter.notifyDataSetChanged();
    }

    private void onSuggestionClicked(SearchSuggestion suggestion) {
        if (searchListener != null) {
            searchListener.onSuggestionClicked(suggestion);
        }
    }

    private class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionHolder> {
        private final List<SearchSuggestion> items = new ArrayList<>();

        void swap(List<? extends SearchSuggestion> suggestions) {
            items.clear();
            if (suggestions != null) {
                items.addAll(suggestions);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SuggestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.floating_search_suggestion_item, parent, false);
            return new SuggestionHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SuggestionHolder holder, int position) {
            SearchSuggestion item = items.get(position);
            holder.text.setText(item.getBody());
            holder.icon.setImageDrawable(null);
            holder.row.setOnClickListener(v -> {
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    onSuggestionClicked(items.get(current));
                }
            });
            if (bindSuggestionCallback != null) {
                bindSuggestionCallback.onBindSuggestion(holder.itemView, holder.icon, holder.text,
                        item, position, items.size());
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class SuggestionHolder extends RecyclerView.ViewHolder {
        final View row;
        final ImageView icon;
        final TextView text;

        SuggestionHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.fsv_suggestion_row);
            icon = itemView.findViewById(R.id.fsv_suggestion_icon);
            text = itemView.findViewById(R.id.fsv_suggestion_text);
        }
    }
}
