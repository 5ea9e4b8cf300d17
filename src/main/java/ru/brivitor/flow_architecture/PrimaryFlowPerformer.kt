package ru.brivitor.flow_architecture

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import java.util.UUID

/**
 * Интерфейс для обозначения объекта, который способен совершать действия и, который первым начинает поток
 * с [groupUUID].
 *
 * Предоставляет реализации по умолчанию:
 *  - получение [groupUUID] из поля [retrievedGroupUUID], а если оно не задано, создание нового случайного UUID
 *  - получение существующего [Flow] по [retrievedGroupUUID], иначе создание нового и предоставление его
 */
interface PrimaryFlowPerformer<F : Flow, U : FlowPerformer.Underlay> : FlowPerformer<F, U> {

    /**
     * По умолчанию не задан
     */
    val retrievedGroupUUID: UUID?
        get() = null


    override val flow: F
        get() {
            // если установлена, пытаемся сперва найти flow по GroupUUID
            retrievedGroupUUID?.let {
                FlowStore[it]?.let {
                    return it as F
                }
            }
            // With no retrievedGroupUUID, every read of flow requests a new entry under a freshly
            // generated UUID.
            return FlowStore.newEntry(groupUUID, flowClass)
        }

    val flowClass: Class<F>

    /**
     * Not stable without retrievedGroupUUID: each read returns a different random UUID.
     */
    override val groupUUID: UUID
        get() = retrievedGroupUUID ?: UUID.randomUUID()

}
