/*
 * Keeps a badge count and shows it on the launcher icon through ShortcutBadger, using the
 * application context held by FacebookSdk; failures are logged.
 */
package com.cylatra.tipapp.Util;

import android.util.Log;

import com.facebook.FacebookSdk;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang3.StringUtils;

public class ShortcutBadgerUtil {

    private int badgeCount = 0;
    public void setBadgeCount(String strBadgeCount) {

        // A blank string changes nothing. parseInt runs outside the try in setBadgeCount(), so a
        // non-numeric string throws NumberFormatException to the caller.
        if(StringUtils.isNotBlank(strBadgeCount)) {
            this.badgeCount = Integer.parseInt(strBadgeCount);
            setBadgeCount();
        }
    }
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
        setBadgeCount();
    }
    private void setBadgeCount(){
        try{
            ShortcutBadger.applyCountOrThrow(FacebookSdk.getApplicationContext(), this.badgeCount);
        }catch(ShortcutBadgeException ex){
            Log.e("Excetpion", "showBadge failed: " + ex.getMessage());
        }catch(NumberFormatException ex1){
            Log.e("Excetpion", "showBadge failed: " + ex1.getMessage());
        }
    }
}
