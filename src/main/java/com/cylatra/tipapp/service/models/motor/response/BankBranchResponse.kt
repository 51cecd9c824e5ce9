/*
 * branchName starts null and stays null unless the response fills it.
 */
package com.cylatra.tipapp.service.models.motor.response

/**
 * The name of the bank branch with the given code.
 */
class BankBranchResponse {
    var branchName: String? = null
}
