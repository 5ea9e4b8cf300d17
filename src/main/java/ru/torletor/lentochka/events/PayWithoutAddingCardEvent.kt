/*
 * Has no fields, so only its type carries meaning to receivers.
 */
package ru.torletor.lentochka.events

class PayWithoutAddingCardEvent
