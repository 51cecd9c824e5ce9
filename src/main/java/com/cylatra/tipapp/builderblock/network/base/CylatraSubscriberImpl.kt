package com.cylatra.tipapp.builderblock.network.base

/**
 * Concrete subclass so CylatraSubscriber can be instantiated, passing the service names straight
 * through.
 */
class CylatraSubscriberImpl<T>(vararg serviceNameList: String) : CylatraSubscriber<T>(*serviceNameList)
