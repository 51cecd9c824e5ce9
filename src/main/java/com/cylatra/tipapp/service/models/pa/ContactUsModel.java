/*
 * Customer contact fields; having no annotations, Gson uses the field names as JSON keys.
 */
package com.cylatra.tipapp.service.models.pa;

public class ContactUsModel {
    public String customerName;
    public String customerPhone;
    public String customerEmail;
}
