/*
 * Shows a floating card over other apps when a phone call involves a number stored as an inquiry.
 * Each PhonecallReceiver callback stores the Context it receives, and three of them (incoming call
 * received, incoming call ended, outgoing call started) pass the number to Dialog. Dialog returns
 * early unless the call_dialog_show preference is on, looks the number up, copies the matching
 * inquiry into fields, and 1200 ms later adds the dialog_caller view through WindowManager.
 * Buttons on the card remove it and open inquiry details, a follow-up or a WhatsApp chat; dragging
 * moves the card vertically, and a tap without dragging closes it.
 */
package com.mivitra.puchtachbook;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.inquiry.FollowUpActivity;
import com.mivitra.inquiry.InquiryDetailsActivity;
import com.mivitra.util.TimeAgo;

import java.util.Date;

public class CallReceiver extends PhonecallReceiver {

    /**
     * Overlay parameters, view and window manager are shared by the delayed Runnable, the button
     * handlers and the drag listener, and each matching Dialog call replaces them.
     */
    public WindowManager.LayoutParams layoutParams;
    public View mChatHeadView;
    public WindowManager mWindowManager;
    /**
     * Set by every callback before Dialog runs, because Dialog and its listeners use it for
     * preferences, the database, inflation and starting activities.
     */
    public Context context;
    public SharedPreferences preferences;
    /**
     * contactNumber holds the number as stored in the inquiry row, not the caller's raw number.
     * The inquiry fields hold the last matching row and are read later by the overlay and its
     * handlers.
     */
    public String contactNumber="",

        //INQUIRY DATA :
        inquiryId,
        inquiryName,
        inquiryProduct,
        inquiryVariant,
        inquiryTimeAgo,
        inquiryStatus;

    //OPEN DIALOG :
    public void DailyLimits(){
        // Builds a dialog from dialog_caller_2 with the application context. Since that context is
        // not an activity, the window type is set before show: a numeric type on Android O and
        // above, and TYPE_SYSTEM_ALERT below.
        AlertDialog.Builder builder = new AlertDialog.Builder(context.getApplicationContext(), R.style.Theme_AppCompat_Light_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_caller_2, null);

        //INITIALIZING VIEWS :
        ImageView closeImageView = view.findViewById(R.id.closeImageView);


        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(2037);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // After show, the window is made non-focusable and undimmed and pinned to the top. It is
        // stretched to fill the screen by copying its current attributes and overriding width and
        // height.
        WindowManager.LayoutParams layoutParams2 = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.TOP);

