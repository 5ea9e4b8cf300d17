/*
 * Holds scan history entries and goods items. Each entry keeps an id, a goods item id and a
 * Created string, and its toString returns the goods item id.
 */
package ru.torletor.lentochka.api.body;

import java.util.ArrayList;

public class ScanHistoryItemList {
    public ArrayList<ScanHistoryItem> ScanHistoryItemList = new ArrayList<>();
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();

    public class ScanHistoryItem {
        public int Id;
        public String GoodsItemId;
       
        public String Created;

        @Override
        public String toString() {
            return GoodsItemId;
        }
    }
}
