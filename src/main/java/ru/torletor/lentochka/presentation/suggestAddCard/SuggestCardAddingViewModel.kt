/*
 * Saves the checkbox state from the card-suggestion dialog as a shared boolean setting.
 */
package ru.torletor.lentochka.presentation.suggestAddCard

import androidx.lifecycle.ViewModel
import ru.torletor.lentochka.SettingsManager

class SuggestCardAddingViewModel : ViewModel() {

    fun setDonShowAgain(isToShowAgain: Boolean) {
        // The passed checkbox value is stored as is, without inversion, under the
        // "card_suggestion" key.
        SettingsManager.getInstance().setBoolean("card_suggestion", isToShowAgain)
    }
}
