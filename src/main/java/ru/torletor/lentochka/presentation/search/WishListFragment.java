/*
 * Edits a shopping wish list held in a fragment-scoped SearchViewModel and turns it into one
 * search query. Row 0 of the list is kept as a blank entry that hosts the input field: onResume
 * restores it, new items go in below it at index 1, and swipe dismissal refuses it. The search
 * button, or goSearch from the adapter, joins the items in lowercase with commas and opens
 * SearchFragment. Swipe-to-dismiss delays removal so that a row can be undone or deleted at once.
 */
package ru.torletor.lentochka.presentation.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.adapter.SearchListAdapter;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeToDismissTouchListener;
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeableItemClickListener;
import ru.torletor.lentochka.view.SwipeToDismissUndo.adapter.RecyclerViewAdapter;
import ru.torletor.lentochka.view.UtkonosEditText;
import ru.torletor.lentochka.view.UtkonosOrderButtonPanel;

import timber.log.Timber;

public class WishListFragment extends BaseFragment {
    public static final String TAG = "WishListFragment";
    private RecyclerView searchListView;
    private RecyclerView.LayoutManager layoutManager;

    private SearchListAdapter adapter;
    private static final int TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000;
    private SearchViewModel searchViewModel;

    public static WishListFragment newInstance() {
        return new WishListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModelProvider is scoped to this fragment, so the wish list outlives view
        // recreation such as rotation.
        searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.setTitle("");
        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_vector);

        View buttonAdd = view.findViewById(R.id.buttonAddItem);
        buttonAdd.setOnClickListener(v -> addItem());
        UtkonosOrderButtonPanel searchButton = view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(v -> doSearch());
        searchListView = view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        searchListView.setLayoutManager(layoutManager);
        adapter = new SearchListAdapter(onSearchListChangedListener, searchViewModel.getWishList());
        searchListView.setAdapter(adapter);
        initLeftSwipe(searchListView);
    }


    private void addItem() {
        // The input row sits in the list at position 0; if it is scrolled off or not yet laid out
        // there is no view, and the click does nothing.
        if(layoutManager.findViewByPosition(0)!=null) {
            final UtkonosEditText etAdd = layoutManager.findViewByPosition(0).findViewById(R.id.input);

            final String item = etAdd.getText().toString().trim();
            if (!TextUtils.isEmpty(item)) {
                // Index 1 places the newest item directly under the input row, e.g. ["", "milk"]
                // becomes ["", "bread", "milk"].
                searchViewModel.getWishList().add(1, item);
                adapter.notifyItemInserted(1);
                etAdd.setText("");
            } else {
                // Blank or whitespace-only input shows an info message instead of adding an item.
                getBaseActivity().showInfoMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435 \u0442\u043e\u0432\u0430\u0440\u0430");
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The blank input row is inserted when the list is empty or its first entry holds text,
        // such as a list restored without it; a list that already starts with a blank entry is
        // left as is.
        if (searchViewModel.getWishList().isEmpty() || !TextUtils.isEmpty(searchViewModel.getWishList().get(0).trim())) {
            searchViewModel.getWishList().add(0, "");
            adapter.notifyItemInserted(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            AppUtils.hideKeyBoard(getActivity());
        }
    }

    private final SearchListAdapter.OnSearchListChangedListener onSearchListChangedListener = new SearchListAdapter.OnSearchListChangedListener() {
        @Override
        public void onChangeList(ArrayList<String> items) {
            searchViewModel.setWishList(items);
        }

        public void goSearch() {
            // A size above 1 means there is at least one item besides the blank input row.
            if (searchViewModel.getWishList().size() > 1) {
                doSearch();
            } else {
                getBaseActivity().showInfoMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435 \u0442\u043e\u0432\u0430\u0440\u0430");
            }
        }
    };

    private void doSearch() {
        StringBuffer temp = new StringBuffer();
        // Text still typed in the input is appended to the end of the wish list itself, so it
        // stays there after the search.
        if (!TextUtils.isEmpty(adapter.getUnsentText())) {
            searchViewModel.getWishList().add(adapter.getUnsentText());
        }
        for (String item : searchViewModel.getWishList()) {
            // The separator is skipped while the buffer is empty, so the leading blank row adds
            // nothing: ["", "Milk", "Bread"] gives "milk, bread".
            if (!TextUtils.isEmpty(temp)) {
                temp.append(", ");
            }
            temp.append(item.toLowerCase(Locale.getDefault()));
        }
        startFragment(SearchFragment.newInstance(temp.toString()));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is only set in onViewCreated, so saving state before then throws here; the
        // exception is logged and the list is not saved.
        try {
            outState.putSerializable("wishList", adapter.getItems());
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    private void initLeftSwipe(RecyclerView recyclerView) {
        RecyclerViewAdapter mAdapter = new RecyclerViewAdapter(recyclerView);
        SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        mAdapter,
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {

                            @Override
                            public boolean canDismiss(int position) {
                                // Position 0 is the input row and must never be swiped away.
                                return position > 0;
                            }

                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {
                                // Removes the confirmed row through the search list adapter.
                                adapter.remove(position);
                            }

                            @Override
                            public void onLongPress(int position) {
                            }

                            @Override
                            public void onPendingDismiss(RecyclerViewAdapter view, int position) {
                            }

                        });
        // Passed as the delay before a swiped row is dismissed automatically.
        touchListener.setDismissDelay(TIME_TO_AUTOMATICALLY_DISMISS_ITEM);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getContext(), (view, position) -> {
            // A tap on a pending row's delete label removes it at once; a tap on its undo label
            // restores it.
            if (view.getId() == R.id.txt_delete) {
                touchListener.processPendingDismisses();
            } else if (view.getId() == R.id.txt_undo) {
                touchListener.undoPendingDismiss();
            }
        }));
    }
}
