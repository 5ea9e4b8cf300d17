/*
 * Holds one UtkonosAnswer in a public field, stored by reference exactly as passed to the
 * constructor.
 */
package ru.torletor.lentochka.events;

import ru.torletor.lentochka.api.network.UtkonosAnswer;

@SuppressWarnings("unused")
public class RequestErrorEvent {
    public UtkonosAnswer answer;

    public RequestErrorEvent(UtkonosAnswer answer) {
        this.answer = answer;
    }
}
