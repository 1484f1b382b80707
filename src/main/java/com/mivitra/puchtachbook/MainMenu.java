/*
 * Main screen of the app: hosts the home, products and profile fragments behind a bottom
 * navigation bar, shows a badge and an optional system notification for today's follow-up tasks,
 * and links to the other screens. On every resume it refreshes the badge and uploads a copy of the
 * local database to Firebase Storage, saving the download URL in the shared preferences. That URL
 * is later sent by loginCheck, which runs on a worker thread from onCreate and onBackPressed and
 * copies the server's subscription and user data into the same preferences. Everything reads and
 * writes the single preferences file opened in onCreate, so that must run first.
 */
package com.mivitra.puchtachbook;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.inquiry.FollowUpAlertActivity;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenu extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Set only in onCreateOptionsMenu, so it stays null until the menu is built; setupBadge checks
     * for null before touching it.
     */
    public TextView badgeView;
    public BottomNavigationView bottomNavigation;

    /**
     * Root reference of the default Firebase Storage bucket; BackupFirebase builds the per-user
     * backup path under it.
     */
    public StorageReference mStorageRef;

    /**
     * Opened in onCreate and shared by every method here; methods that run before onCreate assigns
     * it would fail on it.
     */
    public SharedPreferences preferences;

    public HomeFragment homeFragment;

    /**
     * Overwritten with the real count by each setupBadge call before it is read.
     */
    public int taskCount = 10;
    public AppBarLayout appBarLayout;

    /**
     * Swaps whatever fragment sits in the container for the given one; returns false and changes
     * nothing when given null.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * Counts today's follow-up tasks, shows the count on the toolbar badge and, when notification
     * is true, also posts a system notification. onCreateOptionsMenu passes true and onResume
     * passes false, so the notification appears only when the menu is built.
     */
    private void setupBadge(boolean notification) {
        // Reset first so that a failure in the database block below leaves the count at 0, which
        // hides the badge instead of showing a stale number.
        taskCount = 0;
        try
        {
            FollowUpDetailsDbAdapter followUpDbAdapter = new FollowUpDetailsDbAdapter(getApplicationContext());
            followUpDbAdapter.open();
            Cursor cursor = followUpDbAdapter.fetchDateTask(MyFunctions.getDate());
            // Counts the rows the adapter returns for today's date, as formatted by
            // MyFunctions.getDate.
            taskCount = taskCount + cursor.getCount();
            cursor.close();
            followUpDbAdapter.close();
        }
        catch (Exception ignored){  }
        if (badgeView != null) {
            if (taskCount == 0) {
                if (badgeView.getVisibility() != View.GONE) {
                    badgeView.setVisibility(View.GONE);
                }
            } else {
                // The badge shows at most two digits; for example 150 tasks shows "99", while 7
                // shows "7".
                badgeView.setText(String.valueOf(Math.min(taskCount, 99)));
                if (badgeView.getVisibility() != View.VISIBLE) {
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
        }

        if(taskCount>0 && notification) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "notify_001");
            Intent alertIntent = new Intent(getApplicationContext(), FollowUpAlertActivity.class);
            // Tapping the notification opens the follow-up alert screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, alertIntent, 0);

            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle("Today's Follow-up");
            bigText.setSummaryText("You have " + taskCount + " task today");

            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
            mBuilder.setContentTitle("Today's Follow-up");
            mBuilder.setContentText("You have " + taskCount + " task today");
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setStyle(bigText);
            mBuilder.setAutoCancel(true);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O onward a notification must belong to a channel, so one is created and
            // assigned before posting; creating an existing channel again has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("Your_channel_id", "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);
                mBuilder.setChannelId("Your_channel_id");
            }
            // A fixed id of 0 means each new post replaces the earlier notification instead of
            // stacking a new one.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }

    /**
     * Every screen opened with request code 10 leads back to onActivityResult, which shows the
     * profile fragment when that screen returns RESULT_OK.
     */
    public void AboutApp(View view) {
        Intent intent = new Intent(MainMenu.this, AboutAppActivity.class);
        startActivityForResult(intent,10);
    }
    /**
     * Writes a copy of the local database into the app's files directory, then uploads that file
     * to Firebase Storage under the current user's code. It is run from onResume on a worker
     * thread, so it runs on every return to this screen.
     */
    public void BackupFirebase() {
        File docPath = getApplicationContext().getFilesDir();
        final File backUpDocFilePath = new File(docPath, "puchtachbook.db");

        DatabaseHelper databaseHelper = new DatabaseHelper(MainMenu.this);
        // The copy is written to this absolute path before the upload below reads it.
        databaseHelper.backupEveryTime(backUpDocFilePath.getAbsolutePath());
        databaseHelper.close();

        Uri file;
        // From Android N onward the file is shared through the app's FileProvider authority as a
        // content URI; older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            file = FileProvider.getUriForFile(MainMenu.this, "com.mivitra.puchtachbook.provider", backUpDocFilePath);
        } else {
            file = Uri.fromFile(backUpDocFilePath);
        }

        // The object path depends on the user_code preference, so each user code has its own
        // single backup object that each upload overwrites.
        final StorageReference ref = mStorageRef.child("MAIN/"+preferences.getString("user_code","")+"/BACKUP/puchtachbook.db"); //create the path you want
// Upload the file to the path created earlier.
        ref.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Uri uriOfImage = taskSnapshot.getUploadSessionUri();
                //Now get the download link and store it in the preferences.
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Stores the download URL and the time of this backup; loginCheck sends
                        // user_backup_path to the server.
                        SharedPreferences.Editor prefEditor = preferences.edit();
                        prefEditor.putString("user_backup_path",uri.toString());
                        prefEditor.putString("backup_date_time", MyFunctions.getDateTime());
                        prefEditor.commit();
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // An upload failure is only logged; the stored backup path and time keep their
                // earlier values.
                Log.i("FIREBASE",exception.toString());
            }
        });
    }


    public void BackupInfo(View view) {
        Intent intent = new Intent(MainMenu.this, BackupInfoActivity.class);
        startActivityForResult(intent,10);
    }

    /**
     * Exit dialog that the user must answer with a button: EXIT closes this activity, RATE US
     * opens the app's store page and then closes it, and CANCEL only dismisses the dialog.
     */
    public void ExitButton()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Thank you for joining us. We will provide better as much as possible for all users. Please Rate us by click on below button")
                .setCancelable(false)
                .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
            .setNegativeButton(" RATE US", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mivitra.puchtachbook"));
                    startActivity(intent);
                    finish();
                }
            }).setNeutralButton("CANCEL",null);
        final AlertDialog alert = builder.create();
        alert.show();
    }
    public void FullDetails(View view) {
        Intent intent = new Intent(MainMenu.this, FullDetailsActivity.class);
        startActivityForResult(intent,10);
    }
    public void HelpFaq(View view) {
        Intent intent = new Intent(MainMenu.this, FAQActivity.class);
        startActivityForResult(intent,10);
    }
    public void PlansActivity(View view) {
        startActivityForResult(new Intent(MainMenu.this, PlansActivity.class),10);
    }
    public void SettingInfo(View view) {
       startActivityForResult(new Intent(MainMenu.this, SettingsActivity.class),10);
    }

    /**
     * Shows a dialog with an editable greeting built from the current inquiry and user details in
     * the preferences, and sends it through a messaging app chosen by package name.
     */
    public void WhatsAppDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through the close icon or the send button.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_send_whatsapp);
        ImageView imageView = dialog.findViewById(R.id.closeImageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final TextInputEditText text = dialog.findViewById(R.id.message_edit_text);
        // Keys that are not set fall back to empty strings, so their place in the message is
        // simply left blank.
        text.setText("Hello "+preferences.getString("inquiry_name", "")+"\nThanks for choosing "+preferences.getString("user_business_name", "")
                +" for inquiry "+preferences.getString("inquiry_product", "")
                +" ("+preferences.getString("inquiry_varient", "")+") on "+ MyFunctions.getDateTime()+"." +
                "\nI'm "+preferences.getString("user_name", "")+"" +
                " is always at your service." +
                "\nMob. : "+preferences.getString("user_mobile", "") +
                "\nEmail : "+preferences.getString("use_mail", "") +
                "\nFeel free to contact any time for any query.\nThanks");
        Button saveButton = dialog.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PackageManager packageManager = getPackageManager();
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    // The recipient number comes from the inquiry_mobile_number preference; the
                    // message text, with a signature line appended, is URL-encoded as UTF-8 so
                    // line breaks and symbols survive in the query string.
                    String url = "https://api.whatsapp.com/send?phone="+ preferences.getString("inquiry_mobile_number", "") +"&text=" + URLEncoder.encode(text.getText().toString()+ "\nSent via bit.ly/puchtachbook", "UTF-8");
                    // The target package is read from the whatsapp preference, with a default
                    // value, so the app can be switched in settings.
                    i.setPackage(preferences.getString("whatsapp","com.whatsapp"));
                    i.setData(Uri.parse(url));
                    // If no activity in that package can handle the link, nothing is opened and no
                    // message is shown; only an exception reaches the toast below.
                    if (i.resolveActivity(packageManager) != null) {
                        startActivity(i);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "WhatsApp not installed or you check app settings", Toast.LENGTH_LONG).show();
                }
                // Runs in both the success and the error path, so the dialog always closes after a
                // send attempt.
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        // Stretches the dialog to the full screen width; the transparent background lets the
        // layout's own background show instead of the default dialog frame.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    public void editAccount(View view) {
        Intent intent = new Intent(MainMenu.this, EditAccountActivity.class);
        startActivityForResult(intent,10);
    }



    /**
     * Blocking network call that posts the user's mobile number, code and backup URL to the
     * subscription endpoint and copies the reply into the preferences. It must not run on the main
     * thread; both callers start it on a new Thread.
     */
    public void loginCheck() {

        JSONObject jsonObject = null;
        try {
            MultipartUtility multipartUtility = new MultipartUtility("https://server.example/API/PUCHTACH_API/PUCHTACH_BOOK/users_data.php", "UTF-8", 1200);

            multipartUtility.addFormField("action","check_subscription");
            multipartUtility.addFormField("user_mobile",preferences.getString("user_mobile",""));
            multipartUtility.addFormField("user_code",preferences.getString("user_code",""));
            multipartUtility.addFormField("user_backup",preferences.getString("user_backup_path",""));
            multipartUtility.addFormField("close","close");
            List<String> response = multipartUtility.finish();

            // An empty response leaves this empty, the JSONObject constructor below throws, and
            // jsonObject stays null, so nothing is stored.
            String temp = "";

            // Only the last line of the response holds the JSON
            for (String line : response) {
                temp = line;
            }
            jsonObject = new JSONObject(temp);
        } catch (final Exception e) {
            Log.e("rht", e + "");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        if (jsonObject != null) {
            try {
                // A missing "response" or "message" key throws and skips all storing, because the
                // catch below takes it.
                boolean Success = jsonObject.getBoolean("response");
                String message = jsonObject.getString("message");
                if (Success) {

                    SharedPreferences.Editor prefEditor = preferences.edit();
                    prefEditor.putString("version_code",jsonObject.getString("version_code"));
                    prefEditor.putString("version_name",jsonObject.getString("version_name"));
                    prefEditor.putString("version_remarks",jsonObject.getString("version_remarks"));
                    prefEditor.putString("chotu_plan",jsonObject.getString("chotu"));
                    prefEditor.putString("motu_plan",jsonObject.getString("motu"));
                    // The version and plan values are committed before the data array is read, so
                    // they are kept even if reading the user records fails.
                    prefEditor.commit();
                    // optJSONArray returns null when "data" is missing or not an array; the length
                    // call then throws and the outer catch ends the method.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // Iterate the jsonArray and store each user record in the preferences
                    int siz = jsonArray.length();
                    // Each record writes the same keys, so with several records the last one's
                    // values are the ones kept.
                    for (int j = 0; j < siz; j++) {
                        JSONObject jsonObjectResult = jsonArray.getJSONObject(j);

                        SharedPreferences.Editor dataEditor = preferences.edit();

                        dataEditor.putBoolean("my_account_session", true);
                        dataEditor.putString("user_id", jsonObjectResult.optString("user_id").toString());
                        dataEditor.putString("user_name", jsonObjectResult.optString("user_name").toString());
                        dataEditor.putString("user_code", jsonObjectResult.optString("user_code").toString());
                        // The server's login counter is stored under user_login_counter_check;
                        // onCreate compares it with user_login_counter to detect a login on
                        // another device.
                        dataEditor.putString("user_login_counter_check", jsonObjectResult.optString("user_login_counter").toString());
                        dataEditor.putString("user_business_name", jsonObjectResult.optString("user_business_name").toString());
                        dataEditor.putString("user_brand_name", jsonObjectResult.optString("user_brand_name").toString());
                        dataEditor.putString("use_mail", jsonObjectResult.optString("user_email").toString());
                        dataEditor.putString("user_business_address", jsonObjectResult.optString("user_location").toString());
                        dataEditor.putString("user_mobile", jsonObjectResult.optString("user_mobile").toString());
                        dataEditor.putString("user_plan_name", jsonObjectResult.optString("user_plan_name").toString());
                        dataEditor.putString("user_plan_start_date", jsonObjectResult.optString("user_plan_start_date").toString());
                        dataEditor.putString("user_plan_end_date", jsonObjectResult.optString("user_plan_end_date").toString());
                        dataEditor.putString("user_sender_id", jsonObjectResult.optString("user_sender_id").toString());
                        dataEditor.putString("backup_date_time", MyFunctions.getDateTime());

                        dataEditor.commit();

                    }
                }
            } catch (Exception e1) {
            }
        }
    }
    /**
     * Shown when onCreate finds the login counters differ: OK marks the session as ended and then
     * ends the whole process with System.exit, so the next launch starts without a session.
     */
    public void loginDuplicateAlert()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainMenu.this);
       alertDialog.setCancelable(false);
        // Setting Dialog Title
        alertDialog.setTitle("Login Duplicate Alert");
        // Setting Dialog Message
        alertDialog.setMessage("This user mobile number is login with another android device please login again");
        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor dataEditor = preferences.edit();
                dataEditor.putBoolean("my_account_session", false);
                dataEditor.commit();
                System.exit(0);
            }
        });
        // Showing Alert Message
        alertDialog.create().show();
    }
    /**
     * Asks for confirmation, then ends the session and restarts at MainActivity in a fresh task,
     * clearing this screen and the rest of the back stack.
     */
    public void logoutButton(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
        builder.setMessage("Are you sure you want to logout?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        SharedPreferences.Editor dataEditor = preferences.edit();
                        dataEditor.putBoolean("my_account_session", false);
                        dataEditor.commit();

                        Intent intent = new Intent(MainMenu.this, MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Each setFlags call replaces the previous value, so only the flags given
                        // in this last call apply.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    finish();
                    }
                })
                .setNegativeButton("No", null);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 10 with RESULT_OK reload the profile fragment;
        // commitAllowingStateLoss keeps the commit from throwing if state was already saved.
        if(requestCode==10){
            if(resultCode==RESULT_OK){
                Fragment myFragment = new ProfileFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, myFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open side drawer is closed first; only a second back press with the drawer closed
        // refreshes the subscription in the background and shows the exit dialog.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new Thread(new Runnable() {
                public void run() {
                    try
                    {
                        loginCheck();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }).start();
            ExitButton();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // Extras are null when the activity is started without any.
        Bundle extras = getIntent().getExtras();

        mStorageRef = FirebaseStorage.getInstance().getReference();

        appBarLayout = findViewById(R.id.appbar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0f);

        bottomNavigation = findViewById(R.id.nav_view1);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        // Must be assigned before WhatsAppDialog and loginCheck below, since both read the
        // preferences.
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEditor = preferences.edit();
        // Resets the stored inquiry type selection to the first entry each time this screen is
        // created.
        prefEditor.putInt("inquiry_type_index", 0);
        prefEditor.commit();

        setTitle("PuchtachBook");

        if(extras != null)
        {
            if(extras.getBoolean("SHOW_DIALOG")){
                WhatsAppDialog();
            }
        }

        // The two defaults differ, so when neither counter is stored the check fails and the
        // duplicate-login alert is shown; the subscription refresh runs only when both stored
        // values match.
        if(preferences.getString("user_login_counter_check","Na").equals(preferences.getString("user_login_counter","non"))) {
            new Thread(new Runnable() {
                public void run() {
                    try
                    {
                        loginCheck();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
        else
        {
            loginDuplicateAlert();
        }

        homeFragment = new HomeFragment();
        // Keeps a reference to the first home fragment; later taps on the home tab load a new
        // instance instead.
        loadFragment(homeFragment);

        // Starts the background service each time the screen is created.
        startService(new Intent(MainMenu.this, BackgroundService.class));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);


        // find the menu item
        final MenuItem notifyItem = menu.findItem(R.id.action_notify);

        // The notify item uses a custom action view, and taps on such a view do not reach
        // onOptionsItemSelected by themselves, so the listener below forwards them.
        View actionView = notifyItem.getActionView();
        badgeView = actionView.findViewById(R.id.notify_badge);
        // The badge view exists only from this point, so this is the first call that can show a
        // count, and it is the call that may post the notification.
        setupBadge(true);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(notifyItem);
            }
        });
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each tab expands the app bar so the toolbar is visible again, sets the title and loads a
        // new fragment; other ids are still accepted and marked selected because true is returned.
        switch (item.getItemId()) {
            case R.id.navigation_home:
                appBarLayout.setExpanded(true,true);
                setTitle("PuchtachBook");
                loadFragment(new HomeFragment());
                return true;
            case R.id.navigation_products:
                appBarLayout.setExpanded(true,true);
                setTitle("Products");
                loadFragment(new ProductsFragment());
                return true;
            case R.id.navigation_profile:
                appBarLayout.setExpanded(true,true);
                setTitle("Profile");
                loadFragment(new ProfileFragment());
                return true;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The notify icon opens the follow-up alert screen; all other items go to the default
        // handling.
        if(id == R.id.action_notify)
        {
            Intent i = new Intent(MainMenu.this, FollowUpAlertActivity.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge after returning from other screens, without posting a notification.
        setupBadge(false);
        // The backup runs on a new thread on each resume, so the database copy is written and
        // handed to the upload without blocking the screen.
        new Thread(new Runnable() {
            public void run() {
                try
                {
                    BackupFirebase();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }).start();

    }
}
