/*
 * Serves one feedback page per order item in a swipeable pager and writes each page's reported
 * problem and comment back onto the matching item. Every page, whether freshly built in getItem or
 * restored through instantiateItem, gets the same shared callback, which changes the item objects
 * held in the caller's list, so the caller reads the results from that list.
 */
package ru.torletor.lentochka.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.presentation.order.OrderGoodsFeedbackFragment;

public class OrderGoodsFeedbackPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<Order.OrderItem> items;

    /**
     * The page index sent by the fragment is the position given to newInstance, so it indexes the
     * same list; the problem id and comment overwrite any earlier values on that item.
     */
    private OrderGoodsFeedbackFragment.OnItemFeedbackChange onItemFeedbackChange = new OrderGoodsFeedbackFragment.OnItemFeedbackChange() {
        @Override
        public void onChange(int itemIndex, int userFeedbackProblemId, String userFeedbackComment) {
            Order.OrderItem item = items.get(itemIndex);

            JsonObject userFeedback = new JsonObject();
            userFeedback.addProperty(String.valueOf(userFeedbackProblemId), userFeedbackComment);
            item.userFeedbackProblemId = userFeedbackProblemId;
            item.userFeedbackComment = userFeedbackComment;
        }
    };

    public OrderGoodsFeedbackPagerAdapter(FragmentManager fragmentManager, ArrayList<Order.OrderItem> items) {
        super(fragmentManager);
        // Keeps the caller's list itself, not a copy, so the callback's edits are visible to the
        // caller.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        OrderGoodsFeedbackFragment orderGoodsFeedbackFragment = OrderGoodsFeedbackFragment.newInstance(
                items.get(position),
                position,
                getCount()
        );
        orderGoodsFeedbackFragment.setOnItemFeedbackChangeListener(onItemFeedbackChange);
        return orderGoodsFeedbackFragment;
    }

    /**
     * A page restored from saved state is handed back without getItem, so it gets the listener here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OrderGoodsFeedbackFragment page = (OrderGoodsFeedbackFragment) super.instantiateItem(container, position);
        page.setOnItemFeedbackChangeListener(onItemFeedbackChange);
        return page;
    }
}
