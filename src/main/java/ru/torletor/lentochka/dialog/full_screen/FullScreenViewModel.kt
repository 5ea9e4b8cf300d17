/*
 * Keeps the full-screen items for a dialog and handles user actions on them. The close and button
 * handlers log analytics for the first item in fullScreens, so that list must be set and non-empty
 * first, or the !! or first() call throws. Marking an item watched runs in viewModelScope and only
 * logs a returned error.
 */
package ru.torletor.lentochka.dialog.full_screen

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.pojo.Button
import ru.torletor.tools.backend.pojo.FullScreen
import timber.log.Timber

class FullScreenViewModel : ViewModel() {

    val fullScreens = MutableLiveData<List<FullScreen>>()

    fun markAsWatched(fullScreen: FullScreen) {
        viewModelScope.launch {
            ToolsModule.provideBackendApi().markFullscreenAsWatched(fullScreen.id.toString())
                .error?.let {
                    Timber.e(it.message)
                }
        }
    }

    fun onCloseButtonClicked() {
        AnalyticsImpl.logFullScreenPressed(
            fullScreens.value!!.first().id.toString(), fullScreens.value!!.first().title ?: "",
            "close"
        )
    }

    fun onButtonClicked(button: Button) {
        AnalyticsImpl.logFullScreenPressed(
            fullScreens.value!!.first().id.toString(), fullScreens.value!!.first().title ?: "",
            "button", button.type.type, button.title
        )
        // The button's action string is parsed as a URI and handed to the deep-link holder with an
        // empty callback.
        ToolsModule.provideDeepLinkHolderApi().init(Uri.parse(button.action)) {}
    }
}
