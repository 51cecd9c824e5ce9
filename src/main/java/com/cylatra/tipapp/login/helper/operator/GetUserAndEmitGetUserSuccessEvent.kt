/*
 * Rx Func1 that maps a profile response to a GetUserSuccessEvent. A null response throws
 * TipBadTokenException, which an Rx operator reports as onError. Otherwise User.updateInfo stores
 * the profile before the event is returned, so subscribers see the updated User data.
 */
package com.cylatra.tipapp.login.helper.operator

import com.cylatra.tipapp.login.exception.TipBadTokenException
import com.cylatra.tipapp.login.helper.event.GetUserSuccessEvent
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.singleton_info.User

import org.jetbrains.anko.AnkoLogger

import rx.functions.Func1

class GetUserAndEmitGetUserSuccessEvent : Func1<ProfileResult?, GetUserSuccessEvent>, AnkoLogger {
    override fun call(getUserResult: ProfileResult?): GetUserSuccessEvent {
        if (getUserResult == null) {
            throw TipBadTokenException()
        } else {
            User.updateInfo(getUserResult)

            return GetUserSuccessEvent()
        }
    }
}
