/*
 * Three distinct integer codes, 1 to 3, held as instance members.
 */
package com.cylatra.tipapp.constant

class ConstantPaymentNotification {
    val HEADER = 1
    val APPLICATION_TYPE = 2
    val DETAIL = 3

}
