// Stand-in for tellh's StickyHeaderView (tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter),
// which is not served: a plain RecyclerView adapter over a list of DataBean rows. Each row is inflated
// from its layout id and bound by the ViewBinder registered for that layout id.
package tellh.com.stickyheaderview_rv.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StickyHeaderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface DataSetChangeListener {
        void remove(int position);

        void onClearAll();
    }

    private final List<DataBean> displayList;
    private final SparseArray<ViewBinder> binders = new SparseArray<>();
    private DataSetChangeListener dataSetChangeListener;

    public StickyHeaderViewAdapter(List<? extends DataBean> displayList) {
        this.displayList = new ArrayList<>(displayList);
    }

    /** Registers the binder for the rows whose layout id is the binder's layout id. */
    public StickyHeaderViewAdapter RegisterItemType(ViewBinder<? extends DataBean, ? extends ViewBinder.ViewHolder> binder) {
        binders.put(binder.getItemLayoutId(this), binder);
        return this;
    }

    public void setDataSetChangeListener(DataSetChangeListener listener) {
        this.dataSetChangeListener = listener;
    }

    public int getDisplayListSize() {
        return displayList.size();
    }

    public DataBean get(int position) {
        return displayList.get(position);
    }

    /** Adds rows at the end of the list. */
    public void append(List<? extends DataBean> list) {
        if (list == null || list.isEmpty()) return;
        int start = displayList.size();
        displayList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /** Replaces all rows. */
    public void refresh(List<? extends DataBean> list) {
        displayList.clear();
        if (dataSetChangeListener != null) dataSetChangeListener.onClearAll();
        if (list != null) displayList.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        displayList.remove(position);
        if (dataSetChangeListener != null) dataSetChangeListener.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        return displayList.get(position).getItemLayoutId(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewBinder binder = binders.get(viewType);
        if (binder == null) {
            throw new IllegalStateException("No ViewBinder registered for layout " + viewType);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binder.provideViewHolder(itemView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewBinder binder = binders.get(getItemViewType(position));
        binder.bindView(this, (ViewBinder.ViewHolder) holder, position, displayList.get(position));
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }
}
