/*
 * Wraps the lifestyles JSON array as a list of LifeStyleSubModel id and label pairs.
 */
package com.cylatra.tipapp.service.models.pa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LifeStyleModel {
    @SerializedName("lifestyles") @Expose
    public List<LifeStyleSubModel> lifestyles;
}
