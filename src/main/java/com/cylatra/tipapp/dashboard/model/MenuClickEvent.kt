/*
 * Holds an untyped tag describing a menu click; receivers must cast it themselves.
 */
package com.cylatra.tipapp.dashboard.model

class MenuClickEvent(var tag: Any)
