/*
 * Edits a list of search strings in a RecyclerView. Non-empty entries are shown as plain text,
 * while an empty entry is shown as an input field that takes focus and raises the keyboard. Typed
 * text is kept in unsentText until it is committed. Done or Enter inserts it at index 1 and
 * reports the whole list through onChangeList, and Done on an empty field calls goSearch instead.
 * Text containing line breaks is split and each line appended. The adapter changes the caller's
 * list directly, and getItems returns that same list.
 */
package ru.torletor.lentochka.adapter;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.view.FloatingSearchView.Util.Util;
import ru.torletor.lentochka.view.UtkonosEditText;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.SearchListViewHolder> {

    private ArrayList<String> items;
    private OnSearchListChangedListener listener;
    /**
     * Holds text typed but not yet committed. It is reset whenever a line is committed or split on
     * line breaks.
     */
    private String unsentText = "";

    public SearchListAdapter(OnSearchListChangedListener listener, ArrayList<String> items) {
        this.items = items;
        this.listener = listener;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    /**
     * An out-of-range position is logged and ignored, leaving the list and the view unchanged.
     */
    public void remove(int position) {
        try {
            items.remove(position);
            notifyItemRemoved(position);
        } catch (IndexOutOfBoundsException e) {
            Timber.e(e);
        }
    }

    @Override
    public SearchListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_search, parent, false));
    }

    public String getUnsentText() {
        return unsentText;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SearchListViewHolder holder, int position) {
        String item = items.get(position);

        // A null or empty string marks the row used for input; every other string is shown
        // read-only.
        if (!TextUtils.isEmpty(item)) {
            holder.inputItem.setVisibility(View.GONE);
            holder.textItem.setVisibility(View.VISIBLE);
            holder.textItem.setText(item);
        } else {
            holder.inputItem.setVisibility(View.VISIBLE);
            holder.inputItem.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            holder.inputItem.requestFocus();
            Util.showSoftKeyboard(holder.itemView.getContext(), holder.inputItem.getEditText());
            // The shared watcher is attached only once per holder. Without the flag, each rebind
            // of a recycled input row would add another copy and afterTextChanged would run
            // several times per edit.
            if (!holder.watcherAdded) {
                holder.inputItem.addTextChangedListener(inputTextWatcher);
                holder.watcherAdded = true;
            }
            // This listener is replaced on every bind, so only the latest one is active. An Enter
            // key event and the Done action both commit, and returning true marks the action as
            // handled.
            holder.inputItem.setOnEditorActionListener((v, actionId, event) -> {
                if ((event != null
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                ) {
                    String text = holder.inputItem.getText().toString();
                    unsentText = "";
                    if (!TextUtils.isEmpty(text)) {
                        // New entries go to index 1, just after the first element, so this needs a
                        // list of at least one element; on an empty list add(1, ...) throws.
                        items.add(1, text);
                        notifyItemInserted(1);
                        holder.inputItem.setText("");
                        holder.inputItem.requestFocus();
                        if (listener != null)
                            listener.onChangeList(items);
                    } else {
                        // Committing an empty field does not change the list; it asks the listener
                        // to start the search.
                        if (listener != null)
                            listener.goSearch();
                    }
                }
                return true;
            });
            holder.textItem.setVisibility(View.GONE);
        }

    }

    class SearchListViewHolder extends RecyclerView.ViewHolder {

        UtkonosTextView textItem;
        UtkonosEditText inputItem;
        boolean watcherAdded;
        // Rejects input containing surrogate characters (e.g. emoji)
        private android.text.InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Returning an empty replacement drops the whole inserted range if any character in it
            // is a surrogate. Returning null keeps the input as typed.
            for (int i = start; i < end; i++) {
                if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        };


        SearchListViewHolder(View view) {
            super(view);
            textItem = view.findViewById(R.id.text);
            inputItem = view.findViewById(R.id.input);
            // This filter replaces any filters the edit text already had.
            inputItem.getEditText().setFilters(new InputFilter[]{filter});
        }
    }

    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text without a newline is only remembered. Once a newline appears, for example after
            // pasting "milk\nbread", the content is split into "milk" and "bread", both are
            // appended at the end of the list, and the field is cleared. Calling clear() runs this
            // watcher again with empty text, which stores an empty unsentText.
            if (!s.toString().contains("\n")) {
                unsentText = s.toString();
            } else {
                items.addAll(Arrays.asList(s.toString().split("\n")));
                unsentText = "";
                s.clear();
                notifyDataSetChanged();
            }
        }
    };

    public interface OnSearchListChangedListener {

        void onChangeList(ArrayList<String> list);

        void goSearch();

    }


}
