/*
 * Lists the follow-ups of one inquiry, newest follow_id first, and lets the user add new ones or
 * mark one as done. onCreate reads the inquiry identity and status from the intent, then starts
 * LoadData. LoadData queries follow_details off the UI thread, then swaps the rows into
 * followUpList and sets a fresh adapter. Adding goes through AddFollowUpActivity with request code
 * 10, and a RESULT_OK for that code triggers a reload. Tapping a row opens DetailsDialog, where a
 * long press on the Done button marks that follow-up Done and reloads the list. For a CLOSED
 * inquiry the add button is hidden.
 */
package com.mivitra.inquiry;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.list_View_Adapter.FollowUpListModel;
import com.mivitra.list_View_Adapter.FollowUpListViewAdapter;
import com.mivitra.puchtachbook.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.TimeAgo;

import java.util.ArrayList;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class FollowUpActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public ListView listView;
    public FollowUpListViewAdapter listAdapter;


    /**
     * Follow-ups shown in the list view
     */
    public ArrayList<FollowUpListModel> followUpList = new ArrayList<>();
    /**
     * Shared by every LoadData run: each task shows it when constructed and dismisses it in
     * onPostExecute.
     */
    public ProgressDialog mProgress;

    /**
     * Copied from the launching intent; inquiryId filters the query, and the name and contact are
     * passed on to AddFollowUpActivity.
     */
    public String inquiryId, inquiryName, inquiryContact, inquiryStatus;


    /**
     * Shown only when the loaded list is empty.
     */
    public LinearLayout placeHolderLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
           inquiryId = bundle.getString("INQUIRY_ID");
           inquiryName = bundle.getString("INQUIRY_NAME");
           inquiryContact = bundle.getString("INQUIRY_CONTACT");
           inquiryStatus = bundle.getString("INQUIRY_STATUS");
        }

        setTitle("Follow-Up Details");

        // Defining Shared Preferences
        getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        // Creating a Progress Dialog
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Loading");
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        //Defining Each View Of Layout View(activity_follow_up.xml)
        placeHolderLayout = findViewById(R.id.placeHolderLayout);
        listView = (ListView) findViewById(R.id.followListview);

        //Initializing a new ListViewAdapter which contains the follow-up data
        listAdapter = new FollowUpListViewAdapter(this, followUpList);
        //Setting the adapter to listView
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        FloatingTextButton fab = (FloatingTextButton) findViewById(R.id.add_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FollowUpActivity.this, AddFollowUpActivity.class);
                intent.putExtra("INQUIRY_ID", inquiryId);
                intent.putExtra("INQUIRY_NAME", inquiryName);
                intent.putExtra("INQUIRY_CONTACT", inquiryContact);
                // Request code 10 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 10);

            }
        });

        // Needs the INQUIRY_STATUS extra; a null status would throw here. A closed inquiry hides
        // the add button, while existing rows can still be opened.
        if(inquiryStatus.equals("CLOSED"))
        {
            fab.setVisibility(View.GONE);
        }


        // The first load runs on every creation, so the list is rebuilt from the database after
        // recreation rather than restored from saved state.
        new LoadData().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        //reload the list when a follow-up was added (request code 10)
        if(requestCode == 10 && resultCode == RESULT_OK){
            // Only a saved follow-up reloads the list; backing out of the add screen leaves it as
            // it is.
            new LoadData().execute();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Inflat the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.follow_list_menu, menu);

        //Filter Data in listView
        MenuItem menuItem = menu.findItem(R.id.search_items);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // The listener reads the listAdapter field each time the text changes, so after LoadData
        // swaps adapters it filters the current one.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Apply Filter on Using the query
                listAdapter.getFilter().filter(newText);



                // Returning false leaves the default SearchView handling in place; filtering
                // happens as the user types, and submitting does nothing more.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Each execution runs one full query and replaces the whole list. It is started from onCreate,
     * from onActivityResult and after marking a follow-up Done, all on the UI thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        // Filled in the background and handed to followUpList on the UI thread, so the list that
        // the shown adapter reads never changes under it.
        public ArrayList<FollowUpListModel> rows = new ArrayList<>();

        //Show the progress dialog as soon as the task is created
        public LoadData() {
            // Showing the dialog in the constructor means a LoadData must be created on the UI
            // thread, as all of its call sites are.
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            //Getting Data from Database
            Log.d("DataDbAdapter", "Opening the database");
            // A new helper is opened for each run and closed at its end, so no database handle is
            // kept between loads.
            SQLiteOpenHelper dataBaseHelper = new DatabaseHelper(FollowUpActivity.this);
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            Cursor cursor = null;


            // Binding the id as an argument rather than concatenating it keeps the value out of
            // the SQL text.
            String[] selectionArgs = {inquiryId};

            String selection = "inquiry_id" + "=?";


            String[] columns = new String[] {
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
                    "follow_add_datetime"
            };

            // Sorted by follow_id descending, so the highest id appears first in the list.
            cursor = db.query("follow_details",
                    columns, selection , selectionArgs, null,null, "follow_id" + " DESC");



            // Builds the models into rows, not followUpList, so the list held by the visible
            // adapter is never changed off the UI thread.
            while(cursor.moveToNext()) {

                String followID = cursor.getString(cursor.getColumnIndex("follow_id"));
                String followContactMode = cursor.getString(cursor.getColumnIndex("follow_contact_mode"));
                String followRemarks = cursor.getString(cursor.getColumnIndex("follow_remarks"));
                String followNextMode = cursor.getString(cursor.getColumnIndex("next_follow_mode"));
                String followStatus = cursor.getString(cursor.getColumnIndex("follow_status"));
                String nextDate = cursor.getString(cursor.getColumnIndex("next_follow_date"));
                String nextTime = cursor.getString(cursor.getColumnIndex("next_follow_time"));
                String addDateTime = cursor.getString(cursor.getColumnIndex("follow_add_datetime"));

                // The stored add time is turned into relative text for display; the next follow-up
                // is shown as the formatted date, a space, then the raw time, e.g. the display
                // date followed by " 21:05".
                String timeAgo = TimeAgo.GetString(addDateTime);

                // don't forget to change the Constructor of FollowUpListModel Class if var is added or removed here
                rows.add(new FollowUpListModel(followID, followContactMode,timeAgo, followRemarks, followNextMode, followStatus, MyFunctions.formatDateApp(nextDate,getApplicationContext())+" "+nextTime));
            }

            // Only the cursor and the helper are closed here; the returned true is not checked in
            // onPostExecute.
            cursor.close();
            Log.d("DataDbAdapter", "Closing the database");
            dataBaseHelper.close();

            return true;
        }

        //After completing background task
        @Override
        public void onPostExecute(Boolean result) {
            // Clear then addAll keeps followUpList the same object, and the field is always read
            // from the UI thread.
            followUpList.clear();
            followUpList.addAll(rows);

            // A new adapter is set instead of notifying the old one, so any filter on the previous
            // adapter is dropped with it.
            listAdapter = new FollowUpListViewAdapter(FollowUpActivity.this, followUpList);
            listView.setAdapter(listAdapter);

            listView.invalidateViews();
            listView.refreshDrawableState();

            //Returning with closing the progress dialog
            mProgress.dismiss();

            // Checks the adapter's count rather than rows, so the placeholder follows what the
            // list view actually shows.
            if(listAdapter.getCount() > 0)
            {
                placeHolderLayout.setVisibility(View.GONE);
            }
            else
            {
                placeHolderLayout.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The follow-up id is read from the row's view rather than from followUpList by position,
        // so it matches the clicked row even when the list is filtered.
        TextView followID = (TextView) view.findViewById(R.id.groupIdTextView);

        DetailsDialog(followID.getText().toString());
    }


    public void DetailsDialog(String followUpID)
    {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps are ignored; only the close image or a
        // long press on Done dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_followup_details);

        ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        TextView modeTextView = dialog.findViewById(R.id.followupModeTextView);
        TextView addDateTimeTextView = dialog.findViewById(R.id.addDateTimeTextView);
        TextView dateTextView = dialog.findViewById(R.id.followupDateTextView);
        TextView followupTimeTextView = dialog.findViewById(R.id.followupTimeTextView);
        TextView remarksTextView = dialog.findViewById(R.id.followupRemarksTextView);
        TextView statusTextView = dialog.findViewById(R.id.taskStatusTextView);

        FollowUpDetailsDbAdapter followUpDetails = new FollowUpDetailsDbAdapter(FollowUpActivity.this);
        followUpDetails.open();
        // The loop fills the views from every returned row, so if more than one row matched, the
        // last one would win; with no rows the views keep their layout text.
        Cursor cursor = followUpDetails.fetchDetails(followUpID);
        // Load data into Text_Views
        while (cursor.moveToNext()) {

            modeTextView.setText(cursor.getString(cursor.getColumnIndex("next_follow_mode")));
            addDateTimeTextView.setText(cursor.getString(cursor.getColumnIndex("follow_add_datetime")));
            dateTextView.setText(cursor.getString(cursor.getColumnIndex("next_follow_date")));
            followupTimeTextView.setText(cursor.getString(cursor.getColumnIndex("next_follow_time")));
            remarksTextView.setText(cursor.getString(cursor.getColumnIndex("follow_remarks")));
            statusTextView.setText(cursor.getString(cursor.getColumnIndex("follow_status")));


        }
        cursor.close();
        followUpDetails.close();

        Button DoneButton = (Button) dialog.findViewById(R.id.saveButton);
        DoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A plain tap only shows a hint; a long press is needed so a follow-up is not
                // marked Done by accident.
                Toast.makeText(getApplicationContext(),"Long Press to Done", Toast.LENGTH_SHORT).show();
            }
        });
        DoneButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {


                FollowUpDetailsDbAdapter followDetails = new FollowUpDetailsDbAdapter(FollowUpActivity.this);
                followDetails.open();

                ContentValues values = new ContentValues();
                values.put("follow_status", "Done");
                // Changes only this follow-up's status; the inquiry itself stays open.
                followDetails.updateDetails(followUpID,values);

                followDetails.close();

                // Close the dialog box after the status is updated
                dialog.dismiss();

                // The dialog is dismissed first, then the list reloads with the progress dialog so
                // the new status shows up.
                new LoadData().execute();


                return true;
            }
        });

        // Compares against the text just loaded from follow_status, so a follow-up already marked
        // Done gets no Done button.
        if(statusTextView.getText().equals("Done"))
        {
            DoneButton.setVisibility(View.GONE);
        }

        Window window = dialog.getWindow();
        // Full width with wrap-content height, and a transparent window background so the layout's
        // own background and shape show.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
    }


}
