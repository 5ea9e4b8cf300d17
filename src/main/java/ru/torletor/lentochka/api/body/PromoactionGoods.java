/*
 * Links a goods item id to a promotion and one of its categories, with an old price and a
 * position. The constructor sets only isEmpty.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class PromoactionGoods implements Comparable<PromoactionGoods>, Serializable {

    private static final long serialVersionUID = -4055001776112214890L;

    public int Id;
    public int Position;
    public int PromoactionId;
    public String GoodsItemId;
    public GoodsItem goodsItem;
    public String PromoactionCategoryId;
    public String NameCategory = "";
    public double OldPrice;

    public boolean isEmpty = false;


    public PromoactionGoods(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    /**
     * Orders by Position from low to high, so 3 comes before 7. Integer.compare gives the sign
     * without the overflow a subtraction could cause.
     */
    @Override
    public int compareTo(PromoactionGoods comparePromoactionGoods) {
        return Integer.compare(this.Position, comparePromoactionGoods.Position);
    }

    /**
     * Prints the goods item id, which stays null until it is assigned.
     */
    @Override
    public String toString() {

        return GoodsItemId;
    }
}
