/*
 * Loads the stored readings of one history project, writes them into a PDF table, previews that
 * PDF and offers it for sharing. onCreate looks up the project by the historyId extra, then
 * ReadDBAsync reads its records off the main thread and, when there are any, hands them to
 * inpreviewPdf, which creates the fonts and starts a worker thread running buildPdf. The worker
 * and the main thread share sharePath and shareName: buildPdf sets them, or resets sharePath to
 * empty on failure, before PDF_SAVE_RESULT is posted, and the handler then previews the file or
 * reports the failure. The toolbar's right button shares whatever file sharePath names.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.DeviceInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.bean.UnitInfo;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPRow;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.tjy.Tools.log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the PDFView page-change, load and draw listeners so displayFromFile can pass this
 * activity to the viewer; those callbacks have empty bodies.
 */
public class HistoryPdfActivity extends BaseActivity implements View.OnClickListener, OnPageChangeListener, OnLoadCompleteListener,OnDrawListener {
    // ProgressDialog
    private ProgressDialog myDialog;
    private PDFView pdfView;
    /**
     * Message codes the handler switches on; the save pair brackets the PDF build, and the send
     * pair wraps a share with the progress dialog.
     */
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SEND_START = 3;
    private static final int PDF_SEND_RESULT = 4;
    /**
     * Folder given to BitmapUtil.getRealFilePath, set in initView to the app name plus
     * "/importpdf"; it must be set before buildPdf runs.
     */
    private String SAVE_PDF_PATH;
    /**
     * Full path of the last built PDF; an empty string means no file, which the PDF_SAVE_RESULT
     * case treats as a failure. The worker thread writes it and the main thread reads it only
     * after that message arrives.
     */
    private String sharePath = "";
    /**
     * Timestamp file name of the PDF, also sent as the share text.
     */
    private String shareName = "";
    /**
     * Project record for historyId; its project name is the PDF heading.
     */
    protected HistoryBean bean;
    private DataBaseManger dataBaseManger;
    private long historyId;
    private Toolbar toolbar;
    private TextView toolbartitle;
    private TextView toolbarLeftTitle;
    private TextView toolbarRightTitle;
    /**
     * Uri list handed to the share intent, reused and cleared on each share.
     */
    public ArrayList<Uri> dataPathStrings;
    /**
     * Created in inpreviewPdf; fonts10 (bold, 10 pt) sets the heading, and both stay null if the
     * font file cannot be loaded.
     */
    private Font fonts10, fonts20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historypdf_layout);
        dataBaseManger = DataBaseManger.getInstance();
        // historyId is -1 when the extra is missing, and that value goes on to findProject and the
        // record queries.
        historyId = getIntent().getLongExtra("historyId", -1l);
        bean = dataBaseManger.findProject(historyId);
        // initView builds pdfView, SAVE_PDF_PATH and myDialog, which the handler and buildPdf use
        // once the records arrive.
        initBarAndDrawer();
        initView();
        readHistoryData();
    }

    /**
     * Starts the database read; its result reaches inpreviewPdf through onPostExecute on the main
     * thread.
     */
    private void readHistoryData() {
        new ReadDBAsync().execute();
    }

    /**
     * Wires the custom toolbar: the left title closes the screen and the right title shares the
     * current file. Clearing the support action bar title leaves only the custom title view
     * showing.
     */
    private void initBarAndDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        toolbartitle.setText(R.string.pdf_preview_info);
        toolbarLeftTitle = (TextView) findViewById(R.id.toolbar_left_title);
        toolbarLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarRightTitle = (TextView) findViewById(R.id.toolbar_right_title);
        toolbarRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares whatever sharePath holds; after a failed build the handler hides this
                // button.
                sharePdf();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs on the main thread. PDF_SAVE_START is only queued here, and the worker's
     * PDF_SAVE_RESULT goes to the same queue later, so the dialog is shown before it is dismissed.
     */
    private void inpreviewPdf(final List<DataBean> result) {
        handler.sendEmptyMessage(PDF_SAVE_START);
        BaseFont baseFont = null;
        try {
            // In iText the ",1" suffix picks font index 1 inside the .ttc collection. IDENTITY_H
            // makes the font take Unicode text. The fonts are created here on the main thread,
            // before the worker starts, because buildPdf uses fonts10 for the heading.
            baseFont = BaseFont.createFont("assets/subFolder/simsun.ttc,1", BaseFont.IDENTITY_H, false);
            fonts10 = new Font(baseFont, 10, Font.BOLD);
            fonts20 = new Font(baseFont, 20, Font.BOLD);
        } catch (Exception e) {
            // A font failure is only logged; the build still starts, with fonts10 left null for
            // the heading.
            log.e(e.toString());
        }
        // buildPdf catches its own exceptions, so PDF_SAVE_RESULT is posted after every build,
        // whether or not a file was written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 按照格式保存list内容
                buildPdf(result);
                // PDF End
                handler.sendEmptyMessage(PDF_SAVE_RESULT);
            }
        }).start();
    }

    private void buildPdf2(List<DataBean> result) {
        try {
            Document document = new Document();
            Date date = new Date(System.currentTimeMillis());// 获取当前时间
            shareName = new SimpleDateFormat("yyyyMMddHHmmss").format(date) + ".pdf";
            sharePath = BitmapUtil.getRealFilePath(HistoryPdfActivity.this, SAVE_PDF_PATH, shareName);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(sharePath));// 打开文件
            document.open();

            Paragraph paragraph = new Paragraph("HD content here");
            document.add(paragraph);

            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(100f);
            table.setSpacingBefore(10f);
            table.setSpacingAfter(10f);
            List<PdfPRow> tableRows=table.getRows();
            float[]columnwidth={1f,1f,1f,1f};//指定column的宽度
            table.setWidths(columnwidth);
            PdfPCell[] pdfPCells = new PdfPCell[4];
            PdfPRow pdfPRow = new PdfPRow(pdfPCells);
            pdfPCells[0] = new PdfPCell(new Paragraph("111"));
            pdfPCells[0].setBorderColor(BaseColor.BLUE);
            pdfPCells[0].setPaddingLeft(20);
            pdfPCells[0].setHorizontalAlignment(Element.ALIGN_CENTER);
            pdfPCells[0].setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfPCells[1] = new PdfPCell(new Paragraph("222"));
            pdfPCells[2] = new PdfPCell(new Paragraph("333"));
            pdfPCells[3] = new PdfPCell(new Paragraph("444"));
            PdfPCell[] pdfPCells1 = new PdfPCell[4];
            PdfPRow pdfPRow1 = new PdfPRow(pdfPCells1);
            pdfPCells1[0] = new PdfPCell(new Paragraph("444"));
            tableRows.add(pdfPRow);
            tableRows.add(pdfPRow1);

            document.add(table);
            document.close();
            writer.close();
        }catch (Exception e){}
    }
    /**
     * Builds one table: a header row with "DataTime" and each device name taken from the fullest
     * record, then one row per record with its time and one value cell per device. Rows are
     * appended straight to the list that table.getRows() returns, not through addCell. For a null
     * or empty list nothing is written and sharePath keeps its previous value.
     */
    private void buildPdf(List<DataBean> result) {
        // Declared outside the try so the catch block can close it.
        Document document = new Document();
        try {
            if (result != null&&result.size()>0) {
                Gson gson = new Gson();
                Type devicetype = new TypeToken<List<DeviceInfo>>() {
                }.getType();
                // The record with the most values sets the header, as in the detail table and the
                // CSV; a full row is assumed to use its devices in the same order.
                DataBean maxBean = dataBaseManger.findMaxDataBean(historyId + "");
                // Device and unit lists both come from the same record, so unitInfos index k-1
                // pairs with deviceInfos index k-1 in the cell lookup below.
                ArrayList<DeviceInfo> deviceInfos = gson.fromJson(maxBean.getDeviceContent(), devicetype);
                ArrayList<UnitInfo> unitInfos = gson.fromJson(maxBean.getUnitContent(), new TypeToken<List<UnitInfo>>() {
                }.getType());
                Type datatype = new TypeToken<List<DataInfo>>() {
                }.getType();
                ArrayList<ArrayList<DataInfo>> dataLists = new ArrayList<>();
                // dataLists.get(j) holds the parsed values of result.get(j), keeping the two lists
                // index-aligned.
                for (int i = 0; i < result.size(); i++) {
                    dataLists.add((ArrayList<DataInfo>) gson.fromJson(result.get(i).getJsonContent(), datatype));
                }
                Date date = new Date(System.currentTimeMillis());// 获取当前时间
                // The name is a 14-digit yyyyMMddHHmmss stamp plus ".pdf", placed under
                // SAVE_PDF_PATH by getRealFilePath.
                shareName = new SimpleDateFormat("yyyyMMddHHmmss").format(date) + ".pdf";
                sharePath = BitmapUtil.getRealFilePath(HistoryPdfActivity.this, SAVE_PDF_PATH, shareName);
                // sharePath is set before the stream opens the file, so the catch block can delete
                // a partly written file.
                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(sharePath));// 打开文件
                document.open();

                // Heading: the project name in fonts10, followed by a line break.
                Paragraph hp = new Paragraph();
                hp.add(new Chunk(bean.getProjectName(), fonts10));
                hp.add(Chunk.NEWLINE);
                document.add(hp);

                // There is one column per device plus the leading time column. The widths array
                // below is sized from deviceInfos too, as setWidths needs the same length. For
                // example, 3 devices give 4 columns with weights {1,1,1,1}, each 25% of the page width.
                PdfPTable table = new PdfPTable(deviceInfos.size() + 1);
                table.setWidthPercentage(100f);
                table.setSpacingBefore(10f);
                table.setSpacingAfter(10f);
                List<PdfPRow> tableRows = table.getRows();
                float[] columnwidths = new float[deviceInfos.size()+1];
                for (int i = 0; i < columnwidths.length; i++) {
                    columnwidths[i] = 1f;
                }
                table.setWidths(columnwidths);
                PdfPCell[] pdfPCells = new PdfPCell[deviceInfos.size() + 1];
                PdfPRow pdfPRow = new PdfPRow(pdfPCells);
                for (int l = 0; l < deviceInfos.size() + 1; l++) {
                    if (l == 0) {
                        // Only the time header cell gets a blue border.
                        pdfPCells[l] = new PdfPCell(new Paragraph("DataTime"));
                        pdfPCells[l].setBorderColor(BaseColor.BLUE);
                    } else {
                        pdfPCells[l] = new PdfPCell(new Paragraph(deviceInfos.get(l - 1).getDevice_name()));
                    }
                    pdfPCells[l].setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCells[l].setHorizontalAlignment(Element.ALIGN_CENTER);
                }
                tableRows.add(pdfPRow);
                for (int j = 0; j < result.size(); j++) {
                    PdfPCell[] pdfPCells1 = new PdfPCell[deviceInfos.size() + 1];
                    PdfPRow pdfPRow1 = new PdfPRow(pdfPCells1);
                    for (int k = 0; k < pdfPCells1.length; k++) {
                        if (k == 0) {
                            // Column 0 is the record's stored time string, printed as it is.
                            pdfPCells1[k] = new PdfPCell(new Paragraph(result.get(j).getTime()));
                        } else {
                            // Entry k-1 of a full row goes in column k. A short row (a meter not
                            // yet connected) puts each value under its own device and unit and
                            // leaves the other cells blank.
                            DataInfo info = dataLists.get(j).size() < deviceInfos.size() ? null : dataLists.get(j).get(k - 1);
                            // Example with 3 devices: a row of 2 entries starts with info null, so
                            // the loop takes the first entry whose device name and unit both equal
                            // those of column k's device. A row of 3 keeps entry k-1, because a
                            // non-null info skips every match.
                            for (DataInfo d : dataLists.get(j)) {
                                if (info == null && d.getDevice_name().equals(deviceInfos.get(k - 1).getDevice_name())
                                        && d.getUnit().equals(unitInfos.get(k - 1).getUnit())) info = d;
                            }
                            // The single-character ℃ and ℉ symbols are rewritten as a degree sign
                            // plus a letter; other units print unchanged.
                            String unit = info == null ? "" : info.getUnit();
                            if (unit.equals("℃")) {
                                unit = "°C";
                            } else if (unit.equals("℉")) {
                                unit = "°F";
                            }
                            // For example, value 23.5 in ℃ gives "23.5(°C)"; a column with no
                            // match gets an empty cell.
                            String textStr = info == null ? "" : (info.getValue() + "(" + unit + ")");
                            pdfPCells1[k] = new PdfPCell(new Paragraph(textStr));
                        }
                        pdfPCells1[k].setVerticalAlignment(Element.ALIGN_MIDDLE);
                        pdfPCells1[k].setHorizontalAlignment(Element.ALIGN_CENTER);
                    }
                    tableRows.add(pdfPRow1);
                }

                // Closing the document writes the table and the file's closing data; the preview
                // and the share read the file only after this.
                document.add(table);
                document.close();
                writer.close();
            }
        }catch (Exception e){
            log.e(e.toString());
            // A failed build closes what it opened, drops the partial file and leaves nothing to
            // preview or share.
            try {
                document.close();
            } catch (Exception closing) {
                closing.printStackTrace();
            }
            new File(sharePath).delete();
            sharePath = "";
        }
    }

    /**
     * Loads the file into pdfView with default page 1, horizontal swiping and no minimap; a null
     * file leaves the view as it is.
     */
    private void displayFromFile(File file) {
        if (file != null) {
            pdfView.fromFile(file)
                    .defaultPage(1)
                    .onPageChange(this)
                    .onLoad(this)
                    .onDraw(this)
                    .showMinimap(false)
                    .swipeVertical(false)
                    .enableSwipe(true)
                    .load();
        }
    }

    /**
     * Built in a field initializer with no Looper argument, so it runs on the main thread; the
     * worker thread's messages are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PDF_SAVE_START:
                    // progress
                    if (!myDialog.isShowing()) myDialog.show();
                    // The preview and share button appear when the build starts; a failed build
                    // hides them again in the result case.
                    if (pdfView != null) pdfView.setVisibility(View.VISIBLE);
                    if (toolbarRightTitle != null) {
                        if (toolbarRightTitle.getVisibility() != View.VISIBLE)
                            toolbarRightTitle.setVisibility(View.VISIBLE);
                    }
                    break;
                case PDF_SAVE_RESULT:
                    if (myDialog.isShowing()) myDialog.dismiss();
                    // A failed build (no file) hides the preview and the share button again.
                    if (sharePath.equals("")) {
                        pdfView.setVisibility(View.INVISIBLE);
                        toolbarRightTitle.setVisibility(View.INVISIBLE);
                        Toast.makeText(HistoryPdfActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // 检查存储权限; code 9 previews the file after the grant
                    if (!PermissionUtil.selfPermissionGranted(HistoryPdfActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionUtil.requestActivityPermission(HistoryPdfActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionUtil.REQUEST_PDF_READ_EXTERNAL_STORAGE_PERMISSION);
                    } else {
                        log.e("预览PDF==" + sharePath);
                        displayFromFile(new File(sharePath));
                    }
                    // The success toast shows whether the preview opens now or waits for the
                    // permission reply.
                    Toast.makeText(HistoryPdfActivity.this, R.string.share_save_ok, Toast.LENGTH_SHORT).show();
                    break;
                case PDF_SEND_START:
                    if (!myDialog.isShowing()) myDialog.show();
                    break;
                case PDF_SEND_RESULT:
                    if (myDialog.isShowing()) myDialog.dismiss();
                    // share pdf
                    sharePdf();
                    break;
            }
            return false;
        }
    });

    /**
     * Builds a multiple-send intent holding one Uri. Above API 23 the file goes through
     * FileProvider as a content Uri; older versions use a plain file Uri. Of the two setType
     * calls, the later one is the type the intent keeps.
     */
    private void sharePdf() {
        Intent sharePdfIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // put subject
        sharePdfIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        // get dataPathstrings
        if (dataPathStrings == null || dataPathStrings.isEmpty())
            dataPathStrings = new ArrayList<>();
        else
            dataPathStrings.clear();
        Uri uri;
        log.e("=======" + sharePath);

        File shareFile = new File(sharePath);
        //针对7.0及以上uri需要做判断
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(HistoryPdfActivity.this, "cem.com.meterboxprobes.provider", shareFile);
        } else {
            uri = Uri.fromFile(shareFile);
        }

        dataPathStrings.add(uri);
        // put text
        sharePdfIntent.putExtra(Intent.EXTRA_TEXT, shareName);
        sharePdfIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        sharePdfIntent.setType("image/*");
        sharePdfIntent.setType("message/rfc822");
        // ready for emails
        startActivity(Intent.createChooser(sharePdfIntent, "MeterboxProbe send email"));
    }

        /**
         * The dialog cannot be cancelled by a tap or the back key, so only the handler's result
         * case closes it.
         */
        private void initProgress() {
		myDialog = new ProgressDialog(HistoryPdfActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		myDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_ocr, null));
		myDialog.setMessage(getString(R.string.share_pdf_save));
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setCancelable(false);
	}
	private void initView() {
		SAVE_PDF_PATH = getResources().getString(R.string.app_name) + "/importpdf";
		pdfView = (PDFView) findViewById(R.id.pdfview);
        initProgress();
	}
    /**
     * A grant shows the PDF already written at sharePath; a denial or any other code goes to the
     * base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 9 comes from PDF_SAVE_RESULT: a grant previews the file just written.
        if (requestCode == PermissionUtil.REQUEST_PDF_READ_EXTERNAL_STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            displayFromFile(new File(sharePath));
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /**
     * Reads the project's records on a background thread and hands them to inpreviewPdf on the
     * main thread.
     */
    class ReadDBAsync extends AsyncTask<Void, Void, List<DataBean>> {
        @Override
        protected List<DataBean> doInBackground(Void... voids) {
            if (dataBaseManger == null) {
                // Fetches the manager again if the field is null, before querying by historyId as
                // a string.
                dataBaseManger = DataBaseManger.getInstance();
            }
            return dataBaseManger.findDataBeansByHistoryId(historyId+"");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<DataBean> projectDataBeans) {
            // An empty or null result starts no build, so no dialog, file or share path is made.
            if (projectDataBeans != null && projectDataBeans.size() > 0) {
                log.e("projectDataBeans.size()===" + projectDataBeans.size());
                inpreviewPdf(projectDataBeans);
            }
            super.onPostExecute(projectDataBeans);
        }
    }
}
