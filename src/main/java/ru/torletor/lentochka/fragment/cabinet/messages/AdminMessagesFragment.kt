package ru.torletor.lentochka.fragment.cabinet.messages

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.lentochka.R
import ru.torletor.lentochka.adapter.AdminMessagesAdapter
import ru.torletor.lentochka.view.UtkonosTextView

class AdminMessagesFragment :
    SingleStateBaseFragment<AdminMessagesFlow>(AdminMessagesFlow::class.java, AdminMessagesViewModel::class.java),
    AdminMessagesAdapter.PromoCodeCopyListener {

    private var messagesAdapter = AdminMessagesAdapter(this)

    override fun performAction(action: Action) {
        super.performAction(action)
        when (action) {
            is NavigateToMessages -> initUi()
            is ShowMessages -> messagesAdapter.submitList(action.messages)
        }
    }

    private fun initUi() {
        setView(R.layout.fragment_messages)
        (requireActivity() as AppCompatActivity)
            .setSupportActionBar(requireView().findViewById<Toolbar>(ru.torletor.R.id.toolbarWidget))
        val title = requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbar_title)
        title.text = getString(R.string.messages)
        requireView().findViewById<AppCompatImageView>(ru.torletor.R.id.closeButton)
            .setOnClickListener { requireActivity().onBackPressed() }
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.adminMessagesList).run {
            adapter = messagesAdapter
        }
        eventOccurred(GetMessagesRequested())
    }

    override fun onPromoCodeCopiedToClipBoard(promoCode: String?) {
        promoCode?.let {
            showInfoBar(getString(R.string.promo_code_copied), R.color.styleLightGreen, -1)
        }
    }

    companion object {

        fun newInstance() = AdminMessagesFragment()

    }

}
