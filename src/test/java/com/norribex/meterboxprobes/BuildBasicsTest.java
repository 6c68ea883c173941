/*
 * Runs basic parts of the app on the JVM under Robolectric. It checks the application class,
 * device-type detection from a name, saving of the meter configuration and the language choice,
 * and the CSV layout. The last test puts a plain file where an export folder belongs and expects
 * both the CSV and the picture export to give a null path.
 */
package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.devicetype.DeviceType;
import com.norribex.meterboxprobes.devicetype.DeviceTypeUtil;
import com.norribex.meterboxprobes.rightfragment.Store;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.util.CSVutils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuildBasicsTest {

    @Test
    public void applicationIsTheAppsOwn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ProbesApplication);
    }

    @Test
    public void deviceTypeFromName() {
        // A type's marker may sit anywhere in the name, after a prefix or before a serial number.
        assertEquals(DeviceType.DT72A, DeviceTypeUtil.getDeviceType("DT-72A-0001"));
        assertEquals(DeviceType.DT72A, DeviceTypeUtil.getDeviceType("SM_DT-72TH1711020001"));
        assertEquals(DeviceType.DT72MR, DeviceTypeUtil.getDeviceType("DT-72MR"));
        // a later type wins when two match
        assertEquals(DeviceType.DT72MC, DeviceTypeUtil.getDeviceType("DT-72A DT-72MC"));
        // A name without a known marker, and the empty name, both give None.
        assertEquals(DeviceType.None, DeviceTypeUtil.getDeviceType("XYZ"));
        assertEquals(DeviceType.None, DeviceTypeUtil.getDeviceType(""));
    }

    @Test
    public void configSurvivesAFreshInit() {
        Application app = RuntimeEnvironment.getApplication();
        MeterBoxPorConfig config = MeterBoxPorConfig.getInstance();
        config.Init(app);
        config.setFlow_length(120);
        config.setFlow_unit_index(2);
        config.setCoefficient(0.4f);
        // A separate instance reads the values, so passing shows they were saved and not merely
        // held in the singleton.
        MeterBoxPorConfig fresh = new MeterBoxPorConfig();
        fresh.Init(app);
        assertEquals(120, fresh.getFlow_length());
        assertEquals(2, fresh.getFlow_unit_index());
        assertEquals(0.4f, fresh.getCoefficient(), 1e-6);
        // Runs last because it wipes the saved values; with nothing saved the coefficient defaults
        // to 1.
        assertEquals(1f, freshCoefficientWhenNothingSaved(app), 1e-6);
    }

    private float freshCoefficientWhenNothingSaved(Application app) {
        // commit() writes synchronously, so the Init right after it sees an empty file; mode 0 is
        // MODE_PRIVATE.
        app.getSharedPreferences("meterbox_config", 0).edit().clear().commit();
        MeterBoxPorConfig fresh = new MeterBoxPorConfig();
        fresh.Init(app);
        return fresh.getCoefficient();
    }

    @Test
    public void languageRoundTrip() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing stored, the language reads back empty.
        assertEquals("", Store.getLanguageLocal(app));
        Store.setLanguageLocal(app, "zh_rCN");
        assertEquals("zh_rCN", Store.getLanguageLocal(app));
    }

    @Test
    public void csvHasBothHeaderRowsAndOneLinePerRow() throws Exception {
        LinkedHashMap<String, String> header = new LinkedHashMap<>();
        header.put("1", "Time");
        header.put("2", "Value");
        LinkedHashMap<String, String> mapping = new LinkedHashMap<>();
        mapping.put("1", "t");
        mapping.put("2", "℃");
        List<LinkedHashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            LinkedHashMap<String, String> row = new LinkedHashMap<>();
            // Cells go into each row in reverse key order, yet the expected text has the header's
            // key order.
            row.put("2", "2" + i);
            row.put("1", "10:0" + i);
            rows.add(row);
        }
        // The arguments are rows, header, mapping row, folder name and file name; the path ends
        // with the file name plus .csv.
        String path = new CSVutils(RuntimeEnvironment.getApplication()).createCSVFile(rows, header, mapping, "csvtest", "out");
        assertTrue(path.endsWith("out.csv"));
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        // The file holds a byte-order mark, the quoted header and mapping rows, then unquoted data
        // rows such as 10:00,20. Single line feeds join the rows, and none follows the last.
        assertEquals("\uFEFF\"Time\",\"Value\"\n\"t\",\"℃\"\n10:00,20\n10:01,21", text);
    }

    @Test
    public void csvQuotesCellsHoldingACommaAQuoteOrALineBreak() throws Exception {
        LinkedHashMap<String, String> header = new LinkedHashMap<>();
        header.put("1", "Note");
        LinkedHashMap<String, String> mapping = new LinkedHashMap<>();
        mapping.put("1", "-");
        List<LinkedHashMap<String, String>> rows = new ArrayList<>();
        for (String note : new String[]{"1,5", "say \"hi\"", "a\nb", "plain"}) {
            LinkedHashMap<String, String> row = new LinkedHashMap<>();
            row.put("1", note);
            rows.add(row);
        }
        String path = new CSVutils(RuntimeEnvironment.getApplication()).createCSVFile(rows, header, mapping, "csvtest", "notes");
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        // Only the first three cells are quoted, and inner quotes are doubled, so say "hi" becomes
        // "say ""hi""". The line break stays inside its quotes.
        assertEquals("\uFEFF\"Note\"\n\"-\"\n\"1,5\"\n\"say \"\"hi\"\"\"\n\"a\nb\"\nplain", text);
    }

    /** A plain file where the export folder belongs: neither the CSV nor the picture is saved, and neither gives a path. */
    @Test
    public void csvAndPictureGiveNoPathWhenTheirFolderIsAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty file in the cache directory, named like the folder argument.
        Files.write(new File(app.getCacheDir(), "blocked").toPath(), new byte[0]);
        assertNull(new CSVutils(app).createCSVFile(new ArrayList<>(), new LinkedHashMap<>(), new LinkedHashMap<>(), "blocked", "out"));
        // A 4 by 4 bitmap is enough, because only the folder is meant to fail.
        assertNull(BitmapUtil.savePhotoDisk(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "blocked", "shot.jpg"));
    }
}
