/*
 * Field-less marker event; every instance is interchangeable and only the type matters.
 */
package com.cylatra.tipapp.login.helper.event

class LostPasswordStep2Event
