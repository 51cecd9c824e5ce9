package com.cylatra.tipapp.contact.model

/**
 * A page of places of the branch category.
 */
class LocationBranchResult : LocationContactResult()
