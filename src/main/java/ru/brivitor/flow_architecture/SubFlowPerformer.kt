package ru.brivitor.flow_architecture

import android.content.pm.PackageManager
import org.json.JSONException

/**
 * Интерфейс для обозначения объекта, который способен помогать в совершении действий
 */
interface SubFlowPerformer {

    /**
     * Метод выполнения действия
     */
    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    fun performAction(action: Action)

}
