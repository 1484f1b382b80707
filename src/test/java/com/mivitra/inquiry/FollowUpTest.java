/*
 * Drives the follow-up screens under Robolectric against the real database adapters, seeding rows
 * with the static helpers imported from InquiryDetailsTest. FollowUpActivity is opened from an
 * inquiry's details screen, and FollowUpAlertActivity is opened directly; checks then read what
 * the list shows. Rows are read by asking the list's adapter for fresh views, so a check does not
 * depend on which children the list has laid out. Loading and searching finish asynchronously, so
 * list checks go through assertRows, which polls until the activity's progress dialog is hidden
 * and the rows match. Tapping a row opens a detail dialog, and a long press on its save button
 * marks that follow-up done and triggers a reload.
 */
package com.mivitra.inquiry;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.puchtachbook.R;
import com.mivitra.puchtachbook.TestSupport;
import com.mivitra.util.MyFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.mivitra.inquiry.InquiryDetailsTest.*;
import static com.mivitra.puchtachbook.TestSupport.find;
import static org.junit.Assert.*;

/** Follow-ups of an inquiry, and today's follow-up alerts. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {

    /** The texts the list's rows show in one of their views. */
    static List<String> rows(Activity a, int textId) {
        // Asks the adapter for each row with no view to reuse, so the texts come from the
        // adapter's data even before the list lays out children; the result is in adapter order,
        // which is the order the screen shows.
        ListView list = a.findViewById(R.id.followListview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Waits for the app's background load or search to show these rows, then checks them. */
    static void assertRows(Activity a, ProgressDialog loading, int textId, String... expected) {
        try {
            // Polls until the progress dialog is hidden and the rows equal the expected texts in
            // order. If waitUntil gives up with an AssertionError, the catch repeats the
            // comparison with assertEquals, so a failure reports the expected and actual rows
            // instead of a bare timeout.
            TestSupport.waitUntil("the rows", () -> !loading.isShowing() && rows(a, textId).equals(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(expected), rows(a, textId));
        }
    }

    static void tap(Activity a, int position) {
        ListView list = a.findViewById(R.id.followListview);
        // A row freshly built from the adapter is passed as the clicked view, so the tap works
        // whether or not the list has laid out that position.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
    }

    static void search(Activity a, String text) {
        // The search item lives on the activity's Toolbar, found by walking the decor view;
        // expanding it attaches the SearchView before a query can be set.
        MenuItem item = find(a.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.search_items);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        // setQuery with submit false only raises a text change; idling the main looper runs
        // whatever the listener posted before the caller reads rows.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void followUpsListNewestFirstSearchShowDetailsMarkDoneAndAdd() {
        String id = seedInquiry("Asha Rao", "+15550420");
        seedFollowUp(id, "2030-01-02", "10:00", "Meeting", "bring papers");
        String second = seedFollowUp(id, "2030-01-05", "11:30", "Test Drive", "ride the VX");
        InquiryDetailsActivity details = details(id);
        Intent intent = clicked(details, R.id.followUpButton);
        FollowUpActivity a = Robolectric.buildActivity(FollowUpActivity.class, intent).setup().visible().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_button).getVisibility());
        // Both follow-ups belong to one inquiry and the second has the later next date; rows are
        // expected newest first, so its remarks head the list.
        assertRows(a, a.mProgress, R.id.closedTextView, "ride the VX", "bring papers");

        // Filtering by remark text narrows the list to one row, and an empty query restores both
        // rows in the same order.
        search(a, "papers");
        assertRows(a, a.mProgress, R.id.closedTextView, "bring papers");
        search(a, "");
        assertRows(a, a.mProgress, R.id.closedTextView, "ride the VX", "bring papers");

        tap(a, 0);
        // Row 0 is the later follow-up. Its dialog shows mode, date and Pending, and only a long
        // press on save marks it Done in the database.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Test Drive", ((TextView) dialog.findViewById(R.id.followupModeTextView)).getText().toString());
        assertEquals("2030-01-05", ((TextView) dialog.findViewById(R.id.followupDateTextView)).getText().toString());
        assertEquals("Pending", ((TextView) dialog.findViewById(R.id.taskStatusTextView)).getText().toString());
        dialog.findViewById(R.id.saveButton).performLongClick();
        assertEquals("Done", followColumn(second, "follow_status"));
        // The reload after marking shows Done on the first row while the other stays Pending.
        assertRows(a, a.mProgress, R.id.statusTextView, "Done", "Pending");
        ListView list = a.findViewById(R.id.followListview);
        // Row 1 is rendered into the view first built for the Done row 0; the Pending row must
        // still get the main orange colour, so a reused view cannot keep the Done row's colour.
        View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(a.getColor(R.color.main_orange), ((TextView) reused.findViewById(R.id.statusTextView)).getCurrentTextColor());

        Intent add = clicked(a, R.id.add_button);
        AddFollowUpActivity form = Robolectric.buildActivity(AddFollowUpActivity.class, add).setup().get();
        // The date comes from the DatePickerDialog; idling the looper after the positive button
        // lets the date listener fill the field before save.
        form.findViewById(R.id.date_text_input).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, Calendar.MARCH, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.remarks_text_input)).setText("send quote");
        form.findViewById(R.id.saveButton).performClick();
        // A valid save finishes the form; returnTo hands its result back so FollowUpActivity
        // reloads, and the new follow-up, with the latest date, lands on top.
        assertTrue(form.isFinishing());
        returnTo(a, form);
        assertRows(a, a.mProgress, R.id.closedTextView, "send quote", "ride the VX", "bring papers");
        // The open-text view of a row is expected to show the picked day as year-month-day
        // followed by one trailing space.
        assertEquals("2030-03-07 ", rows(a, R.id.openTextView).get(0));
    }

    @Test
    public void addNeedsDateAndRemarksAndClosedInquiriesHaveNoAddButton() {
        String id = seedInquiry("Asha Rao", "+15550421");
        AddFollowUpActivity form = Robolectric.buildActivity(AddFollowUpActivity.class,
                new Intent().putExtra("INQUIRY_ID", id)).setup().get();
        EditText date = form.findViewById(R.id.date_text_input), remarks = form.findViewById(R.id.remarks_text_input);
        remarks.setText("send quote");
        // Remarks without a date are refused with an error on the date field.
        form.findViewById(R.id.saveButton).performClick();
        assertNotNull(date.getError());
        date.setText("07-03-2030");
        // A date with remarks of only a space is refused as well, so blank remarks count as
        // missing, and the form stays open.
        remarks.setText(" ");
        form.findViewById(R.id.saveButton).performClick();
        assertNotNull(remarks.getError());
        assertFalse(form.isFinishing());

        // The inquiry is closed directly in the database. The details screen then passes
        // INQUIRY_STATUS CLOSED with the follow-up intent, and FollowUpActivity hides the add
        // button for it.
        ContentValues closed = new ContentValues();
        closed.put("inquiry_status", "CLOSED");
        InquiryDetailsDbAdapter db = new InquiryDetailsDbAdapter(form).open();
        db.updateDetails(id, closed);
        db.close();
        Intent intent = clicked(details(id), R.id.followUpButton);
        assertEquals("CLOSED", intent.getStringExtra("INQUIRY_STATUS"));
        FollowUpActivity followUps = Robolectric.buildActivity(FollowUpActivity.class, intent).setup().get();
        assertEquals(View.GONE, followUps.findViewById(R.id.add_button).getVisibility());
    }

    @Test
    public void alertsListTodaysOpenFollowUpsWithTheirInquiryAndMarkDoneDropsThem() {
        // Today's date comes from the same MyFunctions.getDate the app uses, so the seeded rows
        // match the day the alert screen asks for.
        String today = MyFunctions.getDate();
        String id = seedInquiry("Asha Rao", "+15550422");
        String due = seedFollowUp(id, today, "10:00", "Meeting", "bring papers");
        seedFollowUp(id, today, "12:00", "Test Drive", "ride the VX");
        seedFollowUp(id, "2030-01-02", "10:00", "Meeting", "later");
        // The follow-up marked Done here is dated today but must not appear; together with the one
        // on a later date, this leaves two open follow-ups for today.
        ContentValues done = new ContentValues();
        done.put("follow_status", "Done");
        FollowUpDetailsDbAdapter db = new FollowUpDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.updateDetails(seedFollowUp(id, today, "09:00", "Meeting", "already met"), done);
        db.close();

        FollowUpAlertActivity a = Robolectric.buildActivity(FollowUpAlertActivity.class).setup().visible().get();
        // Within one day the later time comes first: 12:00 is listed above 10:00.
        assertRows(a, a.mProgress, R.id.closedTextView, "ride the VX", "bring papers");
        search(a, "papers");
        assertRows(a, a.mProgress, R.id.closedTextView, "bring papers");

        tap(a, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The alert dialog also shows inquiry data: the name, and product with variant in
        // parentheses and no space between them.
        assertEquals("Asha Rao", ((TextView) dialog.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Zeta(VX)", ((TextView) dialog.findViewById(R.id.inquiryModelTextView)).getText().toString());
        dialog.findViewById(R.id.detailButton).performClick();
        // The detail button starts InquiryDetailsActivity with the follow-up's inquiry id as
        // INQUIRY_ID.
        Intent open = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(InquiryDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("INQUIRY_ID"));

        // The papers filter still picks row 0. After it is marked Done, the reload lists the other
        // open follow-up for today even though that row does not match the earlier query.
        tap(a, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performLongClick();
        assertEquals("Done", followColumn(due, "follow_status"));
        assertRows(a, a.mProgress, R.id.closedTextView, "ride the VX");

        // The shown list changes only when the reload hands its rows to the list view.
        seedFollowUp(id, today, "11:00", "Meeting", "phone back");
        ListView list = a.findViewById(R.id.followListview);
        FollowUpAlertActivity.LoadData reload = a.new LoadData();
        // doInBackground is called by hand on this thread. Afterwards the list view's count must
        // still equal its adapter's, so the background step does not change the data behind the
        // adapter already shown.
        reload.doInBackground();
        assertEquals(list.getCount(), list.getAdapter().getCount());
        reload.onPostExecute(true);
        // Only onPostExecute shows the new 11:00 row, which sorts below the 12:00 one.
        assertRows(a, a.mProgress, R.id.closedTextView, "ride the VX", "phone back");
    }
}
