package ru.torletor.lentochka.api.body;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import ru.torletor.lentochka.AppUtils;

/** Класс с массивом информации об ограничении работы с корзиной, полученный от бэка при каждом запросе работы с корзиной. */
public class CartNotices implements Serializable {
    /**
     * Все возможные причины оповещений
     **/
    public static final String CART_EXCEPTION_FIRST_ORDER_MAX_POSITIONS_SHORT = "cart_exception_first_order_max_positions_short";
    /**
     * These constants are the possible values of CartNoticeList.Class as sent by the server.
     * Compare them with equals.
     */
    public static final String CART_EXCEPTION_FIRST_ORDER_MAX_COST_SHORT = "cart_exception_first_order_max_cost_short";
    public static final String CART_EXCEPTION_FIRST_ORDER_MAX_BOTH_PARAMETERS_SHORT = "cart_exception_first_order_max_both_parameters_short";
    public static final String CART_EXCEPTION_COST_MIN = "cart_exception_cost_min"; // минимальная сумма заказа обычного
    public static final String CART_EXCEPTION_COST_INFOMIN = "cart_exception_cost_infomin"; // минимальная сумма заказа с условием информации
    public static final String CART_EXCEPTION_COST_STOREMIN = "cart_exception_cost_storemin"; // минимальная сумма заказа с условием store info
    public static final String CART_EXCEPTION_COST_FOODBOXMIN = "cart_exception_cost_foodboxmin"; // минимальная сумма заказа с условием foodbox
    public static final String CART_EXCEPTION_DELIVERY_UNKNOWN = "cart_exception_delivery_unknown";// недоступны ли условия доставки
    public static final String CART_EXCEPTION_VALIDATE_EXPIRE_ANY = "cart_exception_validate_expire_any";
    public static final String CART_EXCEPTION_WAIT = "cart_exception_wait";
    public static final String CART_EXCEPTION_EXCESS_WEIGHT = "cart_exception_excess_weight";
    public int AllowOrder;
    public int AllowStart;
    public int AllowCheck;

    public ArrayList<CartNoticeList> CartNoticeList = new ArrayList<>();

    /**
     * Возвращает описание суммы, недостающей для заказа.
     *
     * @return строка, не {@code null}
     */
    public String getNecessarySumForOrder() {
        // Only the first notice that has Data is used. Its necessary value goes through
        // AppUtils.getNecessarySum and gets the ruble sign appended.
        String result = "";
        // A null or empty list gives "".
        if (CartNoticeList != null && CartNoticeList.size() > 0) {
            for (CartNoticeList c : CartNoticeList) {
                if (c.Data != null) {
                    String description = AppUtils.getNecessarySum(c.Data.necessary);
                    if (!description.isEmpty()) {
                        result = description + " ₽";
                    }
                    // The loop stops even when the description is empty. Later notices are never
                    // tried, and the result stays "".
                    break;
                }
            }
        }
        return result;
    }

    public static class CartNoticeList implements Serializable {
        public int TypeId;// Id Типа ошибки
        public String Class;// Имя класса ошибки
        public String Description;// Описание ошибки
        public int Id; // Id ошибки
        @SerializedName("Data")
        public Data Data; // Объект данных
    }

    public static class Data implements Serializable {
        /**
         * The JSON name differs from the Java name only for minCost. necessary stays text, while
         * min_cost is read as an int.
         */
        @SerializedName("necessary")
        public String necessary;
        @SerializedName("min_cost")
        public int minCost;
    }
}
