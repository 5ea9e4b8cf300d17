/*
 * Holds one GoodsItem, set only by the constructor and read through getGoodsItem, since the class
 * has no setter.
 */
package ru.torletor.lentochka.events;

import ru.torletor.lentochka.api.body.GoodsItem;

public class AddGoodRatingEvent {
    private GoodsItem goodsItem;

    public AddGoodRatingEvent(GoodsItem goodsItem) {
        this.goodsItem = goodsItem;
    }

    public GoodsItem getGoodsItem() {
        return goodsItem;
    }
}
