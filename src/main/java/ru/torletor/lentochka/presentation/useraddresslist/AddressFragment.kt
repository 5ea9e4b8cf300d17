/*
 * Lets the user choose a delivery address on a map, then fill in the house and flat details in a
 * bottom sheet and save them through the view model. A point can come from a map tap, a search
 * suggestion, a voice query or the device location. Every point goes through checkAndSetMarker,
 * which asks the view model to reverse-geocode it and check delivery, disables the confirm button
 * and places the marker. LiveData observers then fill the sheet, switch the confirm button and
 * redraw the delivery-area polygons. These polygons are reloaded after every programmatic camera
 * move, and one second after the last gesture move. ActionType decides the sheet's starting state,
 * whether fields are validated and how the screen closes after saving.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.LinearRing
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polygon
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapLoadStatistics
import com.yandex.mapkit.map.MapLoadedListener
import com.yandex.mapkit.map.VisibleRegionUtils
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.for_customers.online_store.tab_surfing.profile.empty_profile.NavigationToAuthorizationRequested
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.Area
import ru.torletor.lentochka.api.body.UserAddressList
import ru.torletor.lentochka.api.body.request.DeliveryAreaList
import ru.torletor.lentochka.api.requests.FullAddress
import ru.torletor.lentochka.api.requests.UserAddressAddRequest
import ru.torletor.lentochka.events.UserAddressAddEvent
import ru.torletor.lentochka.helpers.GPSUtils
import ru.torletor.lentochka.presentation.selectAddress.AddressDeliveryDialogFragment
import ru.torletor.lentochka.utils.userAddresses
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.lentochka.view.material.MaterialEditText
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.pojo.UserAddress

import timber.log.Timber

/**
 * actionType defaults to FIRST. When userAddress is non-null, onMapLoaded uses it to seed the
 * model and place the marker. The fragment is also its own camera listener, which drives area
 * reloads after gestures, and its own map-loaded listener, which starts the camera and the
 * location lookup.
 */
