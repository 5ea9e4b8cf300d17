/*
 * Describes one promotion category: position, ids, name, goods count, goods-id strings and a
 * selected flag. The constructor sets only the id and the name.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class PromoActionCategory implements Serializable {
    private static final long serialVersionUID = -835704921764613034L;
    public int Position;
    public String Id;
    public int PromoactionId;
    public String Name = "";
    public int ParentId;
    public int GoodsCount;
    /**
     * Both goods-id strings start empty rather than null.
     */
    public String goodsIdsAll = "";
    public String goodsIdsPreload = "";
    public boolean Selected;

    public PromoActionCategory(String id, String name) {
        this.Id = id;
        this.Name =name;
    }
}
