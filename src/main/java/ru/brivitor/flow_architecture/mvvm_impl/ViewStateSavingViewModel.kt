/*
 * Holds extra view state and the performer group UUID across view recreation, and flags when
 * cleared.
 */
package ru.brivitor.flow_architecture.mvvm_impl

import androidx.lifecycle.ViewModel
import java.util.UUID

class ViewStateSavingViewModel <S> : ViewModel() {
    var additionalViewState: S? = null
    lateinit var performerGroupUUID: UUID
    var isCleared: Boolean = false

    override fun onCleared() {
        isCleared = true
    }

}
