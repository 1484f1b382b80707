/*
 * Shows the device call log in a list so the user can pick a number, and returns the picked number
 * to the caller as the "CONTACT" extra with RESULT_OK. onCreate binds the adapter to the contacts
 * list, then showContacts either requests READ_CALL_LOG or starts LoadData straight away. LoadData
 * shows the progress dialog when it is constructed and fills callLogEntries on a background
 * thread. On the UI thread it then reverses that list, copies it into contacts and refreshes the
 * view. The action-bar search box filters the adapter as the user types.
 */
package com.mivitra.inquiry;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.mivitra.list_View_Adapter.SelectContactListModel;
import com.mivitra.list_View_Adapter.SelectContactListViewAdapter;
import com.mivitra.puchtachbook.R;
import com.mivitra.util.TimeAgo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class SelectContactActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code for the READ_CALL_LOG prompt, matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 100;
    /**
     * This is the list the adapter was built with. It is refilled in place rather than replaced,
     * so the adapter keeps seeing the current rows.
     */
    public ArrayList<SelectContactListModel> contacts = new ArrayList<>();
    /**
     * A working list filled on the background thread. It reaches the adapter only when
     * onPostExecute copies it into contacts on the UI thread.
     */
    public ArrayList<SelectContactListModel> callLogEntries = new ArrayList<>();
    public SelectContactListViewAdapter contactAdapter;
    public ProgressDialog mProgress;
    public ListView contactListView;
    public static final String TAG = "SelectContactActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);

        setTitle("Contacts List");

        SharedPreferences prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // The dialog must exist before showContacts runs, because the LoadData constructor calls
        // show on it.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Loading");
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException E) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");

        }
        contactListView = (ListView) findViewById(R.id.contactListview);
        contactAdapter = new SelectContactListViewAdapter(SelectContactActivity.this, contacts);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(this);
        // This runs after the adapter is attached, because onPostExecute notifies that adapter
        // when loading finishes.
        showContacts();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.search_items);
        SearchView searchView  = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is filtered on every keystroke. Returning false leaves the
                // SearchView's own handling in place.
                contactAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The returned value is the text displayed in the tapped row's groupNameTextView, so it
        // matches what the user sees even while a filter is active.
        TextView titleTextView = (TextView) view.findViewById(R.id.groupNameTextView);
        Intent intent = new Intent();
        intent.putExtra("CONTACT", titleTextView.getText().toString());
        // PersonalInfoActivity reads this "CONTACT" extra when it handles request code 200.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Below Android 6.0 the permission is granted at install time, so loading starts at once.
     * Otherwise a missing grant triggers a prompt, and loading waits for
     * onRequestPermissionsResult.
     */
    private void showContacts() {
        // Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
        } else {
            // Android version is lesser than 6.0 or the permission is already granted.
            new LoadData().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CALL_LOG) {
            // An empty grantResults array, as when the prompt is cancelled, is handled the same as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoadData().execute();
            } else {
                // Finishing without setResult hands the caller RESULT_CANCELED, so the caller
                // keeps its current text.
                finish();
                Toast.makeText(this, "Until you grant the permission, we can't display the names", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply to request code 10 starts a fresh load of the call log.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                new LoadData().execute();
            }
        }
    }


    /**
     * An asynchronous task that runs on a background thread and loads the call log entries in background.
     * We cannot perform long running operations on the UI thread, hence this class is used.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        /**
         * The constructor runs on the thread that creates the task, the UI thread here, so the
         * dialog is visible before the background work begins.
         */
        public LoadData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            // The list is cleared first so that a repeated load does not append duplicate rows.
            callLogEntries.clear();
            // A null projection returns every column, so the needed column indexes are looked up
            // by name once, before the loop.
            Cursor curCallLogs = managedQuery(CallLog.Calls.CONTENT_URI, null, null, null, null);
            int number = curCallLogs.getColumnIndex(CallLog.Calls.NUMBER);
            int type = curCallLogs.getColumnIndex(CallLog.Calls.TYPE);
            int date = curCallLogs.getColumnIndex(CallLog.Calls.DATE);
            int duration = curCallLogs.getColumnIndex(CallLog.Calls.DURATION);
            while (curCallLogs.moveToNext()) {
                String phNum = curCallLogs.getString(number);
                String callType = curCallLogs.getString(type);
                String callDate = curCallLogs.getString(date);
                // The DATE column holds epoch milliseconds. They are turned into a Date, formatted
                // as yyyy-MM-dd HH:mm:ss in the default time zone, and that text is what
                // TimeAgo.GetString receives.
                Date callDayTime = new Date(Long.valueOf(callDate));
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = dateFormatter.format(callDayTime);
                dateStr = TimeAgo.GetString(dateStr);

                String callDuration = curCallLogs.getString(duration);
                // Call types other than outgoing, incoming and missed keep this empty label.
                String dir = "";
                int dircode = Integer.parseInt(callType);
                switch (dircode) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        dir = "Outgoing Call";
                        break;

                    case CallLog.Calls.INCOMING_TYPE:
                        dir = "Incoming Call";
                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        dir = "Missed Call";
                        break;
                }


                callLogEntries.add(new SelectContactListModel(phNum, dateStr, callDuration, dir));

            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // The rows are reversed from the order the provider returned them, then copied into
            // the adapter's list.
            Collections.reverse(callLogEntries);
            contacts.clear();
            contacts.addAll(callLogEntries);
            // The adapter is notified and the views invalidated before the dialog is dismissed, so
            // the list is redrawn by the time the dialog disappears.
            contactAdapter.notifyDataSetChanged();
            contactListView.invalidateViews();
            mProgress.dismiss();
        }
    }
}
