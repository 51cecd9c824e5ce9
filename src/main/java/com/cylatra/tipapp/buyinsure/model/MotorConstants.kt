/*
 * Keeps one fixed Double amount as a process-wide constant.
 */
package com.cylatra.tipapp.buyinsure.model

object MotorConstants {
    val compalsary_amount: Double = 654.21
}
