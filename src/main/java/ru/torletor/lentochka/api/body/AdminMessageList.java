/*
 * Groups a flat list of admin messages into top-level messages, each with its direct replies
 * attached as children.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdminMessageList implements Serializable {

    public List<AdminMessage> AdminMessageList = new ArrayList<>();

    /**
     * Top messages are those with a null parent id, kept in list order. Each one's children list
     * is replaced and refilled, so a repeat call rebuilds it instead of adding duplicates. Only
     * direct replies of top messages are attached, and a null list gives an empty result.
     */
    public ArrayList<AdminMessage> getTopMessages() {
        ArrayList<AdminMessage> tops = new ArrayList<>();
        if (AdminMessageList != null) {
            for (AdminMessage m : AdminMessageList) {
                if (m.getParentId() == null) {
                    //если данное сообщение top
                    m.setChildren(new ArrayList<AdminMessage>());
                    //собираем все дочерние данному сообщению в дочерние
                    for (AdminMessage m2 : AdminMessageList) {
                        if (m2.getParentId() != null && m2.getParentId().equals(m.getId()))
                            m.getChildren().add(m2);
                    }
                    tops.add(m);
                }
            }
        }
        return tops;
    }

}
