// Stand-in for tellh's StickyHeaderView (tellh.com.stickyheaderview_rv.adapter.ViewBinder), which is not
// served: makes the holder for one row layout and binds rows of type T to it.
package tellh.com.stickyheaderview_rv.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewBinder<T extends DataBean, VH extends ViewBinder.ViewHolder> {

    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(StickyHeaderViewAdapter adapter, VH holder, int position, T entity);

    public abstract int getItemLayoutId(StickyHeaderViewAdapter adapter);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
