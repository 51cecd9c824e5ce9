/*
 * Event type with no fields or behaviour of its own, built through a no-argument constructor.
 */
package com.cylatra.tipapp.login.helper.event;

@SuppressWarnings("unused")
public class LoginWelcomeEvent {

    @SuppressWarnings("unused")
    public LoginWelcomeEvent() {
        super();
    }
}
