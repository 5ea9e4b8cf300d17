/*
 * Empty type with no fields, so only its class carries meaning.
 */
package ru.torletor.lentochka.events;

@SuppressWarnings("unused")
public class OrderCreatedEvent {
}
