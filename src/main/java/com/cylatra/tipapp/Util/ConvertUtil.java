/*
 * String and image conversions: a bitmap to Base64 JPEG text, an image address to a downloaded
 * bitmap, address parts to one address line, and small label joins for date ranges and cover
 * amounts. The two address builders choose Thai or other wording from the locale string resource
 * and fetch every label from resources, so their output follows the app's current language.
 */
package com.cylatra.tipapp.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class ConvertUtil {
    public static String convertBitmapToBase64String(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // Quality 100 keeps the most JPEG detail; Base64.DEFAULT wraps the output into
        // 76-character lines with line breaks, so the receiver must accept those breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        byte[] ba = bao.toByteArray();
        String ba1 = Base64.encodeToString(ba, Base64.DEFAULT);
        return ba1;
    }

    public static Bitmap convertImageUrlToBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            // The address is first passed through LocalServerInterceptor.redirect, and the
            // connection goes to whatever that returns.
            URL url = new URL(LocalServerInterceptor.redirect(imageUrl));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // setDoInput(true) is already the HttpURLConnection default; getInputStream throws an
            // IOException for error responses.
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream gives null when the data is not an image, and a caught IOException also
            // leaves null, so callers must check for null.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Log.i("IO Exception Image", e.getMessage());
        }
        return bitmap;
    }

    /**
     * Appends the parts after adressAPI, each led by one space. In the Thai branch, moo is skipped
     * when blank, but roomNo, building and road are compared with equals(""), so they must not be
     * null. subArea, area, province and postalCode are always appended, even when empty.
     */
    public static String convertAddressToFullAddress(String adressAPI, String moo, String roomNo, String building, String road, String subArea, String area, String province, String postalCode, Context context) {

        StringBuilder fullAddress = new StringBuilder();
        fullAddress.append(adressAPI);
        // The layout is chosen by an exact, case-sensitive match of the locale resource with "TH";
        // any other value uses the second layout.
        if (context.getResources().getString(R.string.locale).equals("TH")) {
            if (StringUtils.isNotBlank(moo)) {

                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.moo_label));
                fullAddress.append(" ");
                fullAddress.append(moo);
            }
            // roomNo is printed after the soi label.
            if (!roomNo.equals("")) {
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.soi_label));
                fullAddress.append(" ");
                fullAddress.append(roomNo);
            }
            if (!building.equals("")) {
                fullAddress.append(" ");
                fullAddress.append(building);
            }
            if (!road.equals("")) {
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.road_label));
                fullAddress.append(" ");
                fullAddress.append(road);
            }
            // A province equal to the province_bankok string gets the address_subarea and
            // address_area labels; any other province gets address_subdistrict and
            // address_district. The same test is made twice, once for each label.
            if (province.equals(context.getString(R.string.province_bankok))) {
                fullAddress.append(" " + context.getResources().getString(R.string.address_subarea));
            } else {
                fullAddress.append(" " + context.getResources().getString(R.string.address_subdistrict));
            }
            fullAddress.append(" ");
            fullAddress.append(subArea);
            if (province.equals(context.getString(R.string.province_bankok))) {
                fullAddress.append(" " + context.getResources().getString(R.string.address_area));
            } else {
                fullAddress.append(" " + context.getResources().getString(R.string.address_district));
            }
            fullAddress.append(" ");
            fullAddress.append(area);
            fullAddress.append(" ");
            fullAddress.append(context.getResources().getString(R.string.address_province));
            fullAddress.append(" ");
            fullAddress.append(province);
            fullAddress.append(" ");
            fullAddress.append(postalCode);
        } else {
            // The non-Thai branch checks each optional part with isNotBlank, so null is allowed
            // there. For example, adressAPI "12", building "B", moo "3", road "R", subArea "S",
            // area "A", province "P" and postalCode "9" give "12 B <moo label> 3 R <road label>,
            // S, A, P 9".
            if (StringUtils.isNotBlank(building)) {
                fullAddress.append(" ");
                fullAddress.append(building);
            }
            if (StringUtils.isNotBlank(moo)) {
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.pa_label_form_address_moo));
                fullAddress.append(" ");
                fullAddress.append(moo);
            }
            if (StringUtils.isNotBlank(roomNo)) {
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.pa_label_form_address_soi));
                fullAddress.append(" ");
                fullAddress.append(roomNo);
                // This trailing space plus the leading space of the next part leaves two spaces
                // after roomNo.
                fullAddress.append(" ");
            }
            if (StringUtils.isNotBlank(road)) {
                // Here the road name comes before its label and a comma ends it, the reverse of
                // the Thai order of label then name.
                fullAddress.append(" ");
                fullAddress.append(road);
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.pa_label_form_address_road));
                fullAddress.append(",");
            }
            fullAddress.append(" ");
            fullAddress.append(subArea);
            fullAddress.append(", ");
            fullAddress.append(area);
            fullAddress.append(", ");
            fullAddress.append(province);
            fullAddress.append(" ");
            fullAddress.append(postalCode);
        }
        return fullAddress.toString();
    }

    public static String convertEffectiveDateExpireDate(String startDateLabel, String yearListCurrently, String symbolsNeutral, String expiryDateLabel) {
        StringBuilder result = new StringBuilder();
        // When startDateLabel is empty and symbolsNeutral is "-", the leading space and the double
        // space are dropped: ("", "Y", "-", "E") gives "Y - E", while ("S", "Y", "-", "E") gives
        // "S Y  - E".
        if(startDateLabel.equals("") && symbolsNeutral.equals("-")){
            result.append(startDateLabel);
            result.append(yearListCurrently);
            result.append(" ");
            result.append(symbolsNeutral);
            result.append(" ");
            result.append(expiryDateLabel);
        }else {
            result.append(startDateLabel);
            result.append(" ");
            result.append(yearListCurrently);
            result.append("  ");
            result.append(symbolsNeutral);
            result.append(" ");
            result.append(expiryDateLabel);
        }
        return result.toString();
    }

    public static String covertCoverAndCoverUnit(String cover, String coverUnit) {
        StringBuilder result = new StringBuilder();
        if (StringUtils.isNotBlank(cover)) {
            result.append(cover);
        }
        // The separating space is added only with a non-blank unit, so ("100", "kg") gives "100
        // kg", a blank cover with "kg" gives " kg" with a leading space, and two blanks give an
        // empty string.
        if (StringUtils.isNotBlank(coverUnit)) {
            result.append(" ");
            result.append(coverUnit);
        }
        return result.toString();
    }

    /**
     * Same as convertAddressToFullAddress, except that the Thai branch puts building first, before
     * moo, soi and road; the non-Thai branch is identical.
     */
    public static String convertAddressToFullAddressForFireCondo(String adressAPI, String moo, String roomNo, String building, String road, String subArea, String area, String province, String postalCode, Context context) {

        StringBuilder fullAddress = new StringBuilder();
        fullAddress.append(adressAPI);
        if (context.getResources().getString(R.string.locale).equals("TH")) {
            // As in the other builder, building, roomNo and road must not be null in this branch.
            if (!building.equals("")) {
                fullAddress.append(" ");
                fullAddress.append(building);
            }
            if (StringUtils.isNotBlank(moo)) {
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.moo_label));
                fullAddress.append(" ");
                fullAddress.append(moo);
            }
            if (!roomNo.equals("")) {
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.soi_label));
                fullAddress.append(" ");
                fullAddress.append(roomNo);
            }
            if (!road.equals("")) {
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.road_label));
                fullAddress.append(" ");
                fullAddress.append(road);
            }
            if (province.equals(context.getString(R.string.province_bankok))) {
                fullAddress.append(" " + context.getResources().getString(R.string.address_subarea));
            } else {
                fullAddress.append(" " + context.getResources().getString(R.string.address_subdistrict));
            }
            fullAddress.append(" ");
            fullAddress.append(subArea);
            if (province.equals(context.getString(R.string.province_bankok))) {
                fullAddress.append(" " + context.getResources().getString(R.string.address_area));
            } else {
                fullAddress.append(" " + context.getResources().getString(R.string.address_district));
            }
            fullAddress.append(" ");
            fullAddress.append(area);
            fullAddress.append(" ");
            fullAddress.append(context.getResources().getString(R.string.address_province));
            fullAddress.append(" ");
            fullAddress.append(province);
            fullAddress.append(" ");
            fullAddress.append(postalCode);
        } else {
            if (StringUtils.isNotBlank(building)) {
                fullAddress.append(" ");
                fullAddress.append(building);
            }
            if (StringUtils.isNotBlank(moo)) {
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.pa_label_form_address_moo));
                fullAddress.append(" ");
                fullAddress.append(moo);
            }
            if (StringUtils.isNotBlank(roomNo)) {
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.pa_label_form_address_soi));
                fullAddress.append(" ");
                fullAddress.append(roomNo);
                fullAddress.append(" ");
            }
            if (StringUtils.isNotBlank(road)) {
                fullAddress.append(" ");
                fullAddress.append(road);
                fullAddress.append(" ");
                fullAddress.append(context.getResources().getString(R.string.pa_label_form_address_road));
                fullAddress.append(",");
            }
            fullAddress.append(" ");
            fullAddress.append(subArea);
            fullAddress.append(", ");
            fullAddress.append(area);
            fullAddress.append(", ");
            fullAddress.append(province);
            fullAddress.append(" ");
            fullAddress.append(postalCode);
        }
        return fullAddress.toString();
    }
}
