/*
 * Turns clicks from the contact menu view into navigation calls back on that same view. It also
 * hides the search icon by posting an event on RxBus.
 */
package com.cylatra.tipapp.contact.module.fragment.menu

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.contact.module.fragment.ContactBasePresenter
import com.cylatra.tipapp.dashboard.model.MenuIconEvent

class ContactMenuPresenter(view: ContactMenuContractor.View) : ContactBasePresenter<ContactMenuContractor.View>(view), ContactMenuContractor.Presenter {

  override fun onMenuMapClicked() {
    view.gotoContactMapFragment()
  }

  override fun onMenuCategoryClicked() {
    view.gotoContactCategoryFragment()
  }

  /**
   * Any RxBus subscriber for MenuIconEvent receives false and hides its search icon.
   */
  override fun hideSearchIcon() {
    RxBus.get().post(MenuIconEvent(showSearchIcon = false))
  }

  companion object {
    fun createPresenter(view: ContactMenuContractor.View): ContactMenuPresenter {
      return ContactMenuPresenter(view)
    }
  }

}
