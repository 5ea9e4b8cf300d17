/*
 * Hands out the tools layer's implementations behind their interfaces, so callers depend on
 * BackendApi, PreferencesApi and the others rather than on concrete types. Each provider returns a
 * Kotlin object reference, so repeated calls yield the same instance.
 */
package ru.torletor.tools

import ru.torletor.lentochka.analytics.monitoring.Monitoring
import ru.torletor.lentochka.analytics.monitoring.MonitoringImpl
import ru.torletor.tools.backend.BackendApi
import ru.torletor.tools.backend.BackendImpl
import ru.torletor.tools.deep_link_holder.DeepLinkHolderApi
import ru.torletor.tools.deep_link_holder.DeepLinkHolderImpl
import ru.torletor.tools.preferences.PreferencesApi
import ru.torletor.tools.preferences.PreferencesImpl
import ru.torletor.tools.preferences.PreferencesSecApi
import ru.torletor.tools.preferences.PreferencesSecImpl

object ToolsModule {
    fun provideBackendApi(): BackendApi = BackendImpl
    fun provideDeepLinkHolderApi(): DeepLinkHolderApi = DeepLinkHolderImpl
    fun providePreferencesApi(): PreferencesApi = PreferencesImpl
    fun providePreferencesSecApi(): PreferencesSecApi = PreferencesSecImpl
    /**
     * Monitoring comes from a different package than the other tools but is supplied the same way.
     */
    fun provideMonitoring(): Monitoring = MonitoringImpl
}
