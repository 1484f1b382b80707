/*
 * Shows a fixed list of questions and answers as rows that expand and collapse. onCreate calls
 * addDynamic once per question; each call inflates a row, wires its expand icon and appends the
 * row to faqLayout, so rows appear in call order. Each row keeps its own open or closed state in
 * the text of its flag view rather than in a field, so rows toggle independently of each other.
 */
package com.mivitra.puchtachbook;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class FAQActivity extends AppCompatActivity {
    /**
     * Container that addDynamic appends rows to; it is bound in onCreate before the first
     * addDynamic call.
     */
    public LinearLayout faqLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setTitle("FAQs");
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        faqLayout = findViewById(R.id.faqLinearLayout);
        // The question and answer texts live only in these calls, so adding or reordering a
        // question means adding or moving a call.
        addDynamic("How to use PuchtachBook?", "1.Add Products in Product Section with some details." +
                "\n2.Add inquiry in inquiry section." +
                "\n3.PuchtachBook manage the follow-up alerts");
        addDynamic("How to take Data Backup in PuchtachBook?", "All your data on PuchtachBook is automatically" +
                " backed up when you are connect to the internet. To retrieve data, simply login using the same mobile number which you has used earlier");
        addDynamic("Is my data safe on PuchtachBook?", "All your data on PuchtachBook is 1--% safe " +
                "and is encrypted with a password. Only you can access your data. We do not " +
                "share user data with third-parties or Government/Non-Government organisations.");
        addDynamic("Can i send WhatsApp notification to the Customer directly?", "Yes you can send WhatsApp message to user directly without saving customer's contact number");
        addDynamic("How to close inquiry?", "Click on inquiry from main screen and go-to end of the page is close inquiry option present.");
        addDynamic("How to add follow-up details?", "Click on inquiry from main screen and here is Follow-up Details option in this section you can add new follow-up details");
        addDynamic("Can i get inquiry PDF report?", "Yes you can get the inquiry pdf file in inquiry details PDF button is present");
        addDynamic("How do add and edit products?", "Click on product option in bottom menu here you can manage the products");
        addDynamic("How do I edit my name and business name?", "To edit your business name, simply go to the 'Profile' tab, and click on the edit button");

    }

    /**
     * The click listener captures this row's own flag, icon and answer views, so a tap only ever
     * changes the row it belongs to.
     */
    public void addDynamic(final String heading, String message) {
        /**
         * Inflate one FAQ row with its heading and message
         */
        LayoutInflater inflater = getLayoutInflater();
        final LinearLayout l = (LinearLayout) inflater.inflate(R.layout.custom_faq_list, null);
        final TextView flagTextView = l.findViewById(R.id.flagTextView);
        TextView headingTextView = l.findViewById(R.id.headingTextView);
        headingTextView.setText(heading);
        final TextView messageTextView = l.findViewById(R.id.messageTextView);
        messageTextView.setText(message);

        final ImageView expandImageView = l.findViewById(R.id.expandImageView);
        expandImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag text is the state: "off" means collapsed, so this tap expands the row.
                // Any other text is treated as expanded, and the tap collapses it.
                if (flagTextView.getText().toString().equals("off")) {
                    // The icon turns half a turn about its centre over 200 ms at constant speed
                    // while its image switches to the remove icon.
                    RotateAnimation anim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(200);
                    anim.setInterpolator(new LinearInterpolator());

                    expandImageView.startAnimation(anim);
                    expandImageView.setImageResource(R.drawable.ic_remove_circle);
                    flagTextView.setText("on");
                    messageTextView.setVisibility(View.VISIBLE);
                } else {
                    // Same half-turn animation on collapse, with the image switching back to the
                    // add icon.
                    RotateAnimation anim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(200);
                    anim.setInterpolator(new LinearInterpolator());
                    expandImageView.startAnimation(anim);
                    flagTextView.setText("off");
                    expandImageView.setImageResource(R.drawable.ic_add_circle);
                    // GONE takes the answer out of the layout entirely, so the row shrinks back to
                    // just its heading.
                    messageTextView.setVisibility(View.GONE);

                }
            }
        });

        /**
         * Add the new layout in the parent layout
         */
        faqLayout.addView(l);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
