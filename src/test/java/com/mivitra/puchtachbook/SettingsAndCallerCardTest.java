/*
 * Checks that settings chosen on the settings screen are stored and then used by other screens,
 * and that phone-state broadcasts make the caller card appear, and that its buttons open screens
 * and remove it. A call is simulated by sending the broadcasts the system would send and idling
 * Robolectric's main looper so the receivers run. A caller card is found as an extra window in the
 * window manager. Because a call receiver can keep the last state between broadcasts, each test
 * starts by ending any call, and each scenario ends its calls with IDLE.
 */
package com.mivitra.puchtachbook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.inquiry.FollowUpActivity;
import com.mivitra.inquiry.InquiryDetailsActivity;
import com.mivitra.util.MyFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static com.mivitra.puchtachbook.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** Settings, and the caller card. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndCallerCardTest {
    /**
     * The inquiry's number, which the ringing broadcasts carry so the card can find the inquiry.
     */
    private static final String NUMBER = "+919876543210";

    /** An inquiry with the keys TestDriveActivity saves; its first follow-up on the given date. */
    private static long inquiry(String followDate) {
        ContentValues v = new ContentValues();
        v.put("inquiry_name", "Asha");
        v.put("inquiry_number", NUMBER);
        v.put("inquiry_product", "Rider");
        v.put("inquiry_varient", "Disc");
        // insertData's return is used as the inquiry id, which the follow-up row and the expected
        // intent extras refer to.
        InquiryDetailsDbAdapter db = new InquiryDetailsDbAdapter(getApplication()).open();
        long id = db.insertData(v);
        db.close();
        ContentValues f = new ContentValues();
        // The follow-up points at the inquiry by its id stored as text, e.g. id 1 gives "1".
        f.put("inquiry_id", "" + id);
        f.put("next_follow_mode", "Call");
        f.put("next_follow_date", followDate);
        f.put("next_follow_time", "10:00");
        FollowUpDetailsDbAdapter follow = new FollowUpDetailsDbAdapter(getApplication()).open();
        follow.insertData(f);
        follow.close();
        return id;
    }

    /** A phone-state broadcast as the system sends it, to the receivers the manifest registers. */
    private static void phone(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        // OFFHOOK and IDLE are sent with no number, as in the calls below; only RINGING carries
        // one.
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        getApplication().sendBroadcast(intent);
        // Idling the main looper lets the queued broadcast reach the receivers before the test
        // goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The caller cards shown once the card's delay has passed. */
    private static List<View> cards() {
        // Advances the main looper by 1300 ms so the card's delayed display runs. With the ring at
        // time t, no card exists at t + 1000 and one exists by t + 2300.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        return added();
    }

    /** Windows holding a caller card (the activities' own windows are left out). */
    private static List<View> added() {
        ShadowWindowManagerImpl wm = Shadow.extract(getApplication().getSystemService(Context.WINDOW_SERVICE));
        // Only views with a usertextView count as cards.
        return wm.getViews().stream().filter(v -> v.findViewById(R.id.usertextView) != null).collect(Collectors.toList());
    }

    private static Intent nextStarted() {
        // Pops the next activity started from the application, so each call returns a different
        // intent or null.
        return Shadows.shadowOf(getApplication()).getNextStartedActivity();
    }

    /**
     * PhonecallReceiver ignores a repeated state, so a leftover RINGING or OFFHOOK from another
     * test would change which event the first broadcast means. Sending IDLE first avoids that.
     */
    @Before
    public void callEnded() {
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    @Test
    public void settingsAreSavedAndReadByTheCardTheWhatsAppIntentsAndTheFollowUpDates() {
        long id = inquiry("2030-01-31");
        SettingsActivity settings = start(SettingsActivity.class);
        // The plain WhatsApp button is checked until another is chosen.
        assertEquals(R.id.whatsappRadioButton, settings.whatsappRadioGroup.getCheckedRadioButtonId());
        settings.callerCardSwitch.performClick();
        settings.findViewById(R.id.whatsappBusinessRadioButton).performClick();
        settings.dateFormatSpinner.setSelection(1);
        // Lets the spinner's selection callback run before the stored values are read.
        ShadowLooper.idleMainLooper();
        assertTrue(prefs().getBoolean("call_dialog_show", false));
        assertEquals("com.whatsapp.w4b", prefs().getString("whatsapp", ""));
        assertEquals("dd-MM-yyyy", prefs().getString("date_format", ""));
        // A second screen must read the saved values back into its controls.
        SettingsActivity again = start(SettingsActivity.class);
        assertTrue(again.callerCardSwitch.isChecked());
        assertEquals(R.id.whatsappBusinessRadioButton, again.whatsappRadioGroup.getCheckedRadioButtonId());
        assertEquals("dd-MM-yyyy", again.dateFormatSpinner.getSelectedItem());

        FollowUpActivity follow = Robolectric.buildActivity(FollowUpActivity.class,
                new Intent().putExtra("INQUIRY_ID", "" + id).putExtra("INQUIRY_STATUS", "OPEN")).setup().get();
        ListView list = follow.findViewById(R.id.followListview);
        waitUntil("the follow-ups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The stored "2030-01-31" is shown in the chosen dd-MM-yyyy format as "31-01-2030",
        // followed by the time.
        assertEquals("31-01-2030 10:00", text(list.getAdapter().getView(0, null, list), R.id.openTextView));

        InquiryDetailsActivity details = Robolectric.buildActivity(InquiryDetailsActivity.class,
                new Intent().putExtra("INQUIRY_ID", "" + id)).setup().get();
        details.findViewById(R.id.whatsAppButton).performClick();
        // The WhatsApp button must open the Business package chosen above.
        assertEquals("com.whatsapp.w4b", Shadows.shadowOf(details).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aCallFromAnInquiryShowsTheCardWhoseButtonsOpenItsScreensAndRemoveIt() {
        long id = inquiry(MyFunctions.getDate());
        // The card is off by default, so it is switched on first.
        start(SettingsActivity.class).callerCardSwitch.performClick();

        long rang = SystemClock.uptimeMillis();
        phone(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        // Runs the looper only up to 1000 ms after the ring, which is before the card's delay
        // ends.
        ShadowLooper.idleMainLooper(rang + 1000 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertTrue(added().isEmpty());
        View card = cards().get(0);
        assertEquals("Asha", text(card, R.id.usertextView));
        assertEquals("+919876543210", text(card, R.id.mobileNumberTextView));
        assertTrue(text(card, R.id.inquiryTextView).startsWith("Inquiry For : Rider(Disc)"));
        // Tapping the details part must remove the card and open that inquiry's details.
        card.findViewById(R.id.detailLayout).performClick();
        assertTrue(cards().isEmpty());
        Intent details = nextStarted();
        assertEquals(InquiryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("" + id, details.getStringExtra("INQUIRY_ID"));
        // RINGING then OFFHOOK is an answered call, and no card is shown while it lasts.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(cards().isEmpty());
        // OFFHOOK then IDLE ends the incoming call, and the card shows again.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        View ended = cards().get(0);
        View handle = ended.findViewById(R.id.linearLayoutMain);
        // Dragging from y 100 to y 150 must leave the card window's y at 150.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 150, 0));
        assertEquals(150, ((WindowManager.LayoutParams) ended.getLayoutParams()).y);
        ended.findViewById(R.id.whatsappImageView).performClick();
        assertTrue(cards().isEmpty());
        Intent chat = nextStarted();
        assertEquals("com.whatsapp", chat.getComponent().getPackageName());
        // WhatsApp gets the number without its "+" as the chat id.
        assertEquals("919876543210@s.whatsapp.net", chat.getStringExtra("jid"));

        // Not idled here; the idle inside phone() delivers this broadcast first, so the number is
        // saved before the OFFHOOK that starts the outgoing call.
        getApplication().sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL")
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "09876543210"));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // A call to "09876543210" still shows the card for the inquiry saved with "+919876543210".
        // Its follow-up button passes the inquiry's id, name and status.
        cards().get(0).findViewById(R.id.followupImageView).performClick();
        assertTrue(cards().isEmpty());
        Intent follow = nextStarted();
        assertEquals(FollowUpActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals("" + id, follow.getStringExtra("INQUIRY_ID"));
        assertEquals("Asha", follow.getStringExtra("INQUIRY_NAME"));
        assertEquals("OPEN", follow.getStringExtra("INQUIRY_STATUS"));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // No card is expected when the outgoing call ends.
        assertTrue(cards().isEmpty());
    }

    @Test
    public void noCardWhenTheSettingIsOffOrTheNumberIsUnknown() {
        inquiry(MyFunctions.getDate());
        // The setting is still off, so a known number shows no card.
        phone(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        assertTrue(cards().isEmpty());
        // Each call is ended with IDLE, because a second RINGING in a row would be ignored as a
        // repeated state.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        start(SettingsActivity.class).callerCardSwitch.performClick();
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+911234567890");
        assertTrue(cards().isEmpty());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // A short service number must not show a card either.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "121");
        assertTrue(cards().isEmpty());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
    }
}
