/*
 * Builds an A4 PDF summary of inquiries and writes it to external storage. createReport stores the
 * given list in the inquiries field and creates the output folders. It then places a logo at the
 * top right, and either a profile picture or a second logo at the top left. Next come a centered
 * business header read from shared preferences, a title, and the table createDataTable builds from
 * that same field. Each call overwrites the file and returns it.
 */
package com.mivitra.pdfreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.mivitra.list_View_Adapter.InquiryListModel;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SummeryPDF {

    public Context context;
    public static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);
    public static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 18);
    public static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD, null);
    public SharedPreferences preferences;
    /**
     * Source rows for createDataTable, replaced on each createReport call; building the table
     * alone shows the last list passed in, or no rows before any report.
     */
    public ArrayList<InquiryListModel> inquiries = new ArrayList<>();

    public SummeryPDF(Context context) {
        this.context = context;
        // The header's business name, address, email and mobile are read from this preferences
        // file each time a report is built, so later edits appear in the next report.
        preferences = this.context.getSharedPreferences("TuitionClassManagementSystem",Context.MODE_PRIVATE);
    }

    public PdfPTable createDataTable() throws DocumentException {

        PdfPTable table = new PdfPTable(6);
        // Relative widths summing to 5.4, so the serial column gets 0.5 / 5.4, about 9 percent of
        // the page width, and Mobile Number the widest share at 1.2 / 5.4.
        float[] columnWidths = new float[] {0.5f, 1f, 1.2f,1f,.7f,1f};
        table.setWidths(columnWidths);
        table.setWidthPercentage(100);
        table.addCell("Sr. No.");
        table.addCell("Name");
        table.addCell("Mobile Number");
        table.addCell("Product");
        table.addCell("Status");
        table.addCell("Date Time");
        // Adds six cells per inquiry after the header row; serials start at 1, so the third
        // inquiry shows 3, and an empty list leaves only the header.
        for (int i = 0; i < inquiries.size(); i++) {
            InquiryListModel model = inquiries.get(i);
            table.addCell(""+(i+1));
            table.addCell(model.getInquiryName());
            table.addCell(model.getInquiryMobile());
            table.addCell(model.getInquiryVarient());
            table.addCell(model.getInquiryStatus());
            table.addCell(model.getInquiryDatetime());
        }

        return table;
    }


    public File createReport(ArrayList<InquiryListModel> inquiryList) throws DocumentException, FileNotFoundException {

        inquiries = inquiryList;

        File folder = new File(Environment.getExternalStorageDirectory()+"/PuchtachBook");
        // mkdir makes one level only, so the parent folder is created before Reports; its false
        // result when a folder already exists is ignored.
        folder.mkdir();

        File folder1 = new File(Environment.getExternalStorageDirectory()+"/PuchtachBook/Reports");
        folder1.mkdir();
        File file1 = new File(folder1,"Summery.pdf");
        // Opening the stream truncates any earlier Summery.pdf, so each report replaces the
        // previous one.
        FileOutputStream fileOutputStream = new FileOutputStream(file1);
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, fileOutputStream);

        document.open();

        Image logo = null;
        try {
            logo = Image.getInstance(SummeryPDF.class.getResource("/res/drawable/logo.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Positions are PDF points from the bottom-left corner. A4 is 595 by 842, so this
        // 100-point logo spans x 460 to 560 and y 705 to 805, near the top right. An image that
        // cannot be read is left out.
        if (logo != null) {
            logo.scaleAbsolute(100, 100);//image width,height
            logo.setAbsolutePosition(460, 705);//image axis  x,y axis
            document.add(logo);
        }

        Image profilePic = null;
        File folder2 = new File(Environment.getExternalStorageDirectory()+"/PuchtachBook/Profile Pics");
        // A saved profile picture takes the top-left slot; only when this file is missing does a
        // second copy of the logo go there.
        File pic_file = new File (folder2,"profile.jpg");
        if(pic_file.exists())
        {

            try {
                profilePic = Image.getInstance(pic_file.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (profilePic != null) {
                profilePic.scaleAbsolute(70, 70);//image width,height
                // 70 by 70 points at x 35, y 720 covers x 35 to 105 and y 720 to 790, level with
                // the right-hand logo.
                profilePic.setAbsolutePosition(35, 720);//image axis  x,y axis
                document.add(profilePic);
            }
        }
        else {
            try {
                logo = Image.getInstance(SummeryPDF.class.getResource("/res/drawable/logo.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (logo != null) {
                logo.scaleAbsolute(100, 100);//image width,height
                // Same 100-point size as the right-hand logo, but at x 35 it spans x 35 to 135 at
                // the same height.
                logo.setAbsolutePosition(35, 705);//image axis  x,y axis
                document.add(logo);
            }
        }

        PdfPTable table = new PdfPTable(3);
        // Widths .4, 2 and .6 give the middle column two thirds of the page; blank side cells keep
        // every header line in that column.
        table.setWidths(new float[]{.4f,2f,.6f});
        table.setWidthPercentage(100);
        // One borderless empty cell reused on both sides of all three header rows; each row is
        // blank, text, blank, so the three-column table fills row by row.
        PdfPCell cell = new PdfPCell(new Phrase(Float.NaN,"",catFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        // Missing preference keys fall back to an empty string, so the header still builds with
        // empty lines.
        PdfPCell cell1 = new PdfPCell(new Phrase(Float.NaN,preferences.getString("user_business_name",""),catFont));
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell1.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        table.addCell(cell1);
        table.addCell(cell);
        cell1 = new PdfPCell(new Phrase("Address : "+ preferences.getString("user_business_address","") + "\nEmail : "+preferences.getString("use_mail","")));
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell1.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        table.addCell(cell1);
        table.addCell(cell);
        cell1 = new PdfPCell(new Phrase("Contact Number : "+ preferences.getString("user_mobile","")));
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell1.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        table.addCell(cell1);
        table.addCell(cell);

        document.add(table);


        // A paragraph holding a single space acts as a vertical gap.
        document.add(new Paragraph(" "));
        Paragraph paragraph = new Paragraph(new Paragraph("Summery Report", subFont));
        paragraph.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph);

        document.add(new Paragraph(" "));
        // Add a table
        document.add(createDataTable());

        // Close the document
        document.close();

        return file1;
    }

}
