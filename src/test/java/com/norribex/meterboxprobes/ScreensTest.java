/*
 * Robolectric tests that start the app's screens, drive their views as a user would, and check
 * what each one shows, stores, writes to a meter or shares. Every test gets a fresh Application in
 * app, and setUp prepares it before the test runs. setUp also registers the test on the default
 * EventBus, so onEvent collects posted strings into events. Helpers find and click rows by their
 * text, type into fields, and poll the main looper while screens work on their own threads.
 * sharedFile takes the chooser an activity started, maps its stream Uri back to a file under the
 * cache dir, and keeps the inner share intent in lastShare.
 */
package com.norribex.meterboxprobes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.ble.jni.BleSDK;
import com.bluetooth.blueble.BleRadio;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norribex.meterboxprobes.ble.BleUtil;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.leftfragment.LeftMenuInfoActivity;
import com.norribex.meterboxprobes.leftfragment.LeftTwoFragment;
import com.norribex.meterboxprobes.rightfragment.DeviceInfoActivity;
import com.norribex.meterboxprobes.rightfragment.FeedBackActivity;
import com.norribex.meterboxprobes.rightfragment.HelpActivity;
import com.norribex.meterboxprobes.rightfragment.LanguageActivity;
import com.norribex.meterboxprobes.rightfragment.PdfViewActivity;
import com.norribex.meterboxprobes.rightfragment.Store;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Replaced in setUp before each test; every helper that builds intents or grants permissions
     * goes through this instance.
     */
    private Application app;
    /**
     * Filled by onEvent. JUnit makes a new test object for each test, so the list starts empty and
     * counts only that test's posts.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Robolectric builds a new application for each test, so its cache dir can differ from the
        // one the previous test used.
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache: drop those of the previous test's app
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so reflection is the only way to reach it;
        // get(null) reads it without an instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // EventBus requires at least one @Subscribe method on a registered object, and onEvent is
        // that method.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide. Without this, test objects from earlier tests would
        // stay registered and keep collecting events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(String event) {
        // Receives every String posted on the default bus while this test is registered, in
        // posting order.
        events.add(event);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the paused clock forward.
        // Delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void languageTapStoresLocaleAndPostsRefresh() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the list is read.
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Lets posted work finish so the RecyclerView has bound its two rows before getChildCount
        // is checked.
        idle();
        RecyclerView list = activity.findViewById(R.id.language_recy);
        assertEquals(2, list.getChildCount());
        assertEquals("中文", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        // The second row's title was checked just above. Clicking it must store the locale and
        // post exactly one refresh event to onEvent.
        list.getChildAt(1).performClick();
        assertEquals("zh_rCN", Store.getLanguageLocal(app));
        assertEquals(1, events.size());
        assertEquals("EVENT_REFRESH_LANGUAGE", events.get(0));
    }

    @Test
    public void helpPdfOpensTheStoredLanguagesFileWithItsPageCount() {
        // Stored before the activity is built, because the screen reads the locale while it is
        // being created.
        Store.setLanguageLocal(app, "zh_rCN");
        PdfViewActivity zh = Robolectric.buildActivity(PdfViewActivity.class).setup().get();
        // The title is the file name followed by the page number and the page count, here 1 of 1.
        assertEquals("Help_zh.pdf 1 /1", zh.getTitle().toString());
        // nothing stored (or anything else) opens the English file
        Store.setLanguageLocal(app, "");
        PdfViewActivity en = Robolectric.buildActivity(PdfViewActivity.class).setup().get();
        assertEquals("Help_en.pdf 1 /1", en.getTitle().toString());
    }

    /**
     * Opens the flow settings and switches the unit through the sheet, so the lengths typed
     * afterwards are in centimetres.
     */
    private VolumeFlowSetActivity openFlowInCm() {
        VolumeFlowSetActivity activity = Robolectric.buildActivity(VolumeFlowSetActivity.class).setup().get();
        activity.findViewById(R.id.unit_iv).performClick();
        // The latest dialog is the unit sheet that the unit_iv click just showed.
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickRowWithText((ViewGroup) sheet.getWindow().getDecorView(), "cm");
        // Choosing a row must also dismiss the sheet; a sheet left open would mean the choice was
        // not taken.
        assertFalse(sheet.isShowing());
        return activity;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text. It returns
     * that view's performClick result, which is true only if a click listener handled it. It
     * returns false when no such view exists; most callers ignore the result.
     */
    private static boolean clickRowWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child.performClick();
            }
            // Recurse into containers only after checking the child itself, so a matching TextView
            // is clicked before any deeper views are searched.
            if (child instanceof ViewGroup && clickRowWithText((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the text directly. The checks that follow expect the screen to react to the change with
     * no further input.
     */
    private static void type(VolumeFlowSetActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void volumeFlowOkSavesOutletAndCoefficient() {
        // With unit index 1 (cm), a 100 by 50 cm rectangle is 0.5 m², which stays within the
        // limit, so OK is shown.
        VolumeFlowSetActivity activity = openFlowInCm();
        type(activity, R.id.unit_et, "100");
        type(activity, R.id.unit_et2, "50");
        type(activity, R.id.free_area_et, "80");
        // This shape choice is what leaves flow_mode_two at 0 and flow_mode_three at 1 in the
        // stored values.
        activity.findViewById(R.id.top_radio_two2).performClick();
        View ok = activity.findViewById(R.id.flow_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        // A finishing activity shows the OK click saved and closed the screen, not just changed
        // the view.
        assertTrue(activity.isFinishing());
        // read back from storage, as the next start of the app would
        MeterBoxPorConfig stored = new MeterBoxPorConfig();
        // A new config object filled only by Init reads the values back from storage, so the test
        // proves they were persisted and not just held in memory.
        stored.Init(app);
        // The expected 0.4 equals 0.5 m² (100 cm × 50 cm) multiplied by 0.8 for the 80 typed as
        // free area.
        assertEquals(0.4f, stored.getCoefficient(), 1e-5);
        assertEquals(100, stored.getFlow_length());
        assertEquals(50, stored.getFlow_width());
        assertEquals(80, stored.getFlow_area());
        assertEquals(1, stored.getFlow_unit_index());
        assertEquals(0, stored.getFlow_mode_two());
        assertEquals(1, stored.getFlow_mode_three());
    }

    @Test
    public void volumeFlowOverOneSquareMetreHidesOkAndTurnsRed() {
        // 150 cm by 80 cm is 1.2 m², above one square metre, so OK must be hidden and the second
        // field must turn red.
        VolumeFlowSetActivity activity = openFlowInCm();
        type(activity, R.id.unit_et, "150");
        type(activity, R.id.unit_et2, "80");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flow_ok).getVisibility());
        assertEquals(ContextCompat.getColor(app, R.color.actionsheet_red),
                ((EditText) activity.findViewById(R.id.unit_et2)).getCurrentTextColor());
        // circle of radius 50 cm: 0.785 m², allowed again
        activity.findViewById(R.id.top_radio_two1).performClick();
        // For the circle only one length is used, so the second field's row is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.unit_ll2).getVisibility());
        // Radius 50 cm gives π × 0.5² ≈ 0.785 m², below one square metre, so OK comes back.
        type(activity, R.id.unit_et, "50");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flow_ok).getVisibility());
    }

    /** Stored in metres, 2 m by 1 m is 2 m²: OK stays hidden when the settings open. */
    @Test
    public void flowSettingsStoredInMetresCheckTheAreaInMetres() {
        // The singleton is filled here, before the activity is built, so the screen checks the
        // stored area as soon as it opens.
        MeterBoxPorConfig stored = MeterBoxPorConfig.getInstance();
        stored.Init(app);
        // Unit index 2 is the one the test's comment gives as metres; lengths 2 and 1 then mean 2
        // m².
        stored.setFlow_unit_index(2);
        stored.setFlow_mode_two(0);
        stored.setFlow_length(2);
        stored.setFlow_width(1);
        stored.setFlow_area(80);
        VolumeFlowSetActivity activity = Robolectric.buildActivity(VolumeFlowSetActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flow_ok).getVisibility());
    }

    @Test
    public void freeAreaInfoOpensFromFlowSettings() {
        VolumeFlowSetActivity activity = Robolectric.buildActivity(VolumeFlowSetActivity.class).setup().get();
        activity.findViewById(R.id.free_area_info).performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue of started
        // activities.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeAreaInfoActivity.class.getName(), next.getComponent().getClassName());
        // Starting the target screen with the captured intent checks that it can be created from
        // that intent without throwing.
        Robolectric.buildActivity(FreeAreaInfoActivity.class, next).setup();
    }

    @Test
    public void deviceInfoShowsTheIdentityExtras() {
        // The extras have different types: battery is an int and cycle a long. A wrong type would
        // read as the default value.
        Intent intent = new Intent(app, DeviceInfoActivity.class)
                .putExtra("deviceInfoName", "DT-72A")
                .putExtra("deviceInfoSerialName", "1711020001")
                .putExtra("deviceInfoBattery", 85)
                .putExtra("deviceInfoFirmware", "V1.2")
                .putExtra("deviceInfoCycle", 500L);
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        assertEquals("DT-72A", text(activity, R.id.device_info_name));
        assertEquals("1711020001", text(activity, R.id.device_info_serial));
        // The screen adds the unit: 85 is shown as "85%", and 500 as "500(ms)".
        assertEquals("85%", text(activity, R.id.device_info_battery));
        assertEquals("V1.2", text(activity, R.id.device_info_firmware));
        assertEquals("500(ms)", text(activity, R.id.device_info_cycle));
    }

    @Test
    public void helpPagesMoveTitleAndDot() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        LinearLayout dots = activity.findViewById(R.id.pointgroup);
        // There is one indicator dot per guide page, and the first page's title is shown before
        // any swipe.
        assertEquals(8, dots.getChildCount());
        assertEquals(app.getString(R.string.guide_title1), text(activity, R.id.guide_bottom_title));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // setCurrentItem uses a zero-based index, so item 2 is the third page and shows
        // guide_title3 and guide_value3.
        assertEquals(app.getString(R.string.guide_title3), text(activity, R.id.guide_bottom_title));
        assertEquals(app.getString(R.string.guide_value3), text(activity, R.id.guide_bottom_value));
        // Only the dot at the current index is selected; the first one loses its selection.
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
    }

    @Test
    public void unroutedScreensWorkWhenStartedByIntent() {
        // leftmenumode 1 makes the screen show entry 1 of each string array, as the two assertions
        // below compare.
        Intent intent = new Intent(app, LeftMenuInfoActivity.class).putExtra("leftmenumode", 1);
        LeftMenuInfoActivity activity = Robolectric.buildActivity(LeftMenuInfoActivity.class, intent).setup().get();
        assertEquals(app.getResources().getStringArray(R.array.leftArray)[1], text(activity, R.id.menu_info1));
        assertEquals(app.getResources().getStringArray(R.array.leftArray4)[1], text(activity, R.id.menu_info6));
        // close must finish the screen.
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());

        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // OK with nothing typed shows the hint toast, not a send.
        feedback.findViewById(R.id.feedback_ok).performClick();
        assertEquals(app.getString(R.string.feedback_hint_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testScreenWritesOrdersAndShowsBroadcastBytes() {
        // The SDK is a shared singleton, so the finally block below shuts it down to keep later
        // tests unaffected.
        BleSDK blesdk = BleSDK.getInstance();
        // The scan filter is set before InitBLE, and the idle calls let the scan find the
        // simulated peripheral and connect to it.
        blesdk.setScanFilter(new String[]{"DT-72"});
        blesdk.InitBLE(app);
        idle();
        BleRadio.Peripheral meter = BleRadio.add("DT-72A 0001", "AA:BB:CC:DD:EE:01");
        idle();
        try {
            assertTrue(meter.isConnected());
            TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
            // Writes made while connecting are counted first, so the assertions below check only
            // what the button sends.
            int before = meter.written().size();
            activity.findViewById(R.id.Button1).performClick();
            List<byte[]> written = meter.written();
            assertEquals(before + 1, written.size());
            assertArrayEquals(bytes(0xd5, 0x00, 0x02, 0xc0, 0x04, 0x0d), written.get(before));
            // The clock moves to 1 ms short of 500 and no second frame appears; one more
            // millisecond releases it. The second write is therefore scheduled exactly 500 ms
            // after the click.
            ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
            assertEquals(before + 1, meter.written().size());
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            written = meter.written();
            assertEquals(before + 2, written.size());
            assertArrayEquals(bytes(0xd5, 0x00, 0x01, 0xb1, 0x0d), written.get(before + 1));

            // one reply as MainActivity sends it: the raw bytes, then the reading's text
            app.sendBroadcast(new Intent(BleUtil.DATA_OBJECT).putExtra("bledata", bytes(0xd5, 0x00, 0x01, 0xb1, 0x0d)));
            // Two broadcasts: the raw bytes under bledata, then the reading's text under obj. idle
            // lets the receivers run on the main looper.
            app.sendBroadcast(new Intent(BleUtil.DATA_OBJECT).putExtra("obj", "23.4 C"));
            idle();
            assertEquals("23.4 C", text(activity, R.id.textView));
            // valuetv shows the received bytes as uppercase hex with no separators, so d5 00 01 b1
            // 0d reads D50001B10D.
            assertEquals("D50001B10D", text(activity, R.id.valuetv));
        } finally {
            // Runs even when an assertion fails, so later tests do not find a peripheral or an SDK
            // still running.
            blesdk.disconnectAll();
            blesdk.shutdown();
            BleRadio.clear();
            // Lets callbacks queued by disconnect and shutdown run while this test still owns the
            // looper.
            idle();
        }
    }

    /** Runs posted work until the condition holds; the screens build their files on threads of their own. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 30 second deadline. Each pass sleeps 20 ms so work on other threads can go on, then
        // runs whatever they posted to the main looper.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" instead of looping forever when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Set by each sharedFile call, so a test can check the inner share intent, such as its MIME
     * type, after reading the file.
     */
    private Intent lastShare;

    /** The file shared through the chooser the activity started, read from the FileProvider's cache root. */
    private File sharedFile(Activity activity) throws InterruptedException {
        final ShadowActivity shadow = shadowOf(activity);
        // peek leaves the intent queued; getNextStartedActivity on the next line then removes it,
        // so a later call waits for the next share.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, and that intent carries the stream list.
        lastShare = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = lastShare.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly one attachment per share; a second stream would mean an earlier file was shared
        // again.
        assertEquals(1, streams.size());
        Uri uri = streams.get(0);
        assertEquals("cem.com.meterboxprobes.provider", uri.getAuthority());
        List<String> segments = uri.getPathSegments();
        // The first path segment names the provider root, which must be cache. The remaining
        // segments are the path below app.getCacheDir().
        assertEquals("cache", segments.get(0));
        return new File(app.getCacheDir(), String.join("/", segments.subList(1, segments.size())));
    }

    @Test
    public void imageExportSavesTheHandedInPictureAndSharesIt() throws Exception {
        // A solid blue 120 by 80 image, so size and colour can be checked after the round trip
        // through the saved file.
        Bitmap chart = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        chart.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        chart.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(app, ImportBitmapActivity.class).putExtra("pdfBitmapKey", png.toByteArray());
        ImportBitmapActivity activity = Robolectric.buildActivity(ImportBitmapActivity.class, intent).setup().get();

        // the first save asks for the storage permission; the grant goes on with the save
        activity.findViewById(R.id.toolbar_right_title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 5 is the request code the screen uses for this permission request, and
        // onRequestPermissionsResult below answers with the same code.
        assertEquals(5, request.requestCode);
        // the system's permission screen is the only thing started: nothing is saved or shared yet
        assertTrue(shadowOf(activity).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The grant is made in the shadow app first, so any permission check the screen makes
        // after the result passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        byte[] file = Files.readAllBytes(sharedFile(activity).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(120, saved.getWidth());
        assertEquals(80, saved.getHeight());
        // (60, 40) is the centre pixel of the 120 by 80 image.
        assertEquals(Color.BLUE, saved.getPixel(60, 40));
        // offered to mail apps
        assertEquals("message/rfc822", lastShare.getType());
    }

    /** A plain file where the export folder belongs: the save fails, says so, and shares nothing. */
    @Test
    public void imageSaveThatFailsSaysSoAndSharesNothing() throws Exception {
        // The permission is granted up front, so the click goes straight to the save, with no
        // request to answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(app.getCacheDir(), app.getString(R.string.app_name));
        folder.mkdirs();
        // The empty file is placed at cacheDir/app_name/importbtimap, the path the test's comment
        // calls the export folder.
        Files.write(new File(folder, "importbtimap").toPath(), new byte[0]);
        Intent intent = new Intent(app, ImportBitmapActivity.class).putExtra("pdfBitmapKey", png());
        ImportBitmapActivity activity = Robolectric.buildActivity(ImportBitmapActivity.class, intent).setup().get();
        activity.findViewById(R.id.toolbar_right_title).performClick();
        // Waits for a toast of any text, since the failure is reported from work that runs off the
        // main thread.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.share_save_fail), ShadowToast.getTextOfLatestToast());
        // The latest dialog must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Two readings with their names and values, plus one device, serial and firmware, each as the
     * string lists the screen reads.
     */
    private static Intent reportIntent(Application app) {
        return new Intent(app, ImportPdfActivity.class)
                .putStringArrayListExtra("pdfDeviceNameKey", new ArrayList<>(Arrays.asList("DT-72A")))
                .putStringArrayListExtra("pdfSerialNameKey", new ArrayList<>(Arrays.asList("1711020001")))
                .putStringArrayListExtra("pdfFirmwareKey", new ArrayList<>(Arrays.asList("V12")))
                .putStringArrayListExtra("pdfNameKey", new ArrayList<>(Arrays.asList("Temperature", "Air speed")))
                .putStringArrayListExtra("pdfValueKey", new ArrayList<>(Arrays.asList("23.5", "1.2")));
    }

    @Test
    public void reportPdfHoldsTheHandedInReadingsAndTheTypedCompany() throws Exception {
        // Both storage permissions are granted first, so neither preview nor share stops to ask.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final ImportPdfActivity activity = Robolectric.buildActivity(ImportPdfActivity.class, reportIntent(app)).setup().get();
        ((EditText) activity.findViewById(R.id.company_edit1)).setText("Norribex Ltd");
        ((EditText) activity.findViewById(R.id.custom_edit1)).setText("风管公司");
        ((EditText) activity.findViewById(R.id.notes_info_edit)).setText("Duct 3 after cleaning");

        activity.findViewById(R.id.inpreview_info_text).performClick();
        final String saved = app.getString(R.string.share_save_ok);
        // The preview is built on another thread; the save-ok toast marks that it has finished.
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdfview).getVisibility());
        // the shown file is shared as it is
        activity.findViewById(R.id.toolbar_right_title).performClick();
        File pdf = sharedFile(activity);

        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1. The text of every page is joined, so a value on any page
        // counts.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        for (String expected : new String[]{"Norribex Ltd", "风管公司", "DT-72A", "1711020001", "V12",
                "Temperature", "Air speed", "23.5", "1.2", "Duct 3 after cleaning"}) {
            // On failure the message includes all the extracted text, which shows what the PDF did
            // contain.
            assertTrue(expected + " in\n" + text, text.toString().contains(expected));
        }
        // back closes the preview first, then the screen
        activity.findViewById(R.id.toolbar_left_title).performClick();
        // The first back press only hides the preview, and the screen stays open.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pdfview).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reportContactsButtonsOpenTheContactPicker() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ImportPdfActivity activity = Robolectric.buildActivity(ImportPdfActivity.class, reportIntent(app)).setup().get();
        // Each click must start one pick intent on the contacts Uri. getNextStartedActivity
        // removes it, so the second pass checks its own intent.
        for (int id : new int[]{R.id.company_info_contacts, R.id.custom_info_contacts}) {
            activity.findViewById(id).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        }
    }

    private static byte[] bytes(int... values) {
        // Each int is cast to byte, which keeps its low eight bits, so 0xd5 is stored as -43. Hex
        // literals then read as they appear on the wire.
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    private static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A small blank PNG for tests that need valid image bytes but do not check their content.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void twoSharesInARowCarryOneFileEach() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ImportPdfActivity report = Robolectric.buildActivity(ImportPdfActivity.class, reportIntent(app)).setup().get();
        // import_send shares the report with no preview first.
        report.findViewById(R.id.import_send).performClick();
        File pdf = sharedFile(report);
        report.findViewById(R.id.import_send).performClick();
        // The second share gives the same file path as the first, and its one stream is checked
        // again.
        assertEquals(pdf, sharedFile(report));
        Intent intent = new Intent(app, ImportBitmapActivity.class).putExtra("pdfBitmapKey", png());
        ImportBitmapActivity image = Robolectric.buildActivity(ImportBitmapActivity.class, intent).setup().get();
        // Each click must produce its own chooser with exactly one stream; sharedFile fails if a
        // click shares nothing or shares more.
        for (int i = 0; i < 2; i++) {
            image.findViewById(R.id.toolbar_right_title).performClick();
            sharedFile(image);
        }
    }

    /** Company picture, Camera: the camera writes picture (or nothing) and answers with result; then notes and Send. */
    private ImportPdfActivity reportAfterCompanyShot(int result, byte[] picture) throws Exception {
        // Grants storage first so the Camera choice starts the camera at once, with no permission
        // request between.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ImportPdfActivity activity = Robolectric.buildActivity(ImportPdfActivity.class, reportIntent(app)).setup().get();
        activity.findViewById(R.id.company_info_choose).performClick();
        clickRowWithText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera");
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The screen names the camera's output file. Its Uri maps under the cache dir in the same
        // way as a shared file.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        List<String> segments = photo.getPathSegments();
        // null leaves the output file unwritten, as a cancelled camera would; an empty array makes
        // a file that cannot be decoded.
        if (picture != null) {
            Files.write(new File(app.getCacheDir(), String.join("/", segments.subList(1, segments.size()))).toPath(), picture);
        }
        // Delivers the camera result to the screen with no data intent, so the screen must read
        // the picture from the output file.
        shadowOf(activity).receiveResult(camera, result, null);
        ((EditText) activity.findViewById(R.id.notes_info_edit)).setText("Duct 3 after cleaning");
        activity.findViewById(R.id.import_send).performClick();
        return activity;
    }

    @Test
    public void reportWithACompanyLogoFromTheCameraHoldsTheImage() throws Exception {
        PdfReader reader = new PdfReader(sharedFile(reportAfterCompanyShot(Activity.RESULT_OK, png())).getPath());
        int images = 0;
        // Scans every object in the cross-reference table and counts streams whose subtype is
        // Image. Exactly one means the logo went in once.
        for (int i = 0; i < reader.getXrefSize(); i++) {
            PdfObject object = reader.getPdfObject(i);
            if (object instanceof PRStream && PdfName.IMAGE.equals(((PRStream) object).get(PdfName.SUBTYPE))) images++;
        }
        assertEquals(1, images);
    }

    @Test
    public void cancelledCameraShotStillGivesTheReportWithTheTypedText() throws Exception {
        PdfReader reader = new PdfReader(sharedFile(reportAfterCompanyShot(Activity.RESULT_CANCELED, null)).getPath());
        // Page 1 must still hold the typed notes, so a cancelled shot does not stop the report.
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(text, text.contains("Duct 3 after cleaning"));
    }

    /** The camera answers OK but leaves an empty file: no report is shared, and the failure is said. */
    @Test
    public void reportWithAnUnreadableLogoSaysSaveFailedAndSharesNothing() throws Exception {
        ImportPdfActivity activity = reportAfterCompanyShot(Activity.RESULT_OK, new byte[0]);
        // Stops waiting at either a toast or a started activity, so the test ends and fails
        // cleanly if a share appears instead.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.share_save_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Storage not yet allowed: once it is, the picker opens with the request code of the section that asked. */
    @Test
    public void pickerAskedBeforeStorageIsAllowedOpensForItsSectionAfterTheGrant() {
        // No permission is granted here, so each picker choice first makes a permission request.
        ImportPdfActivity activity = Robolectric.buildActivity(ImportPdfActivity.class, reportIntent(app)).setup().get();
        activity.findViewById(R.id.company_info_choose).performClick();
        clickRowWithText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera");
        allowLastRequest(activity);
        // After the grant the camera starts with request code 101 for the company section.
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.findViewById(R.id.image_info_add).performClick();
        allowLastRequest(activity);
        // The image section's add button asks again, and its picker uses request code 203.
        assertEquals(203, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    private void allowLastRequest(Activity activity) {
        // Takes the most recent request, so each call answers the one the latest click made.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Answers with the request's own code and permissions, so the screen can tell which
        // section asked.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Settings opened from the volume flow page of MainActivity: OK follows the shape and the area. */
    @Test
    public void flowSettingsOkFollowsTheShapeAndTheArea() {
        // Removes leftover peripherals so MainActivity starts with no device around.
        BleRadio.clear();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        try {
            ((ListView) main.get().findViewById(R.id.main_left_listview)).performItemClick(null, 1, 1);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // Drops anything started while MainActivity was set up, so the next started activity
            // is the settings screen.
            shadowOf(main.get()).clearNextStartedActivities();
            main.get().findFragment(LeftTwoFragment.class).getView().findViewById(R.id.bottom_menu_setting_rl).performClick();
            Intent settings = shadowOf(main.get()).getNextStartedActivity();
            // The settings screen is built from the intent MainActivity sent, so it sees whatever
            // extras the flow page added.
            VolumeFlowSetActivity activity = Robolectric.buildActivity(VolumeFlowSetActivity.class, settings).setup().get();
            activity.findViewById(R.id.unit_iv).performClick();
            clickRowWithText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "cm");
            type(activity, R.id.unit_et, "100");
            type(activity, R.id.unit_et2, "50");
            type(activity, R.id.free_area_et, "80");
            View ok = activity.findViewById(R.id.flow_ok);
            assertEquals(View.VISIBLE, ok.getVisibility());
            // a circle of radius 100 cm: 3.14 m²
            activity.findViewById(R.id.top_radio_two1).performClick();
            // A circle of radius 100 cm is about 3.14 m², over the limit, so OK hides.
            assertEquals(View.INVISIBLE, ok.getVisibility());
            activity.findViewById(R.id.top_radio_one1).performClick();
            // Another shape choice brings OK back for the same entries.
            assertEquals(View.VISIBLE, ok.getVisibility());
            type(activity, R.id.free_area_et, "");
            // An empty free area hides OK on its own, even when the lengths are valid.
            assertEquals(View.INVISIBLE, ok.getVisibility());
            type(activity, R.id.unit_et, "30");
            type(activity, R.id.unit_et2, "40");
            // 30 by 40 cm is only 0.12 m², yet OK stays hidden because the free area is still
            // empty.
            assertEquals(View.INVISIBLE, ok.getVisibility());
        } finally {
            // Runs the rest of MainActivity's lifecycle so it releases what it holds; then the
            // radio is cleared and queued callbacks run.
            main.pause().stop().destroy();
            BleRadio.clear();
            idle();
        }
    }
}