class AddressFragment(
    private val actionType: ActionType? = ActionType.FIRST,
    private val userAddress: UserAddress? = null
) : SingleStateBaseFragment<AddressFlow>(
    AddressFlow::class.java, null
), CameraListener, MapLoadedListener {

    /**
     * FIRST saves without field validation, finishes through onFirstSuccess and keeps the sheet
     * collapsed while it is dragged. ADD validates the fields and returns its result under
     * REQUEST_KEY_ADD_ADDRESS. EDIT opens the sheet expanded, skips the automatic location lookup
     * and finishes through onAddressChanged.
     */
    enum class ActionType { FIRST, ADD, EDIT }

    /**
     * Registered in onCreate. Its callback starts the GPS check as soon as fine location is
     * granted.
     */
    private var locationPermissionResultListener: ActivityResultLauncher<String>? = null
    /**
     * Created in onCreate only when a context is available. If it stays null, every location call
     * below becomes a no-op through the ?. operator.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    internal val model: AddressViewModel by viewModels()
    /**
     * Holds at most one pending debounced task. timer() replaces it on each call, and
     * onDestroyView cancels it.
     */
    private var timer: Timer? = null
    /**
     * Bound to the main looper so that work scheduled on the Timer's background thread is run on
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The point of the current marker. drawPolygons clears every map object, so the area observer
     * re-adds a placemark here after each redraw.
     */
    private var mSelectedPosition: Point? = null
    /**
     * Null until the first area response arrives; until then, drawPolygons only clears the map.
     */
    private var areaDeliveryList: List<Area>? = null
    /**
     * Assigned in initBottomSheet. The setState* helpers and the full-address observer read it, so
     * they must not run before initView.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    /**
     * Cleared while the full-address observer writes into the fields. Otherwise textWatcherField
     * would copy each half-filled set of fields back into the model.
     */
    internal var needGeocode = true

    /**
     * Used only when lastLocation returned null. Every non-null location in a batch goes through
     * checkAndSetMarker, so the last one in the batch becomes the marker, and the updates are then
     * removed.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            if (locationResult === null) {
                return
            }

            for (location in locationResult.locations) {
                if (location != null) {
                    val point = Point(location.latitude, location.longitude)
                    checkAndSetMarker(point)
                    // Unsubscribes after a fix, so one request yields one marker rather than a new
                    // marker every interval.
                    fusedLocationClient?.removeLocationUpdates(this)
                }
            }
        }
    }

    /**
     * A tap takes the same path as a search result or a location fix: geocode, delivery check and
     * marker. Long taps do nothing.
     */
    private val inputListener: InputListener = object : InputListener {
        override fun onMapTap(map: Map, point: Point) {
            AnalyticsImpl.logOnMapTap()
            checkAndSetMarker(point)
        }

        override fun onMapLongTap(map: Map, point: Point) {
        }
    }

    /**
     * STATE_EXPANDED, STATE_COLLAPSED, STATE_DRAGGING and STATE_SETTLING update the pull icon and
     * the location button; hidden and half-expanded states fall through with no action.
     */
    private val bottomSheetCallback: BottomSheetCallback = object : BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> onStateExpanded()
                BottomSheetBehavior.STATE_COLLAPSED -> onStateCollapsed()
                BottomSheetBehavior.STATE_DRAGGING, BottomSheetBehavior.STATE_SETTLING -> onStateDragging()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // The content fades with the slide: the offset is 0 at collapsed, giving transparent
            // content, and 1 at expanded, giving fully opaque content.
            requireView().findViewById<LinearLayout>(ru.torletor.R.id.flBottomSheetContent)?.alpha = slideOffset
        }
    }

    private val onAddressSuggestItemClickListener: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent, _, position, _ ->
            AnalyticsImpl.logSearchAddressPressed()
            // The adapter set in the suggestion observer holds FullAddress items; any other item
            // type would fail this cast.
            val address = parent.getItemAtPosition(position) as FullAddress
            // Setting the text also runs textWatcherSearch, which sends a new search for the
            // chosen text.
            requireView().findViewById<AppCompatAutoCompleteTextView>(ru.torletor.R.id.editSearchAddress)
                ?.setText(address.userAddressFormat.address)
            checkAndSetMarker(Point(address.latitude, address.longitude))
            // Hides the keyboard so that the map and the sheet are uncovered after a choice.
            AppUtils.hideKeyBoard(
                activity,
                requireView().findViewById<AppCompatAutoCompleteTextView>(ru.torletor.R.id.editSearchAddress)
            )
        }

    /**
     * Runs on every edit with no delay. Empty text brings back the mic button. Otherwise the clear
     * button is shown, and the query is sent together with the map's current focus region
     * converted to a polygon.
     */
    private val textWatcherSearch: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            if (s.isNullOrEmpty()) {
                showMicButton()
            } else {
                showClearButton()
                val geometry: Geometry =
                    VisibleRegionUtils.toPolygon(requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress).getFocusRegion())
                model.searchAddresses(s.toString(), geometry)
            }
        }
    }

    /**
     * Attached only to the house number, frame and building fields in initBottomSheet. The other
     * fields reach the model only through saveFields in confirmAddress.
     */
    private val textWatcherField: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Поля заполняются программно при получении адреса — тогда needGeocode == false
            if (needGeocode) {
                // Copies all sheet fields, not only the edited one, into the model's full address.
                saveFields()
            }
        }
    }

    /**
     * Created during construction, which registerForActivityResult allows because it happens
     * before the fragment is started. The first entry of the recognizer's results is used as the
     * query.
     */
    private val voiceRecognitionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val matches = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (matches != null) {
                    // setText triggers textWatcherSearch as well, so this query is sent both there
                    // and by the explicit call below.
                    requireView().findViewById<AppCompatAutoCompleteTextView>(ru.torletor.R.id.editSearchAddress)
                        ?.setText(matches[0])
                    val geometry: Geometry =
                        VisibleRegionUtils.toPolygon(requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress).getFocusRegion())
                    model.searchAddresses(matches[0], geometry)
                }
            }
        }

    /**
     * Both colors come from the same color string, each combined with a different alpha from the
     * area.
     */
    private data class AreaColorData(val fillColor: Int, val strokeColor: Int)

    /**
     * Keyed by the raw color string. The first area with a given string fixes both alphas for it;
     * later areas with the same string reuse those colors even if their own alphas differ.
     */
    private var areaColorsCache: HashMap<String, AreaColorData> = hashMapOf()

    /**
     * The permission launcher must be registered here, before the fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationPermissionResultListener =
            registerForActivityResult(RequestPermission()) { isGranted ->
                if (isGranted) {
                    AnalyticsImpl.logGeoPopupPressed("allowed")
                    checkGps()
                } else {
                    AnalyticsImpl.logGeoPopupPressed("not_allowed")
                }
            }
        /**
         * Without a context the client stays null, and findMyLocation and getCurrentPosition then
         * do nothing.
         */
        context?.let {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
        }
    }

    /**
     * Wraps the inflated layout in an extra FrameLayout. requireView() returns that wrapper, and
     * findViewById still finds the layout's views because it searches descendants.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): FrameLayout {
        val view = inflater.inflate(R.layout.fragment_address, container, false)
        val frameLayout = FrameLayout(requireContext())
        frameLayout.addView(view)
        return frameLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Maps the stored previous-screen name to an analytics referrer. For example,
        // AddressDeliveryDialogFragment in MAIN_PAGE mode gives "main_page", the same dialog in
        // any other mode gives "checkout", and a null or unknown name gives "first_launch".
        val previous: String? = ToolsModule.providePreferencesApi()
            .getPreviousScreen(UtkonosApplication.getApp())
        val referrer = when (previous) {
            "MainPageFragment" -> "main_page"
            "AddressDeliveryDialogFragment" -> if (AddressDeliveryDialogFragment.CURRENT_MODE == AddressDeliveryDialogFragment.Mode.MAIN_PAGE) {
                "main_page"
            } else {
                "checkout"
            }

            "AddressDeliveryFragment" -> "profile"
            else -> "first_launch"
        }

        // If map initialization fails, the screen is left when it was opened from elsewhere, and
        // the process exits on first launch. Neither branch returns, so initModel and initView
        // still run after onBackPressed.
        try {
            MapKitFactory.initialize(context)
        } catch (e: Exception) {
            Timber.e(e)
            showErrorBar(getString(R.string.map_init_error))
            if (referrer != "first_launch") {
                requireActivity().onBackPressed()
            } else {
                System.exit(-1)
            }
        }

        // LiveData sends values only once viewLifecycleOwner is STARTED. By then initView has
        // assigned bottomSheetBehavior, which the full-address observer reads.
        initModel()
        initView()

        AnalyticsImpl.logViewMapEvent(referrer)
    }

    /**
     * Registers observers for the view model's address, delivery, suggestion, area and target
     * streams, then sends the screen mode. The geocode stream is observed separately in
     * onMapLoaded.
     */
    private fun initModel() {
        model.onReceiveFullAddress().observe(viewLifecycleOwner, { fullAddress ->
            needGeocode = false
            requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.tvBottomSheetAddress)
                ?.setText(fullAddress.userAddressFormat.address)
            requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseNumber)
                ?.setText(fullAddress.houseNumber)
            requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseFrame)
                ?.setText(fullAddress.houseFrame)
            requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseBuilding)
                ?.setText(fullAddress.houseBuilding)
            requireView().findViewById<CheckBox>(ru.torletor.R.id.cbBottomSheetVacationHome)
                ?.isChecked = fullAddress.isVacationHome
            requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetEntranceNumber)
                ?.setText(fullAddress.entranceNumber)
            requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatFloor)
                ?.setText(fullAddress.flatFloor)
            requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatNumber)
                ?.setText(fullAddress.flatNumber)
            requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetInformation)
                ?.setText(fullAddress.information)
            // The house row is hidden when the geocoder returned a house number, and shown so the
            // user can type one when it did not.
            if (fullAddress.houseNumber.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(ru.torletor.R.id.llBottomSheetHouse)
                    ?.setVisibility(View.GONE)
            } else {
                requireView().findViewById<LinearLayout>(ru.torletor.R.id.llBottomSheetHouse)
                    ?.setVisibility(View.VISIBLE)
            }
            // The first address to arrive lifts a hidden sheet to collapsed. Later addresses leave
            // the state the user chose.
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                setStateCollapsed()
            }
            needGeocode = true
        })

        // When delivery is available, the sheet is shown (initBottomSheet hides it for FIRST and
        // ADD) and the confirm button is enabled with the success text. When it is not, the button
        // is disabled and shows the error text, and the sheet's visibility is not changed.
        model.onReceiveDeliveryStatus().observe(viewLifecycleOwner, { isAvailable ->
            if (isAvailable) {
                requireView().findViewById<FrameLayout>(ru.torletor.R.id.bottom_sheet_address)
                    ?.setVisibility(View.VISIBLE)
                requireView().findViewById<Button>(ru.torletor.R.id.btnAddressConfirm)?.setEnabled(true)
                requireView().findViewById<Button>(ru.torletor.R.id.btnAddressConfirm)?.setText(
                    getString(
                        R.string.fragment_address_delivery_status_ok
                    )
                )
            } else {
                AnalyticsImpl.logViewOutsideTheAreaShown()
                requireView().findViewById<Button>(ru.torletor.R.id.btnAddressConfirm)?.setEnabled(false)
                requireView().findViewById<Button>(ru.torletor.R.id.btnAddressConfirm)?.setText(
                    getString(
                        R.string.fragment_address_delivery_status_wrong
                    )
                )
            }
        })

        model.onReceiveAddresses().observe(viewLifecycleOwner, { addresses ->
            val context: Context? = getContext()
            // Skipped when the fragment is detached, because the adapter needs a context.
            if (context != null) {
                if (addresses.isNotEmpty()) {
                    AnalyticsImpl.logViewSearchAddress()
                }
                // Each result replaces the adapter with a new one, and the dropdown is opened
                // right away.
                requireView().findViewById<AppCompatAutoCompleteTextView>(ru.torletor.R.id.editSearchAddress)
                    .setAdapter(AutocompleteAddressAdapter(context, addresses))
                requireView().findViewById<AppCompatAutoCompleteTextView>(ru.torletor.R.id.editSearchAddress)
                    .showDropDown()
            }
        })

        // drawPolygons clears all map objects, the old marker included, so the marker is placed
        // again at mSelectedPosition. The camera is not moved here, unlike in setMarker.
        model.onReceiveAreaDeliveryList().observe(viewLifecycleOwner, { areas ->
            areaDeliveryList = areas
            drawPolygons()
            if (mSelectedPosition != null) {
                val marker = getMarker()
                val bitmapDescriptor: ImageProvider = ImageProvider.fromBitmap(marker)
                requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress)
                    ?.getMap()?.mapObjects?.addPlacemark(
                        Point(
                            mSelectedPosition!!.latitude, mSelectedPosition!!.longitude
                        ), bitmapDescriptor
                    )
            }
        })

        // The target address set after a save arrives here. See onAddressChanged for how each mode
        // handles it.
        model.onAddressChanged().observe(viewLifecycleOwner, this::onAddressChanged)

        // postValue sends the mode on the main thread later, not during this call.
        model.actionType.postValue(actionType)
    }

    /**
     * Rotation is turned off. The fragment itself receives the map-loaded and camera events, and
     * inputListener receives taps.
     */
    private fun initView() {
        requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress)?.apply {
            map?.apply {
                setMapLoadedListener(this@AddressFragment)
                isRotateGesturesEnabled = false
                addInputListener(inputListener)
                addCameraListener(this@AddressFragment)
            }
        }

        initSearchPanel()
        initBottomSheet()
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so the login button disappears once the user returns signed in.
        view?.findViewById<AppCompatButton>(R.id.enter)?.let {
            val isLogin = UtkonosApplication.getApp().userUtils.isLogin()
            it.visibility = if (isLogin) View.GONE else View.VISIBLE
            it.setOnClickListener {
                AnalyticsImpl.logLoginFromMapClicked()
                AnalyticsImpl.logViewAuthCodeAuthorization("map")
                eventOccurred(NavigationToAuthorizationRequested())
            }
        }
    }

    /**
     * The map can finish loading after the view is gone; in that case nothing is touched.
     */
    override fun onMapLoaded(mapLoadStatistics: MapLoadStatistics) {
        if (view == null) {
            return
        }
        // Starts over DEFAULT_POINT at zoom 9 with an animation duration of 2f. moveCamera's
        // callback then loads the delivery areas for that view.
        moveCamera(DEFAULT_POINT, 9f, 2f)
        findMyLocation()

        // With a house number, the geocoded point is checked and marked, and confirm waits for the
        // delivery status. Without one, confirm is enabled at once.
        model.onGeocodeAddress().observe(viewLifecycleOwner, { fullAddress ->
            if (fullAddress.houseNumber.isNotEmpty()) {
                model.checkDeliveryPossibility(Point(fullAddress.latitude, fullAddress.longitude))
                setMarker(Point(fullAddress.latitude, fullAddress.longitude))
                requireView().findViewById<Button>(ru.torletor.R.id.btnAddressConfirm)?.setEnabled(false)
            } else {
                requireView().findViewById<Button>(ru.torletor.R.id.btnAddressConfirm)?.setEnabled(true)
            }
        })

        // Used when a stored address is passed in. setMarker does not re-geocode, so the stored
        // fields stay as they are. onStateExpanded changes only the icon and location button; the
        // sheet's state itself was set in initBottomSheet.
        userAddress?.let {
            model.setFullAddress(FullAddress(it))
            setMarker(Point(it.latitude, it.longitude))
            onStateExpanded()
            requireView().findViewById<Button>(ru.torletor.R.id.btnAddressConfirm)?.setEnabled(true)
        }
    }

    /**
     * Only gesture moves are handled here; programmatic moves load areas through moveCamera's
     * callback instead. Each gesture update restarts the one-second timer. For example, a
     * three-second pan that sends many updates gives a single area request, one second after its
     * last update.
     */
    override fun onCameraPositionChanged(
        map: Map,
        cameraPosition: CameraPosition,
        cameraUpdateReason: CameraUpdateReason,
        finished: Boolean
    ) {
        if (cameraUpdateReason == CameraUpdateReason.GESTURES) {
            timer(1000) {
                getMapBoundedBox()
            }
        }
    }

    /**
     * Builds a bounding box from two corners of the focus region, taking min and max so the result
     * does not depend on which corner holds the larger value. For example, topLeft (55.8, 37.5)
     * and bottomRight (55.7, 37.7) give latitudes 55.7 to 55.8 and longitudes 37.5 to 37.7.
     */
    private fun getMapBoundedBox() {
        // The debounced call or the camera callback can run after the view is destroyed.
        if (view == null) {
            return
        }

        val topLeft: Point =
            requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress).getFocusRegion().topLeft
        val bottomRight: Point =
            requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress)!!.getFocusRegion().bottomRight
        val latitutes: ArrayList<Double> =
            arrayListOf(topLeft.latitude, bottomRight.latitude)
        val minLatitude: Double? = latitutes.minOrNull()
        val maxLatitude: Double? = latitutes.maxOrNull()
        val longitudes: ArrayList<Double> =
            arrayListOf(topLeft.longitude, bottomRight.longitude)
        val minLongitude: Double? = longitudes.minOrNull()
        val maxLongitude: Double? = longitudes.maxOrNull()

        if (minLatitude == null || maxLatitude == null || minLongitude == null || maxLongitude == null) {
            return
        }

        val list = DeliveryAreaList(minLatitude, maxLatitude, minLongitude, maxLongitude)
        model.getDeliveryAreaList(list)
    }

    /**
     * The search field starts with the mic button, because it starts empty.
     */
    private fun initSearchPanel() {
        requireView().findViewById<AppCompatAutoCompleteTextView>(ru.torletor.R.id.editSearchAddress)
            ?.addTextChangedListener(textWatcherSearch)
        requireView().findViewById<AppCompatAutoCompleteTextView>(ru.torletor.R.id.editSearchAddress)
            ?.setOnItemClickListener(onAddressSuggestItemClickListener)
        showMicButton()
    }

    private fun initBottomSheet() {
        // from() needs the sheet to be a CoordinatorLayout child that has a BottomSheetBehavior;
        // otherwise it throws.
        bottomSheetBehavior =
            BottomSheetBehavior.from<View>(requireView().findViewById<FrameLayout>(ru.torletor.R.id.bottom_sheet_address))
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
        // FIRST and ADD start hidden and transparent until the delivery observer shows the sheet.
        // FIRST also hides the pull handle. EDIT starts expanded and opaque. A null mode leaves
        // the layout's own state.
        when (actionType) {
            ActionType.FIRST -> {
                setStateHidden()
                requireView().findViewById<FrameLayout>(ru.torletor.R.id.bottom_sheet_address)
                    ?.setVisibility(View.GONE)
                requireView().findViewById<LinearLayout>(ru.torletor.R.id.flBottomSheetContent)
                    ?.setAlpha(0f)
                requireView().findViewById<ImageView>(ru.torletor.R.id.ivBottomSheetAddressPull)
                    ?.setVisibility(View.GONE)
            }

            ActionType.ADD -> {
                setStateHidden()
                requireView().findViewById<LinearLayout>(ru.torletor.R.id.flBottomSheetContent)
                    ?.setAlpha(0f)
                requireView().findViewById<FrameLayout>(ru.torletor.R.id.bottom_sheet_address)
                    ?.setVisibility(View.GONE)
            }

            ActionType.EDIT -> {
                setStateExpanded()
                requireView().findViewById<LinearLayout>(ru.torletor.R.id.flBottomSheetContent)
                    ?.setAlpha(1f)
                requireView().findViewById<FrameLayout>(ru.torletor.R.id.bottom_sheet_address)
                    ?.setVisibility(View.VISIBLE)
            }

            else -> {}
        }
        // The whole private-house row toggles the checkbox, so the row acts as one large touch
        // target.
        requireView().findViewById<FrameLayout>(ru.torletor.R.id.flBottomSheetPrivateHouse)
            .setOnClickListener {
                requireView().findViewById<CheckBox>(ru.torletor.R.id.cbBottomSheetVacationHome)?.isChecked = !(
                    requireView().findViewById<CheckBox>(ru.torletor.R.id.cbBottomSheetVacationHome)
                        ?.isChecked ?: true
                    )
            }
        // A private house hides the entrance and floor details and drops the last character of the
        // flat hint. A hint of n characters becomes its first n-1 characters; unchecking restores
        // the full hint.
        requireView().findViewById<CheckBox>(ru.torletor.R.id.cbBottomSheetVacationHome)
            ?.setOnCheckedChangeListener { _, isChecked ->
                val text_flat_number = getString(R.string.text_flat_number)
                requireView().findViewById<LinearLayout>(ru.torletor.R.id.addressHouseDetails)
                    .setVisibility(if (isChecked) View.GONE else View.VISIBLE)
                if (isChecked) {
                    requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatNumber)
                        ?.setHint(
                            text_flat_number.substring(
                                0,
                                text_flat_number.length - 1
                            )
                        )
                } else {
                    requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatNumber)
                        ?.setHint(text_flat_number)
                }
            }
        // Stays disabled until a delivery check, a geocode result without a house number, or a
        // prefilled address enables it.
        requireView().findViewById<Button>(ru.torletor.R.id.btnAddressConfirm)?.setEnabled(false)
        // FIRST saves at once. In other modes, a collapsed, visible sheet with invalid fields is
        // expanded without showing errors, so the user can complete it. Every other case goes to
        // confirmAddress, which validates and shows errors for ADD and EDIT.
        requireView().findViewById<Button>(ru.torletor.R.id.btnAddressConfirm)?.setOnClickListener {
            if (actionType == ActionType.FIRST) {
                confirmAddress()
            } else if (requireView().findViewById<FrameLayout>(ru.torletor.R.id.bottom_sheet_address)
                    ?.getVisibility() == View.VISIBLE &&
                bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED &&
                !isFieldsCorrect(false)
            ) {
                setStateExpanded()
            } else {
                confirmAddress()
            }
        }
        // Toggles only between collapsed and expanded. In hidden, dragging or settling states, a
        // tap does nothing.
        requireView().findViewById<ImageView>(ru.torletor.R.id.ivBottomSheetAddressPull)?.setOnClickListener {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                setStateExpanded()
            } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                setStateCollapsed()
            }
        }
        // The peek height shows the top block plus the confirm button, and the location button is
        // raised above it. For example, a 120px block, a 48px button and a 16px margin give a peek
        // of 184px. With a 16px button margin, the location button's bottom margin is 200px. Each
        // dimension is truncated to an integer separately.
        requireView().findViewById<LinearLayout>(ru.torletor.R.id.llBottomSheetTopBlock)
            .addOnLayoutChangeListener(
                OnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                    val activity: Activity? = getActivity()
                    if (activity != null && v != null) {
                        val peekHeight = v.getHeight() + (getResources().getDimension(
                            R.dimen.btnStandardHeight
                        ).toInt() + getResources().getDimension(R.dimen.btnStandardMargin)
                            .toInt())
                        val fabSize =
                            getResources().getDimension(R.dimen.fabStandardSize).toInt()
                        val fabMargin =
                            getResources().getDimension(R.dimen.fabStandardMargin).toInt()
                        // Replaces the location button's layout params on every layout of the top
                        // block, which assumes the button is a CoordinatorLayout child.
                        val fabLayoutParams = CoordinatorLayout.LayoutParams(fabSize, fabSize)
                        fabLayoutParams.setMargins(0, 0, fabMargin, peekHeight + fabMargin)
                        fabLayoutParams.gravity = Gravity.BOTTOM or Gravity.END
                        requireView().findViewById<FloatingActionButton>(ru.torletor.R.id.fabFindMyLocation)
                            ?.setLayoutParams(fabLayoutParams)
                        bottomSheetBehavior.setPeekHeight(peekHeight)
                    }
                })
        // Only these three fields sync to the model while being typed in.
        requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseNumber)
            ?.addTextChangedListener(textWatcherField)
        requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseFrame)
            ?.addTextChangedListener(textWatcherField)
        requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseBuilding)
            ?.addTextChangedListener(textWatcherField)
    }

    /**
     * On map load, with permission, the device is located unless editing, which keeps the stored
     * point. Without permission, only FIRST asks for it. The location button always locates or
     * asks, whatever the mode.
     */
    private fun findMyLocation() {
        if (hasLocationPermission()) {
            if (actionType !== ActionType.EDIT) {
                checkGps()
            }
        } else if (actionType === ActionType.FIRST) {
            requestLocationPermission()
        }
        requireView().findViewById<FloatingActionButton>(ru.torletor.R.id.fabFindMyLocation)?.setOnClickListener {
            AnalyticsImpl.logFindLocation()
            if (hasLocationPermission()) {
                checkGps()
            } else {
                requestLocationPermission()
            }
        }
    }

    /**
     * Tries the cached last location first. When that is null, it asks for high-accuracy updates
     * every 10 s, at most every 5 s, and locationCallback keeps only the first fix. The success
     * listener runs on the main thread, so Looper.myLooper() gives the main looper there.
     */
    private fun getCurrentPosition() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 10000L
        locationRequest.fastestInterval = 5000L
        // The success listener is tied to the activity, so without one nothing is requested.
        val activity: Activity? = getActivity()
        if (activity != null) {
            fusedLocationClient?.lastLocation?.addOnSuccessListener(
                activity, OnSuccessListener<Location> { location: Location? ->
                    if (location != null) {
                        val point = Point(location.latitude, location.longitude)
                        checkAndSetMarker(point)
                    } else {
                        fusedLocationClient
                            ?.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper()!!)
                    }
                })
        }
    }

    /**
     * Launching needs an attached fragment; the result arrives in the launcher registered in
     * onCreate.
     */
    private fun requestLocationPermission() {
        AnalyticsImpl.logViewGeoPopup()
        if (getContext() != null) {
            locationPermissionResultListener?.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * Only fine location counts, so a grant of approximate location alone is treated as no
     * permission.
     */
    private fun hasLocationPermission(): Boolean {
        val context: Context? = getContext()
        return context != null && ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The position is requested only if GPSUtils reports GPS as enabled; otherwise nothing
     * happens.
     */
    private fun checkGps() {
        getContext()?.let {
            GPSUtils(it).turnGPSOn(object : GPSUtils.OnGpsListener {
                override fun gpsStatus(isGPSEnabled: Boolean) {
                    if (isGPSEnabled) {
                        getCurrentPosition()
                    }
                }
            })
        }
    }

    /**
     * Проверка формата полей адреса и заполненности номера дома и квартиры (если не отмечен частный дом).
     * @param markError показывать ли ошибки незаполненных обязательных полей
     */
    private fun isFieldsCorrect(markError: Boolean): Boolean {
        var isValid = true
        // Allows #, dot, digits, Latin letters, Cyrillic letters in the а-я and А-Я ranges,
        // whitespace, and the range from comma to slash, which is , - . and /. For example, "12/3"
        // passes and "12;3" fails.
        val pattern = "^[#.0-9a-zA-Zа-яА-Я\\s,-/]+\$"
        val r = Regex(pattern)

        // Format is checked only on non-blank fields. A bad format is always marked with an error,
        // even when markError is false.
        if (!requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseNumber).text.isNullOrBlank()) {
            val check = r.matches(requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseNumber).text)
            if (!check) {
                requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseNumber)
                    .setError(getString(R.string.wrong_format))
                isValid = false
            }
        }
        if (!requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetEntranceNumber).text.isNullOrBlank()) {
            val check = r.matches(requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetEntranceNumber).text)
            if (!check) {
                requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetEntranceNumber)
                    .setError(getString(R.string.wrong_format))
                isValid = false
            }
        }
        if (!requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatNumber).text.isNullOrBlank()) {
            val check = r.matches(requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatNumber).text)
            if (!check) {
                requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatNumber)
                    .setError(getString(R.string.wrong_format))
                isValid = false
            }
        }
        if (!requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseBuilding).text.isNullOrBlank()) {
            val check = r.matches(requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseBuilding).text)
            if (!check) {
                requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseBuilding)
                    .setError(getString(R.string.wrong_format))
                isValid = false
            }
        }
        if (!requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseFrame).text.isNullOrBlank()) {
            val check = r.matches(requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseFrame).text)
            if (!check) {
                requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseFrame)
                    .setError(getString(R.string.wrong_format))
                isValid = false
            }
        }

        // A blank house number always makes the result false; markError only decides whether the
        // error is shown.
        if (requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseNumber).text.isNullOrBlank()) {
            if (markError) {
                requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseNumber)
                    .setError(getString(R.string.fragment_address_error_house))
            }
            isValid = false
        }
        // The flat number is required only when the private-house box is present and unchecked.
        if (requireView().findViewById<CheckBox>(ru.torletor.R.id.cbBottomSheetVacationHome)?.isChecked == false) {
            if (requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatNumber).text.isNullOrBlank()) {
                if (markError) {
                    requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatNumber)
                        .setError(getString(R.string.fragment_address_error_flat))
                }
                isValid = false
            }
        }
        return isValid
    }

    /**
     * Debounces by dropping any pending task and scheduling a new one. For example, calls at 0 ms
     * and 400 ms with a 1000 ms delay run execute once, at about 1400 ms. Each call starts a new
     * Timer thread, and execute is posted to the main handler because TimerTask runs off the UI
     * thread.
     */
    internal fun timer(delay: Long, execute: () -> Unit) {
        timer?.apply {
            cancel()
            purge()
        }
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    handler.post(execute)
                }
            }, delay)
        }
    }

    /**
     * Clearing the text fires textWatcherSearch, which switches the icon back to the mic.
     */
    internal fun showClearButton() {
        val context: Context? = getContext()
        if (context != null) {
            requireView().findViewById<AppCompatImageView>(ru.torletor.R.id.buttonMic)?.setImageDrawable(
                ContextCompat.getDrawable(
                    context, R.drawable.ic_clear_search
                )
            )
            requireView().findViewById<AppCompatImageView>(ru.torletor.R.id.buttonMic)?.setOnClickListener {
                requireView().findViewById<AppCompatAutoCompleteTextView>(ru.torletor.R.id.editSearchAddress)
                    ?.setText("")
            }
        }
    }

    /**
     * The same image view serves as both mic and clear button; only its icon and click listener
     * change.
     */
    internal fun showMicButton() {
        val context: Context? = getContext()
        if (context != null) {
            requireView().findViewById<AppCompatImageView>(ru.torletor.R.id.buttonMic)?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_mic)
            )
            requireView().findViewById<AppCompatImageView>(ru.torletor.R.id.buttonMic)
                ?.setOnClickListener { startVoiceRecognitionActivity() }
        }
    }

    /**
     * Asks for free-form speech with a prompt. The result comes back through
     * voiceRecognitionLauncher.
     */
    internal fun startVoiceRecognitionActivity() {
        val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        voiceIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        voiceIntent.putExtra(
            RecognizerIntent.EXTRA_PROMPT, "Говорите"
        )
        voiceRecognitionLauncher.launch(voiceIntent)
    }

    /**
     * The location button is hidden while the sheet is expanded. onMapLoaded also calls this
     * directly for a prefilled address.
     */
    private fun onStateExpanded() {
        AnalyticsImpl.logViewAddressDetails()
        val context: Context? = getContext()
        if (context != null) {
            requireView().findViewById<ImageView>(ru.torletor.R.id.ivBottomSheetAddressPull)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pull_to_close))
            requireView().findViewById<FloatingActionButton>(ru.torletor.R.id.fabFindMyLocation)
                .setVisibility(View.GONE)
        }
    }

    private fun onStateCollapsed() {
        val context: Context? = getContext()
        if (context != null) {
            requireView().findViewById<ImageView>(ru.torletor.R.id.ivBottomSheetAddressPull)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pull_to_open))
            requireView().findViewById<FloatingActionButton>(ru.torletor.R.id.fabFindMyLocation)
                .setVisibility(View.VISIBLE)
        }
    }

    /**
     * In FIRST mode, any drag or settle forces the sheet back to collapsed, so the user cannot
     * expand or hide it. The settling caused by that call reports here again and asks for
     * collapsed once more.
     */
    private fun onStateDragging() {
        if (actionType != ActionType.FIRST) {
            val context: Context? = getContext()
            if (context != null) {
                requireView().findViewById<ImageView>(ru.torletor.R.id.ivBottomSheetAddressPull)
                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pull_neutral))
                requireView().findViewById<FloatingActionButton>(ru.torletor.R.id.fabFindMyLocation)
                    .setVisibility(View.GONE)
            }
        } else {
            setStateCollapsed()
        }
    }

    /**
     * These setters need bottomSheetBehavior, which initBottomSheet assigns.
     */
    private fun setStateExpanded() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun setStateCollapsed() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun setStateHidden() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Common entry for taps, suggestions and location fixes. Confirm stays disabled until the
     * delivery observer reports the result of this check.
     */
    private fun checkAndSetMarker(point: Point) {
        model.getAddressByPoint(point)
        model.checkDeliveryPossibility(point)
        requireView().findViewById<Button>(ru.torletor.R.id.btnAddressConfirm)?.setEnabled(false)
        setMarker(point)
    }

    /**
     * Stores a copy of the point and redraws the polygons, which also removes the old placemark.
     * It then adds the new placemark and zooms to 17. A missing map view leaves everything
     * unchanged.
     */
    private fun setMarker(point: Point) {
        if (requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress) == null) {
            return
        }
        mSelectedPosition = Point(point.latitude, point.longitude)
        drawPolygons()
        val marker = getMarker()
        val bitmapDescriptor: ImageProvider = ImageProvider.fromBitmap(marker)
        requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress)?.getMap()
            ?.mapObjects?.addPlacemark(point, bitmapDescriptor)
        moveCamera(point, 17f)
    }

    /**
     * When the move finishes, whatever its outcome, the delivery areas are reloaded for the new
     * view. The default animation duration is 1f.
     */
    private fun moveCamera(point: Point, zoom: Float, animationDuration: Float = 1f) {
        requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress)?.map?.move(
            CameraPosition(point, zoom, 0f, 0f),
            Animation(Animation.Type.SMOOTH, animationDuration),
            Map.CameraCallback { getMapBoundedBox() })
    }

    /**
     * Clears every map object, the marker included, then adds one polygon per area from its
     * points, with no holes. An area without a color keeps the default polygon styling.
     */
    private fun drawPolygons() {
        requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress)?.map?.mapObjects?.clear()
        areaDeliveryList?.forEach { area ->
            val linearRing = LinearRing(convertServerPoints(area.points))
            val polygon = Polygon(linearRing, ArrayList())
            val polygonObject = requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress)?.map?.mapObjects?.addPolygon(polygon)

            area.color?.let { color ->
                if (areaColorsCache.containsKey(color)) {
                    val colors = areaColorsCache[color]!!
                    polygonObject?.setFillColor(colors.fillColor)
                    polygonObject?.setStrokeColor(areaColorsCache[color]!!.strokeColor)
                } else {
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException on other strings.
                    val fillColor: Int =
                        AppUtils.getColorWithAlpha(Color.parseColor(color), area.fillAlpha)
                    val strokeColor: Int =
                        AppUtils.getColorWithAlpha(Color.parseColor(color), area.strokeAlpha)
                    areaColorsCache[color] = AreaColorData(fillColor, strokeColor)
                    polygonObject?.setFillColor(fillColor)
                    polygonObject?.setStrokeColor(strokeColor)
                }
            }
        }
    }

    /**
     * A null list of server points gives an empty ring.
     */
    private fun convertServerPoints(serverPoints: List<ru.torletor.lentochka.api.body.Point>?): ArrayList<Point> {
        val list = ArrayList<Point>()
        serverPoints?.forEach {
            list.add(
                Point(it.latitude, it.longitude)
            )
        }
        return list
    }

    /**
     * Draws the pin drawable into a new bitmap at its intrinsic size on every call. It returns
     * null only if the drawable cannot be loaded.
     */
    private fun getMarker(): Bitmap? {
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_pin_round)
        return if (drawable != null) {
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        } else null
    }

    /**
     * MapKit needs both the map view and the factory to be told of start and stop, or the map does
     * not render and update.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress).onStart()
        MapKitFactory.getInstance().onStart()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<MapView>(ru.torletor.R.id.mapViewAddress).onStop()
        MapKitFactory.getInstance().onStop()
    }

    /**
     * Stops pending location updates and the debounced area request before the view goes, so they
     * do not run against a destroyed view.
     */
    override fun onDestroyView() {
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    /**
     * The fields are written to the model before saving. The analytics flags are true when a field
     * is empty. An invalid ADD or EDIT form shows errors and saves nothing, and a null mode saves
     * nothing.
     */
    private fun confirmAddress() {
        saveFields()
        AnalyticsImpl.logConfirmAddressPressed(
            requireView().findViewById<CheckBox>(ru.torletor.R.id.cbBottomSheetVacationHome)?.isChecked ?: false,
            requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetEntranceNumber).text.length == 0,
            requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatFloor).text.length == 0,
            requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetInformation).text.length == 0
        )
        when (actionType) {
            ActionType.FIRST -> model.saveAddress(userAddressAddListener)
            ActionType.ADD -> if (isFieldsCorrect(true)) {
                model.saveAddress(userAddressAddListener)
            }

            ActionType.EDIT -> if (isFieldsCorrect(true)) {
                model.saveAddress(userAddressAddListener)
            }

            else -> {}
        }
    }

    /**
     * Receives the save outcome for all modes. An edit that reports onUserAddressAdded instead of
     * onUserAddressModified takes the add path.
     */
    private val userAddressAddListener: UserAddressAddRequest.UserAddressAddListener =
        object : UserAddressAddRequest.UserAddressAddListener {
        override fun onUserAddressAdded(userAddressList: UserAddressList?) {
            // The id of the last address in the response becomes the model's target; the note in
            // onAddressChanged depends on this call.
            userAddressList?.UserAddressList?.lastOrNull()?.Id?.let {
                model.setTargetAddress(it)
            }
            if (actionType === ActionType.FIRST) {
                onFirstSuccess()
            } else {
                onAddSuccess(userAddressList)
            }
        }

        override fun onUserAddressModified(userAddressId: String?) {
            onEditSuccess(userAddressId)
        }

        // Первое добавление адреса
        private fun onFirstSuccess() {
            val context: Context? = getContext()
            if (context != null) {
                ToolsModule.providePreferencesApi().setPassedAddressSelection(context, true)
                eventOccurred(FirstTypeAddressCompleted())
            }
            AnalyticsImpl.logConfirmAddressSuccess()
        }

        // Подтверждение добавления адреса
        private fun onAddSuccess(userAddressList: UserAddressList?) {
            val string = getString(R.string.fragment_address_add_success)
            showInfoBar(string)
            userAddressList?.let {
                if ((it.UserAddressList?.size ?: 0) > 0) {
                    model.getFullAddress()?.let { fullAddress ->
                        val userAddressFormat: UserAddress = fullAddress.userAddressFormat
                        userAddressFormat.isTargetAddress = true
                        userAddressFormat.Id = it.UserAddressList.last().Id
                        for (userAddress in userAddresses()) {
                            userAddress.isTargetAddress = false
                        }
                        UtkonosApplication.getApp().MainUserAddressList.UserAddressList.add(0, userAddressFormat)
                        EventBus.getDefault().post(UserAddressAddEvent(userAddressFormat.Id))
                        setFragmentResult(REQUEST_KEY_ADD_ADDRESS, bundleOf(ADDRESS_KEY to userAddressFormat.Id))
                        activity?.onBackPressed()
                    }
                }
            }
            AnalyticsImpl.logConfirmAddressSuccess()
        }

        // Подтверждение редактирования адреса
        private fun onEditSuccess(userAddressId: String?) {
            userAddressId?.let {
                if (!TextUtils.isEmpty(it)) {
                    model.setTargetAddress(it)
                }
            }
        }

        // Ошибка при добавлении адреса
        override fun onUserAddressAddError(error: String?) {
            onAddError(error)
        }

        // The server's message is preferred, with a resource text as fallback. Without a context,
        // only the analytics event is sent.
        private fun onAddError(error: String?) {
            val context: Context? = getContext()
            if (context != null) {
                val failMessage = context.getString(R.string.fragment_address_add_error)
                Timber.e(error ?: failMessage)
                showErrorBar(error ?: failMessage)
            }
            AnalyticsImpl.logConfirmAddressError()
        }
    }

    /**
     * Does nothing until the model holds a full address, that is, before the first geocode or
     * prefill. A missing checkbox counts as not a private house.
     */
    private fun saveFields() {
        model.getFullAddress()?.apply {
            houseNumber = requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseNumber).text
            houseBuilding = requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseBuilding).text
            houseFrame = requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetHouseFrame).text
            isVacationHome = requireView().findViewById<CheckBox>(ru.torletor.R.id.cbBottomSheetVacationHome)?.isChecked ?: false
            entranceNumber = requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetEntranceNumber).text
            flatFloor = requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatFloor).text
            flatNumber = requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetFlatNumber).text
            information = requireView().findViewById<MaterialEditText>(ru.torletor.R.id.etBottomSheetInformation).text
        }
    }

    private fun onAddressChanged(userAddressId: String) {
        // Adding announces the address and goes back in onAddSuccess(); the screen, still resumed
        // during its exit animation, must not go back a second time when the target is set.
        // The first selection completes through onFirstSuccess() in the same way.
        if (actionType == ActionType.ADD || actionType == ActionType.FIRST) return
        // Reached for EDIT and for a null mode. It returns the edited id, announces it, and then
        // goes back.
        setFragmentResult(
            REQUEST_KEY_EDIT_ADDRESS,
            bundleOf(ADDRESS_KEY to userAddressId)
        )
        val string = getString(R.string.fragment_address_edit_success)
        showInfoBar(string)
        EventBus.getDefault().post(UserAddressAddEvent(userAddressId))
        activity?.apply {
            onBackPressed()
        }
    }

    /**
     * Callers listen under these request keys, and the address id is under ADDRESS_KEY in the
     * result bundle.
     */
    companion object {
        const val REQUEST_KEY_ADD_ADDRESS = "ADD_ADDRESS_REQUEST_KEY"
        const val REQUEST_KEY_EDIT_ADDRESS = "EDIT_ADDRESS_REQUEST_KEY"
        const val ADDRESS_KEY = "address"
    }
}
