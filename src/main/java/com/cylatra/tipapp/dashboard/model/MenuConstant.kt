/*
 * Defines string keys that identify menu entries, payment sub-menu entries and the emergency call
 * button. They are compared as plain strings, so two keys sharing a value could not be told apart.
 */
package com.cylatra.tipapp.dashboard.model

object MenuConstant {
  const val MENU_MAIN = "menu_main"
  const val MENU_USER_GUIDE = "my_user_guide"
  const val MENU_MY_POLICY = "my_policy"
  const val MENU_CONTACT = "menu_contact"
  const val MENU_SETTING = "menu_setting"
  const val MENU_CHAT = "menu_chat"
  const val MENU_HOW_TO = "menu_how_to"
  const val MENU_LOGOUT = "logout"
  const val MENU_TAKE_PICTURE = "menu_take_picture"
  const val MENU_PROFILE = "menu_profile"
  const val MENU_BUY_INSURE = "menu_buy_insure"
  const val MENU_RENEW = "menu_renew"
  const val MENU_PRIVILEGE = "menu_privilege"
  const val MENU_CLAIM = "menu_claim"
  const val MENU_GOTO_LOGIN = "goto_login"
  const val MENU_PAYMENT = "menu_payment"

  /**
   * These keys cover the entries of the payment menu.
   */
  const val PAYMENT_MENU_BARCODE_SCANNER = "payment_menu_barcode_scanner"
  const val PAYMENT_MENU_REFERENCE_NUMBER = "payment_menu_reference_number"
  const val PAYMENT_MENU_PAYMENT_HISTORY = "payment_menu_payment_history"
  const val PAYMENT_MENU_BILL_DETAIL = "payment_menu_bill_detail"

  /**
   * This key is for the emergency call button, not for a menu entry.
   */
  const val BUTTON_EMERGENCY_CALL = "button_emergency_call"

}
