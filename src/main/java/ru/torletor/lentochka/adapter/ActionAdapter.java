/*
 * Shows promo actions from the CarouselAdapter item list as banner cards. onCreateViewHolder
 * inflates the simple promo layout and ActionViewHolder looks up its views once. onBindViewHolder
 * fills each card with the banner image, loaded through Picasso with a rounded-corner
 * transformation, a remaining-time line and, when the layout has one, a period line. A size set
 * through setBannerSize overrides each card container, and taps on the container go to the
 * OnActionClickListener given at construction.
 */
package ru.torletor.lentochka.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.PromoactionList;
import ru.torletor.lentochka.view.CarouselAdapter;
import ru.torletor.lentochka.view.RoundedCornersTransformation;

import timber.log.Timber;

public class ActionAdapter extends CarouselAdapter<PromoactionList.Promoaction> {

    private OnActionClickListener listener;

    private Picasso imageLoader;
    /**
     * Zero means no override, and onBindViewHolder resizes the container only when both values are
     * positive.
     */
    private int bannerWidth = 0, bannerHeight = 0;


    public ActionAdapter(OnActionClickListener listener) {
        this.listener = listener;
        this.imageLoader = Picasso.get();
    }

    /**
     * Affects only holders bound after the call, because nothing here asks the list to rebind
     * cards already shown.
     */
    public void setBannerSize(int width, int height) {
        bannerHeight = height;
        bannerWidth = width;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_promo_action_simple, viewGroup, false);

        return new ActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ActionViewHolder holder = (ActionViewHolder) vh;

        // Both dimensions must be positive; for example, setBannerSize(600, 0) leaves the
        // container at the layout's own size.
        if (bannerWidth > 0 &&  bannerHeight > 0) {
            ViewGroup.LayoutParams layoutParams = holder.imageContainer.getLayoutParams();
            layoutParams.width = bannerWidth;
            layoutParams.height = bannerHeight;
            holder.imageContainer.setLayoutParams(layoutParams);
        }

        PromoactionList.Promoaction promo = getItems().get(i);

        if (holder.textActionTitle != null) {
            holder.textActionTitle.setText(promo.Name);
        }

        RoundedCornersTransformation transformation = new RoundedCornersTransformation(8, 0);

        // Uses Image and falls back to BannerImage when Image is null or empty; the callback does
        // nothing on either success or failure.
        imageLoader.load(TextUtils.isEmpty(promo.Image) ? promo.BannerImage : promo.Image)
                .transform(transformation).into(holder.imageActionBanner,
                    new Callback() {
                        @Override
                        public void onSuccess() { }

                        @Override
                        public void onError(Exception e) { }
                    });

        String timeStart = promo.getRemainingTime();
        // The prefix "Осталось: " is 10 characters long, which is why the first span covers 0 to
        // 10 and the second covers the time text from 10 to 10 plus its length; both spans use the
        // same colour.
        SpannableString styledTimeStart = new SpannableString("Осталось: " + timeStart);

        styledTimeStart.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.styleLightGrayBlue)),
                0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        styledTimeStart.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.styleLightGrayBlue)),
                10, 10 + timeStart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.textActionTimeStart.setText(styledTimeStart);

        if (holder.textActionTimeEnd != null) {
            String timeEnd = promo.getPeriodTime();
            // The prefix "Период " is 7 characters long, so indexes 0 to 7 colour the label light
            // gray and the period text from 7 onward is dark gray.
            SpannableString styledTimeEnd = new SpannableString("Период " + timeEnd);
            styledTimeEnd.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_light_gray)),
                    0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledTimeEnd.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_dark_gray)),
                    7, 7 + timeEnd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.textActionTimeEnd.setText(styledTimeEnd);
        }

        // If the layout has a description view, it is always hidden in this card.
        if (holder.textDescription != null)
            holder.textDescription.setVisibility(View.GONE);

        // The lambda captures the promo bound at this position; without a listener the tap is only
        // logged.
        holder.imageContainer.setOnClickListener(v -> {
            if (listener != null)
                listener.onActionClick(promo);
            else
                Timber.e("Listener not found (imageContainer)");
        });
    }

    public interface OnActionClickListener {
        void onActionClick(PromoactionList.Promoaction action);
    }

    /**
     * textActionTimeEnd and textDescription are assigned only when the layout contains them and
     * stay null otherwise, which is why onBindViewHolder null-checks them.
     */
    static class ActionViewHolder extends RecyclerView.ViewHolder {

        View imageContainer;
        TextView textActionTitle, textDescription;
        TextView textActionTimeStart, textActionTimeEnd;
        ImageView imageActionBanner;


        ActionViewHolder(View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(R.id.imageContainer);
            textActionTimeStart = itemView.findViewById(R.id.textActionTimeStart);
            imageActionBanner = itemView.findViewById(R.id.imageActionBanner);
            if (itemView.findViewById(R.id.textActionTimeEnd) != null)
                textActionTimeEnd = itemView.findViewById(R.id.textActionTimeEnd);
            if (itemView.findViewById(R.id.textDescription) != null)
                textDescription = itemView.findViewById(R.id.textDescription);
        }
    }
}
