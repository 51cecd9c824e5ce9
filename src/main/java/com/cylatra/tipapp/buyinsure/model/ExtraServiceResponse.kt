/*
 * Wraps the list of extra service entries, each an id and a label.
 */
package com.cylatra.tipapp.buyinsure.model

open class ExtraServiceResponse(val extraService:List<ExtraServiceData>)
