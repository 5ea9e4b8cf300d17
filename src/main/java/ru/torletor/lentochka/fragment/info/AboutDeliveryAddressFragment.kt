/*
 * Shows delivery details for one address: a list of delivery info entries, the minimum order and
 * weight-and-dimension texts, and a button that opens the return instructions dialog. onCreate
 * reads the arguments once into fields and into the infos list, and onViewCreated then binds those
 * values to views. Because of that order, the list the adapter receives is already filled. Tapping
 * an entry opens a DeliveryAdvantageDialog with that entry's header and its message turned from
 * HTML into plain text.
 */
package ru.torletor.lentochka.fragment.info

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import ru.torletor.lentochka.R
import ru.torletor.lentochka.adapter.DeliveryInfoAdapter
import ru.torletor.lentochka.api.body.CommonInfo
import ru.torletor.lentochka.api.body.DeliveryAreaData
import ru.torletor.lentochka.dialog.DeliveryAdvantageDialog
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.view.UtkonosTextView

import timber.log.Timber

class AboutDeliveryAddressFragment : BaseFragment() {
    private var adapter: DeliveryInfoAdapter? = null
    /**
     * The same list instance goes to DeliveryInfoAdapter in onViewCreated, so its contents must be
     * settled in onCreate, which runs first.
     */
    private val infos = ArrayList<CommonInfo>()
    private var deliveryAreaData: DeliveryAreaData? = null
    private var minOrderValue: String? = null
    private var wdInfoValue: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Without arguments every field stays null and the list stays empty, so the screen shows
        // no entries and both texts are set to null.
        if (bundle != null) {
            deliveryAreaData = bundle.getParcelable("address_info")
            deliveryAreaData?.let {
                // Clearing before adding leaves exactly the argument's entries; a null
                // deliveryInfo adds an empty list, so the list ends up empty rather than failing.
                infos.clear()
                infos.addAll(it.deliveryInfo ?: ArrayList())
            }

            minOrderValue = arguments?.getString("min_order_address")
            wdInfoValue = arguments?.getString("wd_info_address")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about_delivery_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = DeliveryInfoAdapter(infos, object : DeliveryInfoAdapter.OnClickListener {
            override fun onInfoClick(info: CommonInfo) {
                // The fourth and sixth components of CommonInfo serve as the dialog header and
                // body.
                val header = info.component4()
                val message = info.component6()
                // Html.fromHtml parses the markup and toString keeps only its text, so the dialog
                // gets plain text; the show tag is the child manager's class name, the same for
                // every entry.
                DeliveryAdvantageDialog(
                    header,
                    Html.fromHtml(message).toString()
                ).show(childFragmentManager, childFragmentManager.javaClass.getName())
            }
        })
        val recyclerView: RecyclerView = requireView().findViewById(ru.torletor.R.id.deliveryInfoItems)
        recyclerView.adapter = adapter
        val minOrder: UtkonosTextView = requireView().findViewById(ru.torletor.R.id.minOrder)
        minOrder.text = minOrderValue
        val wdInfo: UtkonosTextView = requireView().findViewById(ru.torletor.R.id.weightAndDimensions)
        wdInfo.text = wdInfoValue
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonDeliveryAreaMap)
            .setOnClickListener { showDeliveryAreaMap() }
        requireView().findViewById<FrameLayout>(ru.torletor.R.id.aboutReturnButton)
            .setOnClickListener { showAboutReturnDialog() }
    }

    private fun showAboutReturnDialog() {
        try {
            // The dialog opens only when the child manager holds no fragment tagged with
            // ReturnFragment's simple name, guarding against a second copy under that tag; a
            // NullPointerException raised while showing is logged instead of propagating.
            if (childFragmentManager.findFragmentByTag(ReturnFragment::class.java.simpleName) == null) {
                ReturnFragment.newInstance().show(this, ReturnFragment::class.java.simpleName)
            }
        } catch (exception: NullPointerException) {
            Timber.e(exception)
        }
    }

    private fun showDeliveryAreaMap() {
    }
}
