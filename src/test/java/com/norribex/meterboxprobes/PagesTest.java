/*
 * Tests each live page fragment outside MainActivity: show hosts a page in a fresh
 * BaseSupportActivity, and the feed overloads rebuild the same four value lists in place and hand
 * them to the page, so a page keeping references to them sees them change. reading builds a
 * BaseData from a hand-made reading payload, while exportCsv and tapInDialog drive the share and
 * dialog flows and waitFor polls for work finished off the main thread. The last tests instead
 * start MainActivity through flowPageOfMain and send meter frames through BleRadio; closeMain
 * destroys that activity and clears the radio after each test.
 */
package com.norribex.meterboxprobes;

import static com.norribex.meterboxprobes.MeterFrames.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleRadio;
import com.bluetooth.blueble.MyBleManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.norribex.meterboxprobes.analysis.BaseData;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.base.BaseSupportActivity;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.leftfragment.LeftEightFragment;
import com.norribex.meterboxprobes.leftfragment.LeftFiveFragment;
import com.norribex.meterboxprobes.leftfragment.LeftFourFragment;
import com.norribex.meterboxprobes.leftfragment.LeftNineFragment;
import com.norribex.meterboxprobes.leftfragment.LeftOneFragment;
import com.norribex.meterboxprobes.leftfragment.LeftSevenFragment;
import com.norribex.meterboxprobes.leftfragment.LeftSixFragment;
import com.norribex.meterboxprobes.leftfragment.LeftThreeFragment;
import com.norribex.meterboxprobes.leftfragment.LeftTwoFragment;
import com.norribex.meterboxprobes.util.BitmapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The live pages, each hosted in an activity as MainActivity hosts it and fed readings as
 * MainActivity feeds them: the same lists every time, cleared and refilled per reading.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Unit ids as the payload carries them; the tests show C as ℃, RH as %RH, MS as m/s and PCT as
     * %.
     */
    private static final byte C = 0x22, RH = 0x2B, MS = 0x26, PCT = 0x1E;

    /**
     * Replaced by every show call, so after a second show it refers to the newer activity.
     */
    private BaseSupportActivity host;
    private ActivityController<BaseSupportActivity> hostController;
    /**
     * Used only to create BleDevice objects for readings; nothing connects through it.
     */
    private final MyBleManager radio = new MyBleManager(RuntimeEnvironment.getApplication());
    // MainActivity's lists
    private final ArrayList<BleDevice> deviceArrayList = new ArrayList<>();
    /**
     * Cleared and refilled by each feed but never replaced, so the page holds the same list
     * objects across readings.
     */
    private final ArrayList<String> deviceValues = new ArrayList<>(), dataShows = new ArrayList<>(), unitValues = new ArrayList<>();
    private final ArrayList<Float> dataValues = new ArrayList<>();

    private <T extends BaseSupportFragment> T show(T page) {
        // A new host per call; an earlier host is left as it was.
        hostController = Robolectric.buildActivity(BaseSupportActivity.class).setup();
        host = hostController.get();
        // commitNow attaches the page at once, before idle runs its start work.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "page").commitNow();
        idle();
        return page;
    }

    private static void idle() {
        // Unlike the idle of the other test classes, this moves the looper clock 100 ms so delayed
        // posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of a 10 ms sleep and 100 ms of looper time, then the condition is
        // asserted so a timeout fails the test.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    /** A reading as the meter's 0xB1 payload gives it: one value (one decimal) and unit per channel. */
    private BaseData reading(String meter, float[] values, byte... units) {
        // Byte 2 holds the channel count; channel i has its little-endian float at 4 + 7i, decimal
        // point at 8 + 7i, a zero at 9 + 7i and the unit at 10 + 7i. Two values make an 18-byte
        // buffer with the second float at 11.
        ByteBuffer b = ByteBuffer.allocate(4 + 7 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(2, (byte) values.length);
        for (int i = 0; i < values.length; i++) {
            // Absolute puts leave the buffer's position at 0, and array() returns the whole
            // backing array; decimal point 1 gives one decimal.
            b.putFloat(4 + 7 * i, values[i]).put(8 + 7 * i, (byte) 1).put(10 + 7 * i, units[i]);
        }
        BaseData data = new BaseData(b.array());
        // Every reading gets the address ending 01 whatever the meter name, through a new device
        // object each time.
        data.setDevice(radio.newDevice("AA:BB:CC:DD:EE:01", meter));
        data.setMeterName(meter);
        return data;
    }

    /** MainActivity.addValue's lists for one device. */
    private void fill(BaseData obj) {
        // The device is added only when no equal element is in the list; the four value lists are
        // then rebuilt from scratch.
        if (!deviceArrayList.contains(obj.getDevice())) deviceArrayList.add(obj.getDevice());
        deviceValues.clear();
        dataShows.clear();
        unitValues.clear();
        dataValues.clear();
        unitValues.addAll(obj.getUnitList());
        dataValues.addAll(obj.getValues());
        // The meter name is added once per shown value, so deviceValues and dataShows stay the
        // same length: two channels give two names.
        for (String s : obj.getValueList()) {
            dataShows.add(s);
            deviceValues.add(obj.getMeterName());
        }
    }

    private void feed(LeftOneFragment page, BaseData obj) {
        fill(obj);
        // The three setters run before addValue, which gets all five lists.
        page.setConnectedDeviceName(deviceValues);
        page.setConnectedDeviceValue(dataShows);
        page.setConnectedUnitValue(unitValues);
        page.addValue(deviceArrayList, deviceValues, dataShows, unitValues, dataValues);
        idle();
    }

    /** MainActivity adds the volume flow row: speed x coefficient x 3600 in m³/h. */
    private void feed(LeftTwoFragment page, BaseData obj) {
        fill(obj);
        String m3h = host.getString(R.string.volume_unit2);
        // The first channel's speed times the coefficient times 3600, rounded: 2 m/s with a
        // coefficient of 1 gives 7200.
        int flow = Math.round(obj.getValues().get(0) * MeterBoxPorConfig.getInstance().getCoefficient() * 3600);
        // The flow is appended as a row after the meter's channels, with its own unit, value,
        // display string and the same meter name.
        unitValues.add(m3h);
        dataValues.add((float) flow);
        dataShows.add(flow + m3h);
        deviceValues.add(obj.getMeterName());
        page.setConnectedDeviceName(deviceValues);
        page.setConnectedUnitValue(unitValues);
        page.addValue(deviceArrayList, deviceValues, dataShows, unitValues, dataValues);
        idle();
    }

    private void feed(LeftFourFragment page, BaseData obj) {
        fill(obj);
        page.addValue(deviceArrayList, deviceValues, dataShows, unitValues, dataValues);
        idle();
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; returns the first
     * match or null.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> texts(View v, List<String> out) {
        // Only shown views count here, so hidden tabs and a hidden badge add no text.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Taps the item or button with this text in the dialog on top. */
    private void tapInDialog(int textId) {
        // Searches the latest dialog's whole tree; the message names the text when nothing
        // matches.
        View item = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(textId));
        assertNotNull(host.getString(textId), item);
        item.performClick();
        idle();
    }

    private void tap(BaseSupportFragment page, int id) {
        page.getView().findViewById(id).performClick();
        idle();
    }

    private Intent nextStarted() {
        return shadowOf(host).getNextStartedActivity();
    }

    /** Runs the page's CSV export and returns the shared file's lines and its Uri path. */
    private String[] exportCsv(BaseSupportFragment page) throws Exception {
        tap(page, R.id.bottom_menu_share_rl);
        tapInDialog(R.string.sheet_edit_excel);
        // The export finishes off the main thread, so the test waits until an activity start is
        // queued.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        // The started intent is a chooser; the send intent travels inside it as EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        String path = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).getPath();
        assertTrue(path, path.startsWith("/cache/MeterBox Probes/importexcel/"));
        // The Uri path mirrors the file under the cache directory, so dropping the /cache/ prefix
        // and resolving against getCacheDir finds it.
        File csv = new File(host.getCacheDir(), path.substring("/cache/".length()));
        // split drops trailing empty strings, so a final newline adds no line.
        return new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8).split("\n");
    }

    /** FileProvider keeps its roots in a static cache; each test has its own data folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map of FileProvider; clearing it makes the next Uri lookup
        // build its roots again for this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones; the returned cast is unchecked.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    @Test
    public void leftOneReadingsReachListChartAndTable() {
        LeftOneFragment page = show(new LeftOneFragment());
        feed(page, reading("DT-72A 0001", new float[]{21.5f, 40f}, C, RH));
        assertTrue(texts(page.getView().findViewById(R.id.datalist_listview), new ArrayList<>())
                .containsAll(Arrays.asList("001", "21.5   ℃", "40.0   %RH")));

        // The second tab shows one tile per channel.
        tap(page, R.id.top_radio_two);
        ViewGroup tiles = page.getView().findViewById(R.id.char_content);
        assertEquals(2, tiles.getChildCount());
        // Selecting the second tile charts the %RH channel from the next reading on.
        tiles.getChildAt(1).performClick();
        feed(page, reading("DT-72A 0001", new float[]{22.5f, 41f}, C, RH));
        feed(page, reading("DT-72A 0001", new float[]{23.5f, 42f}, C, RH));
        ILineDataSet line = ((LineChart) page.getView().findViewById(R.id.charline)).getLineData().getDataSetByIndex(0);
        // Only the two readings fed after the tile was chosen are plotted; the last is 42.
        assertEquals(2, line.getEntryCount());
        assertEquals(42f, line.getEntryForIndex(1).getY(), 1e-6);
        assertEquals("%RH", ((TextView) page.getView().findViewById(R.id.left_unit)).getText().toString());
        // Tile 0 keeps showing the latest temperature.
        assertTrue(texts(tiles.getChildAt(0), new ArrayList<>()).contains("23.5℃"));

        tap(page, R.id.top_radio_three);
        List<String> table = texts(page.getView().findViewById(R.id.scrollable_panel), new ArrayList<>());
        // The table tab holds every fed reading, including the one from before the chart tab.
        assertTrue(table.toString(), table.containsAll(Arrays.asList("001", "21.5   ℃", "22.5   ℃", "23.5   ℃")));
    }

    /** MainActivity's lists for two one-channel meters, in the order its maps give them. */
    private void feed(LeftOneFragment page, ArrayList<BleDevice> meters, String name1, float v1, String name2, float v2) {
        // Fills the lists directly instead of through fill, so the caller picks the meter order of
        // each reading.
        deviceValues.clear();
        dataShows.clear();
        unitValues.clear();
        dataValues.clear();
        deviceValues.addAll(Arrays.asList(name1, name2));
        // Display strings use the float's string form, so 2f shows as 2.0.
        dataShows.addAll(Arrays.asList(v1 + "   ℃", v2 + "   ℃"));
        unitValues.addAll(Arrays.asList("℃", "℃"));
        dataValues.addAll(Arrays.asList(v1, v2));
        page.addValue(meters, deviceValues, dataShows, unitValues, dataValues);
        idle();
    }

    @Test
    public void leftOneTilesFollowReadingsOfMinusOneReorderAndReset() {
        LeftOneFragment page = show(new LeftOneFragment());
        ArrayList<BleDevice> meters = new ArrayList<>(Arrays.asList(
                radio.newDevice("AA:BB:CC:DD:EE:01", "DT-72A 0001"), radio.newDevice("AA:BB:CC:DD:EE:02", "DT-72A 0002")));
        feed(page, meters, "DT-72A 0001", 2f, "DT-72A 0002", 40f);
        tap(page, R.id.top_radio_two);
        ViewGroup tiles = page.getView().findViewById(R.id.char_content);
        tiles.getChildAt(0).performClick();
        // -1 is plotted as a value, not skipped.
        feed(page, meters, "DT-72A 0001", -1f, "DT-72A 0002", 41f);
        LineChart chart = page.getView().findViewById(R.id.charline);
        ILineDataSet line = chart.getLineData().getDataSetByIndex(0);
        assertEquals(-1f, line.getEntryForIndex(line.getEntryCount() - 1).getY(), 1e-6);

        // the same meters, their values in the other order
        feed(page, meters, "DT-72A 0002", 42f, "DT-72A 0001", 3f);
        // Tile 0 and row 0 follow the newest lists' order, showing 002 first.
        assertEquals(Arrays.asList("002", "42.0℃"), texts(tiles.getChildAt(0), new ArrayList<>()));
        assertEquals("[002, 42.0   ℃]", rows(page).get(0));

        // the last meter gone: MainActivity resets the page; its tiles stay tappable
        page.reset();
        // A tile tap after reset still works and leaves exactly one data set.
        tiles.getChildAt(0).performClick();
        assertEquals(1, chart.getLineData().getDataSetCount());
    }

    @Test
    public void leftOneRecordsThreeReadingsUnderOneHistory() throws Exception {
        LeftOneFragment page = show(new LeftOneFragment());
        List<Boolean> started = new ArrayList<>();
        // Collects what the page reports: true when recording starts, false when it stops.
        page.setOnStartListener(started::add);
        feed(page, reading("DT-72A 0001", new float[]{20f, 30f}, C, RH));
        tap(page, R.id.bottom_menu_second_imv);
        // Without a connected state the play button only shows this toast.
        assertEquals(host.getString(R.string.connect_device_first), ShadowToast.getTextOfLatestToast());

        page.setConnectState(true);
        tap(page, R.id.bottom_menu_second_imv);
        // The first start opens a project dialog whose name field holds TestProject; its start
        // begins recording.
        tapInDialog(R.string.sheet_dialog_start);
        View name = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "TestProject");
        assertNotNull(name);
        tapInDialog(R.string.sheet_dialog_start);
        assertEquals(Arrays.asList(true), started);
        for (int i = 1; i <= 3; i++) {
            // Three readings while recording: 21/31, 22/32 and 23/33.
            feed(page, reading("DT-72A 0001", new float[]{20f + i, 30f + i}, C, RH));
        }
        // the history button asks to stop first
        tap(page, R.id.bottom_menu_history_rl);
        // Nothing starts before the stop is confirmed.
        assertNull(nextStarted());
        tapInDialog(R.string.sheet_dialog_ok);
        assertEquals(Arrays.asList(true, false), started);
        assertEquals(HistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Fed after the stop, so it must add no row.
        feed(page, reading("DT-72A 0001", new float[]{25f, 35f}, C, RH));

        List<HistoryBean> histories = DataBaseManger.getInstance().getAllHistoryDataBeans();
        assertEquals(1, histories.size());
        assertEquals("TestProject", histories.get(0).getProjectName());
        List<DataBean> rows = DataBaseManger.getInstance().findDataBeansByHistoryId("" + histories.get(0).getId());
        // One history and three rows: only the readings fed while recording.
        assertEquals(3, rows.size());
        for (int i = 1; i <= 3; i++) {
            DataInfo[] infos = new Gson().fromJson(rows.get(i - 1).getJsonContent(), DataInfo[].class);
            assertEquals("DT-72A 0001", infos[1].getDevice_name());
            assertEquals("℃", infos[0].getUnit());
            assertEquals("%RH", infos[1].getUnit());
            // Values are stored as the float's string, e.g. 21.0 for i = 1.
            assertEquals(String.valueOf(20f + i), infos[0].getValue());
            assertEquals(String.valueOf(30f + i), infos[1].getValue());
        }
    }

    @Test
    public void leftOneCsvHasOneRowPerReading() throws Exception {
        LeftOneFragment page = show(new LeftOneFragment());
        for (int i = 0; i < 3; i++) {
            feed(page, reading("DT-72A 0001", new float[]{21.5f + i, 40f + i}, C, RH));
        }
        String[] lines = exportCsv(page);
        // Two header lines and one line per reading.
        assertEquals(5, lines.length);
        // A byte order mark, then one quoted device name per value column.
        assertEquals("\uFEFF\"Device Name\",\"DT-72A 0001\",\"DT-72A 0001\"", lines[0]);
        assertEquals("\"DateTime\",\"℃\",\"%RH\"", lines[1]);
        for (int i = 0; i < 3; i++) {
            // Each row ends with both values, e.g. ,21.5,40.0 for i = 0.
            assertTrue(lines[2 + i], lines[2 + i].endsWith("," + (21.5f + i) + "," + (40f + i)));
        }
    }

    @Test
    public void csvExportThatCannotBeWrittenSaysSoAndSharesNothing() throws Exception {
        LeftOneFragment one = show(new LeftOneFragment());
        feed(one, reading("DT-72A 0001", new float[]{21.5f}, C));
        // The export folder's path under the cache directory.
        File folder = new File(host.getCacheDir(), "MeterBox Probes/importexcel");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a plain file where the export folder should be
        // show replaces host, so the first page is checked through its own activity below.
        LeftFourFragment four = show(new LeftFourFragment());
        feed(four, reading("DT-72A 0001", new float[]{21.5f}, C));
        for (BaseSupportFragment page : Arrays.asList(one, four)) {
            ShadowToast.reset();
            tap(page, R.id.bottom_menu_share_rl);
            tapInDialog(R.string.sheet_edit_excel);
            // Both pages report the same failure toast.
            waitFor(() -> "Save failed".equals(ShadowToast.getTextOfLatestToast()));
            // No share intent when the file could not be written.
            assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
        }
    }

    @Test
    public void leftOneSharesPdfAndTheChartOnlyOnceChosen() {
        LeftOneFragment page = show(new LeftOneFragment());
        Class_DT72Device meter = new Class_DT72Device();
        meter.setDeviceName("DT-72A");
        meter.setSerialName("0001");
        meter.setFirmware("3");
        // The PDF takes device names from this identity list.
        page.setConnectedDevice(new ArrayList<>(Arrays.asList(meter)));
        feed(page, reading("DT-72A 0001", new float[]{21.5f, 40f}, C, RH));

        tap(page, R.id.bottom_menu_share_rl);
        tapInDialog(R.string.sheet_edit_pdf);
        Intent pdf = nextStarted();
        assertEquals(ImportPdfActivity.class.getName(), pdf.getComponent().getClassName());
        // The name only, without the serial.
        assertEquals(Arrays.asList("DT-72A"), pdf.getStringArrayListExtra("pdfDeviceNameKey"));
        assertEquals(Arrays.asList("21.5   ℃", "40.0   %RH"), pdf.getStringArrayListExtra("pdfValueKey"));

        tap(page, R.id.bottom_menu_share_rl);
        tapInDialog(R.string.sheet_edit_jpg);
        // On the list tab there is nothing to share as a picture, so only a hint toast appears.
        assertNull(nextStarted());
        assertEquals(host.getString(R.string.share_bitmap_info), ShadowToast.getTextOfLatestToast());

        tap(page, R.id.top_radio_two);
        tap(page, R.id.bottom_menu_share_rl);
        tapInDialog(R.string.sheet_edit_jpg);
        Intent image = nextStarted();
        assertEquals(ImportBitmapActivity.class.getName(), image.getComponent().getClassName());
        byte[] png = image.getByteArrayExtra("pdfBitmapKey");
        Bitmap chart = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The PNG is the chart view drawn at its own width.
        assertEquals(page.getView().findViewById(R.id.chart_view).getWidth(), chart.getWidth());
    }

    @Test
    public void leftTwoCapturesSingleReadingsCountsAndClearsThem() throws Exception {
        // Mode 0: each tap captures only the next reading.
        MeterBoxPorConfig.getInstance().setFlow_mode_one(0);
        LeftTwoFragment page = show(new LeftTwoFragment());
        feed(page, reading("DT-72A 0001", new float[]{2f, 20f, 50f}, MS, C, RH));
        // The flow row shows its value and m³/h unit with no space.
        assertTrue(texts(page.getView().findViewById(R.id.datalist_listview), new ArrayList<>()).contains("7200m³/h"));
        View badge = ((ViewGroup) page.getView().findViewById(R.id.radiogroup_rl).getParent()).getChildAt(1);
        // The results badge stays hidden until something is captured.
        assertFalse(badge.isShown());
        // Each round is a tap, a reading that is captured, then a reading of 9 that must not be.
        for (float speed : new float[]{2.5f, 3f}) {
            tap(page, R.id.bottom_menu_third_imv);
            feed(page, reading("DT-72A 0001", new float[]{speed, 20f, 50f}, MS, C, RH));
            feed(page, reading("DT-72A 0001", new float[]{9f, 20f, 50f}, MS, C, RH));
        }
        assertTrue(badge.isShown());
        tap(page, R.id.top_radio_two);
        List<String> results = texts(page.getView().findViewById(R.id.scrollable_panel), new ArrayList<>());
        // 3.0 m/s gives 3 × 3600 = 10800 m³/h.
        assertTrue(results.toString(), results.containsAll(Arrays.asList("2.5   m/s", "3.0   m/s", "10800m³/h")));
        assertFalse(results.contains("9.0   m/s"));

        String[] lines = exportCsv(page);
        // Two header lines and one line per capture.
        assertEquals(4, lines.length);
        // Rows end with speed, temperature, humidity and flow: 2.5 × 3600 = 9000.
        assertTrue(lines[2], lines[2].endsWith(",2.5,20.0,50.0,9000.0"));
        assertTrue(lines[3], lines[3].endsWith(",3.0,20.0,50.0,10800.0"));

        tap(page, R.id.bottom_menu_share_rl);
        tapInDialog(R.string.sheet_edit_pdf);
        Intent pdf = nextStarted();
        assertEquals(ImportPdfActivity.class.getName(), pdf.getComponent().getClassName());
        // The lefttwo flag and two values, one per capture.
        assertTrue(pdf.getBooleanExtra("lefttwo", false));
        assertEquals(2, pdf.getStringArrayListExtra("pdfValueKey").size());

        tap(page, R.id.bottom_menu_edit_rl);
        // Clearing the results also hides the badge.
        tapInDialog(R.string.volume_edit_title2);
        assertFalse(badge.isShown());
        assertFalse(texts(page.getView().findViewById(R.id.scrollable_panel), new ArrayList<>()).contains("3.0   m/s"));

        tap(page, R.id.bottom_menu_setting_rl);
        assertEquals(VolumeFlowSetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void leftTwoAveragesTheReadingsBetweenTwoTaps() throws Exception {
        // Mode 1: the readings between two taps are averaged into one result.
        MeterBoxPorConfig.getInstance().setFlow_mode_one(1);
        LeftTwoFragment page = show(new LeftTwoFragment());
        feed(page, reading("DT-72A 0001", new float[]{9f, 20f, 50f}, MS, C, RH));
        tap(page, R.id.bottom_menu_third_imv);
        for (float speed : new float[]{2f, 3f, 4f}) {
            // (2 + 3 + 4) / 3 = 3.0 and 3.0 × 3600 = 10800; the readings of 9 before the first tap
            // and after the second fall outside.
            feed(page, reading("DT-72A 0001", new float[]{speed, 20f, 50f}, MS, C, RH));
        }
        tap(page, R.id.bottom_menu_third_imv);
        feed(page, reading("DT-72A 0001", new float[]{9f, 20f, 50f}, MS, C, RH));

        tap(page, R.id.top_radio_two);
        assertTrue(texts(page.getView().findViewById(R.id.scrollable_panel), new ArrayList<>()).contains("3.0m/s"));
        String[] lines = exportCsv(page);
        // One averaged row after the two header lines.
        assertEquals(3, lines.length);
        assertTrue(lines[2], lines[2].endsWith(",3.0,20.0,50.0,10800.0"));
    }

    /** Runs starting and stopping on the play button, a comma locale, settings opened mid-run. */
    @Test
    public void leftTwoAveragesOnlyTheLastFullRun() throws Exception {
        Locale locale = Locale.getDefault();
        // A comma-decimal locale; the assertions below expect dots all the same.
        Locale.setDefault(Locale.GERMANY);
        try {
            MeterBoxPorConfig.getInstance().setFlow_mode_one(1);
            LeftTwoFragment page = show(new LeftTwoFragment());
            feed(page, reading("DT-72A 0001", new float[]{9f, 20f, 50f}, MS, C, RH));
            // Taps come three times before 8, then settings, 7, a tap, 2, 3, 4 and a final tap.
            tap(page, R.id.bottom_menu_third_imv);
            tap(page, R.id.bottom_menu_third_imv);
            tap(page, R.id.bottom_menu_third_imv);
            feed(page, reading("DT-72A 0001", new float[]{8f, 20f, 50f}, MS, C, RH));
            tap(page, R.id.bottom_menu_setting_rl);
            feed(page, reading("DT-72A 0001", new float[]{7f, 20f, 50f}, MS, C, RH));
            tap(page, R.id.bottom_menu_third_imv);
            for (float speed : new float[]{2f, 3f, 4f}) {
                feed(page, reading("DT-72A 0001", new float[]{speed, 20f, 50f}, MS, C, RH));
            }
            tap(page, R.id.bottom_menu_third_imv);
            tap(page, R.id.top_radio_two);
            List<String> results = texts(page.getView().findViewById(R.id.scrollable_panel), new ArrayList<>());
            assertTrue(results.toString(), results.contains("10800.0m³/h"));
            results.removeIf(cell -> !cell.endsWith("m/s"));
            // Only one m/s result remains and it is the mean of 2, 3 and 4, so neither the empty
            // run nor the readings 8 and 7 left a result.
            assertEquals(Arrays.asList("3.0m/s"), results);
        } finally {
            // Restored in finally so later tests keep the original default locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void leftThreeShowsFahrenheitAndStampsTheLockedReadingOnThePicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Orientation 90 makes the saved picture's width and height the preview's swapped.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        LeftThreeFragment page = show(new LeftThreeFragment());
        TextView temp = page.getView().findViewById(R.id.texture_temp);
        page.addValue(reading("DT-72I 0001", new float[]{36.6f}, C));
        // One decimal, in Celsius, straight from the reading.
        assertEquals("36.6℃", temp.getText().toString());

        tap(page, R.id.bottom_menu_setting_rl);
        tapInDialog(R.string.sheet_dialog_changeunit);
        page.addValue(reading("DT-72I 0001", new float[]{36.6f}, C));
        // 36.6 × 9 / 5 + 32 = 97.88, shown with one decimal.
        assertEquals("97.9℉", temp.getText().toString());
        tap(page, R.id.bottom_menu_stop_rl);
        page.addValue(reading("DT-72I 0001", new float[]{40f}, C));
        // After stop the shown value stays at 97.9; the reading of 40 does not replace it.
        assertEquals("97.9℉", temp.getText().toString());

        // the picture is the next preview frame: a grey one
        tap(page, R.id.bottom_menu_edit_rl);
        // The camera is read from private fields of the page's helper.
        Camera camera = field(field(page, "cameraHelper"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width × height luma bytes plus half as many chroma bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        shadowOf(camera).invokePreviewCallback(nv21);
        // The save runs off the main thread and toasts the saved file's path.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(".jpg"));
        byte[] file = Files.readAllBytes(new File(ShadowToast.getTextOfLatestToast()).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(file, 0, file.length);

        // Height and width swapped to match the rotated picture.
        Bitmap grey = Bitmap.createBitmap(size.height, size.width, Bitmap.Config.ARGB_8888);
        grey.eraseColor(0xff808080);
        // The expected image stamps the locked value 97.9℉, not the 40 fed after stop, at size 40.
        Bitmap expected = BitmapUtil.createNewWaterMarkCenter(host, grey, "97.9℉", 40);
        assertEquals(expected.getWidth(), saved.getWidth());
        assertEquals(expected.getHeight(), saved.getHeight());
        // Only red pixels, the stamp, are compared: more than 100 expected red pixels and fewer
        // than one in twenty differing, which allows for JPEG loss.
        int red = 0, differ = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                boolean want = isRed(expected.getPixel(x, y));
                red += want ? 1 : 0;
                differ += want != isRed(saved.getPixel(x, y)) ? 1 : 0;
            }
        }
        assertTrue("red " + red, red > 100);
        assertTrue("differ " + differ, differ < red / 20);
    }

    @Test
    public void leftThreeSavesTheSnapshotWhenThePageIsLeftFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        LeftThreeFragment page = show(new LeftThreeFragment());
        page.addValue(reading("DT-72I 0001", new float[]{36.6f}, C));
        CountDownLatch saving = new CountDownLatch(1);
        try {
            // the save waits on the tasks' serial executor until the page is gone
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    saving.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            tap(page, R.id.bottom_menu_edit_rl);
            Camera camera = field(field(page, "cameraHelper"), "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            // Destroyed while the save still waits.
            hostController.pause().stop().destroy();
        } finally {
            // Released in finally so the executor is freed even if a step throws.
            saving.countDown();
        }
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(".jpg"));
        // The saved file decodes as an image.
        assertNotNull(BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean isRed(int c) {
        // Red above 180 with green and blue below 100.
        return (c >> 16 & 0xff) > 180 && (c >> 8 & 0xff) < 100 && (c & 0xff) < 100;
    }

    @Test
    public void leftFourTimberModeConvertsAndExports() throws Exception {
        LeftFourFragment page = show(new LeftFourFragment());
        tap(page, R.id.bottom_menu_setting_rl);
        // Switches the humidity page to timber mode.
        tapInDialog(R.string.humidity_timber);
        feed(page, reading("DT-72MR 0001", new float[]{6f, 51f}, PCT, PCT));
        assertTrue(texts(page.getView().findViewById(R.id.datalist_listview), new ArrayList<>())
                .containsAll(Arrays.asList("0.2%", "OL%")));

        String[] lines = exportCsv(page);
        // One line per value, with the mode name as the last column.
        assertEquals("\uFEFF\"Device Name\",\"Date & Time\",\"Value\",\"Unit\",\"Mode\"", lines[0]);
        assertTrue(lines[2], lines[2].startsWith("DT-72MR 0001,") && lines[2].endsWith(",0.2,%,Timber"));
        assertTrue(lines[3], lines[3].endsWith(",OL,%,Timber"));

        tap(page, R.id.bottom_menu_share_rl);
        tapInDialog(R.string.sheet_edit_jpg);
        Intent image = nextStarted();
        assertEquals(ImportBitmapActivity.class.getName(), image.getComponent().getClassName());
        byte[] png = image.getByteArrayExtra("pdfBitmapKey");
        // The PNG has the width of the page's content view.
        assertEquals(page.getView().findViewById(R.id.leftfour_contentview).getWidth(),
                BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    /** Pages 4 to 8 of the left menu, started through Fragmentation as MainActivity starts them. */
    @Test
    public void pagesInDevelopmentStartOverTheTopPageWithTheirLayouts() {
        // The first page; it is hidden once the next is started over it.
        BaseSupportFragment first = show(new LeftNineFragment());
        LeftFiveFragment five = LeftFiveFragment.newInstance();
        host.start(five);
        idle();
        View v = five.getView();
        assertEquals(View.GONE, v.findViewById(R.id.top_radio_two).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.bottom_menu_stop_rl).getVisibility());
        assertEquals(host.getString(R.string.control), ((RadioButton) v.findViewById(R.id.top_radio_three)).getText().toString());
        assertTrue(first.isHidden());
        // The new page sits in the same content container.
        assertEquals(android.R.id.content, five.getId());

        host.start(LeftSixFragment.newInstance());
        host.start(LeftSevenFragment.newInstance());
        host.start(LeftEightFragment.newInstance());
        idle();
        // Six hides its bottom menu, Seven its radio tabs, and Eight only its tabs.
        assertEquals(View.GONE, host.findFragment(LeftSixFragment.class).getView().findViewById(R.id.bottom_menu_layout).getVisibility());
        assertEquals(View.GONE, host.findFragment(LeftSevenFragment.class).getView().findViewById(R.id.radio_layout).getVisibility());
        View eight = host.findFragment(LeftEightFragment.class).getView();
        assertEquals(View.VISIBLE, eight.findViewById(R.id.bottom_menu_layout).getVisibility());
        assertEquals(View.GONE, eight.findViewById(R.id.radio_layout).getVisibility());

        // single task: back to page 5, the pages started after it are gone
        host.start(host.findFragment(LeftFiveFragment.class), 2);
        idle();
        // Five is on top and visible again, and Six, started after it, is removed.
        assertSame(five, host.getTopFragment());
        assertTrue(five.isVisible());
        assertNull(host.findFragment(LeftSixFragment.class));
    }

    /**
     * Set only by flowPageOfMain.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // Tests using show leave main null, so only a started MainActivity is destroyed.
        if (main != null) main.pause().stop().destroy();
        BleRadio.clear();
        idle();
    }

    /** MainActivity as the launcher starts it, switched to "Volume flow" in the left drawer. */
    private LeftTwoFragment flowPageOfMain() {
        BleRadio.clear();
        Application app = RuntimeEnvironment.getApplication();
        // host points at MainActivity so tap and nextStarted work on it.
        main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        host = main.get();
        ((ListView) host.findViewById(R.id.main_left_listview)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return host.findFragment(LeftTwoFragment.class);
    }

    /** A DT-72A meter comes in range; MainActivity connects to it on a thread of its own. */
    private static BleRadio.Peripheral meter(String name) throws Exception {
        // The address ends with the name's last character: DT-72A 0002 gets AA:BB:CC:DD:EE:02, so
        // names must end in distinct digits.
        BleRadio.Peripheral p = BleRadio.add(name, "AA:BB:CC:DD:EE:0" + name.charAt(name.length() - 1));
        // Waits until MainActivity has connected.
        waitFor(p::isConnected);
        return p;
    }

    private static void speed(BleRadio.Peripheral p, float speed) {
        // Three channels: speed, 20 ℃ and 50 %RH, each with one decimal.
        p.send(frame(B1, data(channel(speed, 1, MS), channel(20f, 1, C), channel(50f, 1, RH))));
        idle();
    }

    /** The live list's rows as [label, value]. */
    private static List<String> rows(BaseSupportFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.datalist_listview);
        list.layout(0, 0, list.getWidth(), 4000); // tall enough for every row
        List<String> out = new ArrayList<>();
        // Each row becomes the string of its shown texts, e.g. [001, 2.0   m/s].
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i), new ArrayList<>()).toString());
        return out;
    }

    @Test
    public void flowPageLabelsEachRowWithItsMeter() throws Exception {
        LeftTwoFragment page = flowPageOfMain();
        BleRadio.Peripheral a = meter("DT-72A 0001"), b = meter("DT-72A 0002");
        speed(a, 2f);
        speed(b, 4f);
        List<String> rows = rows(page);
        // Three channel rows per meter plus one flow row.
        assertEquals(rows.toString(), 7, rows.size());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("[001, 2.0   m/s]", "[002, 4.0   m/s]")));
        // The flow row is last and carries the label of the meter whose reading came last.
        assertTrue(rows.toString(), rows.get(6).startsWith("[002, "));
        speed(a, 3f);
        // After a's reading the flow row is labelled 001.
        assertTrue(rows(page).toString(), rows(page).get(6).startsWith("[001, "));
    }

    @Test
    public void flowResultsTableHasOneHeaderPerValue() throws Exception {
        MeterBoxPorConfig.getInstance().setFlow_mode_one(0);
        LeftTwoFragment page = flowPageOfMain();
        BleRadio.Peripheral a = meter("DT-72A 0001"), b = meter("DT-72A 0002");
        speed(a, 2f);
        speed(b, 4f);
        // Mode 0: the tap captures b's next reading.
        tap(page, R.id.bottom_menu_third_imv);
        speed(b, 5f);
        ViewGroup table = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.scrollable_panel)).getChildAt(0);
        // the time column and one header per value: 3 of each meter and the flow
        assertEquals(8, ((ViewGroup) table.getChildAt(0)).getChildCount());
        // After b leaves, its three columns drop from the header.
        b.disconnect();
        idle();
        speed(a, 3f);
        // The time column, a's three values and the flow.
        assertEquals(5, ((ViewGroup) table.getChildAt(0)).getChildCount());
    }
}
