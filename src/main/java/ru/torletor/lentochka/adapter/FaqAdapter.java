/*
 * Shows top-level FAQ articles as titled sections, each holding a nested vertical RecyclerView of
 * its subarticles. The Faq object supplies the top-level list once in the constructor and each
 * section's subarticles again on every bind. Clicks are not handled here. The listener is handed
 * to each FaqSubcategoriesAdapter when a section is bound, so it must be set before binding for
 * those sections to receive it.
 */
package ru.torletor.lentochka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.Faq;
import ru.torletor.lentochka.view.UtkonosTextView;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqItemViewHolder> {

    public interface OnFaqItemClickListener {

        void onFaqItemClick(Faq.PageArticle faq);
    }

    private ArrayList<Faq.PageArticle> categories;
    private Faq faq;
    private Context mContext;
    private OnFaqItemClickListener listener;

    public FaqAdapter(Context context, Faq faq) {
        mContext = context;
        this.faq = faq;
        categories = faq.getPageArticleList();
    }

    public void setOnFaqItemClickListener(OnFaqItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FaqItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq, parent, false);
        return new FaqAdapter.FaqItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FaqItemViewHolder holder, int position) {
        Faq.PageArticle item = categories.get(position);
        ArrayList<Faq.PageArticle> subarticleList = faq.getSubarticleList(item);
        // The title is upper-cased for display only; the unchanged title goes to the nested
        // adapter as its category name for analytics.
        holder.textTitle.setText(item.Title.toUpperCase());

        // Removing the adapter stops a recycled section from still showing another section's
        // subarticles.
        if (subarticleList.isEmpty()) {
            holder.subcategoriesList.setAdapter(null);
            return;
        }

        // A new layout manager and a new nested adapter are created on every bind, so each
        // section's list is rebuilt from nothing.
        holder.subcategoriesList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        FaqSubcategoriesAdapter adapter = new FaqSubcategoriesAdapter(subarticleList, item.Title);
        adapter.setOnFaqItemClickListener(listener);
        holder.subcategoriesList.setAdapter(adapter);
        holder.subcategoriesList.getLayoutManager().scrollToPosition(getItemCount());
    }

    static class FaqItemViewHolder extends RecyclerView.ViewHolder {

        RecyclerView subcategoriesList;
        UtkonosTextView textTitle;
        View root;

        FaqItemViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            textTitle = view.findViewById(R.id.textTitle);
            subcategoriesList = view.findViewById(R.id.subcategoriesList);
        }
    }
}
