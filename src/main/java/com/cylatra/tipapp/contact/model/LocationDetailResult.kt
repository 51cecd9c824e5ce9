package com.cylatra.tipapp.contact.model

/**
 * The reply for one place looked up by id; nothing reads its content.
 */
class LocationDetailResult
