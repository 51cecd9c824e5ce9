/*
 * Order-level fields are public and read directly, while each ImageItem exposes its fields only
 * through getters. ImageItem has the fields of CarImage except statusColor.
 */
package com.cylatra.tipapp.service.models.motor.response;

import java.util.List;

/**
 * An inspection order: the car, its status and its groups of photos.
 */
public class CarImageListResponse {

    public List<ImageItem> images;
    public String licenseNumber;
    public String province;
    public String status;
    public String statusDesc;

    /**
     * Static, so items can be created without an outer CarImageListResponse instance.
     */
    public static class ImageItem {
        private String seq;
        private String group;
        private String groupDesc;
        private String status;
        private String statusDesc;
        /**
         * A primitive, so it reads false when never set; its getter is named isRejected.
         */
        private boolean rejected;

        public String getSeq() {
            return seq;
        }

        public String getGroup() {
            return group;
        }

        public String getGroupDesc() {
            return groupDesc;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public boolean isRejected() {
            return rejected;
        }
    }
}
