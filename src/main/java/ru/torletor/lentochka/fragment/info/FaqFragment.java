/*
 * FAQ browser in a titled dialog: it requests an FAQ page for faqId, lists it vertically through
 * FaqAdapter, and opens a nested FaqFragment for each tapped article. The fragment is its own
 * request listener, so results arrive in onFaqSearchComplete and onFaqSearchError, and both hide
 * the progress view.
 */
package ru.torletor.lentochka.fragment.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.adapter.FaqAdapter;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.Faq;
import ru.torletor.lentochka.api.requests.FaqSearchRequest;
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment;

import timber.log.Timber;

public class FaqFragment extends TitledBaseDialogFragment implements FaqSearchRequest.FaqSearchListener {

    private FaqAdapter mFaqAdapter;
    private RecyclerView faqListView;
    private View progress;
    /**
     * Set only by the factory and not stored in the arguments; it is null for the top-level screen
     * and is passed to the request as it is.
     */
    protected String faqId;
    protected Faq faq;

    /**
     * Each tap creates a new FaqFragment for the article's Id, giving drill-down dialogs; the tap
     * is ignored while detached from an activity.
     */
    private FaqAdapter.OnFaqItemClickListener onFaqItemClickListener = article -> {
        if (getActivity() != null) {
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            final FaqFragment faqFragment = FaqFragment.newInstance(article.Id);
            faqFragment.show(this, fm.getClass().getName());
        }
    };

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    public static FaqFragment newInstance(String faqId) {
        final FaqFragment faqFragment = new FaqFragment();
        faqFragment.faqId = faqId;
        return faqFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return attachCustomView(inflater, R.layout.fragment_faq, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getResources().getString(R.string.faq));
        AnalyticsImpl.INSTANCE.logViewFaqEvent();
        progress = view.findViewById(R.id.progress);
        faqListView = (RecyclerView) view.findViewById(R.id.list);
        faqListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // With saved state no request is made. updateUI then depends on faq already held by this
        // instance and leaves the list empty when faq is null.
        if (savedInstanceState != null) {
            updateUI();
        } else {
            progress.setVisibility(View.VISIBLE);
            FaqSearchRequest faqRequest = new FaqSearchRequest(this);
            faqRequest.get(faqId);
        }
    }

    private void updateUI() {
        if (faq == null) {
            return;
        }
        // The page title, when present, replaces the default FAQ title.
        if (faq.Page != null) {
            setTitle(faq.Page.Title);
        }
        // A new adapter is built for each result and replaces any previous one on the list.
        mFaqAdapter = new FaqAdapter(getContext(), faq);
        mFaqAdapter.setOnFaqItemClickListener(onFaqItemClickListener);
        faqListView.setAdapter(mFaqAdapter);
    }

    @Override
    public void onFaqSearchComplete(Faq faq) {
        progress.setVisibility(View.GONE);
        this.faq = faq;
        updateUI();
    }

    @Override
    public void onFaqSearchError(String error) {
        // On error only the spinner is hidden and the message logged; the list stays as it was.
        progress.setVisibility(View.GONE);
        Timber.e(error);
    }
}
