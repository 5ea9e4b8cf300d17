/*
 * Backs the address screen. It runs MapKit geo searches for autocomplete, for point-to-address and
 * for query-to-address lookups, and it calls backend requests for delivery checks, area lists,
 * saving and switching the target address. Each result goes to its own LiveData. Callbacks only
 * post values, so screens get results by observing the on… getters, not from return values.
 * deliveryFullAddress holds the current delivery address, which several methods share:
 * setFullAddress or a reverse geocode fills it, EDIT mode keeps its id across a reverse geocode,
 * and saveAddress sends whatever it holds when called.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.yandex.mapkit.GeoObjectCollection
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.search.Response
import com.yandex.mapkit.search.SearchFactory
import com.yandex.mapkit.search.SearchManager
import com.yandex.mapkit.search.SearchManagerType
import com.yandex.mapkit.search.SearchOptions
import com.yandex.mapkit.search.SearchType
import com.yandex.mapkit.search.Session
import com.yandex.mapkit.search.ToponymObjectMetadata
import com.yandex.runtime.Error

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.api.body.Area
import ru.torletor.lentochka.api.body.AreaDeliveryList
import ru.torletor.lentochka.api.body.request.DeliveryAreaList
import ru.torletor.lentochka.api.requests.DeliveryAreaListGetRequest
import ru.torletor.lentochka.api.requests.FullAddress
import ru.torletor.lentochka.api.requests.UserAddressAddRequest
import ru.torletor.lentochka.api.requests.UserAddressCheckRequest
import ru.torletor.lentochka.bloc.BlocSupervisor
import ru.torletor.lentochka.presentation.SingleLiveEvent
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.pojo.UserAddressesResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse

import timber.log.Timber

class AddressViewModel : ViewModel() {

    /**
     * Created in init after SearchFactory is initialized; all three lookups submit through this
     * one manager.
     */
    private var searchManager: SearchManager

    // A search whose session is no longer referenced is dropped by MapKit, so the latest of each kind is kept.
    private var searchSession: Session? = null
    private var reverseGeocodeSession: Session? = null
    private var geocodeSession: Session? = null

    /**
     * Read by getAddressByPoint; in EDIT mode the existing address id is carried over to the newly
     * geocoded address.
     */
    val actionType = MutableLiveData<AddressFragment.ActionType>()

    /**
     * Current delivery address; saveAddress sends it, and an EDIT reverse geocode takes its id
     * from it.
     */
    private val deliveryFullAddress = SingleLiveEvent<FullAddress>()
    private val autocompleteAddresses = MutableLiveData<List<FullAddress>>()

    /**
     * Filled only by getAddressByQuery, with its first usable hit.
     */
    private val geocodeAddress = MutableLiveData<FullAddress>()

    private val deliveryStatus = SingleLiveEvent<Boolean>()

    private val areaDeliveryList = MutableLiveData<List<Area>>()

    /**
     * Posted with the id only after setTargetAddress has also refreshed the application's address
     * list.
     */
    internal val addressChanged = SingleLiveEvent<String>()

    /**
     * SearchFactory has to be initialized with a context before getInstance is called.
     */
    init {
        SearchFactory.initialize(UtkonosApplication.getApp().applicationContext)
        searchManager = SearchFactory.getInstance().createSearchManager(SearchManagerType.COMBINED)
    }

    /**
     * A failed check is posted as false, so observers cannot tell an error apart from an area
     * without delivery.
     */
    private val checkAddressListener = object : UserAddressCheckRequest.UserAddressCheckListener {
        override fun onUserAddressCheckComplete(possibility: Boolean) {
            deliveryStatus.postValue(possibility)
        }

        override fun onUserAddressCheckError(error: String) {
            deliveryStatus.postValue(false)
        }
    }
    private val deliveryAreaListGetListener = object :
        DeliveryAreaListGetRequest.DeliveryAreaListGetListener {
        // A null response posts nothing and onAreaListError only logs, so in both cases observers
        // keep the previous list.
        override fun onAreaListGet(areaDeliveryList: AreaDeliveryList?) {
            areaDeliveryList?.let {
                this@AddressViewModel.areaDeliveryList.postValue(it.areaDeliveryList)
            }
        }

        override fun onAreaListError(error: String) {
            Timber.e("onAreaListError $error")
        }
    }

    /**
     * Each hit goes through toAddress, and hits lacking a toponym address or a point are dropped,
     * so the posted list can be shorter than the response or empty.
     */
    fun searchAddresses(query: String, region: Geometry) {
        searchSession = searchManager.submit(query, region, SEARCH_OPTIONS, object : Session.SearchListener {
            override fun onSearchResponse(response: Response) {
                autocompleteAddresses.postValue(response.collection.children.mapNotNull { toAddress(it) })
            }

            override fun onSearchError(error: Error) {
                onMapResponseError(error)
            }
        })
    }

    /**
     * Only the first hit is used, and an empty response posts nothing; if that hit lacks an
     * address or point, toAddress gives null and null is posted.
     */
    fun getAddressByPoint(point: Point) {
        reverseGeocodeSession = searchManager.submit(point, null, SEARCH_OPTIONS, object : Session.SearchListener {
            override fun onSearchResponse(response: Response) {
                val item = response.collection.children.firstOrNull()
                if (item != null) {
                    val address = toAddress(item)
                    when (actionType.value) {
                        AddressFragment.ActionType.EDIT -> {
                            // In EDIT mode with no current address, the result is discarded
                            // instead of posted.
                            deliveryFullAddress.value?.let {
                                address?.id = it.id
                                deliveryFullAddress.postValue(address)
                            }
                        }
                        else -> {
                            deliveryFullAddress.postValue(address)
                        }
                    }
                }
            }

            override fun onSearchError(error: Error) {
                onMapResponseError(error)
            }
        })
    }

    /**
     * Same first-hit rule as getAddressByPoint, but it posts to geocodeAddress and never touches
     * deliveryFullAddress or its id.
     */
    fun getAddressByQuery(query: String, region: Geometry) {
        geocodeSession = searchManager.submit(query, region, SEARCH_OPTIONS, object : Session.SearchListener {
            override fun onSearchResponse(response: Response) {
                val item = response.collection.children.firstOrNull()
                if (item != null) {
                    val address = toAddress(item)
                    geocodeAddress.postValue(address)
                }
            }

            override fun onSearchError(error: Error) {
                onMapResponseError(error)
            }
        })
    }

    fun getDeliveryAreaList(deliveryArea: DeliveryAreaList) {
        DeliveryAreaListGetRequest(deliveryAreaListGetListener).get(deliveryArea)
    }

    /**
     * The answer arrives through checkAddressListener into deliveryStatus.
     */
    fun checkDeliveryPossibility(point: Point) {
        UserAddressCheckRequest(checkAddressListener).check(point.latitude, point.longitude)

    }

    /**
     * Does nothing, and the listener is never called, when no current address is held.
     */
    fun saveAddress(userAddressAddListener: UserAddressAddRequest.UserAddressAddListener) {
        deliveryFullAddress.value?.let {
            UserAddressAddRequest(userAddressAddListener).add(it)
        }
    }

    /**
     * Makes two backend calls in order: set the target, then reload the user's addresses. A set
     * error goes to monitoring and BlocSupervisor.onError and stops there; a reload error stops
     * silently without posting addressChanged. The application's list is replaced before
     * addressChanged is posted, so observers of that event read the refreshed list.
     */
    fun setTargetAddress(addressId: String) {
        viewModelScope.launch {
            // Finish the change even if the view model is cleared meanwhile
            withContext(NonCancellable) {
                val setTargetAddressBody: Utkoresponse.BaseBody =
                    ToolsModule.provideBackendApi().setTargetAddress(addressId)
                if (!setTargetAddressBody.error.isNullOrEmpty()) {
                    ToolsModule.provideMonitoring()
                        .changingDeliveryFailed(setTargetAddressBody.error)
                    BlocSupervisor.onError.emit(setTargetAddressBody.error!!)
                    return@withContext
                }
                val getUserAddressesBody: UserAddressesResponseBody =
                    ToolsModule.provideBackendApi().userAddresses()
                if (!getUserAddressesBody.error.isNullOrEmpty()) return@withContext
                UtkonosApplication.getApp().MainUserAddressList.UserAddressList =
                    getUserAddressesBody.result
                addressChanged.postValue(addressId)
            }
        }
    }

    fun onReceiveAddresses(): LiveData<List<FullAddress>> {
        return autocompleteAddresses
    }

    fun onGeocodeAddress(): LiveData<FullAddress> {
        return geocodeAddress
    }

    fun onReceiveFullAddress(): LiveData<FullAddress> {
        return deliveryFullAddress
    }

    fun onReceiveDeliveryStatus(): LiveData<Boolean> {
        return deliveryStatus
    }

    fun onReceiveAreaDeliveryList(): LiveData<List<Area>> {
        return areaDeliveryList
    }

    fun setFullAddress(fullAddress: FullAddress) {
        deliveryFullAddress.postValue(fullAddress)
    }

    /**
     * Read directly rather than observed; null until an address has been set.
     */
    fun getFullAddress() = deliveryFullAddress.value

    fun onAddressChanged(): LiveData<String> {
        return addressChanged
    }

    /**
     * All three searches end here on failure, so a search error produces only a log line and no
     * LiveData change.
     */
    private fun onMapResponseError(error: Error) {
        Timber.e("onSearchError $error")
    }

    /**
     * Takes the address from the toponym metadata and the point from the first geometry. It
     * returns null unless both exist, so an object with metadata but no geometry gives null.
     */
    private fun toAddress(item: GeoObjectCollection.Item): FullAddress? {
        val address = item.obj?.metadataContainer?.getItem(ToponymObjectMetadata::class.java)?.address
        val point = item.obj?.geometry?.firstOrNull()?.point
        return if (address != null && point != null) FullAddress(address, point) else null
    }

    companion object {
        /**
         * Shared by all three submits; restricting search types to GEO keeps results to geographic
         * objects such as addresses.
         */
        private val SEARCH_OPTIONS = SearchOptions().apply {
            searchTypes = SearchType.GEO.value
        }
    }
}
