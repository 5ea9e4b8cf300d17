/*
 * Pairs a promocode with an error string, both public fields set at construction.
 */
package ru.torletor.lentochka.events;

public class PromocodeApplyErrorEvent {
    public String promocode;
    public String error;

    public PromocodeApplyErrorEvent(String promocode, String error){
        this.promocode = promocode;
        this.error = error;
    }
}
