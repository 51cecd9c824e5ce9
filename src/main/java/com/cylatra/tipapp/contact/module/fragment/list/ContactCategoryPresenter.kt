/*
 * Presenter for the contact category screen. It has no state of its own. showSearchIcon posts a
 * MenuIconEvent(true) on the app-wide RxBus, so any subscriber, such as the dashboard menu, can
 * react without holding a reference to this presenter.
 */
package com.cylatra.tipapp.contact.module.fragment.list

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.contact.module.fragment.ContactBasePresenter
import com.cylatra.tipapp.dashboard.model.MenuIconEvent

class ContactCategoryPresenter(view: ContactCategoryContractor.View) : ContactBasePresenter<ContactCategoryContractor.View>(view), ContactCategoryContractor.Presenter {
    companion object {
        fun createPresenter(view: ContactCategoryContractor.View): ContactCategoryPresenter {
            return ContactCategoryPresenter(view)
        }
    }

    override fun showSearchIcon() {
        RxBus.get().post(MenuIconEvent(true))
    }
}
