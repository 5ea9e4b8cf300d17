/*
 * Lists delivery information entries, each row showing a title and an icon chosen from the entry's
 * shortcut kind. The mapping from shortcut to icon lives in onBindViewHolder, and an entry with no
 * shortcut or an unmapped one gets no icon. Tapping a row's more button hands the whole entry to
 * the constructor's listener, if that listener is not null.
 */
package ru.torletor.lentochka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.CommonInfo;
import ru.torletor.lentochka.view.UtkonosTextView;

public class DeliveryInfoAdapter extends RecyclerView.Adapter<DeliveryInfoAdapter.DeliveryInfoViewHolder> {

    public interface OnClickListener {
        void onInfoClick(CommonInfo article);
    }

    private List<CommonInfo> infos;
    private OnClickListener listener;

    public DeliveryInfoAdapter(List<CommonInfo> infos, OnClickListener listener) {
        this.infos = infos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public DeliveryInfoAdapter.DeliveryInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_info, parent, false);
        return new DeliveryInfoAdapter.DeliveryInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeliveryInfoAdapter.DeliveryInfoViewHolder holder, int position) {
        CommonInfo info = infos.get(position);
        holder.title.setText(info.getTitle());

        // Zero means no icon, and the check below depends on real resource ids being positive.
        // Several shortcuts share an icon: DELIVERY_TIME, FOODBOX_COST and DVD_MOBILE all use the
        // delivery drawable.
        int iconResourceId = 0;
        // The null guard is needed because switching on a null enum value throws a
        // NullPointerException.
        if(info.getShortcut() != null) {
            switch (info.getShortcut()) {
                case DELIVERY_GENTLE: {
                    iconResourceId = ru.torletor.R.drawable.icon_thin_box;
                    break;
                }
                case DELIVERY_TIME: {
                    iconResourceId = ru.torletor.R.drawable.icon_thin_delivery;
                    break;
                }
                case DELIVERY_PAY: {
                    iconResourceId = ru.torletor.R.drawable.icon_thin_payment;
                    break;
                }
                case FOODBOX_TIME: {
                    iconResourceId = ru.torletor.R.drawable.icon_thin_box;
                    break;
                }
                case FOODBOX_COST: {
                    iconResourceId = ru.torletor.R.drawable.icon_thin_delivery;
                    break;
                }
                case FOODBOX_PAYMENT: {
                    iconResourceId = ru.torletor.R.drawable.icon_thin_return;
                    break;
                }
                case DVD_MOBILE: {
                    iconResourceId = ru.torletor.R.drawable.icon_thin_delivery;
                    break;
                }
            }
        }
        // Clearing the drawable matters for recycled rows. Without it, a row with no icon would
        // keep the icon of the entry it showed before.
        if (iconResourceId > 0) {
            holder.icon.setImageResource(iconResourceId);
        } else {
            holder.icon.setImageDrawable(null);
        }

        holder.moreButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onInfoClick(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    static class DeliveryInfoViewHolder extends RecyclerView.ViewHolder {

        private UtkonosTextView title;
        private UtkonosTextView moreButton;
        private AppCompatImageView icon;

        DeliveryInfoViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            moreButton = itemView.findViewById(R.id.more_button);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
