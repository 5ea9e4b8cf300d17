package ru.torletor.for_customers.online_store.base.presentation

import ru.brivitor.flow_architecture.Event
import ru.torletor.for_customers.online_store.base.util.IdGenerator

/**
 * Класс представляет собой обертку над string-ресурсами с автоматической генерацией идентификаторов для использования
 * в меню экрана [Fragment]. [IdGenerator] будет сам генерировать уникальный идентификатор для каждого объекта.
 *
 * @property [nameResId] ресурс, который будет отображаться в меню
 * @property [onSelectedListener] слушатель событий, который будет срабатывать при нажатии на элемент меню
 */
class StringMenuItem(val nameResId: Int, val onSelectedListener: () -> Event) {
    /**
     * уникальный идентификатор
     */
    val id = IdGenerator.generateId()
}
