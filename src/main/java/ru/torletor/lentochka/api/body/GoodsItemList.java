/*
 * Goods listing response that can be merged page by page with addAll and then prepared for
 * filtering with initFilter. initFilter moves each flat property value into the list of its
 * property and appends text-search categories missing from the main category list.
 * addAllCategoriesToBeginning puts an "Все" entry at the front.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class GoodsItemList implements Serializable {
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();

    public ArrayList<GoodsItem> SuggestsGoods = new ArrayList<>();

    public ArrayList<GoodsCategoryList.GoodsCategory> GoodsCategoryList = new ArrayList<>();

    public ArrayList<GoodsProperty> GoodsPropertyList = new ArrayList<>();

    public ArrayList<GoodsPropertyValue> GoodsPropertyValueList = new ArrayList<>();

    public int TotalCount;

    public TextSearchCategories TextSearchCategories = new TextSearchCategories();

    /**
     * The inserted category has only its Name set; its other fields keep the defaults of
     * GoodsCategory.
     */
    public void addAllCategoriesToBeginning() {
        GoodsCategoryList.GoodsCategory goodsCategory = new GoodsCategoryList.GoodsCategory();
        goodsCategory.Name = "Все";
        GoodsCategoryList.add(0, goodsCategory);
    }

    /**
     * Appends every list from the other page; TotalCount becomes the merged item count rather than
     * a server total, so it equals GoodsItemList.size() after each merge.
     */
    public void addAll(GoodsItemList goodsItemList) {
        GoodsItemList.addAll(goodsItemList.GoodsItemList);
        SuggestsGoods.addAll(goodsItemList.SuggestsGoods);
        GoodsCategoryList.addAll(goodsItemList.GoodsCategoryList);
        GoodsPropertyList.addAll(goodsItemList.GoodsPropertyList);
        GoodsPropertyValueList.addAll(goodsItemList.GoodsPropertyValueList);
        TextSearchCategories.GoodsCategoryList.addAll(goodsItemList.TextSearchCategories.GoodsCategoryList);
        TotalCount = GoodsItemList.size();
    }

    public class TextSearchCategories implements Serializable {
        public ArrayList<GoodsCategoryList.GoodsCategory> GoodsCategoryList = new ArrayList<>();
    }

    /**
     * Each value goes to the first property in list order with an equal Id and is removed from the
     * flat list, so it is never attached twice and values without a matching property stay behind;
     * removing through the iterator avoids ConcurrentModificationException.
     */
    public void initFilter() {
        for (GoodsProperty property : GoodsPropertyList) {
            Iterator<GoodsPropertyValue> iterator = GoodsPropertyValueList.iterator();
            while (iterator.hasNext()) {
                GoodsPropertyValue value = iterator.next();
                if (property.Id.equals(value.GoodsPropertyId)) {
                    property.GoodsPropertyValueList.add(value);
                    iterator.remove();
                }
            }
        }

        /*
        * Добавляем в GoodsCategoryList категории из результата текстового поиска,
        * которых там ещё нет
        * */
        for (GoodsCategoryList.GoodsCategory categoryToAdd : TextSearchCategories.GoodsCategoryList) {
            boolean isExist = false;
            for (GoodsCategoryList.GoodsCategory goodsCategory : GoodsCategoryList) {
                // The inner scan also covers categories appended earlier in this loop, so a
                // duplicate within the text-search list is added only once.
                if (categoryToAdd.Id == goodsCategory.Id) {
                    isExist = true;
                }
            }
            if (!isExist) {
                GoodsCategoryList.add(categoryToAdd);
            }
        }
    }
}
