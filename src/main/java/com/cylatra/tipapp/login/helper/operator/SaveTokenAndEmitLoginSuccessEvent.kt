/*
 * Rx Func1 that turns a token response into a LoginSuccessEvent. It first initialises Token with
 * the access, refresh and expiry values, then stores the access token through LoginStorage.
 */
package com.cylatra.tipapp.login.helper.operator

import android.util.Log

import com.cylatra.tipapp.login.exception.TipBadTokenException
import com.cylatra.tipapp.login.helper.event.LoginSuccessEvent
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.model.TokenResult
import com.cylatra.tipapp.singleton_info.Token

import rx.functions.Func1

class SaveTokenAndEmitLoginSuccessEvent : Func1<TokenResult?, LoginSuccessEvent> {

    override fun call(tokenResult: TokenResult?): LoginSuccessEvent {
        // The safe call sends both a null response and a missing access token to the throw.
        if (tokenResult?.accessToken == null) {
            throw TipBadTokenException()
        } else {
            Log.i("expiresIn", tokenResult?.expiresIn.toString())
            Token.init(tokenResult.accessToken, tokenResult.refreshToken, tokenResult.expiresIn)
            LoginStorage.saveUsernamePassword(tokenResult.accessToken!!)
            return LoginSuccessEvent()
        }
    }
}
