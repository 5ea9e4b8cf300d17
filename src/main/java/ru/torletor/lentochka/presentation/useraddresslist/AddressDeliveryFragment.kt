/*
 * Shows the user's saved delivery addresses in a list backed by AddressDeliveryViewModel. The
 * fragment observes the model's LiveData in onCreate. Once the view exists, it builds the toolbar,
 * the list and the swipe handling. It asks the model to reload on each resume and on each
 * UserAddressAddEvent. When the swipe listener reports a dismissal, the row is deleted through the
 * model and dropped from the adapter at once, while taps on other row areas open AddressFragment
 * to edit and the add button opens it to add.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import kotlinx.android.synthetic.main.fragment_address_delivery.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.torletor.lentochka.R
import ru.torletor.lentochka.adapter.UserAddressAdapter
import ru.torletor.lentochka.api.requests.FullAddress
import ru.torletor.lentochka.events.UserAddressAddEvent
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.view.SwipeToDismissUndo.OnItemClickListener
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeToDismissTouchListener
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeableItemClickListener
import ru.torletor.lentochka.view.SwipeToDismissUndo.adapter.RecyclerViewAdapter
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.tools.backend.pojo.UserAddress

import timber.log.Timber

class AddressDeliveryFragment : BaseFragment() {

    /**
     * Holds the rows the list shows; the observer replaces its items on each load, and the swipe
     * callback removes rows from it before the server answers the delete.
     */
    private var mUserAddressAdapter = UserAddressAdapter()
    /**
     * Scoped to this fragment by viewModels(), so it outlives configuration changes and its init
     * load runs once per scope.
     */
    private val model: AddressDeliveryViewModel by viewModels()

    companion object {

        private const val TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000

        fun newInstance(): AddressDeliveryFragment {
            return AddressDeliveryFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered here with this fragment as lifecycle owner, so they are active
        // only while the fragment is started and are removed when it is destroyed.
        initModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        // Lets the fragment add items to the options menu of the action bar, which initView sets
        // to this fragment's toolbar.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_address_delivery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        baseActivity.setSupportActionBar(toolbarAddressDelivery)
        toolbarAddressDelivery.setNavigationIcon(R.drawable.ic_back)
        // requireView() is valid here because initView runs from onViewCreated.
        val rv = requireView().findViewById<RecyclerView>(R.id.rvAddressDelivery)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = mUserAddressAdapter
        initLeftSwipe(rv)
        fabAddressDeliveryAdd.setOnClickListener { showAddAddressDialog(null) }
    }

    private fun initModel() {

        // On an empty list the empty label is shown, and the adapter is cleared.
        model.userAddressesLiveData.observe(this, Observer<ArrayList<FullAddress>> { addressList ->
            if (addressList.size > 0) {
                requireView().findViewById<UtkonosTextView>(R.id.tvAddressDeliveryEmpty)?.visibility = View.GONE
                mUserAddressAdapter.setItems(addressList)
            } else {
                requireView().findViewById<UtkonosTextView>(R.id.tvAddressDeliveryEmpty)?.visibility = View.VISIBLE
                mUserAddressAdapter.setItems(addressList)
            }
        })

        model.showProgressLiveData.observe(this, Observer<Boolean> { show ->
            showProgress(show)
        })

        // The posted text is not used; the message is chosen by the adapter's row count, which
        // already excludes the swiped row because onDismiss removes it before the server replies.
        // Example: deleting the only address leaves itemCount 0, so the last-address message shows
        // and the add screen opens.
        model.infoMessageLiveData.observe(this, Observer<String> { message ->
            if (mUserAddressAdapter.itemCount > 0) {
                baseActivity?.showInfoMessage(getString(R.string.fragment_address_delivery_message_delete))
            } else {
                baseActivity?.showInfoMessage(getString(R.string.fragment_last_address_delivery_message_delete))
                showAddAddressDialog(null)
            }
        })

        // A failed delete is shown as an alert; the model then reloads, which puts the locally
        // removed row back.
        model.errorMessageLiveData.observe(this, Observer<String> { message ->
            baseActivity?.showAlertMessage(message)
        })
    }

    /**
     * Reloads each time the fragment returns to the foreground, for example after AddressFragment
     * closes; together with the model's init load, the first display sends two requests.
     */
    override fun onResume() {
        super.onResume()
        model.getUserAddresses()
    }

    /**
     * A null address opens AddressFragment in ADD mode; otherwise it opens in EDIT mode with that
     * address.
     */
    private fun showAddAddressDialog(address: UserAddress?) {
        if (address == null) {
            baseActivity?.startFragmentFromRightToLeft(AddressFragment(AddressFragment.ActionType.ADD, null))
        } else {
            baseActivity?.startFragmentFromRightToLeft(AddressFragment(AddressFragment.ActionType.EDIT, address))
        }
    }

    /**
     * The safe call keeps a layout without R.id.progress from failing, since findViewById returns
     * null then.
     */
    fun showProgress(isShow: Boolean) {
        if (isShow) {
            requireView().findViewById<CircularProgressBar?>(R.id.progress)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<CircularProgressBar?>(R.id.progress)?.visibility = View.GONE
        }
    }


    /**
     * EventBus delivers this on the main thread; the event's content is ignored and the whole list
     * is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddressAddEvent(@Suppress("UNUSED_PARAMETER") event: UserAddressAddEvent) {
        model.getUserAddresses()
    }


    private fun initLeftSwipe(recyclerView: RecyclerView) {
        val touchListener = SwipeToDismissTouchListener(
                RecyclerViewAdapter(recyclerView),
                object : SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> {
                    // Every row may be swiped away.
                    override fun canDismiss(position: Int): Boolean {
                        return true
                    }

                    // Sends the delete for the item at position, then removes it locally; a stale
                    // position throws IndexOutOfBoundsException, which is logged so touch handling
                    // goes on.
                    override fun onDismiss(view: RecyclerViewAdapter, position: Int) {
                        try {
                            model.deleteAddress(mUserAddressAdapter.getItem(position))
                            mUserAddressAdapter.remove(position)
                        } catch (e: IndexOutOfBoundsException) {
                            Timber.e(e)
                        }
                    }

                    override fun onPendingDismiss(recyclerView: RecyclerViewAdapter, position: Int) {

                    }

                    override fun onLongPress(position: Int) {

                    }
                })
        // Passes TIME_TO_AUTOMATICALLY_DISMISS_ITEM, 3000, as the listener's dismiss delay.
        touchListener.setDismissDelay(TIME_TO_AUTOMATICALLY_DISMISS_ITEM)
        // The same listener receives the list's raw touches and, through the scroll listener it
        // makes, its scroll events.
        recyclerView.setOnTouchListener(touchListener)
        recyclerView.addOnScrollListener(touchListener.makeScrollListener() as RecyclerView.OnScrollListener)
        recyclerView.addOnItemTouchListener(SwipeableItemClickListener(context,
                object : OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Taps are routed by the id of the touched child view: the delete label
                        // commits pending dismissals, the undo label restores the row, the
                        // container around them does nothing, and any other view opens that
                        // address for editing.
                        when (view.id) {
                            R.id.tvUserAddressDelete -> touchListener.processPendingDismisses()
                            R.id.tvUserAddressUndo -> touchListener.undoPendingDismiss()
                            R.id.flUserAddressDeleteUndo -> {
                            }
                            else -> try {
                                showAddAddressDialog(mUserAddressAdapter.getItem(position).userAddressFormat)
                            } catch (e: IndexOutOfBoundsException) {
                                Timber.e(e)
                            }
                        }
                    }
                }))
    }
}
