/*
 * Holds a list of news messages and counts the ones not yet read.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsMessageList implements Serializable {
    public ArrayList<NewsMessage> NewsMessageList = new ArrayList<>();
    private int unReadCount = 0;

    /**
     * Recounts from zero on every call; a message counts as unread whenever Read is anything but
     * "1", such as "0" or "".
     */
    public int getUnreadCount() {
        unReadCount = 0;
        for (NewsMessage newsMessage : NewsMessageList){
            if (!newsMessage.Read.equals("1")){
                unReadCount++;
            }
        }
        return unReadCount;
    }
}
