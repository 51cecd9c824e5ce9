/*
 * Runs the car inspection screens against a local server started for each test, whose URL reaches
 * the app through the system property named by LocalServerInterceptor. Each test builds a first
 * activity with Robolectric, waits for the intent it starts with started(), builds the next screen
 * from that intent, and drives it with taps, typed keys and a camera result built here. Photos
 * staged by the camera screens are kept in the static lists of CarCameraImageForm, which setUp
 * clears. Sends are checked by the text of the dialog shown and by reading the server's stored
 * result back through Interface.retrofit. waitUntil runs the main looper while background calls
 * finish, for up to thirty seconds.
 */
package com.cylatra.tipapp.motor.inspection;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylatra.tipapp.PurchaseScreensKt;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.AssetBundle;
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.service.adapter.OrderDBAdapter;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.motor.CarCameraImageForm;
import com.cylatra.tipapp.service.models.motor.Order;
import com.cylatra.tipapp.service.models.motor.response.CarImageDetailResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The car inspection jobs, from each job's first screen through the stand-in server. The screen is
 * tall so that every list row is laid out and can be tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h1600dp")
public class CarInspectionTest {

    /**
     * The province expected at spinner position 1 (see setLicence), in the list rows and in the
     * registration extras.
     */
    private static final String BANGKOK = "กรุงเทพมหานคร";

