package ru.brivitor.flow_architecture

/**
 * Первое действие потока, которое не является переходом из другого потока.
 */
abstract class UnilateralInitialAction : Action()
