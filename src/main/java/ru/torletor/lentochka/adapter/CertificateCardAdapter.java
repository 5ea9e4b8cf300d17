/*
 * Binds certificates to cards in a RecyclerView, one card per list entry, showing the title and a
 * rounded, fitted banner loaded through a Picasso instance taken at construction. A tap on a card
 * hands that card's certificate to the listener given in the constructor.
 */
package ru.torletor.lentochka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.Certificate;
import ru.torletor.lentochka.view.RoundedCornersTransformation;

import timber.log.Timber;

public class CertificateCardAdapter extends RecyclerView.Adapter<CertificateCardAdapter.CertificateViewHolder> {
    private ArrayList<Certificate> items;
    private CertificateCardListener listener;
    private Picasso imageLoader;

    public interface CertificateCardListener {
        void onCertificateClick(Certificate certificate);
    }

    /**
     * The list is kept by reference, so changes the caller makes to it appear only after the
     * adapter is notified.
     */
    public CertificateCardAdapter(CertificateCardListener listener, ArrayList<Certificate> items) {
        this.items = items;
        this.listener = listener;
        imageLoader = Picasso.get();
    }

    @Override
    public CertificateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_certificate_card, viewGroup, false);
        return new CertificateViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CertificateViewHolder viewHolder, int i) {
        Certificate item = items.get(i);

        viewHolder.nameCertificate.setText(item.getTitle());
        // Radius and margin go to RoundedCornersTransformation, and a new transformation is built
        // on every bind.
        int radius = 4;
        int margin = 0;
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius, margin);
        // fit() scales the image to the measured bounds of the image view. A load failure is only
        // logged and leaves the card without a banner.
        imageLoader.load(item.getBannerMini()).transform(transformation).fit().into(viewHolder.imageCertificate, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                Timber.e(e);
            }
        });

        // The certificate is captured at bind time, so a recycled card gets a listener for its new
        // certificate. A NullPointerException thrown during the click call is caught and logged
        // rather than left to propagate.
        viewHolder.root.setOnClickListener(view -> {
            try {
                listener.onCertificateClick(item);
            } catch (NullPointerException e) {
                Timber.e(e);
            }
        });
    }

    public static class CertificateViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView nameCertificate;
        AppCompatImageView imageCertificate;
        CardView imageCard;
        View root;

        public CertificateViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            nameCertificate = itemView.findViewById(R.id.nameCertificate);
            imageCertificate = itemView.findViewById(R.id.imageCertificate);
            imageCard = itemView.findViewById(R.id.imageCard);
        }
    }
}
