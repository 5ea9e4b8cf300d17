/*
 * Builds view models through their no-argument constructors. Flow view models get the performer
 * group UUID, plus the application for FlowAndroidViewModel, before init runs.
 * ViewStateSavingViewModel receives only the UUID, and other types are returned as built.
 */
package ru.brivitor.flow_architecture.mvvm_impl

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.util.UUID

@Suppress("UNCHECKED_CAST")
class FlowViewModelFactory (private val application: Application, private val performerGroupUUID: UUID) : ViewModelProvider.AndroidViewModelFactory(application) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val model : T = modelClass.newInstance()
        if (model is FlowViewModel<*>) {
            model.setGroupUUID(performerGroupUUID)
            if (model is FlowAndroidViewModel<*>) {
                model.setApplication(application)
            }
            model.init()
        } else if (model is ViewStateSavingViewModel<*>) {
            model.performerGroupUUID = performerGroupUUID
        }
        return model
    }
}
