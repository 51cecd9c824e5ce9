/*
 * Holds one emergency entry: the number to dial and its display title.
 */
package com.cylatra.tipapp.emergency

class EmergencyListData(val tel: String, val title: String)
