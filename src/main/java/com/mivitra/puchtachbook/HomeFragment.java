/*
 * Lists stored inquiries and lets the user narrow them by kind (open, closed or all), search them,
 * export them as a PDF report or pass them on as contacts. The kind is an index in inquiryType. It
 * is read from shared preferences when the view is built and written back each time a LoadData
 * starts. Every reload goes through LoadData: its constructor resets the search bar and recolours
 * the three links on the calling thread, the database is read in the background, and onPostExecute
 * refills both lists and installs a fresh adapter. Search, report and contact actions work on the
 * current adapter and its inquiryData.
 */
package com.mivitra.puchtachbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.amar.library.ui.StickyScrollView;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.inquiry.InquiryDetailsActivity;
import com.mivitra.inquiry.PersonalInfoActivity;
import com.mivitra.list_View_Adapter.InquiryListModel;
import com.mivitra.list_View_Adapter.InquiryListViewAdapter;
import com.mivitra.pdfreport.SummeryPDF;
import com.mivitra.util.NonScrollListView;
import com.mivitra.util.TimeAgo;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class HomeFragment extends Fragment {
    // Initialize Widget
    public StickyScrollView scrollView;
    public LinearLayout searchLayout,placeHolderLayout;
    public EditText searchEditText;
    public ImageView searchImageView,profileImageView,generatePDFImageView,whatsAppImageView;
    public TextView recordsTextView,brandNameTextView,businessNameTextView;
    public TextView openInquiryLink,closedInquiryLink,allInquiryLink;
    // Initialize the adapter
    public InquiryListViewAdapter inquiryListAdapter;
    // Initialize the listview
    public NonScrollListView inquiryListView;
    //Initialize the arraylist
    public ArrayList<InquiryListModel> allInquiries = new ArrayList<>();
    /**
     * The list the adapter is built on. After each load it starts as a copy of allInquiries, and
     * text search goes through the adapter's filter rather than through these lists.
     */
    public ArrayList<InquiryListModel> visibleInquiries = new ArrayList<>();
    // Variables
    public int inquiryType = 0;
    // Set in onCreateView and kept, because a load or report may still run after the user left
    // this tab.
    public Activity activity;
    /**
     * Opened under the same preferences name as the login and splash screens. Here it supplies the
     * saved kind index and the brand and business names.
     */
    public SharedPreferences prefs;
    public HomeFragment() {
        // Required empty public constructor
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View Layout = inflater.inflate(R.layout.fragment_home, container, false);
        activity = getActivity();

        prefs = getActivity().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        // 0 selects open inquiries, 1 closed ones and any other value all of them, matching both
        // branches in LoadData. With nothing saved yet, the open list comes first.
        inquiryType = prefs.getInt("inquiry_type_index", 0);

        // Initialize widget
        scrollView = Layout.findViewById(R.id.scrollView2);
        placeHolderLayout = Layout.findViewById(R.id.placeHolderLayout);
        inquiryListView = Layout.findViewById(R.id.inquiryListview);

        // Search Layout
        searchLayout = Layout.findViewById(R.id.searchLayout);
        // The search bar starts hidden. Only the search icon opens it, and the close drawable or
        // any reload hides it again.
        searchLayout.setVisibility(View.GONE);
        searchEditText = Layout.findViewById(R.id.searchEditText);
        searchImageView = Layout.findViewById(R.id.searchImageView);
        recordsTextView = Layout.findViewById(R.id.recordsTextView);
        openInquiryLink = Layout.findViewById(R.id.openInquiryLink);
        closedInquiryLink = Layout.findViewById(R.id.closedInquiryLink);
        allInquiryLink = Layout.findViewById(R.id.allInquiryLink);
        brandNameTextView = Layout.findViewById(R.id.brandNameTextView);
        businessNameTextView = Layout.findViewById(R.id.businessNameTextView);
        profileImageView = Layout.findViewById(R.id.profileImageView);
        generatePDFImageView = Layout.findViewById(R.id.generatePDFImageView);
        whatsAppImageView = Layout.findViewById(R.id.whatsAppImageView);

        // The adapter is built on visibleInquiries, which is still empty here. Rows arrive when
        // the LoadData started from onResume finishes, and that task replaces this adapter with a
        // new one.
        inquiryListAdapter = new InquiryListViewAdapter(getActivity(), visibleInquiries);
        inquiryListView.setAdapter(inquiryListAdapter);

        inquiryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected item text from ListView
                TextView inquiryIdTextView = (TextView) view.findViewById(R.id.groupIdTextView);
                TextView inquiryNameTextView = (TextView) view.findViewById(R.id.groupNameTextView);

                Intent i = new Intent(getActivity(), InquiryDetailsActivity.class);
                // The details screen receives only the id text shown in the tapped row, as a
                // string extra, not the row's model.
                i.putExtra("INQUIRY_ID", inquiryIdTextView.getText().toString());
                startActivity(i);
            }
        });

        // Add Button
        FloatingTextButton addBtn = Layout.findViewById(R.id.add_button);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
            }
        });

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, 370);
                searchLayout.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                searchEditText.setCursorVisible(true);
                searchImageView.setVisibility(View.GONE);
                // The keyboard is requested after a 200 ms delay rather than at once, which gives
                // the newly shown field time to take focus first.
                searchEditText.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, 0);
                    }
                }, 200);
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Tap on the right-hand drawable closes the search
                    if(event.getRawX() >= (searchEditText.getRight() - searchEditText.getCompoundDrawables()[2].getBounds().width())) {
                        scrollView.smoothScrollTo(0, 0);
                        searchLayout.setVisibility(View.GONE);
                        searchEditText.setText("");
                        searchEditText.clearFocus();
                        searchEditText.setCursorVisible(false);
                        searchImageView.setVisibility(View.VISIBLE);

                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                        return true;
                    }
                }
                // Every other touch returns false and is left to the EditText to handle normally,
                // such as placing the cursor. Only the close tap is consumed.
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
                // Each change filters whichever adapter the field holds at that moment. After a
                // reload, the new adapter is filtered, not the one built in onCreateView.
                String text = searchEditText.getText().toString();
                // Filtering finishes asynchronously, and the listener then shows the match count;
                // three matches, for example, give "3 Records".
                inquiryListAdapter.getFilter().filter(text, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        // count is the result count
                        recordsTextView.setText(String.valueOf(count) + " Records");
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable arg0)
            {

            }

        });


        openInquiryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link sets the kind and reloads. The LoadData constructor saves the new
                // index, so the choice is restored the next time the view is built.
                inquiryType = 0;
                new LoadData().execute();
            }
        });

        closedInquiryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inquiryType = 1;
                new LoadData().execute();
            }
        });

        allInquiryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inquiryType = 2;
                new LoadData().execute();
            }
        });

        generatePDFImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty adapter list gets a toast instead of a report, so SummeryPDF is only
                // asked for a report when there is at least one row.
                if(inquiryListAdapter.inquiryData.size() == 0)
                {
                    Toast.makeText(getActivity(), "No Record Found",Toast.LENGTH_SHORT).show();
                }
                else {
                    new GeneratePDF().execute();
                }
            }
        });


        whatsAppImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inquiryListAdapter.inquiryData.size() == 0)
                {
                    Toast.makeText(getActivity(), "No Contact Found",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The whole adapter list travels to SendContactsActivity as one Serializable
                    // bundle extra.
                    Intent i = new Intent(getActivity(), SendContactsActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("INQUIRY_LIST",inquiryListAdapter.inquiryData);
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        });

        return Layout;
    }
    @Override
    public void onResume() {

        // The profile picture is looked up at a fixed path under external storage. If no file is
        // there, the view keeps whatever image it already had.
        File direct = new File(Environment.getExternalStorageDirectory() + "/PuchtachBook/Profile Pics");
        File myfile = new File(direct, "profile" + ".jpg");
        if (myfile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(myfile.toString());
            if (myfile.exists()) profileImageView.setImageBitmap(myBitmap);
        }

        // Both names show as empty text until they have been saved in preferences.
        brandNameTextView.setText(prefs.getString("user_brand_name",""));
        businessNameTextView.setText(prefs.getString("user_business_name",""));

        // Reloading on every resume picks up inquiries added or changed on the screens opened from
        // this list.
        new LoadData().execute();
        super.onResume();
    }

    /**
     * Builds a PDF report from the adapter's inquiries in the background and opens it in a PDF
     * viewer. The constructor shows the progress dialog as soon as the task is created on the main
     * thread, and onPostExecute dismisses it whether or not a file came back.
     */
    public class GeneratePDF extends AsyncTask<String,String,File> {
        public ProgressDialog mProgress;
        public GeneratePDF() {
            mProgress = new ProgressDialog(getActivity());
            mProgress.setTitle(getResources().getString(R.string.loading_info));
            mProgress.setMessage(getResources().getString(R.string.please_wait));
            mProgress.show();
        }
        @Override
        public File doInBackground(String... strings) {
            try {
                return new SummeryPDF(activity).createReport(inquiryListAdapter.inquiryData);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
            // Both caught report failures are printed and end up as this null result, so
            // onPostExecute opens nothing.
            return null;
        }
        @Override
        public void onPostExecute(File pdfFile) {
            mProgress.dismiss();

            // A null result or a file that no longer exists only closes the dialog.
            if (pdfFile != null && pdfFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                Uri contentUri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(activity, "com.mivitra.puchtachbook.provider", pdfFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    contentUri = Uri.fromFile(pdfFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/pdf");
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Reloads the list for the current inquiryType. The constructor touches views and preferences,
     * so it has to run on the main thread; every caller here creates it from a click handler or
     * from onResume.
     */
    public class LoadData extends AsyncTask<Void,Void,Boolean> {
        // Filled in the background; allInquiries takes these rows on the main thread, so two
        // loads in a row never share a list.
        public ArrayList<InquiryListModel> loaded = new ArrayList<>();

        public LoadData() {
            scrollView.smoothScrollTo(0, 0);
            searchLayout.setVisibility(View.GONE);
            searchEditText.setText("");
            searchEditText.clearFocus();
            searchEditText.setCursorVisible(false);
            searchImageView.setVisibility(View.VISIBLE);

            // Hides the keyboard in case the search field had it open.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

            // The active kind gets its own colour: open uses the primary colour, closed uses
            // float_button and all uses main_yellow. The other two links turn grey.
            if (inquiryType == 0) {
                openInquiryLink.setTextColor(getResources().getColor(R.color.colorPrimary));
                closedInquiryLink.setTextColor(getResources().getColor(R.color.gray_color));
                allInquiryLink.setTextColor(getResources().getColor(R.color.gray_color));
            } else if (inquiryType == 1) {
                openInquiryLink.setTextColor(getResources().getColor(R.color.gray_color));
                closedInquiryLink.setTextColor(getResources().getColor(R.color.float_button));
                allInquiryLink.setTextColor(getResources().getColor(R.color.gray_color));
            } else {
                openInquiryLink.setTextColor(getResources().getColor(R.color.gray_color));
                closedInquiryLink.setTextColor(getResources().getColor(R.color.gray_color));
                allInquiryLink.setTextColor(getResources().getColor(R.color.main_yellow));
            }
            Log.i("ALEXDOE","YES");

            // commit writes synchronously, so the index is stored before the load begins.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("inquiry_type_index",inquiryType);
            editor.commit();
        }
        @Override
        public Boolean doInBackground(Void... voids) {
            // Adding Elements
            InquiryDetailsDbAdapter dbInquiries = new InquiryDetailsDbAdapter(activity);
            dbInquiries.open();

            Cursor cursor = null;
            // Uses the same index mapping as the link colours: 0 reads open rows, 1 closed rows,
            // and anything else all rows.
            if (inquiryType == 0) {
                cursor = dbInquiries.fetchAllOpen();
            } else if (inquiryType == 1) {
                cursor = dbInquiries.fetchAllClosed();
            }else{
                cursor = dbInquiries.fetchAllDetails();
            }
            while (cursor.moveToNext()) {
                // get the data from database
                String inquiry_id = cursor.getString(cursor.getColumnIndex("inquiry_id"));
                String inquiry_name = cursor.getString(cursor.getColumnIndex("inquiry_name"));
                String inquiry_number = cursor.getString(cursor.getColumnIndex("inquiry_number"));
                String inquiry_product = cursor.getString(cursor.getColumnIndex("inquiry_product"));
                String inquiry_variant = cursor.getString(cursor.getColumnIndex("inquiry_varient"));
                String inquiry_status = cursor.getString(cursor.getColumnIndex("inquiry_status"));
                // The stored add date-time is passed through TimeAgo.GetString before it goes into
                // the model.
                String inquiry_last_date = TimeAgo.GetString(cursor.getString(cursor.getColumnIndex("inquiry_add_date_time")));

                // Product and variant are joined into one text; for example, product "Sofa" with
                // variant "L" becomes "Sofa(L)".
                loaded.add(new InquiryListModel(inquiry_id, inquiry_name, inquiry_number, inquiry_last_date, inquiry_product+"("+inquiry_variant+")", inquiry_status));
            }
            cursor.close();
            dbInquiries.close();

            return true;
        }
        @Override
        public void onPostExecute(Boolean result) {
            // Add Elements Into List
            allInquiries.clear();
            // The list objects stay the same while their content is swapped here on the main
            // thread, from loaded into allInquiries and then into visibleInquiries.
            allInquiries.addAll(loaded);
            visibleInquiries.clear();
            visibleInquiries.addAll(allInquiries);

            // A new adapter on the refreshed list replaces the old one and any filter state it
            // held. The search watcher works on this one from now on.
            inquiryListAdapter = new InquiryListViewAdapter(activity, visibleInquiries);
            inquiryListView.setAdapter(inquiryListAdapter);
            inquiryListView.invalidateViews();
            inquiryListView.refreshDrawableState();

            // Adding Records in Text
            recordsTextView.setText(inquiryListAdapter.getCount()+" Records");

            // The count line and the placeholder follow the new adapter: zero rows show "0
            // Records" and the placeholder, while one or more rows hide it.
            if(inquiryListAdapter.getCount()>0) placeHolderLayout.setVisibility(View.GONE);
            else placeHolderLayout.setVisibility(View.VISIBLE);
        }
    }
}
