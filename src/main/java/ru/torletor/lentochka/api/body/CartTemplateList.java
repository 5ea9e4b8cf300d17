/*
 * Carries the templates together with the goods items and template items that point to them by id.
 */
package ru.torletor.lentochka.api.body;

import java.util.ArrayList;

public class CartTemplateList {

    public ArrayList<CartTemplate> CartTemplateList = new ArrayList<CartTemplate>();
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<GoodsItem>();
    public ArrayList<CartTemplateItem> CartTemplateItemList = new ArrayList<CartTemplateItem>();

}
