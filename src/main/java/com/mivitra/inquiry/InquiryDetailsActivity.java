/*
 * Shows one inquiry record, loaded from the inquiry table by the ID in the launching intent, and
 * offers dial, message, chat, follow-up, close, edit, delete and PDF export actions on it.
 * onCreate binds every view, collapses the five detail sections behind clickable headers and then
 * calls LoadInquiryDetails. LoadInquiryDetails fills the views and stores the record's status in a
 * field that FollowUpButton forwards. Close and edit screens are started with request code 10, and
 * onActivityResult reloads the record only when one of them returns RESULT_OK. The PDF export runs
 * in a background task and hands the produced file to a viewer app.
 */
package com.mivitra.inquiry;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.edit_inquiry.EditExchangeActivity;
import com.mivitra.edit_inquiry.EditInquiryActivity;
import com.mivitra.edit_inquiry.EditLoanActivity;
import com.mivitra.edit_inquiry.EditPersonalInfoActivity;
import com.mivitra.pdfreport.InquiryDetailPDF;
import com.mivitra.puchtachbook.R;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;

import unnamed.FieldValidator;

public class InquiryDetailsActivity extends AppCompatActivity{

    /**
     * inquiry_id stays empty when the intent has no extras; status is empty until
     * LoadInquiryDetails sets it.
     */
    public String inquiry_id = "", status = "";
    public TextView iconTextView, nameTextView, inquiryModelTextView, mobileNumberTextView, statusTextView, addressTextView, contactNumberTextView, professionTextView, ageTextView, anyReferenceTextView, modeTextView, productTextView, varientTextView, colorTextView, whenBuyTextView, inquiryDateTimeTextView, quotationTextView, currentVehicleTextView, modelYearTextView, expectedPriceTextView, loanAmountTextView, tenureTextView, roiTextView, emiTextView, bankNameTextView, closeReasonTextView, closeRemarksTextView, closeDateTimeTextView;
    public LinearLayout personLayout, personHeaderLayout, inquiryLayout, inquiryHeaderLayout, exchangeLayout, exchangeHeaderLayout, loanLayout, loanHeaderLayout, closeLayout, closeHeaderLayout;
    public ImageView personImageView, inquiryImageView, exchangeImageView, loanImageView, closeImageView;
    public CardView closeCardView;
    public Button closeInquiryButton, deleteButton;
    /**
     * Opened in onCreate; WhatsAppButton reads the "whatsapp" key from it to pick the package to
     * launch.
     */
    public SharedPreferences sp;

    /**
     * Opens the dialer with the shown mobile number prefilled, URI-encoded so characters such as
     * '+' or '#' survive the tel: URI; ACTION_DIAL only fills in the number and the user still
     * places the call.
     */
    public void CallButton(View v)
    {
        Intent call = new Intent(Intent.ACTION_DIAL);
        call.setData(Uri.parse("tel:" + Uri.encode(mobileNumberTextView.getText().toString())));
        call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(call);
    }

