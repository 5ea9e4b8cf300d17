/*
 * Defines no fields or methods, so an instance conveys only its type.
 */
package ru.torletor.lentochka.events;

public class CartBonusAddedEvent {
}
