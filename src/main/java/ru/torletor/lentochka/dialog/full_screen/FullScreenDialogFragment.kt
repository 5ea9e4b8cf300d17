/*
 * Shows a full-height bottom sheet for the first full screen in a response body passed through
 * fragment arguments. newInstance stores the body. onViewCreated reads it back, puts its list into
 * the view model, observes that list to fill the title, description, image and buttons, logs the
 * display, and then configures the sheet. The response's cancellable flag decides whether the
 * close button shows and whether the sheet can be dragged, hidden or cancelled. A tap on any
 * button, or on close, reports to the view model before the sheet is dismissed.
 */
package ru.torletor.lentochka.dialog.full_screen

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso
import ru.torletor.lentochka.R
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.tools.backend.pojo.Button
import ru.torletor.tools.backend.pojo.FullScreen
import ru.torletor.tools.backend.pojo.FullScreensResponseBody

class FullScreenDialogFragment : BottomSheetDialogFragment() {
    private val viewModel: FullScreenViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_full_screen, container, false)
    }

    /**
     * The dialog must already hold the material bottom sheet container. If the dialog or that view
     * is null, the cast to FrameLayout throws.
     */
    private fun configureDialogBehaviour(isCancellable: Boolean) {
        val bottomSheet =
            dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

        val layoutParams = bottomSheet.layoutParams
        // Sizing the sheet to the display height makes the expanded state fill the screen.
        layoutParams.height = getWindowHeight()
        bottomSheet.layoutParams = layoutParams

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        setCancellable(bottomSheetBehavior, isCancellable)
    }

    private fun getWindowHeight(): Int {
        val displayMetrics = Resources.getSystem().displayMetrics
        return displayMetrics.heightPixels
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold a FullScreensResponseBody under SCREENS_KEY, as newInstance
        // provides. Otherwise the cast fails.
        val screens = requireArguments().getSerializable(SCREENS_KEY) as FullScreensResponseBody
        viewModel.fullScreens.value = screens.fullScreens
        viewModel.fullScreens.observe(viewLifecycleOwner, ::onFullScreensUpdated)

        // This logs the same first screen that onFullScreensUpdated renders. An empty list makes
        // first() throw, and a null title is logged as an empty string.
        AnalyticsImpl.logFullScreenShown(screens.fullScreens.first().id.toString(), screens.fullScreens.first().title?: "", screens.isCancellable)

        // This runs after the view exists because setCancellable looks up the close button through
        // view.
        configureDialogBehaviour(screens.isCancellable)
    }

    /**
     * With false, the close button is hidden, the sheet cannot be hidden or dragged, back and
     * outside taps do not cancel it, and the bottom gesture inset is ignored.
     */
    private fun setCancellable(
        bottomSheetBehavior: BottomSheetBehavior<*>,
        isCancellable: Boolean
    ) {
        view?.findViewById<View>(R.id.close)?.let {
            it.isVisible = isCancellable

            it.setOnClickListener {
                viewModel.onCloseButtonClicked()
                dismiss()
            }
        }
        bottomSheetBehavior.isHideable = isCancellable
        bottomSheetBehavior.isDraggable = isCancellable
        bottomSheetBehavior.isGestureInsetBottomIgnored = !isCancellable
        isCancelable = isCancellable
    }

    /**
     * Each update shows only the first screen, marks it as watched, and builds a new buttons
     * adapter.
     */
    private fun onFullScreensUpdated(fullScreens: List<FullScreen>) {
        val fullScreen = fullScreens.first()
        viewModel.markAsWatched(fullScreen)

        view?.findViewById<UtkonosTextView>(R.id.title)?.apply {
            text = fullScreen.title
        }

        view?.findViewById<UtkonosTextView>(R.id.description)?.apply {
            text = fullScreen.description
        }

        val fullScreensAdapter = FullScreenButtonsAdapter(::onButtonClicked)
        view?.findViewById<RecyclerView>(R.id.buttons)?.adapter = fullScreensAdapter
        fullScreensAdapter.submitList(fullScreen.buttons)

        // requireView throws if there is no view, unlike the null-safe lookups above.
        val image = requireView().findViewById<AppCompatImageView>(R.id.image)
        // fit() waits until the image view has a size before loading. The launcher icon is shown
        // if the load fails.
        Picasso.get().load(fullScreen.image).centerInside().fit().error(R.drawable.ic_launcher)
            .into(image)
    }

    private fun onButtonClicked(button: Button) {
        viewModel.onButtonClicked(button)
        dismiss()
    }

    companion object {
        private const val SCREENS_KEY = "screens"

        /**
         * This puts the body into the arguments under SCREENS_KEY, which is where onViewCreated
         * reads it.
         */
        fun newInstance(screensCompany: FullScreensResponseBody): DialogFragment {
            val args = bundleOf(
                SCREENS_KEY to screensCompany
            )
            return FullScreenDialogFragment().apply {
                arguments = args
            }
        }
    }
}
