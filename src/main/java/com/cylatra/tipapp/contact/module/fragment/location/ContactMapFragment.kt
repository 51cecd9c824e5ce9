/*
 * Shows service locations as pins on a Google map held in a child SupportMapFragment. setupView
 * checks Play services and asks for the map asynchronously. onMapReady then runs setupMap, which
 * stores the map, installs the marker click handler, centres the camera and only then asks the
 * presenter to load data. The presenter later calls reloadMap, which pins each usable record and
 * remembers marker-to-record pairs in serviceMarkers. The click handler reads those pairs to open
 * a bottom sheet for the tapped pin.
 */
package com.cylatra.tipapp.contact.module.fragment.location

import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.util.PoiUtils
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener
import com.cylatra.tipapp.contact.dialog.ContactBottomSheetDialogFragment
import com.cylatra.tipapp.contact.model.LocationContactResult
import com.cylatra.tipapp.contact.model.LocationData
import com.cylatra.tipapp.contact.module.fragment.ContactBaseFragment

import org.jetbrains.anko.AnkoLogger

/**
 * The fragment implements OnMapReadyCallback itself, so it is passed directly to getMapAsync.
 */
class ContactMapFragment : ContactBaseFragment<ContactMapContractor.Presenter>(), ContactMapContractor.View, AnkoLogger, OnMapReadyCallback {

    /**
     * Stays null until onMapReady; moveToLocation and updateTipServiceLocation dereference it with
     * !!, so they depend on the map being ready first.
     */
    private var mMap: GoogleMap? = null
    private var poiUtils: PoiUtils? = null
    /**
     * Lookup from a placed marker back to its record, filled only by updateTipServiceLocation and
     * read by the marker click listener.
     */
    private var serviceMarkers: MutableMap<Marker, LocationData>? = null
    /**
     * Request code handed to the Play services error dialog.
     */
    private val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    private val TAG = "ContactMapFragment"

    override fun createPresenter() {
        ContactMapPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int = R.layout.fragment_contact_map

    override fun initialize() {}

    override fun bindView(view: View) {}

    override fun restoreArgument(bundle: Bundle) {}

    override fun restoreInstanceState(savedInstanceState: Bundle) {}

    override fun restoreView() {}

    override fun saveInstanceState(outState: Bundle) {}

    override fun setupView() {
        serviceMarkers = hashMapOf()
        poiUtils = PoiUtils.getInstance()
        // When Play services is unavailable no map is requested, so setupMap and loadPois never
        // run and no data is fetched.
        if (checkGooglePlayServicesAvailable()) {
            // The cast requires the layout to contain a SupportMapFragment with id contactMap
            // among the child fragments.
            val mapFragment = childFragmentManager.findFragmentById(R.id.contactMap) as SupportMapFragment
            mapFragment.getMapAsync(this)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun setupMap(map: GoogleMap) {
        mMap = map
        val settings: UiSettings = map.uiSettings
        settings.isMapToolbarEnabled = false
        // Returning true marks the click as consumed, so the map's default marker behaviour does
        // not run and only the bottom sheet opens.
        mMap!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                showContactBottomSheet(serviceMarkers!![marker]!!)
                return true
            }
        })
        // Fixed starting point shown at zoom 16 while the data is still loading.
        moveToLocation(13.760941, 100.566412)
        // This is the only call to loadPois, so location data is fetched only after the map exists
        // to draw on.
        presenter.loadPois()
    }

    fun showContactBottomSheet(locationData: LocationData) {
        val contactBottomSheetDialog = ContactBottomSheetDialogFragment()
        // With no fragment manager the sheet is not shown, but setLocationData below still runs on
        // the unshown dialog.
        fragmentManager?.let { contactBottomSheetDialog.show(it, contactBottomSheetDialog.tag) }
        contactBottomSheetDialog.setLocationData(locationData)
    }

    override fun reloadMap(contactResult: LocationContactResult.LocationResultData?) {
        updateTipServiceLocation(contactResult)
    }

    private fun updateTipServiceLocation(contactResult: LocationContactResult.LocationResultData?) {
        for (locationData in contactResult!!.records) {
            // Skip records with a blank coordinate or whose coordinates are both "0"
            if (!(locationData.lat.isBlank() || locationData.lon.isBlank()) && !(locationData.lat == "0" && locationData.lon == "0")) {
                // A record with lat "0" and lon "100.5" still reaches this point, because only the
                // pair with both values equal to "0" is dropped.
                val lat = locationData.lat.toDouble()
                val lon = locationData.lon.toDouble()
                // The returned marker becomes the key for this record; earlier markers and map
                // entries are never removed, so each reload adds to them.
                val marker: Marker = poiUtils!!.markServiceOnMap(mMap, LatLng(lat, lon), R.drawable.icon_pin_branch)
                serviceMarkers!![marker] = locationData
            }
        }
    }

    fun moveToLocation(lat: Double, lon: Double){
        val latLng = LatLng(lat, lon)
        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
    }

    override fun showAlertDialog(errorMessage : String?) {
        // Returns early when the fragment has no fragment manager; a null message is shown as
        // empty text through orEmpty.
        fragmentManager?:return
        TipDialog
            .showSimpleDialog(fragmentManager!!, getString(R.string.contact_error), errorMessage.orEmpty(),getString(R.string.contact_ok), object :SimpleDialogClickListener{
                override fun onDialogNeutralButtonClick(bundle: Bundle?) {
                    TipDialog.dismissDialog()
                }
            })
    }

    override fun showLoading() {
        super.showLoading(fragmentManager)
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    /**
     * Returns true only for SUCCESS. A user-resolvable error shows Google's own dialog, while any
     * other error is only logged; both of those cases return false.
     */
    private fun checkGooglePlayServicesAvailable(): Boolean {
        val googleApi = GoogleApiAvailability.getInstance()
        val result = googleApi.isGooglePlayServicesAvailable(activity)
        if (result != ConnectionResult.SUCCESS) {
            if (googleApi.isUserResolvableError(result)) {
                googleApi.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show()
            } else {
                Log.i(TAG, "This device is not supported.")

            }
            return false
        }
        return true
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        Log.v(TAG, "MAP READY")
        // A null map is ignored, so setupMap and the data load never run.
        googleMap?.let {
            setupMap(googleMap)
        }
    }

    companion object {
        fun newInstance(): ContactMapFragment = ContactMapFragment()
    }

}
