package com.cylatra.tipapp.contact.model

class LocationBranchResult : LocationContactResult()
