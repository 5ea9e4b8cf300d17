package ru.brivitor.flow_architecture

import io.reactivex.functions.Consumer

/**
 * Ошибка при выполнении действия не глотается: она падает так же, как упала бы без потока.
 */
object AttachToFlowErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throw throwable
    }
}
