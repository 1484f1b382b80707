/*
 * Builds a PDF report for one inquiry on external storage from the app's SQLite data and the
 * business profile kept in shared preferences. createReport is the entry point. It creates the
 * output folders, places a logo and then either a profile picture or a second logo, and writes a
 * centered business header. It then adds createDataTable's table, starts a new page for
 * followupDataTable's table, and closes the document. Each table builder opens its own database
 * access, reads the rows for the given inquiry ID, and closes the cursor and connection before
 * returning.
 */
package com.mivitra.pdfreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.itextpdf.text.BaseColor;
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
import java.net.URL;

public class InquiryDetailPDF {

	public Context context;
	/**
	 * These fonts are static, so every report and instance uses the same objects. smallFont and
	 * subFont have identical settings.
	 */
	public static Font smallFont = new Font(Font.FontFamily.TIMES_ROMAN, 18);
	public static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 18);
	public static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20,
			Font.BOLD);
	public SharedPreferences prefs;

	public InquiryDetailPDF(Context context) {
		this.context = context;
		// The header in createReport reads the business name, address, email and mobile from this
		// preferences file. Missing keys print as empty text.
		prefs = this.context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
	}

	/**
	 * Builds the two-column label/value table for one inquiry. The widths 0.6 to 1.2 give the
	 * label column one third of the page width (0.6 of 1.8). Every cursor row adds a full set of
	 * sections, so a query returning no row yields a table with no cells.
	 */
	public PdfPTable createDataTable(String inquiryID) throws DocumentException {
		PdfPTable table = new PdfPTable(2);

		table.setWidths(new float[] { 0.6f, 1.2f });
		table.setWidthPercentage(100);
		InquiryDetailsDbAdapter inquiryDetailsDbAdapter= new InquiryDetailsDbAdapter(context);
		inquiryDetailsDbAdapter.open();
		// The caller must pass an ID that the adapter can look up. The adapter is opened just
		// above and closed only after the loop.
		Cursor cursor = inquiryDetailsDbAdapter.fetchInquiryDetails(inquiryID);
		while(cursor.moveToNext()){

			table.addCell("Inquiry ID");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_id")));
			table.addCell("Status");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_status")));
			table.addCell("Open Date Time");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_add_date_time")));
			table.addCell("Closed Date Time");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_close_date_time")));


			// Section headings span both columns with a light grey fill, so each heading takes a
			// whole row and the label/value pairs stay aligned beneath it.
			PdfPCell c1 = new PdfPCell(new Phrase("Customer Details", smallFont));
			c1.setColspan(2);
			c1.setBackgroundColor(new BaseColor(226, 226, 226));

			table.addCell(c1);

			table.addCell("Customer Name");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_name")));
			table.addCell("Mobile Number");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_number")));
			table.addCell("Address");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_address")));
			table.addCell("Profession");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_profession")));
			table.addCell("Age");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_age")));			
			table.addCell("Any Reference");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_any_reference")));

			// ---Adding empty Row---
			PdfPCell c2 = new PdfPCell(new Phrase(" ", smallFont));
			c2.setColspan(2);
			c2.setBorder(Rectangle.NO_BORDER);

			table.addCell(c2);

			// -----------------INQUIRY DETAILS--------------

			PdfPCell c3 = new PdfPCell(new Phrase("Inquiry Details", smallFont));
			c3.setColspan(2);
			c3.setBackgroundColor(new BaseColor(226, 226, 226));
			table.addCell(c3);

			table.addCell("Inquiry Mode");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_mode")));
			table.addCell("Product Name");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_product")));			
			table.addCell("Varient");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_varient")));
			table.addCell("Color");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_color")));
			table.addCell("When Buy");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_when_buy")));
			table.addCell("Quoted Amount");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_price")));

			// ---Adding empty Row---
			PdfPCell c4 = new PdfPCell(new Phrase(" ", smallFont));
			c4.setColspan(2);
			c4.setBorder(Rectangle.NO_BORDER);
			table.addCell(c4);

			//----------------EXCHANGE_DETAIL-------------------

			PdfPCell c5 = new PdfPCell(new Phrase("Exchange Detail", smallFont));
			c5.setColspan(2);
			c5.setBackgroundColor(new BaseColor(226, 226, 226));
			table.addCell(c5);


			table.addCell("Current Vehicle");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_current_vehicle")));
			table.addCell("Model Year");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_model_year")));
			table.addCell("Expected Price");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_expected_price")));

			// ---Adding empty Row---
			PdfPCell c6 = new PdfPCell(new Phrase(" ", smallFont));
			c6.setColspan(2);
			c6.setBorder(Rectangle.NO_BORDER);
			table.addCell(c6);

			//----------------FINANCE DETAIL----------------------


			PdfPCell c7 = new PdfPCell(new Phrase("Finance Details", smallFont));
			c7.setColspan(2);
			c7.setBackgroundColor(new BaseColor(226, 226, 226));
			table.addCell(c7);

			table.addCell("Loan Amount");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_loan_amount")));
			table.addCell("Tenure");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_tenure")));
			table.addCell("ROI");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_roi")));
			table.addCell("EMI");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_emi")));
			table.addCell("Bank Name");
			table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_banker_name")));

			//----------------CLOSED DETAIL-----------------------
			if(cursor.getString(cursor.getColumnIndex("inquiry_status")).equals("CLOSED")){
				// ---Adding empty Row---
				PdfPCell c8 = new PdfPCell(new Phrase(" ", smallFont));
				c8.setColspan(2);
				c8.setBorder(Rectangle.NO_BORDER);
				table.addCell(c8);

				PdfPCell c10 = new PdfPCell(new Phrase("Closed Details", smallFont));
				c10.setColspan(2);
				c10.setBackgroundColor(new BaseColor(226, 226, 226));
				table.addCell(c10);

				table.addCell("Closed Reason");
				table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_close_reason")));
				table.addCell("Closed Status");
				table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_success")));
				table.addCell("Remarks");
				table.addCell(cursor.getString(cursor.getColumnIndex("inquiry_close_remarks")));

			}

		}
		// The cursor and adapter are closed only after every row has been written, since the cell
		// values are read straight from the open cursor.
		cursor.close();
		inquiryDetailsDbAdapter.close();
		return table;
	}


	/**
	 * Writes the report to PuchtachBook/Reports/InquiryDetails.pdf. Each call reuses that one
	 * name, so an earlier report is overwritten. The document must be opened before anything is
	 * added and closed at the end so the PDF is finished.
	 */
	public File createReport(String inquiryID) throws DocumentException,
	FileNotFoundException {

		File dir = new File(
				Environment.getExternalStorageDirectory() + "/PuchtachBook");
		// mkdir creates one level at a time, so the parent folder is made before Reports. Its
		// result is ignored because the folder may already exist.
		dir.mkdir();
		File dir1 = new File(
				Environment.getExternalStorageDirectory() + "/PuchtachBook/Reports");
		dir1.mkdir();
		File pdfFile = new File(dir1, "InquiryDetails.pdf");
		FileOutputStream output = new FileOutputStream(pdfFile);
		Document document = new Document(PageSize.A4);
		PdfWriter.getInstance(document, output);
		document.open();

		Image logo = null , profilePic = null;
		// The logo is loaded as a classpath resource. If it cannot be read, the report is still
		// produced without it.
		URL logoURL = InquiryDetailPDF.class.getResource("/res/drawable/logo.png");


		try {
			logo = Image.getInstance(logoURL);
		} catch (IOException e) {			
			e.printStackTrace();
		}
		// An image that cannot be read is left out of the report.
		if (logo != null) {
			logo.scaleAbsolute(100f, 100f);
			// The absolute position puts the logo at the top right, x 460 and y 705 on an A4 page
			// measured from the bottom left. Together with its 100-point size it reaches y 805.
			logo.setAbsolutePosition(460, 705);
			document.add(logo);
		}


		//--------------------profile pic----------------

		File directory = new File(Environment.getExternalStorageDirectory() + "/PuchtachBook/Profile Pics");
		File profilePicFile = new File(directory, "profile.jpg");


		// If a profile picture exists it goes at the top left. Otherwise a second copy of the logo
		// takes that place, so the header always has an image on both sides when the logo loads.
		if (profilePicFile.exists()) {
			try {
				profilePic = Image.getInstance(profilePicFile.toString());
			} catch (IOException e) {			
				e.printStackTrace();
			}
			if (profilePic != null) {
				profilePic.scaleAbsolute(70f, 70f);
				profilePic.setAbsolutePosition(35, 720);
				document.add(profilePic);
			}

		}else{

			try {
				logo = Image.getInstance(logoURL);
			} catch (IOException e) {			
				e.printStackTrace();
			}
			if (logo != null) {
				logo.scaleAbsolute(100f, 100f);
				logo.setAbsolutePosition(35, 705);
				document.add(logo);
			}
		}

		//-------------------Header Table-------------------------------

		PdfPTable table = new PdfPTable(3);

		// The three relative widths 0.4, 2 and 0.6 give the middle text column about two thirds of
		// the width (2 of 3). This keeps the header text clear of the images placed at the page
		// corners.
		table.setWidths(new float[] { 0.4f, 2f, 0.6f });
		table.setWidthPercentage(100);

		// One empty borderless cell is added in the first and third column of every header row, so
		// the business text sits only in the centre column.
		PdfPCell firstCell = new PdfPCell(new Phrase("", catFont));
		firstCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		firstCell.setBorder(Rectangle.NO_BORDER);

		PdfPCell businessNameCell = new PdfPCell(new Phrase(prefs.getString("user_business_name", ""), catFont));
		businessNameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		businessNameCell.setBorder(Rectangle.NO_BORDER);

		table.addCell(firstCell);
		table.addCell(businessNameCell);
		table.addCell(firstCell);

		// The address and email share one cell, joined by a newline, so they print as two lines in
		// one row.
		PdfPCell businessAddressCell = new PdfPCell(new Phrase("Address : "+prefs.getString("user_business_address", "")+ "\nEmail : "+prefs.getString("use_mail", "")));
		businessAddressCell.setHorizontalAlignment(Element.ALIGN_CENTER);		
		businessAddressCell.setBorder(Rectangle.NO_BORDER);

		table.addCell(firstCell);
		table.addCell(businessAddressCell);
		table.addCell(firstCell);

		PdfPCell businessContactCell = new PdfPCell(new Phrase("Contact Number : "+prefs.getString("user_mobile", "")));
		businessContactCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		businessContactCell.setBorder(Rectangle.NO_BORDER);

		table.addCell(firstCell);
		table.addCell(businessContactCell);
		table.addCell(firstCell);



		document.add(table);

		//-----------------header ends---------------------


		//------------------Inquiry Detail Table----------
		// add a blank line
		document.add(new Paragraph(" "));

		Paragraph subPara = new Paragraph("Inquiry Details", subFont);
		// Wrapping the Paragraph lets the centre alignment be set on the outer paragraph, which is
		// then added to the document.
		Paragraph subCatPart = new Paragraph(subPara);
		subCatPart.setAlignment(Element.ALIGN_CENTER);

		document.add(subCatPart);
		document.add(new Paragraph(" "));

		// add the table
		document.add(createDataTable(inquiryID));
		// The follow-up sheet always starts on its own page after the inquiry details.
		document.newPage();
		document.add(followupDataTable(inquiryID));
		document.close();

		return pdfFile;

	}
	
	/**
	 * Builds the five-column follow-up sheet for one inquiry. The widths 1 to 1.2 give the date
	 * column about 17% (1 of 5.8) and each other column about 21%.
	 */
	public PdfPTable followupDataTable(String inquiryID) throws DocumentException {
		PdfPTable table = new PdfPTable(5);

		table.setWidths(new float[] { 1, 1.2f , 1.2f, 1.2f, 1.2f });
		table.setWidthPercentage(100);
		
		Log.d("DataDbAdapter", "Opening the database");
		SQLiteOpenHelper dbHelper = new DatabaseHelper(
				InquiryDetailPDF.this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String[] args = {inquiryID };
		// Rows are sorted by follow_id in descending order, so the newest follow-up comes first.
		// Only five of the selected columns are printed below.
		Cursor c = db.query("follow_details", new String[] {
				"follow_id",
				"inquiry_id",
				"inquiry_name",
				"inquiry_mobile",
				"follow_contact_mode",
				"follow_contact_date",
				"follow_remarks",
				"next_follow_mode",
				"next_follow_date",
				"next_follow_time",
				"follow_status",
				"follow_add_datetime"}, "inquiry_id=?",
				args, null, null,
				"follow_id DESC");

		// The title cell spans all five columns, then one row of column headings follows before
		// the data rows.
		PdfPCell c20 = new PdfPCell(new Phrase("Follow-Up Action Sheet", smallFont));
		c20.setColspan(5);
		c20.setBackgroundColor(new BaseColor(226, 226, 226));
		table.addCell(c20);
		
		
		table.addCell("Date");
		table.addCell("Contact Mode");
		table.addCell("Next Action");
		table.addCell("Next Date");
		table.addCell("Remarks");

		// Each follow-up fills exactly five cells, one full row, in the same order as the headings
		// above.
		while (c.moveToNext()) {
			table.addCell(c.getString(c
					.getColumnIndex("follow_contact_date")));
			table.addCell(c.getString(c
					.getColumnIndex("follow_contact_mode")));
			table.addCell(c.getString(c
					.getColumnIndex("next_follow_mode")));
			table.addCell(c.getString(c
					.getColumnIndex("next_follow_date")));
			table.addCell(c.getString(c
					.getColumnIndex("follow_remarks")));

		}
		c.close();
		Log.d("DataDbAdapter", "Closing the database");
		// The helper is closed only after the cursor, since the cursor reads through that helper's
		// connection.
		dbHelper.close();

		return table;

	}

}
