/*
 * Holds one error string in a public field set by the constructor.
 */
package ru.torletor.lentochka.events;

@SuppressWarnings("unused")
public class LoginErrorEvent {
    public String error;

    public LoginErrorEvent(String error) {
        this.error = error;
    }
}
