/*
 * Robolectric tests that store recordings directly through the bean classes, then drive the
 * history list, detail, edit and PDF screens only through their views, touches and dialogs. Setup
 * clears the FileProvider root cache, grants storage permissions and saves two recordings whose
 * ids later travel in intents. Every screen is started through start(), which keeps its controller
 * so closeScreens can tear it down after the test. await pumps the main looper while real time
 * passes for background work, and sharedUri with read turns a shared content Uri back into the
 * bytes of the file in the cache directory.
 */
package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataBeanType;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.DeviceInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.bean.UnitInfo;
import com.norribex.meterboxprobes.util.CustomDialog;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Recordings saved through the beans as LeftOneFragment saves them, then listed, opened, edited,
 * deleted and exported through the history screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Meter names used as device names in the samples; the screens and exports show them as column
     * headers.
     */
    private static final String M1 = "DT-72A-0001", M2 = "DT-72A-0002";
    /**
     * Every controller that start() builds, in start order, so closeScreens can also destroy
     * screens started from intents inside a test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;
    /**
     * ductA holds three full samples and ductB one short and one full sample; their ids come from
     * save() and are passed as the historyId extra.
     */
    private HistoryBean ductA, ductB;

    @Before
    public void saveTwoRecordings() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache: drop those of the previous test's app
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must open it before get(null) reads the static map.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Granted up front so export and preview code runs without permission prompts;
        // historyPdfPreviewShowsOnceReadingStorageIsGranted denies reading again itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // ductA gets the earlier creation time, so the newest-first list shows it in the second
        // row.
        ductA = record("Duct A 风管", "2024-03-01 10:00:00");
        sample(ductA, "2024-03-01 10:00:01", M1, "℃", "23.5", M2, "m/s", "1.2");
        sample(ductA, "2024-03-01 10:00:02", M1, "℃", "23.7", M2, "m/s", "1.4");
        sample(ductA, "2024-03-01 10:00:03", M1, "℃", "24.0", M2, "m/s", "1.1");
        ductB = record("Duct B", "2024-03-02 09:00:00");
        // the first meter was not connected yet: a short sample before the full one
        sample(ductB, "2024-03-02 09:00:01", M2, "m/s", "0.8");
        sample(ductB, "2024-03-02 09:00:02", M1, "℃", "20.1", M2, "m/s", "0.9");
    }

    @After
    public void closeScreens() {
        // Tears down each started screen so later tests do not see its views, looper work or
        // dialogs.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void listShowsRecordingsNewestFirstAndTapOpensTheDetail() throws Exception {
        HistoryActivity history = start(HistoryActivity.class, null);
        ListView list = history.findViewById(R.id.historyListView);
        // The list fills asynchronously, so the checks wait until both rows are bound.
        await(() -> list.getChildCount() == 2);
        assertEquals("Duct B", rowText(list, 0, R.id.project_name_tv));
        assertEquals("2024-03-02 09:00:00", rowText(list, 0, R.id.project_time_tv));
        assertEquals("Duct A 风管", rowText(list, 1, R.id.project_name_tv));

        // Row 1 is ductA, the older recording; the extra is read with -1 as default, so a missing
        // id fails the comparison.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ductA.getId(), opened.getLongExtra("historyId", -1));
    }

    @Test
    public void swipeMenuDeleteRemovesTheRecordingAndItsRows() throws Exception {
        HistoryActivity history = start(HistoryActivity.class, null);
        ListView list = history.findViewById(R.id.historyListView);
        await(() -> list.getChildCount() == 2);
        // Row 0 is ductB, the newest recording.
        TextView delete = swipeOpen(list, 0, "Delete");
        // delete, edit and export, in the order the click handler numbers them
        ViewGroup menu = (ViewGroup) delete.getParent();
        assertEquals(Arrays.asList("Delete", "Edit", "Export"), texts(menu));

        delete.performClick();
        await(() -> list.getChildCount() == 1);
        assertEquals("Duct A 风管", rowText(list, 0, R.id.project_name_tv));
        DataBaseManger db = DataBaseManger.getInstance();
        // Deleting ductB must remove the project row and both of its samples while ductA keeps all
        // three of its own.
        assertNull(db.findProject(ductB.getId()));
        assertTrue(db.findDataBeansByHistoryId(ductB.getId() + "").isEmpty());
        assertEquals(3, db.findDataBeansByHistoryId(ductA.getId() + "").size());
        assertEquals(1, db.getAllHistoryDataBeans().size());
    }

    @Test
    public void editSavesNameNoteAndPhotoAndTheListShowsTheNewName() throws Exception {
        HistoryActivity history = start(HistoryActivity.class, null);
        ListView list = history.findViewById(R.id.historyListView);
        await(() -> list.getChildCount() == 2);
        // Row 1 is ductA, whose name and creation time the edit screen must show.
        swipeOpen(list, 1, "Edit").performClick();
        Intent editIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryEditActivity.class.getName(), editIntent.getComponent().getClassName());

        // The very intent the list started is reused, so the edit screen receives the same
        // historyId.
        HistoryEditActivity edit = start(HistoryEditActivity.class, editIntent);
        EditText name = edit.findViewById(R.id.projectnametv);
        EditText note = edit.findViewById(R.id.noteets);
        assertEquals("Duct A 风管", name.getText().toString());
        assertEquals("2024-03-01 10:00:00", ((TextView) edit.findViewById(R.id.datetv)).getText().toString());

        // photo from the camera: the camera writes to the file the app names
        edit.findViewById(R.id.photoImageView).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera");
        // The capture intent carries the Uri the app chose as output; receiveResult returns
        // RESULT_OK with null data, so the app can only rely on that Uri.
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // With a photo now set, a second tap offers viewing it, which must show a CustomDialog.
        edit.findViewById(R.id.photoImageView).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "View photo");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());

        name.setText("Supply duct");
        note.setText("after cleaning");
        edit.findViewById(R.id.savebtn).performClick();
        HistoryBean saved = DataBaseManger.getInstance().findProject(ductA.getId());
        assertEquals("Supply duct", saved.getProjectName());
        assertEquals("after cleaning", saved.getNote());
        // The saved value is a file path while the camera got a content Uri, so only the final
        // name segment is compared.
        assertEquals(photo.getLastPathSegment(), new File(saved.getImagePath()).getName());
        // The list screen still behind the editor must refresh row 1 with the new name.
        await(() -> "Supply duct".equals(rowText(list, 1, R.id.project_name_tv)));
        // Advances the main looper 500 ms so work the save posts with a delay runs before
        // finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void detailTableHasOneRowPerSavedRowWithValueUnitCells() throws Exception {
        Intent intent = new Intent().putExtra("historyId", ductB.getId());
        HistoryInfoActivity info = start(HistoryInfoActivity.class, intent);
        // The panel's first child is taken as the RecyclerView of rows; its first child is the
        // header row.
        RecyclerView rows = (RecyclerView) ((ScrollablePanel) info.findViewById(R.id.scrollable_panel)).getChildAt(0);
        // Three children: the header plus one row per saved sample of ductB.
        await(() -> rows.getChildCount() == 3);
        assertEquals(Arrays.asList("Time", M1, M2), texts((LinearLayout) rows.getChildAt(0)));
        // newest first; the short sample keeps its value under its own meter
        assertEquals(Arrays.asList("2024-03-02 09:00:02", "20.1(℃)", "0.9(m/s)"), texts((LinearLayout) rows.getChildAt(1)));
        // The short sample had only the second meter, so the first meter's cell is an empty string
        // and the value stays in its own column.
        assertEquals(Arrays.asList("2024-03-02 09:00:01", "", "0.8(m/s)"), texts((LinearLayout) rows.getChildAt(2)));
    }

    @Test
    public void csvExportFromListAndDetailWritesBothHeaderRowsAndOneLinePerRow() throws Exception {
        // A BOM, two quoted header rows (meters, then units), then one unquoted line per sample
        // oldest first, the reverse of the detail table, with an empty field for the missing
        // reading and no final newline.
        String expected = "\uFEFF\"Device Name\",\"" + M1 + "\",\"" + M2 + "\"\n"
                + "\"DateTime\",\"℃\",\"m/s\"\n"
                + "2024-03-02 09:00:01,,0.8\n"
                + "2024-03-02 09:00:02,20.1,0.9";

        HistoryActivity history = start(HistoryActivity.class, null);
        ListView list = history.findViewById(R.id.historyListView);
        await(() -> list.getChildCount() == 2);
        // Export from the swipe menu of row 0, ductB.
        swipeOpen(list, 0, "Export").performClick();
        assertEquals(expected, sharedText(history));

        HistoryInfoActivity info = start(HistoryInfoActivity.class, new Intent().putExtra("historyId", ductB.getId()));
        // The export view opens a dialog offering CSV and PDF.
        info.findViewById(R.id.import_tv).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Export CSV");
        // The detail screen must produce the same bytes as the list's export.
        assertEquals(expected, sharedText(info));
    }

    @Test
    public void historyPdfReadsBackWithTheProjectNameAndATableRowPerSavedRow() throws Exception {
        HistoryInfoActivity info = start(HistoryInfoActivity.class, new Intent().putExtra("historyId", ductA.getId()));
        info.findViewById(R.id.import_tv).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Export PDF");
        // PDF export goes through a separate screen instead of sharing at once.
        Intent pdfIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(HistoryPdfActivity.class.getName(), pdfIntent.getComponent().getClassName());

        HistoryPdfActivity pdf = start(HistoryPdfActivity.class, pdfIntent);
        View share = pdf.findViewById(R.id.toolbar_right_title);
        // built: the saved toast; then the preview and the share button are up
        await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.pdfview).getVisibility());
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The shared Uri is read back to the cache file, and iText parses that file.
        PdfReader reader = new PdfReader(read(sharedUri(pdf)));
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        assertEquals(1, reader.getNumberOfPages());
        assertTrue(text, text.contains("Duct A 风管"));
        assertTrue(text, text.contains("DataTime"));
        assertTrue(text, text.contains(M1) && text.contains(M2));
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts occurrences of
        // the prefix the three sample times share; the recording's creation time has that prefix
        // too, so the count of 3 also requires the page not to print it in that form.
        assertEquals(text, 3, text.split("2024-03-01 10:00:0", -1).length - 1);
        // The PDF is expected to show the Celsius unit as a degree sign followed by C, not the
        // single symbol stored in the sample.
        assertTrue(text, text.contains("23.5(°C)") && text.contains("1.2(m/s)") && text.contains("24.0(°C)"));
    }

    // --- recordings as LeftOneFragment saves them ---

    private static HistoryBean record(String name, String createTime) {
        // A Standard-type history saved the way the recording screen saves it; save() assigns the
        // id that samples and intents use.
        HistoryBean bean = new HistoryBean();
        bean.setProjectName(name);
        bean.setCreateTime(createTime);
        bean.setHistoryType(DataBeanType.Standard);
        assertTrue(bean.save());
        return bean;
    }

    /** meter, unit, value triples */
    private static void sample(HistoryBean history, String time, String... readings) {
        // readings must come in triples; a length that is not a multiple of three makes readings[i
        // + 1] or readings[i + 2] throw. For example, ductB's short sample passes three strings
        // and builds one device, one unit and one value.
        Gson gson = new Gson();
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        ArrayList<UnitInfo> units = new ArrayList<>();
        ArrayList<DataInfo> values = new ArrayList<>();
        for (int i = 0; i < readings.length; i += 3) {
            // A meter can appear in several triples, as in Duct C, giving one device entry per
            // channel.
            DeviceInfo device = new DeviceInfo();
            device.setDevice_name(readings[i]);
            devices.add(device);
            UnitInfo unit = new UnitInfo();
            unit.setUnit(readings[i + 1]);
            units.add(unit);
            DataInfo value = new DataInfo();
            value.setDevice_name(readings[i]);
            value.setUnit(readings[i + 1]);
            value.setValue(readings[i + 2]);
            values.add(value);
        }
        DataBean bean = new DataBean();
        bean.setDatatype(DataBeanType.Standard);
        bean.setTime(time);
        // Both sizes equal the number of triples, because each triple adds exactly one device and
        // one unit.
        bean.setDeviceSize(devices.size());
        bean.setUnitSize(units.size());
        // The history id is stored as its decimal string, the same form findDataBeansByHistoryId
        // is queried with.
        bean.setHistoryId(history.getId() + "");
        // Three JSON arrays kept parallel by index: devices, units, then the values naming both
        // again.
        bean.setDeviceContent(gson.toJson(devices));
        bean.setUnitContent(gson.toJson(units));
        bean.setJsonContent(gson.toJson(values));
        assertTrue(bean.save());
    }

    // --- driving the screens ---

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the screen through create, start and resume, and makes it visible, so its
        // views are laid out.
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        controllers.add(c);
        return c.setup().get();
    }

    /** Lets background work finish and the main thread handle what it posts. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 20 ms looper time plus 10 ms real sleep, about 10 s of wall time;
        // the sleep lets background threads progress, and the condition is tested after each idle.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Swipes the row to the left as a finger would and returns its now shown menu item. */
    private static TextView swipeOpen(ListView list, int position, String item) throws InterruptedException {
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        // The gesture starts 5 px inside the right edge at mid-height of the row.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 px at 10 ms steps carry the finger 300 px to the left over 100 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 300, y, 0));
        // A single idle round so the menu's layout and animation settle before it is searched.
        await(() -> true);
        // The item is looked up inside the swiped row, so another row's menu cannot match.
        TextView found = (TextView) find(row, item);
        assertNotNull(item, found);
        assertTrue(item + " shown", found.isShown());
        return found;
    }

    private static String rowText(ListView list, int position, int id) {
        // position is a child index among the laid-out rows, not an adapter position; the callers'
        // rows are all on screen.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child is cast to TextView; any other child would throw ClassCastException.
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static View find(View view, String text) {
        // Depth-first search returning the first view in child order whose text equals the given
        // text exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
    }

    /** The one file the activity hands to the share chooser. */
    private Uri sharedUri(Activity activity) throws InterruptedException {
        // Waits without consuming, then takes the started activity, so sharing twice sees a fresh
        // chooser each time.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser must wrap a send intent of this type that lists exactly one stream.
        assertEquals("message/rfc822", send.getType());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        return streams.get(0);
    }

    private String sharedText(Activity activity) throws Exception {
        return new String(read(sharedUri(activity)), StandardCharsets.UTF_8);
    }

    /** The file behind a content Uri of the app's FileProvider, for its cache-path root. */
    private byte[] read(Uri uri) throws Exception {
        // Only Uris of the app's FileProvider whose first segment is the cache root are accepted;
        // the remaining segments are joined relative to the cache directory.
        assertEquals("cem.com.meterboxprobes.provider", uri.getAuthority());
        List<String> segments = uri.getPathSegments();
        assertEquals("cache", segments.get(0));
        File file = new File(app.getCacheDir(), String.join("/", segments.subList(1, segments.size())));
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void historyPdfSharedTwiceCarriesOneFileEachTime() throws Exception {
        HistoryInfoActivity info = start(HistoryInfoActivity.class, new Intent().putExtra("historyId", ductA.getId()));
        info.findViewById(R.id.import_tv).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Export PDF");
        HistoryPdfActivity pdf = start(HistoryPdfActivity.class, shadowOf(info).getNextStartedActivity());
        await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 2; i++) {
            pdf.findViewById(R.id.toolbar_right_title).performClick();
            sharedUri(pdf);
        }
    }

    @Test
    public void shortSampleWithTwoValuesIsOneRowInTheDetailTheCsvAndThePdf() throws Exception {
        // two channels of the first meter and one of the second; the second channel came late
        HistoryBean ductC = record("Duct C", "2024-03-03 08:00:00");
        sample(ductC, "2024-03-03 08:00:01", M1, "℃", "19.0", M2, "m/s", "0.5");
        // The first meter appears twice, once per unit, so its two channels each get a column.
        sample(ductC, "2024-03-03 08:00:02", M1, "℃", "19.2", M1, "%RH", "40", M2, "m/s", "0.6");
        HistoryInfoActivity info = start(HistoryInfoActivity.class, new Intent().putExtra("historyId", ductC.getId()));
        RecyclerView rows = (RecyclerView) ((ScrollablePanel) info.findViewById(R.id.scrollable_panel)).getChildAt(0);
        await(() -> rows.getChildCount() == 3);
        assertEquals(Arrays.asList("2024-03-03 08:00:02", "19.2(℃)", "40(%RH)", "0.6(m/s)"), texts((LinearLayout) rows.getChildAt(1)));
        // The earlier sample lacks the humidity channel, so that cell is empty while the second
        // meter keeps its own column.
        assertEquals(Arrays.asList("2024-03-03 08:00:01", "19.0(℃)", "", "0.5(m/s)"), texts((LinearLayout) rows.getChildAt(2)));

        info.findViewById(R.id.import_tv).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Export CSV");
        assertEquals("\uFEFFDevice Name," + M1 + "," + M1 + "," + M2 + "\nDateTime,℃,%RH,m/s\n"
                + "2024-03-03 08:00:01,19.0,,0.5\n2024-03-03 08:00:02,19.2,40,0.6", sharedText(info).replace("\"", ""));

        HistoryPdfActivity pdf = openPdf(info);
        await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        pdf.findViewById(R.id.toolbar_right_title).performClick();
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(read(sharedUri(pdf))), 1);
        // In the extracted text the missing cell leaves one space between the neighbouring values.
        assertTrue(text, text.contains("19.2(°C) 40(%RH) 0.6(m/s)") && text.contains("19.0(°C) 0.5(m/s)"));
        // The first meter's name appears exactly twice, once for each of its two header columns.
        assertEquals(text, 2, text.split(M1, -1).length - 1);
    }

    @Test
    public void editOfARecordingNoLongerStoredTakesAPhotoAndClosesOnSave() throws Exception {
        // The id is set 100 above ductB's and is meant to match no stored recording.
        HistoryInfoActivity info = start(HistoryInfoActivity.class, new Intent().putExtra("historyId", ductB.getId() + 100));
        info.findViewById(R.id.edit_tv).performClick();
        HistoryEditActivity edit = start(HistoryEditActivity.class, shadowOf(info).getNextStartedActivity());
        edit.findViewById(R.id.photoImageView).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera");
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ((EditText) edit.findViewById(R.id.projectnametv)).setText("Duct D");
        edit.findViewById(R.id.savebtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(edit.isFinishing());
        // Saving the edit leaves the stored recordings at two, so no extra recording was created.
        assertEquals(2, DataBaseManger.getInstance().getAllHistoryDataBeans().size());
    }

    @Test
    public void rowReusedForARecordingWithoutPhotoOpensNoPhotoOnItsIcon() throws Exception {
        // The path names a file that is never created; ductB is row 0 and is deleted, so the
        // remaining row may reuse its view.
        ductB.setImagePath(new File(app.getCacheDir(), "duct-b.jpg").getPath());
        DataBaseManger.getInstance().saveOrUpdateProject(ductB);
        HistoryActivity history = start(HistoryActivity.class, null);
        ListView list = history.findViewById(R.id.historyListView);
        await(() -> list.getChildCount() == 2);
        swipeOpen(list, 0, "Delete").performClick();
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.project_icon_iv).performClick();
        // Tapping the icon of the remaining row, which has no photo, must not open the photo
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    @Test
    public void historyCsvAndPdfThatCannotBeWrittenSaySoAndOfferNoShare() throws Exception {
        for (String name : new String[]{"/importpdf", "/historyexcel"}) {
            File folder = new File(app.getCacheDir(), app.getString(R.string.app_name) + name);
            // The parent is created so the plain file can be made at the path where the export
            // expects its folder.
            folder.getParentFile().mkdirs();
            assertTrue(folder.createNewFile()); // a plain file where the folder should be
        }
        HistoryActivity history = start(HistoryActivity.class, null);
        ListView list = history.findViewById(R.id.historyListView);
        await(() -> list.getChildCount() == 2);
        swipeOpen(list, 0, "Export").performClick();
        await(() -> "Save failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(history).getNextStartedActivity());
        // Clears the toast record so the next wait cannot pass on the earlier failure toast.
        ShadowToast.reset();
        HistoryInfoActivity info = start(HistoryInfoActivity.class, new Intent().putExtra("historyId", ductA.getId()));
        info.findViewById(R.id.import_tv).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Export CSV");
        await(() -> "Save failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(info).getNextStartedActivity());
        ShadowToast.reset();
        HistoryPdfActivity pdf = openPdf(info);
        await(() -> "Save failed".equals(ShadowToast.getTextOfLatestToast()));
        // When the PDF cannot be written, the share button must stay hidden.
        assertFalse(pdf.findViewById(R.id.toolbar_right_title).isShown());
    }

    @Test
    public void historyPdfPreviewShowsOnceReadingStorageIsGranted() throws Exception {
        // Reading is denied before the PDF screen opens; the PDF is still built and saved, then
        // the permission is requested.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HistoryPdfActivity pdf = openPdf(start(HistoryInfoActivity.class, new Intent().putExtra("historyId", ductA.getId())));
        await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        ShadowActivity.PermissionsRequest asked = shadowOf(pdf).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Grants in the shadow first, then calls the handler directly as the system would after
        // the user allows it.
        pdf.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        View preview = pdf.findViewById(R.id.pdfview);
        // A bitmap of the preview's laid-out size to draw it into.
        Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        // the preview draws its page as a white sheet from the top
        await(() -> {
            preview.draw(new Canvas(shown));
            // The pixel at the horizontal middle, 2 px from the top, must be white once the page
            // is drawn.
            return shown.getPixel(shown.getWidth() / 2, 2) == Color.WHITE;
        });
    }

    /** Export PDF from the detail's export menu; the PDF screen it starts. */
    private HistoryPdfActivity openPdf(HistoryInfoActivity info) {
        // Opens the export dialog on the detail screen, picks PDF and starts the screen the detail
        // asked for.
        info.findViewById(R.id.import_tv).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Export PDF");
        return start(HistoryPdfActivity.class, shadowOf(info).getNextStartedActivity());
    }
}
