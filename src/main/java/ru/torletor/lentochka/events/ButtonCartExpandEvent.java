/*
 * Stateless class, so its type alone sets it apart from other types.
 */
package ru.torletor.lentochka.events;

public class ButtonCartExpandEvent {
}
