/*
 * Holds search hints, goods items and category hints. SearchHint serves as a suggestion of the
 * floating search view: getBody gives its text and isHistory gives its flag. getCount turns the
 * stored count string into a Russian goods-count phrase built from app string resources. The
 * Parcel form carries only the text and the count.
 */
package ru.torletor.lentochka.api.body;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.view.FloatingSearchView.suggestions.model.SearchSuggestion;

public class SearchHintList implements Serializable {
    public ArrayList<SearchHint> SearchHintList = new ArrayList<>();
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();
    public ArrayList<CategoryHint> CategoryHintList = new ArrayList<>();

    public static class SearchHint implements SearchSuggestion, Serializable {
        private static final long serialVersionUID = -49515206267907791L;
        public String Text;
        /**
         * Kept as text; the int constructor converts the count with String.valueOf, and getCount
         * parses it back.
         */
        public String Count;
        public boolean isHistory = false;

        public SearchHint(String Text, int Count, boolean isHistory) {
            this.Text = Text;
            this.Count = String.valueOf(Count);
            this.isHistory = isHistory;
        }

        /**
         * A null count is read as 0, and both 0 and non-numeric text give an empty string. Above
         * 20, only the last digit picks the resource: 21 and 111 use _1, 22 and 112 use _2, and 25
         * uses the plain form. Up to 20, 1 uses _1, 2 to 4 use _2, and 5 to 20 and negative counts
         * use the plain form.
         */
        public String getCount() {
            try {
                int currentCount = Count != null ? Integer.valueOf(Count) : 0;
                if (currentCount > 20) {
                    switch (currentCount % 10) {
                        case 1:
                            return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count_1, currentCount);
                        case 2:
                        case 3:
                        case 4:
                            return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count_2, currentCount);
                        default:
                            return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count, currentCount);
                    }
                } else {
                    switch (currentCount) {
                        case 0:
                            return "";
                        case 1:
                            return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count_1, currentCount);
                        case 2:
                        case 3:
                        case 4:
                            return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count_2, currentCount);
                        default:
                            return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count, currentCount);
                    }
                }
            } catch (NumberFormatException e) {
                // a count that is not a number shows no text
            }
            return "";
        }

        @Override
        public String getBody() {
            return Text;
        }

        @Override
        public boolean isHistory() {
            return isHistory;
        }


        /**
         * The Parcel form holds no file descriptors, so this returns 0.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes Text and then Count, the order the Parcel constructor reads them in. isHistory is
         * not written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Text);

            dest.writeString(Count);
        }

        /**
         * Android looks up this field by the name CREATOR to rebuild hints from a Parcel.
         */
        public static final Parcelable.Creator<SearchHint> CREATOR = new Parcelable.Creator<SearchHint>() {
            @Override
            public SearchHint createFromParcel(Parcel in) {
                return new SearchHint(in);
            }

            @Override
            public SearchHint[] newArray(int size) {
                return new SearchHint[size];
            }
        };

        /**
         * Reads Text and Count in the order writeToParcel wrote them, and isHistory keeps its
         * initial false.
         */
        public SearchHint (Parcel source){

            this.Text = source.readString();

            this.Count = source.readString();
        }

    }

    public static class CategoryHint implements Serializable {
        public int Id;
        public String Name;
        public String ImageUrl;
    }
}
