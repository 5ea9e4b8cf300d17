package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.util.ArrayList;

public class UserSettingsList implements Serializable {
    /**
     * Starts empty rather than null when created in code.
     */
    public ArrayList<UserSettings> UserSettingsList = new ArrayList<>();

    /**
     * Every setting is kept as the String received; nothing here turns it into a boolean.
     */
    public static class UserSettings implements Serializable {
        public String Id;
        public String SubscriptionOrderAdd; // Сообщение о размещении заказа.
        public String SubscriptionSpecial; // Подписка на акции и новости.
        public String SubscriptionOrderStatus; // Оповещения об изменении статуса заказа.
        public String SubscriptionOrderNotifySms; // Дополнительно по смс (сообщения и уведомления)
        public String SubscriptionSpecialSms; // Дополнительно по смс (об акциях и новостях).
        public String SubscriptionBonusNotifySms; // По смс об изменении суммы бонусов.
        public String ShowAbsentGoods; // Показывать отсутствующие товары в каталоге.
        public String ViberSpecialOffers; // Получать спец предложения через Viber.
    }
}
