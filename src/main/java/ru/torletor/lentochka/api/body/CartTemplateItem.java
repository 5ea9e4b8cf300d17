/*
 * Links a goods item and a count to a cart template through their ids.
 */
package ru.torletor.lentochka.api.body;

public class CartTemplateItem {

    public String Id;
    public String GoodsItemId;
    public String CartTemplateId;
    public int Count;
    
}
