/*
 * Shows admin messages in a ListAdapter, where MessageDiffUtil decides which rows changed when a
 * new list is submitted. Each row renders the message HTML with tappable links, the date, an
 * unread marker and a nested list of child messages through AdminMessagesChildAdapter. Tapping the
 * row or the message text copies the message's promo code to the clipboard and notifies
 * PromoCodeCopyListener, but only when the code is non-empty.
 */
package ru.torletor.lentochka.adapter;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.AdminMessage;
import ru.torletor.lentochka.utils.ExtensionsKt;
import ru.torletor.lentochka.view.UtkonosTextView;

public class AdminMessagesAdapter extends ListAdapter<AdminMessage, AdminMessagesAdapter.AdminMessagesViewHolder> {

    private PromoCodeCopyListener listener;

    public AdminMessagesAdapter(PromoCodeCopyListener listener) {
        super(new MessageDiffUtil());
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdminMessagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdminMessagesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_admin, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AdminMessagesViewHolder holder, int position) {
        // getCurrentList returns the list last applied through submitList.
        final AdminMessage message = getCurrentList().get(position);
        final String pc = message.getPromoCode();

        holder.messageDate.setText(message.getDate());
        // Html.fromHtml turns the message markup into styled text, and LinkMovementMethod makes
        // the links in it respond to taps.
        Spanned data = Html.fromHtml(message.getMessage());
        SpannableString content = new SpannableString(data);
        holder.messageContent.setText(content);
        holder.messageContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The text view gets the same handler as the row, so taps on the text also copy the code.
        holder.messageContent.setOnClickListener(__ -> onMessageWithPromoCodeClick(pc));

        // A new layout manager and child adapter are created on every bind, so a recycled row
        // always shows this message's own children.
        holder.childMessages.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false));
        holder.childMessages.setAdapter(new AdminMessagesChildAdapter(message.getChildren()));

        // INVISIBLE, unlike GONE, keeps the marker's space in the layout for read messages.
        holder.isRead.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(__ -> onMessageWithPromoCodeClick(pc));
    }

    /**
     * Null or empty codes are ignored, so taps on messages without a promo code do nothing; the
     * listener is told only after the copy.
     */
    private void onMessageWithPromoCodeClick(String promoCode) {
        if (promoCode != null && !promoCode.isEmpty()) {
            ExtensionsKt.copyTextToClipboard(promoCode);
            listener.onPromoCodeCopiedToClipBoard(promoCode);
        }
    }

    static class AdminMessagesViewHolder extends RecyclerView.ViewHolder {

        UtkonosTextView messageContent, messageDate;
        RecyclerView childMessages;
        View isRead;

        AdminMessagesViewHolder(@NonNull View itemView) {
            super(itemView);

            isRead = itemView.findViewById(R.id.isRead);
            messageDate = itemView.findViewById(R.id.messageDate);
            messageContent = itemView.findViewById(R.id.messageContent);
            childMessages = itemView.findViewById(R.id.childMessages);
        }
    }

    static class MessageDiffUtil extends DiffUtil.ItemCallback<AdminMessage> {

        @Override
        public boolean areItemsTheSame(@NonNull AdminMessage oldItem, @NonNull AdminMessage newItem) {
            // Rows are matched by id, so getId() must not return null for any message.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull AdminMessage oldItem, @NonNull AdminMessage newItem) {
            // Content equality relies on AdminMessage.equals, and a matched item whose contents
            // differ is rebound.
            return oldItem.equals(newItem);
        }
    }

    public interface PromoCodeCopyListener {
        void onPromoCodeCopiedToClipBoard(String promoCode);
    }
}
