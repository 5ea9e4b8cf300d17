/*
 * Holds a promo code together with an action id, as sent by the backend.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class CartPromocode implements Serializable {

    public String ActionId;
    public String Code;

}
