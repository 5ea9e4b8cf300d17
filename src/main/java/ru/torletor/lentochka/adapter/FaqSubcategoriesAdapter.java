/*
 * Binds one FAQ section's subarticles, each row showing a title and an HTML body rendered through
 * Html.fromHtml. A tap either expands or collapses the body in place or, for articles not flagged
 * as enabled, passes the article to the listener shared from FaqAdapter. The parent category name
 * is kept only to label analytics events.
 */
package ru.torletor.lentochka.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.Faq;
import ru.torletor.lentochka.view.ExpandableLayout;
import ru.torletor.lentochka.view.UtkonosTextView;

public class FaqSubcategoriesAdapter extends RecyclerView.Adapter<FaqSubcategoriesAdapter.FaqItemViewHolder> {

    private ArrayList<Faq.PageArticle> subarticleList;
    private FaqAdapter.OnFaqItemClickListener listener;

    private String parentCategoryName;

    FaqSubcategoriesAdapter(ArrayList<Faq.PageArticle> subarticleList, String parentCategoryName) {
        this.subarticleList = subarticleList;
        this.parentCategoryName = parentCategoryName;
    }

    void setOnFaqItemClickListener(FaqAdapter.OnFaqItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FaqSubcategoriesAdapter.FaqItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq_subcategory, parent, false);
        return new FaqSubcategoriesAdapter.FaqItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return subarticleList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FaqSubcategoriesAdapter.FaqItemViewHolder holder, int pos) {
        Faq.PageArticle data = subarticleList.get(pos);
        holder.title.setText(data.Title);
        holder.content.setText(Html.fromHtml(data.Body));
        holder.root.setOnClickListener(v -> {
            // An Enabled value of "1" marks an article that is read in place; any other value
            // sends the article to the listener instead.
            if (data.Enabled.equals("1")) {
                // The state is read before toggle(), so a collapsed row is about to open: the read
                // event is logged and the arrow turns to 90 degrees. Opening a row and then
                // closing it logs the event once and returns the arrow to 0 degrees.
                if (holder.contentLayout.isCollapsed()) {
                    AnalyticsImpl.INSTANCE.logReadFaqEvent(parentCategoryName, data.Title);
                    holder.icon.setRotation(90);
                } else {
                    holder.icon.setRotation(0);
                }
                holder.contentLayout.toggle();
            } else {
                if (listener != null) {
                    listener.onFaqItemClick(data);
                }
            }
        });
    }

    static class FaqItemViewHolder extends RecyclerView.ViewHolder {

        UtkonosTextView title;
        View root;
        UtkonosTextView content;
        ExpandableLayout contentLayout;
        AppCompatImageView icon;

        FaqItemViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
