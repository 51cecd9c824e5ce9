/*
 * Tests the contact map: from the dashboard's contact menu, through Dexter's permission screens,
 * to the map screen, its markers and a tapped place's bottom sheet. The Robolectric shadows let
 * the Play services and map factory calls succeed without Play services. The instrumented packages
 * let those shadows apply to Google's own classes. Drawing builds dynamic proxies for the map's
 * delegate interfaces: the map screen's marker calls land in its lists, and tap replays the
 * recorded tap listener with one marker's delegate, so the bottom sheet opens as it would after a
 * real tap.
 */
package com.cylatra.tipapp.contact

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.contact.dialog.ContactBottomSheetDialogFragment
import com.cylatra.tipapp.contact.module.activity.ContactMapActivity
import com.cylatra.tipapp.contact.module.fragment.location.ContactMapFragment
import com.cylatra.tipapp.contact.module.fragment.menu.ContactMenuFragment
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.service.common.Session
import com.google.android.gms.common.ConnectionResult
import com.karumi.dexter.DexterActivity
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy
import stubs.server.StandInServer

/**
 * The map of places. Google Maps draws with Google Play services, which a test host does not
 * have: here Play services count as present, and the test hands the map screen a map whose drawing
 * side only records the markers (as Google Maps calls onMapReady once the map is drawn).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ContactMapTest.PlayServicesPresent::class, ContactMapTest.MapFactories::class,
    ContactMapTest.MapIcons::class],
        instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.maps"])
class ContactMapTest {

    /**
     * Reports SUCCESS for any context, so every availability check sees Play services as
     * installed.
     */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    @Implements(CameraUpdateFactory::class)
    class MapFactories {
        companion object {
            /**
             * Ignores zoom and builds the CameraUpdate through its only one-parameter constructor,
             * made accessible, with the LatLng wrapped in an ObjectWrapper.
             */
            @JvmStatic
            @Implementation
            fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate =
                    CameraUpdate::class.java.declaredConstructors.first { it.parameterTypes.size == 1 }.apply { isAccessible = true }
                            .newInstance(ObjectWrapper.wrap(latLng)) as CameraUpdate
        }
    }

    @Implements(BitmapDescriptorFactory::class)
    class MapIcons {
        companion object {
            /**
             * Wraps the resource id without loading any image.
             */
            @JvmStatic
            @Implementation
            fun fromResource(id: Int): BitmapDescriptor = BitmapDescriptor(ObjectWrapper.wrap(id))
        }
    }

    /** The drawing side of a map: records the markers and the marker-tap listener. */
    private class Drawing {
        /**
         * One entry per addMarker call in call order; markerDelegates holds that marker's delegate
         * at the same index.
         */
        val markers = mutableListOf<MarkerOptions>()
        val markerDelegates = mutableListOf<Any>()
        /**
         * The listener from the latest setOnMarkerClickListener call; tap fails with a null error
         * if none was set.
         */
        var tapListener: Any? = null

        /**
         * Answers each call on the proxy by method name, then by return type. Object's equals and
         * hashCode go by identity. A boolean method answers true only when its single argument is
         * the proxy itself, and every other boolean query answers false. Int methods answer the
         * identity hash, float methods 0, interface types a fresh proxy, and the rest null.
         */
        fun of(type: Class<*>): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, args ->
            when {
                m.name == "equals" && m.declaringClass == Any::class.java -> proxy === args[0]
                m.name == "hashCode" && m.declaringClass == Any::class.java -> System.identityHashCode(proxy)
                m.name == "toString" -> type.simpleName
                // addMarker records the options and hands back a new proxy as the marker's
                // delegate, which is kept for tap.
                m.name == "addMarker" -> { markers.add(args[0] as MarkerOptions); of(m.returnType).also { markerDelegates.add(it) } }
                m.name == "setOnMarkerClickListener" -> { tapListener = args[0]; null }
                m.returnType == Boolean::class.javaPrimitiveType -> args != null && args.size == 1 && proxy === args[0]
                m.returnType == Int::class.javaPrimitiveType -> System.identityHashCode(proxy)
                m.returnType == Float::class.javaPrimitiveType -> 0f
                // A fresh proxy on every call, so two calls never return the same object.
                m.returnType.isInterface -> of(m.returnType)
                else -> null
            }
        }

        /** What Google Maps does when the user taps the marker. */
        fun tap(index: Int) {
            // Indexes follow addMarker order, so tap(2) taps the third marker.
            val delegate = markerDelegates[index]
            // Picks the listener's one-argument boolean method whose parameter accepts the
            // delegate, skipping equals, which has the same shape; if none matches, first throws
            // NoSuchElementException.
            tapListener!!.javaClass.methods.first {
                it.name != "equals" && it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(delegate) &&
                        it.returnType == Boolean::class.javaPrimitiveType
            }.invoke(tapListener, delegate)
        }
    }

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        startProviders()
        server = StandInServer.start()
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        // Set true for the test, as in ChatTest.
        Session.isCheckedPin = true
    }

    @After
    fun tearDown() {
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }




    @Test
    fun job4_mapShowsAMarkerForEveryPlaceAndATappedPlacesDetail() {
        val app = RuntimeEnvironment.getApplication()
        // Granting these permissions in advance does not stop Dexter from starting its screen for
        // each request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, Intent()).setup().get()
        dashboard.findViewById<View>(R.id.btnNavViewContact).performClick()
        idle()
        val menu = dashboard.supportFragmentManager.fragments.filterIsInstance<ContactMenuFragment>().first()
        // Dexter asks for permissions through its own screen, one request at a time: the
        // dashboard's own request is answered first, then the map tile's call permission.
        answerDexter(null)
        menu.requireView().findViewById<View>(R.id.imgMenuMap).performClick()
        // Keeps answering until the map screen's intent appears; !! fails the test if it never
        // does.
        val intent = answerDexter(ContactMapActivity::class.java.name)!!
        val mapScreen = open(intent) as ContactMapActivity
        val screen = mapScreen.supportFragmentManager.fragments.filterIsInstance<ContactMapFragment>().first()
        // The cast fails the test if the map slot holds anything but a SupportMapFragment.
        assertNotNull(screen.childFragmentManager.findFragmentById(R.id.contactMap) as SupportMapFragment)

        val drawing = Drawing()
        // GoogleMap's calls go to the proxied delegate, so the screen's markers and its tap
        // listener end up in drawing.
        screen.onMapReady(GoogleMap(drawing.of(IGoogleMapDelegate::class.java) as IGoogleMapDelegate))
        // The places come from the server on another thread, so the test waits until all four
        // markers are drawn.
        waitFor("markers") { drawing.markers.size == 4 }
        assertEquals(LatLng(18.7883, 98.9853), drawing.markers[2].position)

        // Tapping the third marker should open the sheet for the same place, Chiang Mai Branch.
        drawing.tap(2)
        idle()
        val sheet = mapScreen.supportFragmentManager.fragments.filterIsInstance<ContactBottomSheetDialogFragment>().first()
        assertEquals("Chiang Mai Branch", sheet.requireView().findViewById<TextView>(R.id.tvContactTitle).text.toString())
        // Checks that the detail part is shown, not only the title.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.layoutContactDetail).visibility)
    }
}
