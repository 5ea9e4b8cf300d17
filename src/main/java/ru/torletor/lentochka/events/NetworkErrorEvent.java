/*
 * Pairs a ClientError with a description string, the same shape as CustomErrorEvent but a distinct
 * class.
 */
package ru.torletor.lentochka.events;

import ru.torletor.lentochka.api.ClientError;

public class NetworkErrorEvent {
    public ClientError error;
    public String description;

    public NetworkErrorEvent(ClientError error, String description) {
        this.error = error;
        this.description = description;
    }
}
