/*
 * Holds a response code and a description, which Gson matches to keys of the same names.
 */
package com.cylatra.tipapp.service.models.Common;

public class PostResponseModel {

    public String responseCode;
    public String responseDesc;

}
