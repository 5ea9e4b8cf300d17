/*
 * Carries a source string, stored unchanged from the constructor argument.
 */
package ru.torletor.lentochka.events;

public class UserNeedLoginEvent {
    public String source;

    public UserNeedLoginEvent(String source) {
        this.source = source;
    }
}
