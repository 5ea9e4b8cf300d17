/*
 * Pairs a ClientError with a description string, both stored in public mutable fields assigned
 * directly by the constructor.
 */
package ru.torletor.lentochka.events;

import ru.torletor.lentochka.api.ClientError;

@SuppressWarnings("unused")
public class CustomErrorEvent {
    public ClientError error;
    public String description;

    public CustomErrorEvent(ClientError error, String description) {
        this.error = error;
        this.description = description;
    }
}
