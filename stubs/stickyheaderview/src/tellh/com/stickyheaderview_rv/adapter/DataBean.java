// Stand-in for tellh's StickyHeaderView (tellh.com.stickyheaderview_rv.adapter.DataBean), which is not
// served: one row of a StickyHeaderViewAdapter; its layout id picks the ViewBinder that binds it.
package tellh.com.stickyheaderview_rv.adapter;

public abstract class DataBean {

    public abstract int getItemLayoutId(StickyHeaderViewAdapter adapter);

    public boolean shouldSticky() {
        return false;
    }
}
