/*
 * Holds the Application that the factory sets after construction. Because app is lateinit, calling
 * getApplication before setApplication throws.
 */
package ru.brivitor.flow_architecture.mvvm_impl

import android.app.Application
import ru.brivitor.flow_architecture.Flow

/**
 * [FlowViewModel] с [Application], которое [FlowViewModelFactory] передаёт после создания.
 */
abstract class FlowAndroidViewModel<F : Flow> : FlowViewModel<F>() {

    private lateinit var app: Application

    fun getApplication(): Application = app

    fun setApplication(application: Application) {
        app = application
    }
}
