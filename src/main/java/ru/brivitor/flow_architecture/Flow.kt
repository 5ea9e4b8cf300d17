package ru.brivitor.flow_architecture

import io.reactivex.subjects.ReplaySubject

/**
 * Поток: превращает каждое [Event] в [Action]'ы для своих исполнителей.
 *
 * Один экземпляр на UUID группы, хранится в [FlowStore]. Все действия остаются в [actionSubject], чтобы
 * исполнитель, который был временно отсоединён, выполнил пропущенные действия при повторном присоединении.
 */
abstract class Flow {

    /**
     * Обработчики событий, в порядке добавления; каждое событие проходит через все.
     */
    val onEvents: MutableList<(Event) -> Unit> = mutableListOf()

    var actionSubject: ReplaySubject<Action> = ReplaySubject.create()

    /**
     * Первое действие потока; null, пока поток ничего не сделал.
     */
    var initialAction: Action? = null
        private set

    /**
     * Запуск потока: добавление обработчиков и первое действие. Вызывается [FlowStore.newEntry].
     */
    open fun start() {
    }

    @Synchronized
    fun performAction(action: Action) {
        if (initialAction == null) initialAction = action
        FlowStore.underlaysOf(this).forEach { it.numberOfUnperformedActions.incrementAndGet() }
        actionSubject.onNext(action)
    }

    @Synchronized
    fun eventOccurred(event: Event) {
        onEvents.toList().forEach { it(event) }
    }

    /**
     * Повторяет первое действие, чтобы исполнители заново построили свой экран.
     */
    fun replay() {
        initialAction?.let { performAction(it) }
    }
}
