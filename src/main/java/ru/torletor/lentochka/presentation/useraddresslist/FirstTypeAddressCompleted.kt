/*
 * Global event type with no fields; subscribers react to the class itself.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import ru.brivitor.flow_architecture.GlobalEvent

class FirstTypeAddressCompleted : GlobalEvent()