    /**
     * Started in setUp and stopped in tearDown, so every test has its own server.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Set before any screen is built, so the app's requests go to this server's URL.
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the camera screens do not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What the dashboard does at the app's start: the local order store comes from the assets.
        AssetBundle.copyAssetFile("motor_inspection.sqlite", true, app);
        // The staged photo lists are static and would otherwise keep the previous test's photos.
        CarCameraImageForm.clearData();
        PurchaseScreensKt.callbacksOnMainThread();
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so no later request is routed to the stopped server.
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY);
        server.stop();
    }

    // ---- the jobs ----

    @Test
    public void ordersComeFromTheLocalStoreAndANewOneIsRegisteredByItsNumber() {
        // Seeds the local store with one transaction id, so the list starts with exactly one row.
        new OrderDBAdapter(app).insert("CI0001");
        OrderDetailActivity list = Robolectric.buildActivity(OrderDetailActivity.class, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The row and the province list both load in the background; a count above one means the
        // provinces have arrived beyond the spinner's first entry.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && provinces(list, R.id.spinner_province) > 1);
        assertTrue(texts(rows).contains("1กข 1234 " + BANGKOK));

        Intent register = search(list, "4กจ 3456");
        // A licence the server does not know opens registration with PARAM TYPE 2; the chassis
        // number path uses 3.
        assertEquals(2, register.getIntExtra("PARAM TYPE", 0));
        CarInspectionInputInformationActivity input = Robolectric.buildActivity(CarInspectionInputInformationActivity.class, register).setup().get();
        // The purchase sources load from the server; two entries means they have arrived.
        waitUntil(() -> spinner(input, R.id.spinner_purchase_source).getSpn().getCount() == 2);
        // The plate searched on the list is carried over into the form.
        assertEquals("4กจ 3456", ((TipEditText) input.findViewById(R.id.editText_carLicense)).getEditTextString());
        fillIn(input);
        input.findViewById(R.id.btn_save).performClick();

        // Saving registers the car; the detail screen opens with the new order, CI0004, which is
        // also added to the local store.
        Intent detail = started(CarInspectionDetailActivity.class);
        assertEquals("CI0004", order(detail).getTransactionId());
        assertTrue(new OrderDBAdapter(app).query("CI0004"));
    }

    @Test
    public void anOrdersGroupsAndTheirPicturesAreShown() {
        // Row 0 of the detail list is the group of around-the-car photos and row 1 the other
        // photos, as group() also assumes.
        CarInspectionDetailActivity detail = selfCheck("CI0002");
        RecyclerView groups = detail.findViewById(R.id.recycler_view_inspectiion_detail);
        waitUntil(() -> groups.getAdapter().getItemCount() == 2);
        assertEquals("Waiting for photos", ((TextView) detail.findViewById(R.id.textView_status)).getText().toString());

        tap(groups, 0);
        Intent around = started(CarInspectionPictureDetailActivity.class);
        CarInspectionPictureDetailActivity pictures = Robolectric.buildActivity(CarInspectionPictureDetailActivity.class, around).setup().get();
        RecyclerView sides = pictures.findViewById(R.id.recycler_image_detail_view);
        // One row for each of the four sides.
        waitUntil(() -> sides.getAdapter().getItemCount() == 4);

        tap(groups, 1);
        Intent extra = started(CarInspectionOtherDetailActivity.class);
        CarInspectionOtherDetailActivity others = Robolectric.buildActivity(CarInspectionOtherDetailActivity.class, extra).setup().get();
        // With no other photos yet, the camera opens at once.
        assertNotNull(started(CarInspectionOtherCameraActivity.class));
    }

    @Test
    public void eachCameraScreenStagesItsPhoto() {
        CarInspectionPictureDetailActivity pictures = around("CI0001");
        // The first side's photo and remark are staged at index 0 of the static list.
        takePhoto(tapAndGet(pictures, R.id.recycler_image_detail_view, 0), "front", null);
        assertNotNull(CarCameraImageForm.carCarmeraImageList.get(0).getImage());
        assertEquals("front", CarCameraImageForm.carCarmeraImageList.get(0).getRemark());

        // btnAdd opens the decoration camera; afterwards the decoration list has two rows, the
        // slot CI0001 already listed and the new photo.
        pictures.findViewById(R.id.btnAdd).performClick();
        takePhoto(started(CarInspectionDecorationCameraActivity.class), "", "Roof rack");
        assertEquals("Roof rack", CarCameraImageForm.carCArmeraDecorationImageList.get(0).getSideDesc());
        assertEquals(2, ((RecyclerView) pictures.findViewById(R.id.recycler_image_decoration_detail_view)).getAdapter().getItemCount());

        CarInspectionOtherDetailActivity others = others("CI0001");
        takePhoto(started(CarInspectionOtherCameraActivity.class), "", "Spare wheel");
        assertNotNull(CarCameraImageForm.carCArmeraDecorationImageList.get(0).getImage());
        assertEquals(View.VISIBLE, others.findViewById(R.id.btn_send_data).getVisibility());
    }

    @Test
    public void sendingShowsTheServersAnswer() throws Exception {
        // CI0001 lists a decoration slot: it is optional, sending needs the four sides only.
        CarInspectionPictureDetailActivity pictures = around("CI0001");
        // Stages a photo for each of the four sides; the loop index is the row tapped.
        for (int side = 0; side < 4; side++) {
            takePhoto(tapAndGet(pictures, R.id.recycler_image_detail_view, side), "", null);
        }
        pictures.findViewById(R.id.btn_send_data).performClick();
        // The send runs in the background; the completion message in a dialog shows that the
        // server answered.
        waitUntil(() -> dialogText().contains(pictures.getString(R.string.car_inspection_send_image_complete_message)));

        // Reads back what the server stored for the AROUND group of CI0001, through the app's own
        // Retrofit client.
        CarImageDetailResponse stored = Interface.retrofit.create(Interface.class).carImageDetail("EN", "CI0001", "AROUND").execute().body();
        assertEquals("WAIT_FOR_INSPECT", stored.status);
        assertEquals("WAIT_FOR_INSPECT", stored.images.get(0).status);
        // Index 3, the fourth side, holds an image, so all four photos arrived.
        assertNotNull(stored.images.get(3).image);
    }

    // ---- rules, branches and error paths ----

    @Test
    public void aNewOrderIsNotSentUntilEverySideHasAPhoto() {
        CarInspectionPictureDetailActivity pictures = around("CI0001");
        takePhoto(tapAndGet(pictures, R.id.recycler_image_detail_view, 0), "", null);
        // The second side gets a remark but no photo (withPhoto is false), so only one side is
        // complete when sending.
        takePhoto(tapAndGet(pictures, R.id.recycler_image_detail_view, 1), "only a remark", null, false);
        pictures.findViewById(R.id.btn_send_data).performClick();
        // The send is refused with the no_fully_side message from the app's own strings.
        waitUntil(() -> dialogText().contains(pictures.getString(R.string.car_inspection_picture_no_fully_side)));
    }

    @Test
    public void aRejectedPhotoIsSentAgainAndAStagedEntryWithoutAPictureGetsTheServersRefusal() {
        CarInspectionPictureDetailActivity pictures = around("CI0002");
        // For CI0002 the send button is already shown before anything is staged.
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.btn_send_data).getVisibility());
        // Staging the front side with only a remark makes an entry with no picture, which the
        // server refuses with a message naming the side.
        takePhoto(tapAndGet(pictures, R.id.recycler_image_detail_view, 0), "new remark", null, false);
        pictures.findViewById(R.id.btn_send_data).performClick();
        waitUntil(() -> dialogText().contains("A photo is missing: Front."));

        // Staging the front side again, now with a photo, lets the next send complete.
        takePhoto(tapAndGet(pictures, R.id.recycler_image_detail_view, 0), "sharp now", null);
        pictures.findViewById(R.id.btn_send_data).performClick();
        waitUntil(() -> dialogText().contains(pictures.getString(R.string.car_inspection_send_image_complete_message)));
    }

    @Test
    public void otherPhotosAreSentWithTheirNames() throws Exception {
        CarInspectionOtherDetailActivity others = others("CI0001");
        takePhoto(started(CarInspectionOtherCameraActivity.class), "", "Spare wheel");
        others.findViewById(R.id.btn_send_data).performClick();
        waitUntil(() -> dialogText().contains(others.getString(R.string.send_image_other_complete)));
        // The EXTRA group holds the other photos; sideDesc carries the name typed on the camera
        // screen.
        CarImageDetailResponse stored = Interface.retrofit.create(Interface.class).carImageDetail("EN", "CI0001", "EXTRA").execute().body();
        assertEquals("Spare wheel", stored.images.get(0).sideDesc);
    }

    @Test
    public void searchingFindsAKnownCarOrAsksToRegister() {
        OrderDetailActivity list = Robolectric.buildActivity(OrderDetailActivity.class, new Intent()).setup().get();
        waitUntil(() -> provinces(list, R.id.spinner_province) > 1);
        // A search with an empty licence and no province chosen is refused with the
        // blank-licence-or-province message.
        list.findViewById(R.id.btn_search).performClick();
        waitUntil(() -> dialogText().contains(list.getString(R.string.car_inspection_search_validate_car_license_province_blank)));

        // A car the server knows is put in the local store and opened.
        setLicence(list, "1กข 1234");
        list.findViewById(R.id.btn_search).performClick();
        // A licence the server knows skips the register dialog and opens the detail directly,
        // after the order is added to the local store.
        Intent detail = started(CarInspectionDetailActivity.class);
        assertEquals("CI0001", order(detail).getTransactionId());
        assertTrue(new OrderDBAdapter(app).query("CI0001"));
    }

    @Test
    public void anOrderTheInsurerInspectsIsNotOpened() {
        // CI0003 is an order the insurer inspects; tapping its row shows a message instead of
        // opening it.
        new OrderDBAdapter(app).insert("CI0003");
        OrderDetailActivity list = Robolectric.buildActivity(OrderDetailActivity.class, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        tap(rows, 0);
        waitUntil(() -> dialogText().contains(list.getString(R.string.tip_self_inspection_message)));
        // The tap started no screen.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void registeringACarThatHasAnInspectionIsRefused() {
        // As the chassis number search opens it: the plate is typed here.
        Intent register = new Intent(app, CarInspectionInputInformationActivity.class)
                .putExtra("PARAM TYPE", 3).putExtra("CHASSIS NUMBER", "MR0HA3CD100999999");
        CarInspectionInputInformationActivity input = Robolectric.buildActivity(CarInspectionInputInformationActivity.class, register).setup().get();
        waitUntil(() -> spinner(input, R.id.spinner_purchase_source).getSpn().getCount() == 2 && provinces(input, R.id.spinner_province) > 1);
        fillIn(input);
        // This plate belongs to CI0001, which already has an inspection, so saving is refused as a
        // duplicate.
        setLicence(input, "1กข 1234");
        input.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> dialogText().contains(input.getString(R.string.car_inspection_car_license_validate_duplicate)));
        // The refusal keeps the form open and starts no detail screen.
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    // ---- helpers ----

    /** The voluntary policy card's self check: the detail screen with an Order holding the id. */
    private CarInspectionDetailActivity selfCheck(String id) {
        // Only the transaction id is set; the Order is passed as a parcelable under
        // Order.className, the key order() reads back.
        Order order = new Order();
        order.setTransactionId(id);
        Intent intent = new Intent(app, CarInspectionDetailActivity.class).putExtra(Order.className, order);
        return Robolectric.buildActivity(CarInspectionDetailActivity.class, intent).setup().get();
    }

