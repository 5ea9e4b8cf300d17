/*
 * Holds one advertising entry meant for a given list position, with text, a link, its label and an
 * icon.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class AdvertisingItem implements Serializable {

    public int position;
    public String link;
    public String textLink;
    public String text;
    public String icon;

    /**
     * Only the position comes from the caller; text, link and link label get fixed values and icon
     * stays null.
     */
    public AdvertisingItem(int position) {
        this.position = position;
        this.text = "Назначайте любимые товары и\u00a0покупайте их со скидкой 10%";
        this.link = "https://www.yandex.ru";
        this.textLink = "Подробнее";
    }

}
