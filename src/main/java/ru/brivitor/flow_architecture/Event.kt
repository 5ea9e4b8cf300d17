package ru.brivitor.flow_architecture

/**
 * Что исполнитель ([FlowPerformer]) сообщает своему [Flow].
 */
abstract class Event