    /** Opens a group from the detail screen, as a tap on its row does. */
    private Intent group(String id, int row) {
        // Each call builds its own detail screen and waits for both group rows before tapping one.
        CarInspectionDetailActivity detail = selfCheck(id);
        RecyclerView groups = detail.findViewById(R.id.recycler_view_inspectiion_detail);
        waitUntil(() -> groups.getAdapter().getItemCount() == 2);
        tap(groups, row);
        // Row 0 starts the picture screen and any other row starts the other-photos screen.
        return started(row == 0 ? CarInspectionPictureDetailActivity.class : CarInspectionOtherDetailActivity.class);
    }

    private CarInspectionPictureDetailActivity around(String id) {
        // Waits until all four side rows are laid out, because tapAndGet taps them by position.
        CarInspectionPictureDetailActivity pictures = Robolectric.buildActivity(CarInspectionPictureDetailActivity.class, group(id, 0)).setup().get();
        RecyclerView sides = pictures.findViewById(R.id.recycler_image_detail_view);
        waitUntil(() -> sides.getAdapter().getItemCount() == 4);
        return pictures;
    }

    private CarInspectionOtherDetailActivity others(String id) {
        // Returns without waiting; callers follow the camera intent the screen starts when it has
        // no other photos.
        return Robolectric.buildActivity(CarInspectionOtherDetailActivity.class, group(id, 1)).setup().get();
    }