    /**
     * Opens a messaging app addressed to the shown number through an smsto: URI, with an empty
     * body extra so the compose field starts blank.
     */
    public void MessageButton(View v)
    {
        String url = "smsto:" + mobileNumberTextView.getText().toString();
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "");
        startActivity(i);
    }

    /**
     * Opens a chat directly by naming a conversation component inside the package stored under the
     * "whatsapp" preference, so the target package can be changed in settings. Any failure,
     * including a missing package or an empty number, is caught and reported with a toast.
     */
    public void WhatsAppButton(View v)
    {
        String number = mobileNumberTextView.getText().toString();

        try {
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setComponent(new ComponentName(sp.getString("whatsapp", "com.whatsapp"), "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(number.substring(1))+"@s.whatsapp.net");
            startActivity(sendIntent);
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), "WhatsApp not installed or check app settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes the status cached by the last LoadInquiryDetails call; the screen is started without
     * a result code, so this activity is not reloaded when it returns.
     */
    public void FollowUpButton(View v)
    {
        Intent intent = new Intent(InquiryDetailsActivity.this, FollowUpActivity.class);
        intent.putExtra("INQUIRY_ID", inquiry_id);
        intent.putExtra("INQUIRY_NAME", nameTextView.getText().toString());
        intent.putExtra("INQUIRY_CONTACT", contactNumberTextView.getText().toString());
        intent.putExtra("INQUIRY_STATUS", status);
        startActivity(intent);
    }

    /**
     * Uses request code 10 like the edit screens, so a RESULT_OK from the close screen triggers a
     * reload that switches the view to the closed layout.
     */
    public void CloseInquiry(View v)
    {
        Intent intent = new Intent(InquiryDetailsActivity.this, CloseInquiryActivity.class);
        intent.putExtra("INQUIRY_ID", inquiry_id);
        intent.putExtra("INQUIRY_NAME", nameTextView.getText().toString());
        intent.putExtra("INQUIRY_CONTACT", contactNumberTextView.getText().toString());
        startActivityForResult(intent, 10);
    }

    /**
     * Pushes each column of the record for inquiry_id into its view through
     * FieldValidator.setColumnText. If the cursor yields several rows, each overwrites the views
     * and the last one wins; with no rows the views keep their previous text. The adapter is
     * opened here and closed after the cursor, so each call uses its own connection.
     */
    public void LoadInquiryDetails()
    {
        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(getApplicationContext());
        inquiryDetailsDbAdapter.open();
        Cursor cursor = inquiryDetailsDbAdapter.fetchInquiryDetails(inquiry_id);

        while (cursor.moveToNext())
        {
            String name = cursor.getString(cursor.getColumnIndex("inquiry_name"));
            // Expects a non-empty name: its first character, upper-cased, becomes the avatar
            // letter, e.g. "alpha" gives "A".
            iconTextView.setText(String.valueOf(name.charAt(0)).toUpperCase());
            nameTextView.setText(name);
            setTitle(name);

            FieldValidator.setColumnText(cursor, "inquiry_address", addressTextView);
            FieldValidator.setColumnText(cursor, "inquiry_number", contactNumberTextView);
            // The same number column feeds both the contact row and the header number that the
            // call, SMS and chat buttons read.
            FieldValidator.setColumnText(cursor, "inquiry_number", mobileNumberTextView);
            FieldValidator.setColumnText(cursor, "inquiry_profession", professionTextView);
            FieldValidator.setColumnText(cursor, "inquiry_age", ageTextView);
            FieldValidator.setColumnText(cursor, "inquiry_any_reference", anyReferenceTextView);
            FieldValidator.setColumnText(cursor, "inquiry_mode", modeTextView);
            FieldValidator.setColumnText(cursor, "inquiry_product", productTextView);
            FieldValidator.setColumnText(cursor, "inquiry_varient", varientTextView);
            FieldValidator.setColumnText(cursor, "inquiry_color", colorTextView);
            FieldValidator.setColumnText(cursor, "inquiry_when_buy", whenBuyTextView);
            FieldValidator.setColumnText(cursor, "inquiry_add_date_time", inquiryDateTimeTextView);
            FieldValidator.setColumnText(cursor, "inquiry_price", quotationTextView);
            FieldValidator.setColumnText(cursor, "inquiry_current_vehicle", currentVehicleTextView);
            FieldValidator.setColumnText(cursor, "inquiry_model_year", modelYearTextView);
            FieldValidator.setColumnText(cursor, "inquiry_expected_price", expectedPriceTextView);
            FieldValidator.setColumnText(cursor, "inquiry_loan_amount", loanAmountTextView);
            FieldValidator.setColumnText(cursor, "inquiry_tenure", tenureTextView);
            FieldValidator.setColumnText(cursor, "inquiry_roi", roiTextView);
            FieldValidator.setColumnText(cursor, "inquiry_emi", emiTextView);
            FieldValidator.setColumnText(cursor, "inquiry_banker_name", bankNameTextView);
            FieldValidator.setColumnText(cursor, "inquiry_close_reason", closeReasonTextView);
            FieldValidator.setColumnText(cursor, "inquiry_close_remarks", closeRemarksTextView);
            FieldValidator.setColumnText(cursor, "inquiry_close_date_time", closeDateTimeTextView);

            // Reads the raw columns directly rather than through setColumnText, joining them as
            // product (variant) - color, e.g. "X1 (Base) - Red".
            inquiryModelTextView.setText(cursor.getString(cursor.getColumnIndex("inquiry_product")) + " (" + cursor.getString(cursor.getColumnIndex("inquiry_varient")) + ") - " + cursor.getString(cursor.getColumnIndex("inquiry_color")));

            // The comparison below is case-sensitive, so only the exact value "OPEN" counts as
            // open.
            status = cursor.getString(cursor.getColumnIndex("inquiry_status"));
            statusTextView.setText(status);
            // Open inquiries show the close button and hide the closing-details card; any other
            // status hides the button, shows the card and colours the status red.
            if(status.equals("OPEN"))
            {
                closeInquiryButton.setVisibility(View.VISIBLE);
                closeCardView.setVisibility(View.GONE);
            }
            else
            {
                closeInquiryButton.setVisibility(View.GONE);
                closeCardView.setVisibility(View.VISIBLE);
                statusTextView.setTextColor(getResources().getColor(R.color.main_red));
            }
        }
        cursor.close();
        inquiryDetailsDbAdapter.close();
    }

    /**
     * Each of the four edit launchers passes only the ID and uses request code 10, so a save that
     * returns RESULT_OK refreshes this screen.
     */
    public void InquiryEdit(View v)
    {
        Intent intent = new Intent(InquiryDetailsActivity.this, EditInquiryActivity.class);
        intent.putExtra("INQUIRY_ID", inquiry_id);
        startActivityForResult(intent, 10);
    }

    public void ExchangeEdit(View v)
    {
        Intent intent = new Intent(InquiryDetailsActivity.this, EditExchangeActivity.class);
        intent.putExtra("INQUIRY_ID", inquiry_id);
        startActivityForResult(intent, 10);
    }

    public void LoanEdit(View v)
    {
        Intent intent = new Intent(InquiryDetailsActivity.this, EditLoanActivity.class);
        intent.putExtra("INQUIRY_ID", inquiry_id);
        startActivityForResult(intent, 10);
    }

    public void PersonalEdit(View v)
    {
        Intent intent = new Intent(InquiryDetailsActivity.this, EditPersonalInfoActivity.class);
        intent.putExtra("INQUIRY_ID", inquiry_id);
        startActivityForResult(intent, 10);
    }

    /**
     * A fresh task is made per tap because an AsyncTask instance can execute only once; its
     * constructor shows the progress dialog on the UI thread before the work starts.
     */
    public void PDFButton(View v)
    {
        new GeneratePDF().execute();
    }

    /**
     * Inner, non-static task so it can reach inquiry_id and the activity context; the lint
     * suppression covers the activity reference it holds while running.
     */
    @SuppressLint("StaticFieldLeak")
    public class GeneratePDF extends AsyncTask<String, String, File> {

        /**
         * Created and shown in the constructor, then dismissed in onPostExecute whether or not a
         * file was made.
         */
        public ProgressDialog mProgress;

        public GeneratePDF()
        {
            mProgress=new ProgressDialog(InquiryDetailsActivity.this);
            mProgress.setTitle(getResources().getString(R.string.loading_info));
            mProgress.setMessage(getResources().getString(R.string.please_wait));
            mProgress.show();
        }

        @Override
        public File doInBackground(String... strings) {
            try
            {
                return new InquiryDetailPDF(getApplicationContext()).createReport(inquiry_id);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (DocumentException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(File result) {
            mProgress.dismiss();
            if (result != null && result.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                {
                    uri = FileProvider.getUriForFile(getApplicationContext(), "com.mivitra.puchtachbook.provider", result);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else
                {
                    uri = Uri.fromFile(result);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The read and write grants let the receiving app open the content URI, and the
                // PDF MIME type set below decides which viewer apps can handle the intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                LoadInquiryDetails();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_details);

        // Without extras inquiry_id stays "", and that empty ID is what the loaders and delete
        // calls receive.
        Bundle inquiryIDBundle = this.getIntent().getExtras();
        if(inquiryIDBundle != null)
        {
            inquiry_id = inquiryIDBundle.getString("INQUIRY_ID");
        }

        getSupportActionBar().setElevation(0);

        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e)
        {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Same preferences file that LoanActivity writes its form values into.
        sp=getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE); //Creating SharedPreference

        iconTextView = findViewById(R.id.iconTextView);
        nameTextView = findViewById(R.id.nameTextView);
        inquiryModelTextView = findViewById(R.id.inquiryModelTextView);
        mobileNumberTextView = findViewById(R.id.mobileNumberTextView);
        statusTextView = findViewById(R.id.statusTextView);

        addressTextView = findViewById(R.id.addressTextView);
        contactNumberTextView = findViewById(R.id.contactNumberTextView);
        professionTextView = findViewById(R.id.professionTextView);
        ageTextView = findViewById(R.id.ageTextView);
        anyReferenceTextView = findViewById(R.id.anyReferenceTextView);

        modeTextView = findViewById(R.id.modeTextView);
        productTextView = findViewById(R.id.productTextView);
        varientTextView = findViewById(R.id.varientTextView);
        colorTextView = findViewById(R.id.colorTextView);
        whenBuyTextView = findViewById(R.id.whenBuyTextView);
        inquiryDateTimeTextView = findViewById(R.id.inquiryDateTimeTextView);
        quotationTextView = findViewById(R.id.quotationTextView);

        currentVehicleTextView = findViewById(R.id.currentVehicleTextView);
        modelYearTextView = findViewById(R.id.modelYearTextView);
        expectedPriceTextView = findViewById(R.id.expectedPriceTextView);

        loanAmountTextView = findViewById(R.id.loanAmountTextView);
        tenureTextView = findViewById(R.id.tenureTextView);
        roiTextView = findViewById(R.id.roiTextView);
        emiTextView = findViewById(R.id.emiTextView);
        bankNameTextView = findViewById(R.id.bankNameTextView);

        closeReasonTextView = findViewById(R.id.closeReasonTextView);
        closeRemarksTextView = findViewById(R.id.closeRemarksTextView);
        closeDateTimeTextView = findViewById(R.id.closeDateTimeTextView);


        personImageView = findViewById(R.id.personImageView);
        inquiryImageView = findViewById(R.id.inquiryImageView);
        exchangeImageView = findViewById(R.id.exchangeImageView);
        loanImageView = findViewById(R.id.loanImageView);
        closeImageView = findViewById(R.id.closeImageView);


        closeInquiryButton = findViewById(R.id.closeInquiryButton);

        personLayout = findViewById(R.id.personLayout);
        personHeaderLayout = findViewById(R.id.personHeaderLayout);

        inquiryLayout = findViewById(R.id.inquiryLayout);
        inquiryHeaderLayout = findViewById(R.id.inquiryHeaderLayout);

        exchangeLayout = findViewById(R.id.exchangeLayout);
        exchangeHeaderLayout = findViewById(R.id.exchangeHeaderLayout);

        loanLayout = findViewById(R.id.loanLayout);
        loanHeaderLayout = findViewById(R.id.loanHeaderLayout);

        closeLayout = findViewById(R.id.closeLayout);
        closeHeaderLayout = findViewById(R.id.closeHeaderLayout);

        closeCardView = findViewById(R.id.closeCardView);

        // All five section bodies start collapsed; each header listener below toggles its body and
        // swaps its arrow, up when open and right when closed.
        personLayout.setVisibility(View.GONE);
        inquiryLayout.setVisibility(View.GONE);
        exchangeLayout.setVisibility(View.GONE);
        loanLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.GONE);

        personHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personLayout.getVisibility() == View.GONE) {
                    personLayout.setVisibility(View.VISIBLE);
                    personImageView.setBackgroundResource(R.drawable.ic_arrow_up);
                } else {
                    personLayout.setVisibility(View.GONE);
                    personImageView.setBackgroundResource(R.drawable.ic_right_arrow);
                }
            }
        });

        inquiryHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inquiryLayout.getVisibility() == View.GONE) {
                    inquiryLayout.setVisibility(View.VISIBLE);
                    inquiryImageView.setBackgroundResource(R.drawable.ic_arrow_up);
                } else {
                    inquiryLayout.setVisibility(View.GONE);
                    inquiryImageView.setBackgroundResource(R.drawable.ic_right_arrow);
                }
            }
        });

        exchangeHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exchangeLayout.getVisibility() == View.GONE) {
                    exchangeLayout.setVisibility(View.VISIBLE);
                    exchangeImageView.setBackgroundResource(R.drawable.ic_arrow_up);
                } else {
                    exchangeLayout.setVisibility(View.GONE);
                    exchangeImageView.setBackgroundResource(R.drawable.ic_right_arrow);
                }
            }
        });

        loanHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loanLayout.getVisibility() == View.GONE) {
                    loanLayout.setVisibility(View.VISIBLE);
                    loanImageView.setBackgroundResource(R.drawable.ic_arrow_up);
                } else {
                    loanLayout.setVisibility(View.GONE);
                    loanImageView.setBackgroundResource(R.drawable.ic_right_arrow);
                }
            }
        });

        closeHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeLayout.getVisibility() == View.GONE) {
                    closeLayout.setVisibility(View.VISIBLE);
                    closeImageView.setBackgroundResource(R.drawable.ic_arrow_up);
                } else {
                    closeLayout.setVisibility(View.GONE);
                    closeImageView.setBackgroundResource(R.drawable.ic_right_arrow);
                }
            }
        });

        deleteButton = findViewById(R.id.deleteButton);
        // A short tap only shows a hint, so deletion needs a long press.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Long Press to Delete", Toast.LENGTH_SHORT).show();
            }
        });
        // Deletes the inquiry row and then the follow-up rows for the same ID, opening and closing
        // each adapter in turn, then finishes without a confirmation; returning true consumes the
        // long press so the click listener does not also fire.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(InquiryDetailsActivity.this);
                inquiryDetailsDbAdapter.open();
                inquiryDetailsDbAdapter.deleteData(inquiry_id);
                inquiryDetailsDbAdapter.close();

                FollowUpDetailsDbAdapter followUpDetailsDbAdapter = new FollowUpDetailsDbAdapter(InquiryDetailsActivity.this);
                followUpDetailsDbAdapter.open();
                followUpDetailsDbAdapter.deleteData(inquiry_id);
                followUpDetailsDbAdapter.close();

                Toast.makeText(getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });

        // Runs last, after every view is bound, because it writes their text and the close button
        // and card visibility.
        LoadInquiryDetails();
    }

    /**
     * The up arrow enabled in onCreate just finishes this activity; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
