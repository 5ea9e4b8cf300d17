package ru.brivitor.flow_architecture

/**
 * Что [Flow] просит сделать своих исполнителей ([FlowPerformer]).
 */
abstract class Action
