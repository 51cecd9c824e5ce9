package com.cylatra.tipapp.contact.model

class LocationHospitalResult : LocationContactResult()
