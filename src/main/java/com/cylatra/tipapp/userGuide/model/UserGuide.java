/*
 * Gson-mapped holder for a JSON object whose "usability" array becomes a list of Usability
 * entries; the list stays null when that key is absent.
 */
package com.cylatra.tipapp.userGuide.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserGuide {

    @SerializedName("usability")
    @Expose
    private List<Usability> usability = null;

    public List<Usability> getUsability() {
        return usability;
    }

    public void setUsability(List<Usability> usability) {
        this.usability = usability;
    }

}
