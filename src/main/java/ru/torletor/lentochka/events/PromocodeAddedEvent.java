/*
 * Pairs a promocode string with a description, both stored exactly as given in public mutable
 * fields.
 */
package ru.torletor.lentochka.events;

@SuppressWarnings("unused")
public class PromocodeAddedEvent {
    public String promocode;
    public String description;

    public PromocodeAddedEvent(String promocode, String description){
        this.promocode = promocode;
        this.description = description;
    }
}