    private Intent tapAndGet(Activity activity, int recycler, int row) {
        tap(activity.findViewById(recycler), row);
        // Every row of these lists opens CarInspectionCameraActivity, so that is the intent
        // awaited.
        return started(CarInspectionCameraActivity.class);
    }

    private void takePhoto(Intent camera, String remark, String name) {
        // The common case stages a photo.
        takePhoto(camera, remark, name, true);
    }

    /** Opens a camera screen, hands it a photo (when asked) the way the camera app returns one, and saves. */
    private void takePhoto(Intent camera, String remark, String name, boolean withPhoto) {
        // The intent's component names which camera activity to build, so one helper serves every
        // camera screen.
        Class<? extends Activity> screen = classOf(camera);
        Activity activity = Robolectric.buildActivity(screen, camera).setup().get();
        if (withPhoto) {
            // Tapping the picture must request a capture with ACTION_IMAGE_CAPTURE and an
            // EXTRA_OUTPUT uri, as the next lines check and read.
            activity.findViewById(R.id.image_car).performClick();
            Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Registers the PNG bytes at the output uri, so the screen finds them there when it
            // reads the photo after the result.
            shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(png()));
            // RESULT_OK with no data intent, since the picture was written to EXTRA_OUTPUT.
            shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        }
        ((EditText) activity.findViewById(R.id.editText_remark)).setText(remark);
        if (name != null) {
            ((EditText) activity.findViewById(R.id.editText_name_image_decoration)).setText(name);
        }
        activity.findViewById(R.id.btn_save).performClick();
        // Saving must finish the camera screen; a refused save leaves it open and fails here.
        assertTrue(activity.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Robolectric needs the class object to build the activity; a class that cannot be
            // found fails the test.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] png() {
        // A 40 by 30 bitmap of one colour, encoded as PNG; the quality of 100 has no effect
        // because PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void setLicence(Activity list, String licence) {
        type(list, R.id.editText_carLicense, licence);
        TipSpinner province = spinner(list, R.id.spinner_province);
        // Selects spinner position 1, the province the tests expect, and idles so the selection
        // listener runs.
        province.getSpn().setSelection(1);
        idle();
    }

