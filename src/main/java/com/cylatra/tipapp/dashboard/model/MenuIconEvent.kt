/*
 * This event's flag says whether the search icon should show. ContactMenuPresenter posts it with
 * false.
 */
package com.cylatra.tipapp.dashboard.model

class MenuIconEvent(var showSearchIcon: Boolean)
