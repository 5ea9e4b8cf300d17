// Stand-in for tellh's StickyHeaderView (tellh.com.stickyheaderview_rv.StickyHeaderView), which is not
// served: a plain container around the list; headers are not pinned and simply scroll with the list.
package tellh.com.stickyheaderview_rv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StickyHeaderView extends FrameLayout {

    public StickyHeaderView(Context context) {
        super(context);
    }

    public StickyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
