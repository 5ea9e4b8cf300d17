/*
 * Action carrying the picked item; the view model saves its id and the fragment returns it.
 */
package ru.torletor.lentochka.presentation.replacements

import ru.brivitor.flow_architecture.Action
import ru.torletor.tools.backend.pojo.ReplacementAction

class SelectReplacementAction(
    val replacementAction: ReplacementAction
) : Action()
