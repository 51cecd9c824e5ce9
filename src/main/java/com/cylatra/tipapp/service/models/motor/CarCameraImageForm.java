/*
 * Static state shared across the app for one order's car image lists, order id and current image
 * id.
 */
package com.cylatra.tipapp.service.models.motor;

import java.util.ArrayList;
import java.util.List;

public class CarCameraImageForm {
    public static List<CarCameraImage> carCarmeraImageList = new ArrayList<>();
    public static List<CarCameraImage> carCArmeraDecorationImageList = new ArrayList<>();
    public static String orderId;
    public static String currentImageId;
    public static boolean isAdd = false;

    /**
     * Swaps in new lists, so earlier references keep their old items; isAdd is not reset.
     */
    public static void clearData() {
        orderId = "";
        currentImageId = "";
        carCarmeraImageList = new ArrayList<>();
        carCArmeraDecorationImageList = new ArrayList<>();
    }


}
