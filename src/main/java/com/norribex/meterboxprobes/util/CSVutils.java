/*
 * Writes a list of row maps to a UTF-8 CSV file under SAVE_SDCARD or the app cache, returning the
 * file's path or null on failure. The constructor stores its Context in a static field that
 * createCSVFile passes to getRealFilePath, so the Context of the instance built last serves every
 * instance. The file holds a byte order mark, a row of header's values, a row of mapping's values,
 * and then one line per row map, its cells looked up by header's keys.
 */
package com.norribex.meterboxprobes.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CSVutils {
	public static String SAVE_SDCARD="/sdcard/";
    private File csvFile;
    private BufferedWriter csvFileOutputStream;                                            
    /**
     * Static, so every instance shares it and each constructor call replaces it.
     */
    private static Context  con;   
    private static CSVutils instance=null;
    public  CSVutils(Context con ) { 
        CSVutils.con = con;
        this.csvFile = null;
        this.csvFileOutputStream = null;
    } 
    /**
     * Same rule as BitmapUtil.getRealFilePath: SAVE_SDCARD or the cache dir, plus pathname, with
     * the folder created, then filename appended.
     */
    public String getRealFilePath(Context con,String pathname,String filename) {
	    String  fileName = null;
		String path=null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.isExternalStorageRemovable())
			path= SAVE_SDCARD+pathname;
		else
			path= con.getApplicationContext().getCacheDir().getPath()+ File.separator + pathname;

		if (path != null) {
		       File folder = new File(path);
		       if (!folder.exists())
		                folder.mkdirs();
		       fileName = path + File.separator + filename;
		}
		return fileName;
	}
  //创建CSV
    //List表示CSV的所有数据行，每行是一个LinkedHashMap
    //LinkedHashMap header的值作为CSV的第一行表头，其键用于从每行数据中取值
    //LinkedHashMap mapping的值作为CSV的第二行写入
    public String createCSVFile(List exportData, LinkedHashMap header, LinkedHashMap mapping, String filepath, String filename) {
        // A name such as report becomes report.csv, and filepath is replaced by the full path that
        // is returned on success.
        filename=filename+".csv";
        filepath=getRealFilePath(con,filepath, filename);
        try {
            this.csvFile = new File(filepath);
            this.csvFile.getParentFile().mkdir();

                File abPath = this.csvFile.getParentFile();
                if(abPath != null && !abPath.exists()) {
                    abPath.mkdirs();
                }

            csvFile.createNewFile(); 
            // createNewFile leaves an existing file in place, and FileOutputStream then truncates
            // it.
            this.csvFileOutputStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.csvFile), "UTF-8"), 1024); 
            // UTF-8 BOM
            this.csvFileOutputStream.write(new String(new byte[]{(byte)0xef, (byte)0xbb, (byte)0xbf}));
            Iterator mapIterator = header.entrySet().iterator();//键值对
            while(mapIterator.hasNext()) {
                Map.Entry entry = (Map.Entry)mapIterator.next();
                // Header values are quoted and joined by commas in the map's insertion order.
                this.csvFileOutputStream.write( "\""+entry.getValue().toString()+"\"");

                if(mapIterator.hasNext()) {
                    this.csvFileOutputStream.write(",");
                }
            }
            this.csvFileOutputStream.newLine(); 
            
            Iterator  mapIterator2 = mapping.entrySet().iterator();//键值对
            while(mapIterator2.hasNext()) {
                Map.Entry entry = (Map.Entry)mapIterator2.next();
                this.csvFileOutputStream.write( "\""+entry.getValue().toString()+"\"");

                if(mapIterator2.hasNext()) {
                    this.csvFileOutputStream.write(",");
                }
            }
            this.csvFileOutputStream.newLine(); 
            //循环exportData中的每一行，按header的键依次取出各列的值
            Iterator iterator = exportData.iterator(); 
            while(iterator.hasNext()) {   
                Object rowData = iterator.next();  
                // Each row is read in header's key order, so its columns line up with the header
                // whatever order the row map holds.
                Iterator iterator2 = header.entrySet().iterator();//键值对

                while(iterator2.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator2.next();
                    // getProperty turns a missing key or null value into the text null, which is
                    // written as an empty cell; e.g. row {a=1} under header keys a and b gives 1
                    // and then an empty cell.
                    if(getProperty(rowData, entry) != null && !getProperty(rowData, entry).equals("null")) {
                        // A cell holding a comma, quote or line break is quoted, its quotes doubled.
                        String cell = getProperty(rowData, entry);
                        this.csvFileOutputStream.write(cell.matches("(?s).*[,\"\r\n].*") ? "\"" + cell.replace("\"", "\"\"") + "\"" : cell);
                    } else {
                        this.csvFileOutputStream.write("");
                    }

                    if(iterator2.hasNext()) {
                        this.csvFileOutputStream.write(",");
                    }
                }

                // No line break follows the last row, so the file has no trailing newline.
                if(iterator.hasNext()) {
                    this.csvFileOutputStream.newLine();
                }
            }

            this.csvFileOutputStream.flush();
            Log.e("CSV", "CSV is succ");
        } catch (Exception e) {  
            // nothing (or not all) was written: no path
            return null;
        } finally {
            // The writer is closed on success and failure alike; an error on close is only
            // printed.
            try {
                if(csvFileOutputStream != null)
                csvFileOutputStream.close();
            } catch (IOException e) {
                    e.printStackTrace();
                }
        } 
        return filepath;

    }  
    private String getProperty(Object rowData, Map.Entry entry) {
        // Each row must be a LinkedHashMap, or the ClassCastException ends in createCSVFile's
        // catch and a null result.
        LinkedHashMap map=(LinkedHashMap)rowData;
        return map.get(entry.getKey())+"";
    }
  
}
