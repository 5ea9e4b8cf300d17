/*
 * A bottom sheet that asks whether to pay by adding a new card. Confirm and cancel each post their
 * own event on the default EventBus, log the choice with the checkbox state, then dismiss. The
 * close button only dismisses: it posts no event and logs nothing. Each change to the "don't show
 * again" checkbox is saved at once through the view model, so the saved value does not depend on
 * which button closes the sheet.
 */
package ru.torletor.lentochka.presentation.suggestAddCard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.greenrobot.eventbus.EventBus
import ru.torletor.lentochka.R
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.events.PayWithAddingCardEvent
import ru.torletor.lentochka.events.PayWithoutAddingCardEvent
import ru.torletor.lentochka.view.UtkonosButton

class SuggestCardAddingDialogFragment() : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(): SuggestCardAddingDialogFragment {
            val dialogFragment = SuggestCardAddingDialogFragment()
            return dialogFragment
        }
    }

    /**
     * Scoped to this fragment and created lazily, so it is first built when the checkbox first
     * changes.
     */
    private val viewModel: SuggestCardAddingViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_suggest_add_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button id comes from ru.torletor.R while the layout comes from
        // ru.torletor.lentochka.R, so the inflated layout must contain this id.
        requireView().findViewById<UtkonosButton>(ru.torletor.R.id.confirm).setOnClickListener {
            EventBus.getDefault().post(PayWithAddingCardEvent())

            // The checkbox is read at click time, so the logged value is whatever it shows when
            // the button is pressed.
            val checkBox = requireView().findViewById<AppCompatCheckBox>(ru.torletor.R.id.dontShowAgain)

            // The first argument is true here and false on cancel, which tells the two choices
            // apart in analytics.
            AnalyticsImpl.logAddNewCardPopup(
                true,
                checkBox.isChecked
            )

            dismiss()
        }

        requireView().findViewById<UtkonosButton>(ru.torletor.R.id.cancel).setOnClickListener {
            EventBus.getDefault().post(PayWithoutAddingCardEvent())

            val checkBox = requireView().findViewById<AppCompatCheckBox>(ru.torletor.R.id.dontShowAgain)

            AnalyticsImpl.logAddNewCardPopup(
                false,
                checkBox.isChecked
            )

            dismiss()
        }

        requireView().findViewById<AppCompatCheckBox>(ru.torletor.R.id.dontShowAgain)
            .setOnCheckedChangeListener { _, isChecked ->
                viewModel.setDonShowAgain(isChecked)
            }

        // No event is posted here, so a listener waiting for the pay choice hears nothing when the
        // sheet is closed this way.
        requireView().findViewById<AppCompatImageButton>(ru.torletor.R.id.close).setOnClickListener {
            dismiss()
        }
    }
}
