/*
 * Forward navigation action to ReplacementActionsFragment; the fragment builds its UI on receiving
 * it.
 */
package ru.torletor.lentochka.presentation.replacements

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

class NavigateToReplacementAction : NavigateForwardAtFragmentLevel(
    ReplacementActionsFragment::class.java,
    ReplacementActionsFlow::class.java
)
