package ru.brivitor.flow_architecture

/**
 * [Event], который доходит до каждого живого [Flow] из [FlowStore], а не только до потока, который его вызвал.
 */
abstract class GlobalEvent : Event()
