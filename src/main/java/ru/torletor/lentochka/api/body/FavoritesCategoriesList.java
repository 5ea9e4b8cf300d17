/*
 * Holds favorite categories with their goods items. FavoriteCategory equality and hashing rest on
 * Id alone, so sets and list lookups treat categories with the same Id as one.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoritesCategoriesList {
    public ArrayList<FavoriteCategory> FavoriteCategoryList = new ArrayList<>();
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();

    public static class FavoriteCategory implements Serializable {
        private static final long serialVersionUID = -6292499247802663312L;
        public int Id;
        public int ParentId;
        public String Title;
        public int Level;
        public int ItemsCount;

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            // Comparing getClass rather than using instanceof means a subclass instance never
            // equals a plain FavoriteCategory.
            if ((obj == null) || (obj.getClass() != this.getClass())) {
                return false;
            }
            FavoriteCategory tempFavCategory = (FavoriteCategory) obj;
            return (Id == tempFavCategory.Id);
        }

        @Override
        public int hashCode() {
            // Uses Id as the hash, which matches equals because both depend only on Id.
            return (Id);
        }

        @Override
        public String toString() {
            // The text form is just the Title, which may be null.
            return Title;
        }
    }
}