    /** Searches a licence the server doesn't know and confirms; returns the registration intent. */
    private Intent search(OrderDetailActivity list, String licence) {
        setLicence(list, licence);
        list.findViewById(R.id.btn_search).performClick();
        // Waits until the latest dialog is an AppCompat AlertDialog, so that no other dialog is
        // taken for the confirmation, then presses its positive button.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent register = started(CarInspectionInputInformationActivity.class);
        // The typed plate and the chosen province are handed to the registration screen as extras.
        assertEquals(licence, register.getStringExtra("CAR LICENSE NUMBER"));
        assertEquals(BANGKOK, register.getStringExtra("PROVINCE"));
        return register;
    }

    private void fillIn(CarInspectionInputInformationActivity input) {
        type(input, R.id.editText_firstname, "Somchai");
        type(input, R.id.editText_lastname, "Jaidee");
        type(input, R.id.editText_mobile_number, "0812345678");
        type(input, R.id.editText_email, "somchai@example.com");
        // Selects purchase source 0 and idles so its listener runs.
        spinner(input, R.id.spinner_purchase_source).getSpn().setSelection(0);
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        PurchaseScreensKt.typeKeys(activity.findViewById(id), text);
    }

    private static TipSpinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static int provinces(Activity activity, int id) {
        return spinner(activity, id).getSpn().getCount();
    }

    private static Order order(Intent intent) {
        return intent.getParcelableExtra(Order.className);
    }

    /** The next screen started (of this class); other started intents, such as the camera's, are passed over. */
    private Intent started(Class<? extends Activity> screen) {
        // Discards queued intents for other screens, such as the camera capture, until one for
        // this screen is at the head; peek leaves that one in place, so the final get returns it.
        waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(app).peekNextStartedActivity()) != null
                    && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))) {
                shadowOf(app).getNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    private static void tap(RecyclerView list, int row) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // not a double tap
        // The row must be laid out to be tapped, which the tall screen in @Config ensures for
        // every row.
        View child = list.getLayoutManager().findViewByPosition(row);
        assertNotNull("row " + row + " is laid out", child);
        // The tap lands on the centre of the row, in the list's own coordinates.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, make a single tap for the list's touch
        // handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing, so contains() checks keep failing
        // until the expected dialog appears.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Button labels are left out so they cannot match a searched message; each text is
        // followed by a newline.
        if (view instanceof TextView && !(view instanceof Button)) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Recurses through the child views so that text nested in any layout is included.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background calls (AsyncTask, the server) finish, running the main looper meanwhile. */
    private static void waitUntil(BooleanSupplier done) {
        // Thirty seconds of wall-clock time, because the server and the background threads run in
        // real time while the looper's clock is paused.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idles before each check, so callbacks that background threads posted to the main
            // thread have run.
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The failure message carries the text of any dialog shown, so a refusal from the
                // app is visible in the test report.
                throw new AssertionError("timed out; dialog: " + dialogText());
            }
            try {
                // A short sleep gives the background threads time to progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
