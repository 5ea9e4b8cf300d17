/*
 * Carries lists of orders, goods items and order groups. OrderGroup pairs a group name with its
 * orders and takes their count once, at construction. getOrderStatus turns the name into a Russian
 * heading, and getTotalCount turns the stored count into a Russian plural phrase. Both methods
 * read only what the constructor stored.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderList implements Serializable {
    public ArrayList<Order> OrderList = new ArrayList<>();
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();
    public ArrayList<OrderGroup> orderGroups = new ArrayList<>();

    public static class OrderGroup implements Serializable {
        public String groupName;
        /**
         * Set once from orders.size(). Adding to or removing from the list later does not change
         * it, so getTotalCount keeps showing the count taken at construction.
         */
        public int groupChildCount;
        public ArrayList<Order> orders;

        /**
         * orders must not be null, since its size is read here. The same list object is kept in
         * the field.
         */
        public OrderGroup(String groupName, ArrayList<Order> orders) {
            this.groupName = groupName;
            // The count is the list size, e.g. 5 orders give 5. An empty list gives 0.
            this.groupChildCount = orders.size();
            this.orders = orders;
        }

        /**
         * Matches "accepted", "canceled" and "paid" exactly, with case counting. Any other name
         * gives an empty string. groupName must be non-null because equals is called on it.
         */
        public String getOrderStatus() {
            if (groupName.equals("accepted")) {
                return "В ОБРАБОТКЕ";
            } else if (groupName.equals("canceled")) {
                return "ОТМЕНЕННЫЕ";
            } else if (groupName.equals("paid")) {
                return "ДОСТАВЛЕННЫЕ";
            }

            return "";
        }

        /**
         * Russian plural of the count. Above 20, outside 11 to 14 of each hundred, the last digit
         * decides: 21 gives "заказ", 23 gives "заказа", 25 and 111 give "заказов". From 5 to 20, 0 and negatives all take "заказов".
         */
        public String getTotalCount() {
            if (this.groupChildCount > 20 && (this.groupChildCount % 100 < 11 || this.groupChildCount % 100 > 14)) {
                switch (this.groupChildCount % 10) {
                    case 1:
                        return this.groupChildCount + " заказ";
                    case 2:
                    case 3:
                    case 4:
                        return this.groupChildCount + " заказа";
                    default:
                        return this.groupChildCount + " заказов";
                }
            } else {
                switch (this.groupChildCount) {
                    case 1:
                        return this.groupChildCount + " заказ";
                    case 2:
                    case 3:
                    case 4:
                        return this.groupChildCount + " заказа";
                    default:
                        return this.groupChildCount + " заказов";
                }
            }
        }
    }
}
