/*
 * Shows a grid of certificate cards loaded with VipCertificateGetRequest, and this fragment
 * receives the request's results. The certificates list is owned here and is shared with the
 * adapter. Each load refills it in place and then notifies the adapter. Tapping a card opens a
 * CertificateFragment child dialog. That dialog gets the card, a flag telling whether any loaded
 * certificate is already selected, and a callback that reloads the list after a certificate is
 * sent.
 */
package ru.torletor.lentochka.presentation.certificate;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.adapter.CertificateCardAdapter;
import ru.torletor.lentochka.api.body.Certificate;
import ru.torletor.lentochka.api.body.CertificateList;
import ru.torletor.lentochka.api.requests.VipCertificateGetRequest;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

public class CertificatesFragment extends BaseFragment implements VipCertificateGetRequest.VipCertificateGetListener, CertificateCardAdapter.CertificateCardListener {

    private static final String TAG = "CertificatesFragment";

    private RecyclerView certificatesList;
    private CertificateCardAdapter mCertificateCardAdapter;
    /**
     * The adapter holds this same list instance, so it must be cleared and refilled, never
     * replaced.
     */
    private ArrayList<Certificate> certificates = new ArrayList<>();

    /**
     * The detail dialog calls this back after it sends a certificate. The list is requested again
     * only while the fragment still has a context.
     */
    private CertificateFragment.CertificateSent listener = () -> {
        if (getContext() != null) {
            VipCertificateGetRequest request = new VipCertificateGetRequest(this);
            request.get();
        }
    };

    public static CertificatesFragment newInstance() {
        return new CertificatesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_certificates, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        UtkonosTextView title = view.findViewById(R.id.toolbar_title);

        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        title.setText(getString(R.string.title_activity_certificates));
        certificatesList = view.findViewById(R.id.certificatesList);

        initRecipesListView();

        // The initial load runs only while attached; results arrive in onVipCertificateGetComplete
        // or onVipCertificateGetError.
        if (getContext() != null) {
            VipCertificateGetRequest request = new VipCertificateGetRequest(this);
            request.get();
        }
    }

    private void initRecipesListView() {
        int numberOfColumns = calculateNumberOfColumns();
        certificatesList.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        certificatesList.setNestedScrollingEnabled(false);
        certificatesList.setFocusable(false);
        mCertificateCardAdapter = new CertificateCardAdapter(this, certificates);
        certificatesList.setAdapter(mCertificateCardAdapter);
    }

    public int calculateNumberOfColumns()
    {
        try {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // 56 dp is subtracted from the screen width, then the result is divided by 158 dp per
            // column. For example, 1080 px at density 2.625 gives 411 - 56 = 355 dp, which makes 2
            // columns. A width of 1600 px at density 2 gives 744 dp, which makes 4 columns.
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density - 56;
            // The cast applies to dpWidth before the division, so this is integer division that
            // truncates.
            int numColumns = (int) dpWidth / 158;

            if (numColumns < 2) {
                numColumns = 2;
            }

            return numColumns;
        } catch (NullPointerException e) {
            Timber.e(e);
            return 2;
        }
    }

    @Override
    public void onCertificateClick(Certificate certificate) {
        try {
            FragmentManager fm = getChildFragmentManager();
            // The tag lookup keeps a second detail dialog from opening while one is already
            // showing, for example after a double tap.
            CertificateFragment certificateFragment = (CertificateFragment) fm.findFragmentByTag("CertificateFragment");

            if (certificateFragment == null) {
                certificateFragment = CertificateFragment.newInstance(certificate, certificateSelected(), listener);
                certificateFragment.show(fm, "CertificateFragment");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Returns true as soon as any loaded certificate is flagged selected, and false for an empty
     * list.
     */
    private boolean certificateSelected() {
        for (Certificate certificateItem : certificates) {
            if (certificateItem.getSelected()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onVipCertificateGetComplete(CertificateList body) {
        certificates.clear();
        certificates.addAll(body.getCertificateList());
        // A full refresh is needed because the whole contents of the shared list were replaced.
        mCertificateCardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVipCertificateGetError(String error) {
        // Errors are only logged, and the grid keeps whatever it showed before.
        Timber.e(error);
    }
}
