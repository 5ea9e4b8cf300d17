/*
 * Holds one Order reference, stored unchanged from the constructor argument.
 */
package ru.torletor.lentochka.events;

import ru.torletor.lentochka.api.body.Order;

public class OrderClickEvent {
    public Order order;

    public OrderClickEvent(Order order) {
        this.order = order;
    }
}
