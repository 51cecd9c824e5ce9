package com.cylatra.tipapp.contact.model

/**
 * A page of places of the hospital category.
 */
class LocationHospitalResult : LocationContactResult()
