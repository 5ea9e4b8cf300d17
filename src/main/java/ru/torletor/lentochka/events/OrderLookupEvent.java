/*
 * Carries one OrderList in a public field assigned by the only constructor.
 */
package ru.torletor.lentochka.events;

import ru.torletor.lentochka.api.body.OrderList;

public class OrderLookupEvent {
    public OrderList orderList;

    public OrderLookupEvent(OrderList orderList) {
        this.orderList = orderList;
    }
}
