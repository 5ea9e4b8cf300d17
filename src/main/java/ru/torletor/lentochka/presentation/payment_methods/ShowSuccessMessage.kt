/*
 * Action asking the screen to show a success message given as a string resource id.
 */
package ru.torletor.lentochka.presentation.payment_methods

import androidx.annotation.StringRes
import ru.brivitor.flow_architecture.Action

class ShowSuccessMessage(@StringRes val message: Int) : Action()
