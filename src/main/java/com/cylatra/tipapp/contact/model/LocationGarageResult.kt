package com.cylatra.tipapp.contact.model

/**
 * A page of places of the garage category.
 */
class LocationGarageResult : LocationContactResult()
