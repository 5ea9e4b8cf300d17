/*
 * Lists saved cart templates in a RecyclerView, with each row showing the name, the item count
 * with the word form AppUtils.getPostfixByCount returns for it, and the price. Taps are forwarded
 * to an OnCartTemplateListener: a tap on the row calls onTemplateClicked and a tap on the buy
 * button calls onButtonBuyClicked. The adapter works on the list passed to the constructor, so
 * changes to that list show only after the adapter is notified.
 */
package ru.torletor.lentochka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.CartTemplate;
import ru.torletor.lentochka.view.UtkonosTextView;

public class CartTemplateAdapter extends RecyclerView.Adapter<CartTemplateAdapter.CartTemplateViewHolder> {

    private OnCartTemplateListener listener;
    private ArrayList<CartTemplate> items;

    /**
     * Keeps the caller's list reference, and getItemCount reads its size on every call.
     */
    public CartTemplateAdapter(OnCartTemplateListener listener, ArrayList<CartTemplate> items) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CartTemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_cart_template, parent, false);

        return new CartTemplateViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CartTemplateViewHolder holder, int position) {
        // The click lambdas capture the template bound now, and a later bind replaces both
        // listeners.
        final CartTemplate template = items.get(position);

        // When no listener was given, taps on the row and on the buy button do nothing.
        holder.root.setOnClickListener(v -> {
            if (listener != null)
                listener.onTemplateClicked(template);
        });

        holder.textName.setText(template.Name);

        // For a count of 5, the text is "5 " followed by whatever getPostfixByCount returns for
        // "товар" and 5.
        holder.textCount.setText(String.format(Locale.getDefault(),
                "%d %s", template.Count, AppUtils.getPostfixByCount("товар", template.Count)));

        holder.textPrice.setText(AppUtils.getPrice(template.Price, ""));

        holder.buttonBuy.setOnClickListener(v -> {
            if (listener != null)
                listener.onButtonBuyClicked(template);
        });
    }

    public interface OnCartTemplateListener {
        void onTemplateClicked(CartTemplate template);
        void onButtonBuyClicked(CartTemplate template);
    }

    static class CartTemplateViewHolder extends RecyclerView.ViewHolder {

        View root, buttonBuy;
        UtkonosTextView textName, textCount, textPrice;

        CartTemplateViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            textName = itemView.findViewById(R.id.textName);
            textPrice = itemView.findViewById(R.id.textPrice);
            textCount = itemView.findViewById(R.id.textCount);
            buttonBuy = itemView.findViewById(R.id.buttonBuy);
        }
    }
}
