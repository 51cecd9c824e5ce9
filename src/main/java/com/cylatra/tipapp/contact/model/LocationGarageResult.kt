package com.cylatra.tipapp.contact.model

class LocationGarageResult : LocationContactResult()
