/*
 * Stores an Order reference in a public field set by the constructor.
 */
package ru.torletor.lentochka.events;

import ru.torletor.lentochka.api.body.Order;

public class OrderIconClickEvent {
    public Order order;

    public OrderIconClickEvent(Order order) {
        this.order = order;
    }
}
