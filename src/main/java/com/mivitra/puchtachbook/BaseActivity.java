/*
 * Base for screens that need an active subscription. onCreate opens the private preferences file,
 * and every onResume compares the current time with the plan start and end dates stored there as
 * yyyy-MM-dd text. Outside that window, a dialog that cannot be cancelled either opens
 * PlansActivity or finishes the screen, and in both cases the current activity closes. Subclasses
 * that override onCreate must call super before anything reads sharedPreferences, because onResume
 * depends on it.
 */
package com.mivitra.puchtachbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseActivity extends AppCompatActivity {

    public SharedPreferences sharedPreferences;


    /**
     * METHOD FOR CHECKING SUBSCRIPTION STATUS
     * @return TRUE OR FALSE
     */
    public boolean checkSubscription(){
        Date currentDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date startDate = null;
        Date endDate = null;

        try {
            startDate = simpleDateFormat.parse(sharedPreferences.getString("user_plan_start_date", "0000-00-00"));
            endDate = simpleDateFormat.parse(sharedPreferences.getString("user_plan_end_date","0000-00-00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (startDate != null && endDate != null && currentDate.after(startDate) && currentDate.before(endDate)) {
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!checkSubscription()){
            subscriptionAlert();
        }
    }

    /**
     * SUBSCRIPTION ALERT METHOD
     */
    public void subscriptionAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        // Back press cannot dismiss the dialog; the user must choose one of the two buttons.
        builder.setCancelable(false);
        builder.setTitle("Subscription Expired");
        builder.setMessage("Please check your account details and upgrade the subscription. Do you want to upgrade now?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(BaseActivity.this,PlansActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
    }

}
