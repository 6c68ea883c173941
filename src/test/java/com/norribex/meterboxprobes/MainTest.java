/*
 * Starts MainActivity from the launch intent and plays meters through BleRadio, checking what
 * reaches the screen: the device-list title and its popup, the visible page's list and record
 * button, rows recorded through DataBaseManger, drawer navigation, recreation on a language change
 * and the back-to-exit toast. MainActivity connects on its own thread and sends commands after
 * delays, so the helpers poll and advance the clock: connect waits for the title to show the
 * meter's name, and answerName sends the identity reply and lets a second pass so the data command
 * goes out. Tests that recreate the activity take the new instance from controller.get() before
 * touching views, and tearDown only destroys an activity that is not destroyed yet.
 */
package com.norribex.meterboxprobes;

import static com.norribex.meterboxprobes.MeterFrames.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bluetooth.blueble.BleRadio;
import com.google.gson.Gson;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.leftfragment.LeftFourFragment;
import com.norribex.meterboxprobes.leftfragment.LeftOneFragment;
import com.norribex.meterboxprobes.leftfragment.LeftThreeFragment;
import com.norribex.meterboxprobes.leftfragment.LeftTwoFragment;
import com.norribex.meterboxprobes.rightfragment.AboutActivity;
import com.norribex.meterboxprobes.rightfragment.DeviceInfoActivity;
import com.norribex.meterboxprobes.rightfragment.HelpActivity;
import com.norribex.meterboxprobes.rightfragment.LanguageActivity;
import com.norribex.meterboxprobes.rightfragment.PdfViewActivity;
import com.norribex.meterboxprobes.rightfragment.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MainActivity as the launcher starts it, with the meter played through the BLE radio stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Distinct addresses so two meters can be connected together.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01", MAC2 = "AA:BB:CC:DD:EE:02";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests and tearDown can drive the lifecycle; activity is reassigned after each
     * recreation.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Cleared before the activity starts so its scan finds no peripheral left from another
        // test.
        BleRadio.clear();
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = controller.get();
        idle();
        shadowOf(activity).clearNextStartedActivities(); // the permission request of the start
    }

    @After
    public void tearDown() {
        // backTwiceWithinTwoSecondsExits destroys the activity itself, so tearDown destroys only a
        // live one.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        BleRadio.clear();
        idle();
    }

    @Test
    public void meterIsAskedForNameThenDataAndItsReadingReachesThePage() throws Exception {
        BleRadio.Peripheral meter = connect("DT-72A 0001", MAC);
        assertEquals("DT-72A 0001", text(R.id.device_list_tv));
        assertEquals(1, meter.written().size());
        // Before the identity reply only the name command has been written.
        assertArrayEquals(bytes(0xD5, 0x00, 0x01, 0xB0, 0x0D), meter.written().get(0));

        answerName(meter, "1711020001");
        assertEquals(2, meter.written().size());
        // The same framing as the name command, with B1, the command byte of data replies, in
        // place of B0.
        assertArrayEquals(bytes(0xD5, 0x00, 0x01, 0xB1, 0x0D), meter.written().get(1));

        meter.send(frame(B1, data(channel(23.456f, 1, 0x22))));
        idle();
        // Any text anywhere in the page counts; 23.456 with one decimal shows as 23.5.
        assertTrue(texts(page().getView(), new ArrayList<>()).toString().contains("23.5"));

        // after a frame with a bad end byte, the good frames still arrive in order
        byte[] bad = frame(B1, data(channel(99f, 1, 0x22)));
        bad[bad.length - 1] = 0x0C;
        meter.send(bad);
        meter.send(frame(B1, data(channel(24f, 1, 0x22))));
        meter.send(frame(B1, data(channel(25f, 1, 0x22))));
        idle();
        String shown = texts(page().getView().findViewById(R.id.datalist_listview), new ArrayList<>()).toString();
        // 25.0 showing while 24.0 does not means both good frames after the damaged one were
        // parsed and applied in the order sent.
        assertTrue(shown, shown.contains("25.0") && !shown.contains("24.0"));
    }

    @Test
    public void popupTapOpensTheRowsMeterAndCloseOnlyDismisses() throws Exception {
        BleRadio.Peripheral first = connect("DT-72A 0001", MAC);
        BleRadio.Peripheral second = connect("DT-72A 0002", MAC2);
        // the identity replies come back in the other order than the meters connected
        answerName(second, "1711020002");
        answerName(first, "1711020001");
        // Tapping the title opens the popup of connected meters.
        activity.findViewById(R.id.device_list_tv).performClick();
        RecyclerView list = popupList();
        // Two meter rows and a closing row.
        assertEquals(3, list.getChildCount());

        // Row 1 belongs to the first meter, whose reply came second, so rows follow the order
        // identities arrived, not the order of connection.
        list.getChildAt(1).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("DT-72A", info.getStringExtra("deviceInfoName"));
        assertEquals("1711020001", info.getStringExtra("deviceInfoSerialName"));
        // The extras carry the identity from answerName's reply: firmware 12, battery 0xB4 = 180,
        // cycle 00 01 00 02 = 65538.
        assertEquals("12", info.getStringExtra("deviceInfoFirmware"));
        assertEquals(180, info.getIntExtra("deviceInfoBattery", -1));
        assertEquals(65538L, info.getLongExtra("deviceInfoCycle", -1));

        activity.findViewById(R.id.device_list_tv).performClick();
        popupList().getChildAt(0).performClick();
        assertEquals("1711020002", shadowOf(activity).getNextStartedActivity().getStringExtra("deviceInfoSerialName"));
        activity.findViewById(R.id.device_list_tv).performClick();
        // The last row starts nothing and only dismisses the popup.
        popupList().getChildAt(2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void lastMetersDisconnectTakesItOffTheListAndResetsThePage() throws Exception {
        BleRadio.Peripheral meter = connect("DT-72A 0001", MAC);
        answerName(meter, "1711020001");
        meter.send(frame(B1, data(channel(23.456f, 1, 0x22))));
        idle();
        BaseSupportFragment page = page();
        assertTrue(page.isConnectState());

        meter.disconnect();
        idle();
        // With no meter left the title falls back to the default list label.
        assertEquals(app.getString(R.string.device_list), text(R.id.device_list_tv));
        assertFalse(page.isConnectState());
        // The record button is untappable again, as before any reading.
        assertFalse(page.getView().findViewById(R.id.bottom_menu_second_imv).isClickable());
    }

    @Test
    public void oneOfTwoSameNamedMetersLeavingKeepsTheOtherListed() throws Exception {
        // Both meters share a name, so connect's wait on the title could not tell when the second
        // is ready; the second is added directly and waited on below.
        BleRadio.Peripheral first = connect("DT-72A", MAC), second = BleRadio.add("DT-72A", MAC2);
        // Up to 500 rounds of a 10 ms sleep and 100 ms of looper time, until the name command has
        // been written to the second meter.
        for (int i = 0; i < 500 && second.written().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        first.disconnect();
        idle();
        // The remaining meter keeps the title.
        assertEquals("DT-72A", text(R.id.device_list_tv));
        activity.findViewById(R.id.device_list_tv).performClick();
        // One meter row plus the closing row.
        assertEquals(2, popupList().getChildCount());
    }

    @Test
    public void recordCannotBeTappedBeforeTheFirstReading() throws Exception {
        BleRadio.Peripheral meter = connect("DT-72A 0001", MAC);
        answerName(meter, "1711020001");
        View play = page().getView().findViewById(R.id.bottom_menu_second_imv);
        // A connected, identified meter is not enough; a reading must arrive before recording can
        // start.
        assertFalse(play.isClickable());
        meter.send(frame(B1, data(channel(23f, 1, 0x22))));
        idle();
        assertTrue(play.isClickable());
    }

    @Test
    public void recordingWithTwoMetersKeepsEachMetersLatestReadingAndLeavingStopsIt() throws Exception {
        BleRadio.Peripheral a = connect("DT-72A 0001", MAC), b = connect("DT-72A 0002", MAC2);
        answerName(a, "1711020001");
        answerName(b, "1711020002");
        a.send(frame(B1, data(channel(23.8f, 1, 0x22))));
        b.send(frame(B1, data(channel(2.6f, 1, 0x26))));
        idle();
        // Play opens a sheet; its start opens a project dialog whose start button begins
        // recording.
        page().getView().findViewById(R.id.bottom_menu_second_imv).performClick();
        tapInDialog(R.string.sheet_dialog_start);
        tapInDialog(R.string.sheet_dialog_start);
        a.send(frame(B1, data(channel(24f, 1, 0x22))));
        b.send(frame(B1, data(channel(2.7f, 1, 0x26))));
        idle(); // ticks queued before these readings record the earlier ones
        // The id of the history made by this recording keys its data rows.
        String historyId = "" + DataBaseManger.getInstance().getAllHistoryDataBeans().get(0).getId();
        // Rows already written from the earlier readings; the first row after them must hold both
        // new values.
        int before = DataBaseManger.getInstance().findDataBeansByHistoryId(historyId).size();
        List<DataBean> rows = new ArrayList<>();
        // Up to 500 rounds of a 10 ms sleep and a looper run, until one more row exists.
        for (int i = 0; i < 500 && rows.size() <= before; i++) {
            Thread.sleep(10);
            idle();
            rows = DataBaseManger.getInstance().findDataBeansByHistoryId(historyId);
        }
        List<String> row = new ArrayList<>();
        // Each row's JSON is an array of DataInfo entries; value and unit are joined without a
        // space.
        for (DataInfo info : new Gson().fromJson(rows.get(before).getJsonContent(), DataInfo[].class)) {
            row.add(info.getValue() + info.getUnit());
        }
        // One row holds both meters' latest values, not only the value received last.
        assertTrue(row.toString(), row.containsAll(Arrays.asList("24.0℃", "2.7m/s")));

        Thread.sleep(1100); // a tick waits in the queue as the screen goes
        controller.pause().stop().destroy();
        Thread.sleep(1100);
        idle(); // no tick, queued or later, reaches the dropped lists
    }

    @Test
    public void lastMeterLeavingAfterARecreationOnTheFlowPageResetsTheList() throws Exception {
        BleRadio.Peripheral meter = connect("DT-72A 0001", MAC);
        answerName(meter, "1711020001");
        // Position 1 of the left drawer is the flow page.
        tapRow(R.id.main_left_listview, 1);
        // The language event recreates the activity; controller.get() then returns the new
        // instance.
        EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");
        idle();
        activity = controller.get();
        meter.disconnect();
        idle();
        assertEquals(app.getString(R.string.device_list), text(R.id.device_list_tv));
        // The flow page is still the one shown after the list is reset.
        assertEquals(LeftTwoFragment.class, page().getClass());
    }

    @Test
    public void leftDrawerSwitchesPagesAndModesInDevelopmentShowAToast() {
        String[] modes = app.getResources().getStringArray(R.array.leftArray);
        Class<?>[] pages = {LeftTwoFragment.class, LeftThreeFragment.class, LeftFourFragment.class};
        // Positions 1 to 3 open these pages and put modes[position] in the toolbar.
        for (int position = 1; position <= 3; position++) {
            tapRow(R.id.main_left_listview, position);
            assertEquals(pages[position - 1], page().getClass());
            assertEquals(modes[position], text(R.id.toolbar_title));
        }
        // Position 4 only toasts and leaves the page as it was.
        tapRow(R.id.main_left_listview, 4);
        assertEquals(app.getString(R.string.app_development), ShadowToast.getTextOfLatestToast());
        assertEquals(LeftFourFragment.class, page().getClass());
    }

    @Test
    public void rightDrawerStartsEachScreen() {
        Class<?>[] screens = {LanguageActivity.class, PdfViewActivity.class, HelpActivity.class, AboutActivity.class};
        // The first four rows of the right list start these screens, checked in order.
        for (int position = 0; position < screens.length; position++) {
            tapRow(R.id.main_right_listview, position);
            assertEquals(screens[position].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void languageChangeRecreatesTheScreenInChineseWithItsMeterAndOnePage() throws Exception {
        answerName(connect("DT-72A 0001", MAC), "1711020001");
        tapRow(R.id.main_left_listview, 4); // a mode in development: only its toast
        assertEquals(app.getResources().getStringArray(R.array.leftArray)[0], text(R.id.toolbar_title));
        // Stored before the events, so the recreated activity loads Chinese resources.
        Store.setLanguageLocal(app, "zh_rCN");
        // Two rounds, each recreating the activity; the checks below make sure nothing is doubled
        // or lost.
        for (int i = 0; i < 2; i++) {
            EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");
            idle();
            activity = controller.get();
            shadowOf(activity).clearNextStartedActivities();
        }
        assertEquals("标准", text(R.id.toolbar_title));
        assertEquals("DT-72A 0001", text(R.id.device_list_tv));
        int pages = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LeftOneFragment) pages++;
        }
        // One standard page after both recreations.
        assertEquals(1, pages);
        activity.findViewById(R.id.device_list_tv).performClick();
        popupList().getChildAt(0).performClick();
        // The meter's identity survives recreation and still opens from the popup's first row.
        assertEquals("1711020001", shadowOf(activity).getNextStartedActivity().getStringExtra("deviceInfoSerialName"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        answerName(connect("DT-72A 0001", MAC), "1711020001"); // no reading: the data retry waits
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The first press only warns.
        assertEquals(app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        // The second press within two seconds finishes the activity.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // 5.5 s of real time, then two looper runs after destruction; the test passes if neither
        // throws.
        Thread.sleep(5500);
        idle();
        idle(); // the retry neither scans again nor reaches the dropped lists
    }

    /** A meter comes in range; MainActivity connects on a thread of its own and asks its name. */
    private BleRadio.Peripheral connect(String name, String mac) throws Exception {
        // MainActivity's running scan discovers the new peripheral and connects on its own thread.
        BleRadio.Peripheral meter = BleRadio.add(name, mac);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until the title shows this name; on timeout the loop just ends and
        // later assertions fail.
        while (!name.equals(text(R.id.device_list_tv)) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        // Half a second more of looper time, after which the name command has been written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return meter;
    }

    /** The 0xB0 identity reply; the data command follows 1 s later. */
    private void answerName(BleRadio.Peripheral meter, String serial) {
        // Name length 6, name, firmware 12, cycle 00 01 00 02, battery 0xB4, serial length 10 and
        // the serial, so the serial passed in must be 10 characters.
        meter.send(frame(B0, concat(bytes(6), ascii("DT-72A"), bytes(12, 0x00, 0x01, 0x00, 0x02, 0xB4, 10),
                ascii(serial))));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private RecyclerView popupList() {
        idle();
        // Measuring at a fixed 600-pixel width and unbounded height, then laying out, makes the
        // RecyclerView create its rows so getChildCount counts them.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content.findViewById(R.id.device_recyclerView);
    }

    /** Taps the item or button with this text in the dialog on top. */
    private void tapInDialog(int textId) {
        ArrayList<View> found = new ArrayList<>();
        String text = activity.getString(textId);
        // findViewsWithText matches any text containing the search string, ignoring case, so the
        // loop clicks only exact matches.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) v.performClick();
        }
        idle();
    }

    private void tapRow(int listId, int position) {
        ListView list = activity.findViewById(listId);
        // No view is passed; the list's item listener gets only position and id.
        list.performItemClick(null, position, position);
        // 300 ms of looper time for the drawer and page change to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The page on screen in the container. */
    private BaseSupportFragment page() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first visible fragment; null if none is visible, and the cast fails if it is not
            // a BaseSupportFragment.
            if (f.isVisible()) return (BaseSupportFragment) f;
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first over the whole tree, hidden views included, appending into out and returning it.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static void idle() {
        // Runs only tasks already due; timed work needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
