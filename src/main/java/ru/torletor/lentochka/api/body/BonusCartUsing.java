package ru.torletor.lentochka.api.body;

import java.io.Serializable;

/**
 * Информация о возможном количестве списываемых бонусных баллов
 */

public class BonusCartUsing implements Serializable {

    /** Количество баллов, списание которых возможно */
    public int GoodsUsing;

    /**
     * This is a double while GoodsUsing is an int, so moving a value between them needs rounding.
     */
    public double DeliveryUsing;

    /** Сумма доставки в соответствии со списываемым количеством баллов */
    public double DeliveryCost;

    /** Признак (при отсутствии равен 0), в соответствии с которым можно рассчитывать доставку за бонусы */
    public int Delivery;

    /** Признак (при отсутствии равен 0), в соответствии с которым можно применять списание бонусов на товары
     * (иногда невозможно, если в заказе отсутствуют товары, на которые можно применить скидку за бонусные баллы) */
    public int GoodsCost;

}
