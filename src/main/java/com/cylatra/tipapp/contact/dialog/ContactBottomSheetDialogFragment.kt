/*
 * bindData is the single binding step, called from both setLocationData and onViewCreated, and it
 * runs only once both the place and the row holder exist, so whichever of the two arrives last
 * does the binding. The list's row layout is inflated as the sheet's whole view and wrapped in the
 * list adapter's own row holder, so the sheet fills and wires it exactly as the list does.
 */
package com.cylatra.tipapp.contact.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cylatra.tipapp.R
import com.cylatra.tipapp.contact.adapter.ContactListAdapter
import com.cylatra.tipapp.contact.model.LocationData

/**
 * Bottom sheet with one place's detail, opened from a map marker: the contact list's row, shown
 * open (title, address, website, phone, image and route button, with the row's actions).
 * The map hands over the place right after show(), before the view exists, so the place is kept
 * and bound once the view is created.
 */
class ContactBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private var locationData: LocationData? = null
    private var holder: ContactListAdapter.ContactListRowHolder? = null

    fun setLocationData(locationData: LocationData) {
        this.locationData = locationData
        // Binds at once if the view already exists; otherwise this call changes nothing but the
        // stored place.
        bindData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val row = inflater.inflate(R.layout.row_contact_list, container, false)
        // The holder exists before onViewCreated runs, which is what lets bindData find it there.
        holder = ContactListAdapter.ContactListRowHolder(row)
        return row
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindData()
    }

    private fun bindData() {
        val data = locationData ?: return
        val holder = holder ?: return
        holder.setData(data, requireContext())
        holder.bindEvent(data, requireContext())
        // The detail part is forced open and the collapse control hidden, so the row cannot be
        // folded inside the sheet.
        holder.layoutContactDetail.visibility = View.VISIBLE
        holder.ivContactCollapse.visibility = View.GONE
    }
}
