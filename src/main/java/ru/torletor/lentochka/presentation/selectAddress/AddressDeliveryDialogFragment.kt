/*
 * Shows the user's delivery addresses in a dialog and lets them pick one, add one or complete one.
 * onViewCreated reads the mode argument, starts collecting the view model's state and then asks it
 * to load addresses; each state switches the list, the empty text and the progress view. Picking a
 * full address goes through the view model, whose AddressSelected state closes the dialog. An
 * incomplete address opens an edit screen instead, and both the edit and add screens close the
 * dialog when they return an address.
 */
package ru.torletor.lentochka.presentation.selectAddress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import ru.torletor.lentochka.R
import ru.torletor.lentochka.adapter.UserAddressDeliveryAdapter
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment
import ru.torletor.lentochka.presentation.useraddresslist.AddressFragment
import ru.torletor.lentochka.presenters.UserUtils
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.tools.backend.pojo.UserAddress

class AddressDeliveryDialogFragment : TitledBaseDialogFragment() {

    private val viewModel: SelectAddressViewModel by viewModels()
    /**
     * This default is replaced in onViewCreated by the argument value, which may be null.
     */
    private var mode: Mode? = Mode.CHECKOUT
    var userAddressAdapter: UserAddressDeliveryAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return attachCustomView(inflater, R.layout.fragment_dialog_address_delivery, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws unless arguments were set, as newInstance does; any mode other
        // than CHECKOUT, including null, is logged as main_page.
        mode = requireArguments().getSerializable(MODE_KEY) as Mode?
        if (mode == Mode.CHECKOUT) AnalyticsImpl.logViewAddress("checkout")
        else AnalyticsImpl.logViewAddress("main_page")
        setTitle(getString(R.string.title_activity_address))
        val addresses = view.findViewById<RecyclerView>(R.id.list)
        val emptyView = view.findViewById<UtkonosTextView>(R.id.empty_view)
        val progress = view.findViewById<View>(R.id.progress)
        val createNewAddressButton = view.findViewById<View>(R.id.createNewAddressButton)
        // Collection is bound to the view's lifecycle, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect {
                when (it) {
                    is SelectAddressDeliveryState.Error -> {
                        emptyView.visibility = View.VISIBLE
                        emptyView.text = it.message
                        addresses.visibility = View.GONE
                        progress.visibility = View.GONE
                    }
                    is SelectAddressDeliveryState.Loading -> {
                        // Loading only shows the spinner; the list and the empty text keep
                        // whatever visibility they had before.
                        progress.visibility = View.VISIBLE
                    }
                    is SelectAddressDeliveryState.ShowAddresses -> {
                        emptyView.visibility = View.GONE
                        addresses.visibility = View.VISIBLE
                        progress.visibility = View.GONE
                        // A new adapter is built on every ShowAddresses, with the selected address
                        // id marked as current.
                        userAddressAdapter = UserAddressDeliveryAdapter(
                            it.addresses,
                            it.selectedAddress.Id
                        ).apply {
                            setOnSelectAddressListener(onSelectAddressListener)
                        }
                        addresses.adapter = userAddressAdapter
                        // The add button gets its listener only here, after addresses have been
                        // shown.
                        createNewAddressButton.setOnClickListener {
                            navigateToCreateAddressFragment()
                        }
                    }
                    is SelectAddressDeliveryState.AddressSelected -> {
                        // Reached after selectAddress is called for a full address; it closes this
                        // dialog.
                        baseActivity.popFragment()
                    }
                    SelectAddressDeliveryState.Initial -> Unit
                }
            }
        }
        viewModel.addresses()
        // The add screen's result under "address" is passed to the adapter as the current id,
        // which is null if the key is missing, and then the dialog closes.
        setFragmentResultListener("ADD_ADDRESS_REQUEST_KEY") { _, bundle ->
            val addedAddressId = bundle.getString("address")
            userAddressAdapter?.setCurrentAddressId(addedAddressId)
            baseActivity.popFragment()
        }
    }

    internal fun navigateToCreateAddressFragment() {
        val fragment = AddressFragment(AddressFragment.ActionType.ADD, null)
        baseActivity.startFragmentFromRightToLeft(fragment)
    }

    private val onSelectAddressListener = object : UserAddressDeliveryAdapter.OnSelectAddressListener {
        override fun onSelectAddress(address: UserAddress?) {
            AnalyticsImpl.logConfirmAddress()
            // Both branches use !!, so a null address, or a full one with a null Id, throws.
            if (UserUtils.isFullAddress(address)) {
                viewModel.selectAddress(address!!.Id!!)
            } else {
                openAddressFragment(address!!)
            }
        }
    }

    private fun openAddressFragment(address: UserAddress) {
        // The listener is registered on the parent manager with this fragment as lifecycle owner
        // before the edit screen starts; only a result carrying an "address" string closes the
        // dialog.
        parentFragmentManager.setFragmentResultListener(
            "EDIT_ADDRESS_REQUEST_KEY",
            this,
            FragmentResultListener { _: String?, result: Bundle? ->
                result?.getString("address")?.let {
                    baseActivity.popFragment()
                }
            }
        )
        baseActivity.startFragmentFromRightToLeft(
            AddressFragment(
                AddressFragment.ActionType.EDIT,
                address
            )
        )
    }

    enum class Mode {
        CHECKOUT,
        MAIN_PAGE
    }

    companion object {
        private const val MODE_KEY = "mode"
        /**
         * Every newInstance call overwrites this static, so it holds the mode of the last dialog
         * created.
         */
        var CURRENT_MODE: Mode? = null

        @JvmStatic
        fun newInstance(mode: Mode): AddressDeliveryDialogFragment {
            CURRENT_MODE = mode
            val fragment = AddressDeliveryDialogFragment()
            val args = Bundle()
            // Storing the mode in the arguments as Serializable keeps it across fragment
            // recreation, where onViewCreated reads it back.
            args.putSerializable(MODE_KEY, mode)
            fragment.arguments = args
            return fragment
        }
    }
}