        layoutParams2.copyFrom(window.getAttributes());
        layoutParams2.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams2.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams2);

        // The close icon is the only control wired here; a touch outside also cancels the dialog
        // because of setCanceledOnTouchOutside.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Does nothing unless the preference is true; the default is off. Matches on the last 9
     * characters of the number, so prefixes are ignored. Example: "+919876543210" is looked up as
     * "876543210". A number shorter than 9 characters, such as a service code, shows nothing.
     */
    public void Dialog(final String contactNumber){

        final String phone_number = contactNumber;
        // Becomes true if the query returns at least one row; with several rows, the fields end up
        // holding the last one.
        boolean isContactSaved = false;

        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        if(!preferences.getBoolean("call_dialog_show",false) || contactNumber.length() < 9){
            return;
        }

        //CHECK INQUIRY MOBILE :
        final InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(context);
        inquiryDetailsDbAdapter.open();
        // The length check above guarantees the substring start index is not negative.
        Cursor inquiryCursor = inquiryDetailsDbAdapter.fetchInquiryDetailsMobile(contactNumber.substring(contactNumber.length()-9));
        while (inquiryCursor.moveToNext()){
            inquiryId = inquiryCursor.getString(inquiryCursor.getColumnIndex("inquiry_id"));
            inquiryName = inquiryCursor.getString(inquiryCursor.getColumnIndex("inquiry_name"));
            // Overwrites the field with the stored number, which the WhatsApp and follow-up
            // handlers use; the card itself shows phone_number, the raw number from the call
            // event.
            this.contactNumber = inquiryCursor.getString(inquiryCursor.getColumnIndex("inquiry_number"));
            inquiryProduct = inquiryCursor.getString(inquiryCursor.getColumnIndex("inquiry_product"));
            inquiryVariant = inquiryCursor.getString(inquiryCursor.getColumnIndex("inquiry_varient"));
            // TimeAgo turns the stored add date and time into the relative text shown on the card.
            inquiryTimeAgo = TimeAgo.GetString(inquiryCursor.getString(inquiryCursor.getColumnIndex("inquiry_add_date_time")));
            inquiryStatus = inquiryCursor.getString(inquiryCursor.getColumnIndex("inquiry_status"));

            isContactSaved=true;
        }
        inquiryCursor.close();
        inquiryDetailsDbAdapter.close();

        //IF CONTACT IS SAVED - SHOW THE DIALOG :
        if(isContactSaved){

            // The overlay is added 1200 ms after the call event, on the Handler of the thread that
            // runs this callback.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChatHeadView = LayoutInflater.from(context).inflate(R.layout.dialog_caller,null);
                    // Both branches build the same parameters except the window type: TYPE_PHONE
                    // before Android O and TYPE_APPLICATION_OVERLAY from O on. FLAG_NOT_FOCUSABLE
                    // together with FLAG_NOT_TOUCH_MODAL lets keys and touches outside the card
                    // reach the screen beneath, and the card starts 100 px below the top.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        layoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.TYPE_PHONE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                                PixelFormat.TRANSLUCENT);

                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        layoutParams.x = 0;
                        layoutParams.y = 100;

                        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        mWindowManager.addView(mChatHeadView, layoutParams);

                    } else {

                        layoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                                PixelFormat.TRANSLUCENT);

                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        layoutParams.x = 0;
                        layoutParams.y = 100;

                        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        mWindowManager.addView(mChatHeadView, layoutParams);
                    }

                    final LinearLayout detailLayout = mChatHeadView.findViewById(R.id.detailLayout);
                    final ImageView closeImageView = mChatHeadView.findViewById(R.id.closeImageView);
                    final ImageView inquiryInfoImageView = mChatHeadView.findViewById(R.id.inquiryInfoImageView);
                    final ImageView followupImageView = mChatHeadView.findViewById(R.id.followupImageView);
                    final ImageView whatsappImageView = mChatHeadView.findViewById(R.id.whatsappImageView);

                    final TextView inquiryIdTextView = mChatHeadView.findViewById(R.id.inquiryIdTextView);
                    final TextView userTextView = mChatHeadView.findViewById(R.id.usertextView);
                    TextView mobileNumberTextView = mChatHeadView.findViewById(R.id.mobileNumberTextView);
                    TextView inquiryTextView = mChatHeadView.findViewById(R.id.inquiryTextView);

                    mobileNumberTextView.setText(phone_number);
                    inquiryIdTextView.setText(inquiryId);
                    userTextView.setText(inquiryName);
                    // The summary line joins the product, the variant in parentheses and the
                    // TimeAgo text.
                    inquiryTextView.setText("Inquiry For : "+ inquiryProduct + "(" + inquiryVariant + ")" + "  " + inquiryTimeAgo);

                    LinearLayout linearLayoutMain = mChatHeadView.findViewById(R.id.linearLayoutMain);


                    // Every action removes the overlay first. All actions except close then start
                    // an activity with FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity
                    // context requires.
                    closeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mWindowManager.removeView(mChatHeadView);
                        }
                    });

                    detailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mWindowManager.removeView(mChatHeadView);
                            Intent intent = new Intent(context, InquiryDetailsActivity.class);
                            // The id is read back from the card's text view, which was filled from
                            // inquiryId.
                            intent.putExtra("INQUIRY_ID", inquiryIdTextView.getText().toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                    // Does the same as tapping the detail area.
                    inquiryInfoImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mWindowManager.removeView(mChatHeadView);
                            Intent intent = new Intent(context, InquiryDetailsActivity.class);
                            intent.putExtra("INQUIRY_ID", inquiryIdTextView.getText().toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                    whatsappImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mWindowManager.removeView(mChatHeadView);
                            try {

                                Intent sendIntent = new Intent("android.intent.action.MAIN");
                                sendIntent.setComponent(new ComponentName(preferences.getString("whatsapp", "com.whatsapp"), "com.whatsapp.Conversation"));
                                sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(CallReceiver.this.contactNumber.substring(1)) + "@s.whatsapp.net");
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(sendIntent);

                            } catch (Exception e) {
                            }
                        }
                    });

                    followupImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mWindowManager.removeView(mChatHeadView);
                            // Passes the id, name, stored number and status to FollowUpActivity;
                            // the status comes from the field, not from a view.
                            Intent intent = new Intent(context, FollowUpActivity.class);
                            intent.putExtra("INQUIRY_ID",inquiryIdTextView.getText().toString());
                            intent.putExtra("INQUIRY_NAME", userTextView.getText().toString());
                            intent.putExtra("INQUIRY_CONTACT", CallReceiver.this.contactNumber);
                            intent.putExtra("INQUIRY_STATUS", inquiryStatus);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                    //SET AN ON TOUCH LISTENER TO MOVE THE VIEW OF THE TRANSPARENT DIALOG :
                    linearLayoutMain.setOnTouchListener(new View.OnTouchListener() {
                        // Drag state kept per listener: the starting window position and finger
                        // position at ACTION_DOWN, plus the last action seen. The x values are
                        // recorded, but only the y values move the card.
                        private int initialX;
                        private int initialY;
                        private float initialTouchX;
                        private float initialTouchY;
                        private int lastAction;

                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {

                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    initialX = layoutParams.x;
                                    initialY = layoutParams.y;
                                    initialTouchX = motionEvent.getRawX();
                                    initialTouchY = motionEvent.getRawY();
                                    lastAction = motionEvent.getAction();
                                    return true;

                                case MotionEvent.ACTION_MOVE:
                                    // Moves the card by the finger's vertical offset from where it
                                    // went down. Example: y is 100 at DOWN and rawY goes from 500
                                    // to 560, giving y 160.
                                    layoutParams.y = initialY + (int) (motionEvent.getRawY() - initialTouchY);
                                    mWindowManager.updateViewLayout(mChatHeadView, layoutParams);
                                    lastAction = motionEvent.getAction();
                                    return true;

                                case MotionEvent.ACTION_UP:

                                    // A DOWN followed directly by UP, with no MOVE between them,
                                    // counts as a tap and closes the card; after any drag the card
                                    // stays.
                                    if (lastAction == MotionEvent.ACTION_DOWN) {
                                        mWindowManager.removeView(mChatHeadView);
                                    }
                                    lastAction = motionEvent.getAction();
                                    return true;

                            }
                            // Other actions, such as cancel, are not consumed.
                            return false;
                        }
                    });

                }
            }, 1200);

        }
    }

    @Override
    public void onIncomingCallReceived(Context ctx, String number, Date start) {
        context = ctx;
        Dialog(number);
    }

    @Override
    public void onIncomingCallAnswered(Context ctx, String number, Date start) {
        // Answering only refreshes the context; the card added on ringing is left in place.
        context = ctx;
    }

    @Override
    public void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        context = ctx;
        // Shows the card again after an incoming call ends.
        Dialog(number);
    }

    @Override
    public void onOutgoingCallStarted(Context ctx, String number, Date start) {
        context = ctx;
        Dialog(number);
    }

    @Override
    public void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        // The end of an outgoing call and a missed call only refresh the context and show nothing.
        context = ctx;
    }

    @Override
    public void onMissedCall(Context ctx, String number, Date start) {
        context = ctx;
    }

}
