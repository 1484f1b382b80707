/*
 * Shows today's pending follow-ups in a searchable list and lets the user open one, jump to its
 * inquiry or mark it done. Each time the screen resumes, LoadData reads follow_details rows whose
 * next date is today and whose status isn't Done. On the UI thread it swaps those rows into
 * followUpList and a fresh adapter. Tapping a row reads its follow id from the row view and opens
 * DetailsDialog, which fills itself from two tables. A long press there writes Done and reloads,
 * so the row drops out of the list.
 */
package com.mivitra.inquiry;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.list_View_Adapter.FollowUpAlertListModel;
import com.mivitra.list_View_Adapter.FollowUpAlertListViewAdapter;
import com.mivitra.puchtachbook.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.TimeAgo;

import java.util.ArrayList;

public class FollowUpAlertActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    /**
     * One dialog shared by every load: LoadData shows it when constructed and dismisses it in
     * onPostExecute, so it must exist before the first load in onResume.
     */
    public ProgressDialog mProgress;
    public FollowUpAlertListViewAdapter listAdapter;
    /**
     * Backing list for the adapter; its contents are replaced only in onPostExecute, on the UI
     * thread.
     */
    public ArrayList<FollowUpAlertListModel> followUpList = new ArrayList<>();
    public LinearLayout placeHolderLayout;
    public ListView listView;

    /**
     * Set by DetailsDialog from the follow-up row, then used for the inquiry lookup and read again
     * by the detail button when it is clicked.
     */
    public String inquiryId;


    /**
     * Builds a modal detail dialog for one follow id. The follow-up query must run before the
     * inquiry query, because it sets inquiryId, which the second lookup and the detail button both
     * use.
     */
    public void DetailsDialog(final String followId){
        final Dialog dialog = new Dialog(FollowUpAlertActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps don't close it; only the close icon,
        // the detail button or a long press on save dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_followup_alert_details);

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeImageView);
        // if button is clicked, close the custom dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView nameTextView = (TextView) dialog.findViewById(R.id.nameTextView);
        TextView mobileTextView = (TextView) dialog.findViewById(R.id.mobileNumberTextView);
        TextView inquiryModelTextView = (TextView) dialog.findViewById(R.id.inquiryModelTextView);
        TextView followupModeTextView = (TextView) dialog.findViewById(R.id.followupModeTextView);
        TextView addDateTimeTextView = (TextView) dialog.findViewById(R.id.addDateTimeTextView);
        TextView followupDateTextView = (TextView) dialog.findViewById(R.id.followupDateTextView);
        TextView followupTimeTextView = (TextView) dialog.findViewById(R.id.followupTimeTextView);
        TextView remarksTextView = (TextView) dialog.findViewById(R.id.followupRemarksTextView);
        final TextView statusTextView = (TextView) dialog.findViewById(R.id.taskStatusTextView);

        FollowUpDetailsDbAdapter followUpDbAdapter = new FollowUpDetailsDbAdapter(this);
        followUpDbAdapter.open();

        Cursor list = followUpDbAdapter.fetchDetails(followId);
        // Every field is assigned on each pass, so if several rows come back the last row's values
        // are the ones shown.
        while (list.moveToNext()){
            nameTextView.setText(list.getString(list.getColumnIndex("inquiry_name")));
            mobileTextView.setText(list.getString(list.getColumnIndex("inquiry_mobile")));

            inquiryId = list.getString(list.getColumnIndex("inquiry_id"));
            followupModeTextView.setText(list.getString(list.getColumnIndex("next_follow_mode")));
            addDateTimeTextView.setText(list.getString(list.getColumnIndex("follow_add_datetime")));
            followupDateTextView.setText(list.getString(list.getColumnIndex("next_follow_date")));
            followupTimeTextView.setText(list.getString(list.getColumnIndex("next_follow_time")));
            remarksTextView.setText(list.getString(list.getColumnIndex("follow_remarks")));
            statusTextView.setText(list.getString(list.getColumnIndex("follow_status")));
        }

        list.close();
        followUpDbAdapter.close();


        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(getApplicationContext());
        inquiryDetailsDbAdapter.open();

        Cursor inquiryList = inquiryDetailsDbAdapter.fetchInquiryDetails(inquiryId);
        while (inquiryList.moveToNext()){
            // Shows product and variant as product(variant), e.g. product "A" with variant "B"
            // gives "A(B)".
            inquiryModelTextView.setText(inquiryList.getString(inquiryList.getColumnIndex("inquiry_product"))+"("+inquiryList.getString(inquiryList.getColumnIndex("inquiry_varient"))+")");
        }
        inquiryList.close();
        inquiryDetailsDbAdapter.close();

        Button detailButton = (Button) dialog.findViewById(R.id.detailButton);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), InquiryDetailsActivity.class);
                intent.putExtra("INQUIRY_ID", inquiryId);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // A plain tap only shows a hint; marking the follow-up done is bound to the long press
        // below.
        final Button saveButton = (Button) dialog.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Long Press to Done", Toast.LENGTH_SHORT).show();
            }
        });

        // Writes follow_status = Done for this follow id, closes the dialog and starts a new
        // LoadData; that query skips Done rows, so the item leaves the list after the reload.
        // Returning true consumes the press, so the click listener's toast doesn't also fire.
        saveButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                FollowUpDetailsDbAdapter followUpDetailsDbAdapter = new FollowUpDetailsDbAdapter(FollowUpAlertActivity.this);
                followUpDetailsDbAdapter.open();
                ContentValues followContentValues = new ContentValues();
                followContentValues.put("follow_status", "Done");
                followUpDetailsDbAdapter.updateDetails(followId, followContentValues);
                followUpDetailsDbAdapter.close();

                dialog.dismiss();

                new LoadData().execute();

                return true;
            }
        });

        // The status label was filled from the database above, so a follow-up already marked Done
        // gets no save button.
        if(statusTextView.getText().equals("Done")){
            saveButton.setVisibility(View.GONE);
        }

        Window window = dialog.getWindow();
        // Full width with height fitting the content; the transparent window background lets the
        // layout's own background show.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
    }

    /**
     * Gives the inner LoadData access to the activity's shared progress dialog.
     */
    public static ProgressDialog getProgressDialog(final FollowUpAlertActivity activity) {
        return activity.mProgress;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK answer to request code 10 triggers a reload; other results leave the
        // list as it is.
        if (requestCode == 10 && resultCode == RESULT_OK) {

            new LoadData().execute();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_alert);

        setTitle("Follow-Up Alerts");

        getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // Created here because onResume, which always follows onCreate, starts LoadData, and that
        // shows this dialog at once.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Loading");
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException ex) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        placeHolderLayout = (LinearLayout)findViewById(R.id.placeHolderLayout);

        listView = (ListView)findViewById(R.id.followListview);
        // Bound to the still-empty list, so the view and the search filter have an adapter before
        // the first load finishes; LoadData later replaces it.
        listAdapter = new FollowUpAlertListViewAdapter(FollowUpAlertActivity.this, followUpList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.follow_list_menu, menu);

        final MenuItem searchViewItem = menu.findItem(R.id.search_items);
        SearchView searchView = (SearchView) searchViewItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Reads the listAdapter field on every keystroke, so after a reload swaps in a new
                // adapter the filter acts on the current one. Returning false leaves the
                // SearchView's default handling in place.
                listAdapter.getFilter().filter(newText);
                return false;
            }


            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The follow id comes from a text view inside the tapped row, not from the position, so it
        // matches the row shown even when the search filter has shifted positions.
        TextView followIdTextView = (TextView)view.findViewById(R.id.groupIdTextView);

        DetailsDialog(followIdTextView.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up arrow is handled here, and it closes the screen; other items go to the base
        // class.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, including the first after onCreate and each return from the
        // inquiry screen, so the list reflects today's date and any status changes.
        new LoadData().execute();
    }


    /**
     * Loads today's open follow-ups off the UI thread. Construct and execute it on the UI thread,
     * because the constructor shows the progress dialog and onPostExecute touches views.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        // Filled in the background and handed to followUpList on the UI thread, so the list that
        // the shown adapter reads never changes under it.
        public ArrayList<FollowUpAlertListModel> rows = new ArrayList<>();

        public LoadData() {
            getProgressDialog(FollowUpAlertActivity.this).show();
        }

        @Override
        public Boolean doInBackground(Void... unused) {
            // Opens its own helper and closes it at the end; the background work touches no views.
            DatabaseHelper sqlHelper = new DatabaseHelper(FollowUpAlertActivity.this);
            SQLiteDatabase db = null;

            Log.d("DataDbAdapter", "Opening the database");
            db = sqlHelper.getWritableDatabase();

            // Selects rows whose next_follow_date equals MyFunctions.getDate() and whose status
            // isn't Done, newest date first and latest time within a date. The match is exact
            // string equality, so stored dates must use the same format getDate() returns.
            Cursor list = db.query("follow_details", new String[]{"follow_id",
                            "inquiry_id", "inquiry_name", "inquiry_mobile", "follow_contact_mode",
                            "follow_contact_date", "follow_remarks", "next_follow_mode", "next_follow_date", "next_follow_time", "follow_status", "follow_add_datetime"},
                    "next_follow_date=? AND follow_status!=?", new String[]{MyFunctions.getDate(), "Done"},
                    null, null, "next_follow_date DESC, next_follow_time DESC");
            while (list.moveToNext()) {
                String id = list.getString(list.getColumnIndex("follow_id"));
                String inquiryId = list.getString(list.getColumnIndex("inquiry_id"));
                String name = list.getString(list.getColumnIndex("inquiry_name"));
                String mobile = list.getString(list.getColumnIndex("inquiry_mobile"));
                String contactMode = list.getString(list.getColumnIndex("follow_contact_mode"));
                String remark = list.getString(list.getColumnIndex("follow_remarks"));
                String nextMode = list.getString(list.getColumnIndex("next_follow_mode"));
                String status = list.getString(list.getColumnIndex("follow_status"));

                String nextDate = list.getString(list.getColumnIndex("next_follow_date"));
                String nextTime = list.getString(list.getColumnIndex("next_follow_time"));

                // The add time is stored as TimeAgo's relative form rather than as the raw column
                // value.
                String addDateTime = TimeAgo.GetString(list.getString(list.getColumnIndex("follow_add_datetime")));

                // The last model field joins the app-formatted next date and the raw next time
                // with one space.
                rows.add(new FollowUpAlertListModel(id, inquiryId, name, mobile, contactMode, addDateTime, remark, nextMode, status, MyFunctions.formatDateApp(nextDate, getApplicationContext()) + " " + nextTime));
            }

            Log.d("DataDbAdapter", "Closing the database");

            list.close();
            sqlHelper.close();

            return true;
        }


        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Clears and refills in place, so followUpList stays the same object.
            followUpList.clear();
            followUpList.addAll(rows);

            // A new adapter over the refilled list replaces the old one, so any filter the old
            // adapter applied no longer limits the rows.
            listAdapter = new FollowUpAlertListViewAdapter(FollowUpAlertActivity.this, followUpList);
            listView.setAdapter(listAdapter);
            listView.invalidateViews();
            listView.refreshDrawableState();


            getProgressDialog(FollowUpAlertActivity.this).dismiss();

            // The placeholder shows only when no row matched today; getCount reads the new,
            // unfiltered adapter.
            if (listAdapter.getCount() > 0) {
                placeHolderLayout.setVisibility(View.GONE);
            } else {
                placeHolderLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
