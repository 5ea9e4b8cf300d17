/*
 * Shows the contact-us screen. After the layout is inflated, onViewCreated sets up the toolbar and
 * its title, then attaches click handlers to two buttons. One button opens the write-us screen
 * through BaseActivity.showWriteUs. The other shows a PhoneCallFragment dialog for the call-center
 * number.
 */
package ru.torletor.for_customers.online_store.contact_us

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import ru.torletor.R
import ru.torletor.lentochka.activity.BaseActivity
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment
import ru.torletor.lentochka.fragment.info.PhoneCallFragment
import ru.torletor.lentochka.view.UtkonosTextView

class ContactUsFragment : TitledBaseDialogFragment() {

    companion object {
        fun newInstance(): ContactUsFragment = ContactUsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_contact_us, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbarWidget))
        // The activity title is blanked so that only the toolbar_title text set below is visible.
        activity?.title = ""

        requireView().findViewById<UtkonosTextView>(R.id.toolbar_title).setText(R.string.title_fragment_contact_us)

        requireView().findViewById<FrameLayout>(R.id.btnWriteUs).setOnClickListener {
            BaseActivity.showWriteUs(this, "0", "")
        }

        requireView().findViewById<FrameLayout>(R.id.btnCallCenterPhone).setOnClickListener {
            // The dialog is shown in this fragment's child fragment manager and tagged with the
            // dialog's class name.
            PhoneCallFragment.newInstance(R.string.phone_call_center).let {frag ->
                frag.show(childFragmentManager, frag.javaClass.name)
            }
        }
    }
}
