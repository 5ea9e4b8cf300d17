/*
 * Event raised when a replacement action is tapped; the flow answers it with
 * SelectReplacementAction.
 */
package ru.torletor.lentochka.presentation.replacements

import ru.brivitor.flow_architecture.Event
import ru.torletor.tools.backend.pojo.ReplacementAction

class ReplacementActionSelected(
    val replacementAction: ReplacementAction
) : Event()
