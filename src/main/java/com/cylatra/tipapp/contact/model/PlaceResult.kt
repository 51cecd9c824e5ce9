package com.cylatra.tipapp.contact.model

/**
 * The province or district list of the location service. Nothing reads its content: the filter
 * screen loads its lists through the masterdata service instead.
 */
class PlaceResult
