/*
 * Serializable holder for the choices made while placing an order: payment type, delivery options
 * and interval, replacement action, order note and two pay-enabled flags, all kept as public
 * mutable fields with no behavior.
 */
package ru.torletor.lentochka.fragment.order;

import java.io.Serializable;

import ru.torletor.lentochka.api.body.DeliveryInterval;
import ru.torletor.lentochka.api.body.DeliveryTypeList;
import ru.torletor.tools.backend.pojo.PaymentTypeData;
import ru.torletor.tools.backend.pojo.ReplacementAction;

public class OrderParameters implements Serializable {

    public boolean mDontCallDoor;
    public boolean googlePayEnabled;
    public boolean samsungPayEnabled;
    public PaymentTypeData paymentType;
    /**
     * Starts as an empty string rather than null, so readers get a usable note unless some code
     * assigns null.
     */
    public String orderNote = "";
    public DeliveryTypeList deliveryTypeList;
    public DeliveryInterval userAddressDeliveryInterval;
    public ReplacementAction replacementAction;
}
