/*
 * Wraps the JSON "outsource" object, which Gson parses into OutSourceData with a support contact
 * and a URL, together with a Bitmap that has no JSON key of its own. The getters and setters give
 * plain access, and nothing here loads the image or checks the URL.
 */
package com.cylatra.tipapp.service.models.Common;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OutsourceResponse {

    @SerializedName("outsource")
    @Expose
    private OutSourceData outsource;

    public OutSourceData getOutsource() {
        return outsource;
    }

    public void setOutsource(OutSourceData outsource) {
        this.outsource = outsource;
    }

    /**
     * Unlike outsource, this Bitmap field has no Gson annotations or key name; it is held next to
     * the parsed data and filled through setImageOurSource.
     */
    private Bitmap imageOurSource;

    public Bitmap getImageOurSource() {
        return imageOurSource;
    }

    public void setImageOurSource(Bitmap imageOurSource) {
        this.imageOurSource = imageOurSource;
    }

    public class OutSourceData {

        @SerializedName("supportContact")
        @Expose
        private String supportContact;

        public String getSupportContact() {
            return supportContact;
        }

        public void setSupportContact(String supportContact) {
            this.supportContact = supportContact;
        }

        @SerializedName("url")
        @Expose
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }
}
