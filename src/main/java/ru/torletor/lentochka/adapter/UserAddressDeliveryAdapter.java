/*
 * Lists the user's delivery addresses, each with a radio button, and marks the row whose Id equals
 * currentAddressId. A tap marks its own row at once, stores that address's id as current, passes
 * the address to the optional listener, and then rebinds every row so the earlier choice is
 * cleared. setCurrentAddressId changes the choice from outside and triggers a full refresh.
 */
package ru.torletor.lentochka.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.tools.backend.pojo.UserAddress;

public class UserAddressDeliveryAdapter extends RecyclerView.Adapter<UserAddressDeliveryAdapter.UserAddressViewHolder> {

    private List<UserAddress> items;
    private String currentAddressId;

    private @Nullable
    OnSelectAddressListener listener;

    public void setOnSelectAddressListener(@Nullable OnSelectAddressListener listener) {
        this.listener = listener;
    }

    public void setCurrentAddressId(String addressId) {
        currentAddressId = addressId;
        notifyDataSetChanged();
    }

    public UserAddressDeliveryAdapter(List<UserAddress> items, String currentAddressId) {
        this.items = items;
        this.currentAddressId = currentAddressId;
    }


    @Override
    public UserAddressDeliveryAdapter.UserAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_address_delivery_dialog_list, parent, false);
        return new UserAddressDeliveryAdapter.UserAddressViewHolder(itemView);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(UserAddressDeliveryAdapter.UserAddressViewHolder holder, int position) {

        UserAddress address = items.get(position);

        holder.item.setText(address.getAddress());
        // A null or empty current id leaves every row unchecked and unselected. This matters
        // because a recycled row may still be checked from an earlier bind.
        if (currentAddressId == null || TextUtils.isEmpty(currentAddressId)) {
            holder.item.setSelected(false);
            holder.checkbox.setChecked(false);
        } else {
            // The text's selected state and the radio button use the same comparison, so they
            // agree after every bind.
            holder.item.setSelected(address.Id.equals(currentAddressId));
            holder.checkbox.setChecked(address.Id.equals(currentAddressId));
        }
        holder.root.setOnClickListener(v -> {
            // The tapped row is marked immediately. The range change below then rebinds all rows
            // from the new currentAddressId, which unchecks the row chosen before.
            holder.item.setSelected(true);
            holder.checkbox.setChecked(true);
            this.currentAddressId = address.Id;
            if (listener != null) {
                listener.onSelectAddress(address);
            }
            // The range from 0 to getItemCount() covers every row, so all radio buttons are
            // redrawn without any structural change to the list.
            notifyItemRangeChanged(0, getItemCount());

        });
    }

    public static class UserAddressViewHolder extends RecyclerView.ViewHolder {
        UtkonosTextView item;
        View root;
        AppCompatRadioButton checkbox;

        public UserAddressViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            root = itemView.findViewById(R.id.root);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

    public interface OnSelectAddressListener {
        void onSelectAddress(UserAddress address);
    }
}
