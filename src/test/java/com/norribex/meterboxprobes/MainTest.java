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
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.leftfragment.LeftFourFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity as the launcher starts it, with the meter played through the BLE radio stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        BleRadio.clear();
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = controller.get();
        idle();
        shadowOf(activity).clearNextStartedActivities(); // the permission request of the start
    }

    @After
    public void tearDown() {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        BleRadio.clear();
        idle();
    }

    @Test
    public void meterIsAskedForNameThenDataAndItsReadingReachesThePage() throws Exception {
        BleRadio.Peripheral meter = connect("DT-72A 0001");
        assertEquals("DT-72A 0001", text(R.id.device_list_tv));
        assertEquals(1, meter.written().size());
        assertArrayEquals(bytes(0xD5, 0x00, 0x01, 0xB0, 0x0D), meter.written().get(0));

        answerName(meter);
        assertEquals(2, meter.written().size());
        assertArrayEquals(bytes(0xD5, 0x00, 0x01, 0xB1, 0x0D), meter.written().get(1));

        meter.send(frame(B1, data(channel(23.456f, 1, 0x22))));
        idle();
        assertTrue(texts(page().getView(), new ArrayList<>()).toString().contains("23.5"));
    }

    @Test
    public void popupTapOpensTheMetersIdentityAndCloseOnlyDismisses() throws Exception {
        answerName(connect("DT-72A 0001"));
        activity.findViewById(R.id.device_list_tv).performClick();
        RecyclerView list = popupList();
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("DT-72A", info.getStringExtra("deviceInfoName"));
        assertEquals("1711020001", info.getStringExtra("deviceInfoSerialName"));
        assertEquals("12", info.getStringExtra("deviceInfoFirmware"));
        assertEquals(180, info.getIntExtra("deviceInfoBattery", -1));
        assertEquals(65538L, info.getLongExtra("deviceInfoCycle", -1));

        activity.findViewById(R.id.device_list_tv).performClick();
        popupList().getChildAt(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void lastMetersDisconnectTakesItOffTheListAndResetsThePage() throws Exception {
        BleRadio.Peripheral meter = connect("DT-72A 0001");
        answerName(meter);
        meter.send(frame(B1, data(channel(23.456f, 1, 0x22))));
        idle();
        BaseSupportFragment page = page();
        assertTrue(page.isConnectState());

        meter.disconnect();
        idle();
        assertEquals(app.getString(R.string.device_list), text(R.id.device_list_tv));
        assertFalse(page.isConnectState());
        assertFalse(page.getView().findViewById(R.id.bottom_menu_second_imv).isClickable());
    }

    @Test
    public void leftDrawerSwitchesPagesAndModesInDevelopmentShowAToast() {
        String[] modes = app.getResources().getStringArray(R.array.leftArray);
        Class<?>[] pages = {LeftTwoFragment.class, LeftThreeFragment.class, LeftFourFragment.class};
        for (int position = 1; position <= 3; position++) {
            tapRow(R.id.main_left_listview, position);
            assertEquals(pages[position - 1], page().getClass());
            assertEquals(modes[position], text(R.id.toolbar_title));
        }
        tapRow(R.id.main_left_listview, 4);
        assertEquals(app.getString(R.string.app_development), ShadowToast.getTextOfLatestToast());
        assertEquals(LeftFourFragment.class, page().getClass());
    }

    @Test
    public void rightDrawerStartsEachScreen() {
        Class<?>[] screens = {LanguageActivity.class, PdfViewActivity.class, HelpActivity.class, AboutActivity.class};
        for (int position = 0; position < screens.length; position++) {
            tapRow(R.id.main_right_listview, position);
            assertEquals(screens[position].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void languageChangeRecreatesTheScreenInChinese() {
        Store.setLanguageLocal(app, "zh_rCN");
        EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");
        idle();
        MainActivity recreated = controller.get();
        assertEquals("设备列表", ((TextView) recreated.findViewById(R.id.device_list_tv)).getText().toString());
        activity = recreated;
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A meter comes in range; MainActivity connects on a thread of its own and asks its name. */
    private BleRadio.Peripheral connect(String name) throws Exception {
        BleRadio.Peripheral meter = BleRadio.add(name, MAC);
        long end = System.currentTimeMillis() + 5000;
        while (!name.equals(text(R.id.device_list_tv)) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return meter;
    }

    /** The 0xB0 identity reply; the data command follows 1 s later. */
    private void answerName(BleRadio.Peripheral meter) {
        meter.send(frame(B0, concat(bytes(6), ascii("DT-72A"), bytes(12, 0x00, 0x01, 0x00, 0x02, 0xB4, 10),
                ascii("1711020001"))));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private RecyclerView popupList() {
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content.findViewById(R.id.device_recyclerView);
    }

    private void tapRow(int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The page on screen in the container. */
    private BaseSupportFragment page() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return (BaseSupportFragment) f;
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
