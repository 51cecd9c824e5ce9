/*
 * A plain entry pairing a key and a value with a nullable Integer order, a remark and input text.
 */
package com.cylatra.tipapp.service.models.Common;

public class KeyValueModel {

    public String Key;
    public String Value;
    public Integer Seq;
    public String Remark;
    public String InputData;

}
