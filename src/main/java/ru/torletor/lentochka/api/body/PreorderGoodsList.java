/*
 * Holds one public list of goods items, which starts empty.
 */
package ru.torletor.lentochka.api.body;

import java.util.ArrayList;

public class PreorderGoodsList {
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();
}
