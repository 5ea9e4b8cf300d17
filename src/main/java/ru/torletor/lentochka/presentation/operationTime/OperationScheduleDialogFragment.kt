/*
 * Shows a dialog pinned to the bottom of the screen that tells the user the opening and closing
 * times. A caller builds it through newInstance, which stores both Calendar values in the
 * arguments Bundle. onCreate reads them back into the two fields, and onViewCreated formats each
 * one through the view model to fill the hours text. The close icon and the OK button both just
 * dismiss the dialog.
 */
package ru.torletor.lentochka.presentation.operationTime

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import java.util.Calendar
import ru.torletor.lentochka.R
import ru.torletor.lentochka.view.UtkonosButton
import ru.torletor.lentochka.view.UtkonosTextView

class OperationScheduleDialogFragment : DialogFragment() {

    private val viewModel: OperationScheduleViewModel by viewModels()

    private lateinit var openingTime: Calendar
    private lateinit var closingTime: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, and the cast
        // fails if either key is missing or holds something other than a Calendar.
        openingTime = requireArguments().getSerializable(OPENING_TIME) as Calendar
        closingTime = requireArguments().getSerializable(CLOSING_TIME) as Calendar
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The null-checked calls skip the gravity change when no dialog or window exists.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        return inflater.inflate(R.layout.fragment_operation_schedule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The operation_hours string gets the two formatted times as format arguments, opening
        // first; for example 9:00 and 21:30 become 09-00 and 21-30.
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.operationHours).text =
            getString(R.string.operation_hours,
                viewModel.formatTime(openingTime),
                viewModel.formatTime(closingTime))

        requireView().findViewById<AppCompatImageButton>(ru.torletor.R.id.close).setOnClickListener { dismiss() }
        requireView().findViewById<UtkonosButton>(ru.torletor.R.id.ok).setOnClickListener { dismiss() }
    }

    companion object {

        private const val OPENING_TIME = "opening_time"
        private const val CLOSING_TIME = "closing_time"

        /**
         * The times travel in the arguments Bundle, which the fragment framework keeps when it
         * recreates the fragment, so onCreate can still read them after recreation.
         */
        fun newInstance(
            openingTime: Calendar,
            closingTime: Calendar
        ): DialogFragment {
            val args = Bundle().apply {
                putSerializable(OPENING_TIME, openingTime)
                putSerializable(CLOSING_TIME, closingTime)
            }
            return OperationScheduleDialogFragment().apply {
                arguments = args
            }
        }

    }
}
