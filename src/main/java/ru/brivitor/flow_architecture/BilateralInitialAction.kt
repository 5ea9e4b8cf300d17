package ru.brivitor.flow_architecture

/**
 * Действие, которое и завершает текущий поток (переход), и начинает поток [flowClass].
 */
abstract class BilateralInitialAction(val flowClass: Class<out Flow>) : Action()
