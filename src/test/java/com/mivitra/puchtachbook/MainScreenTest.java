/*
 * Covers MainMenu's shell under Robolectric: the bottom tabs with their fragments and titles, and
 * the count of today's open follow-ups on the badge and in a notification. It also covers the
 * Products tab's list and the start and restart of BackgroundService. Rows are written with the
 * app's own database adapters before the menu opens. mainMenu opens the menu with the intent that
 * sign-in returns, then waits for badgeView, which later checks read. waitUntil covers fragment
 * changes and loads that finish after the action that starts them.
 */
package com.mivitra.puchtachbook;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.db.ProductsDetailsDbAdapter;
import com.mivitra.inquiry.FollowUpAlertActivity;
import com.mivitra.products.AddProduct;
import com.mivitra.products.ProductDetailsActivity;
import com.mivitra.util.MyFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.mivitra.puchtachbook.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** Bottom tabs, today's follow-ups, the products tab, and BackgroundService. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Signs in and opens MainMenu as sign-in does (behind the subscription dialog). */
    private static MainMenu mainMenu(String mobile) {
        // signIn returns the intent its screen would start next, so the menu gets the same extras
        // as after sign-in. The wait ends once badgeView is set, and the badge tests read it right
        // away.
        Intent next = signIn(mobile);
        freshProcess();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
        waitUntil("the menu", () -> menu.badgeView != null);
        return menu;
    }

    /** An inquiry with keys TestDriveActivity and CloseInquiryActivity save. */
    private static long inquiry(String productId, String status) {
        // The product id is stored as text in inquiry_product_id. A null status leaves the column
        // unset, and the Products tab counts such a row as open.
        ContentValues v = new ContentValues();
        v.put("inquiry_name", "Asha");
        v.put("inquiry_product_id", productId);
        if (status != null) v.put("inquiry_status", status);
        InquiryDetailsDbAdapter db = new InquiryDetailsDbAdapter(getApplication()).open();
        long id = db.insertData(v);
        db.close();
        return id;
    }

    /**
     * Follow-ups are inserted open. A non-null status is then written onto the new row, found by
     * the id insertData returned.
     */
    private static void followUp(long inquiryId, String date, String status) {
        ContentValues v = new ContentValues();
        v.put("inquiry_id", "" + inquiryId);
        v.put("next_follow_date", date);
        v.put("next_follow_time", "10:00");
        FollowUpDetailsDbAdapter db = new FollowUpDetailsDbAdapter(getApplication()).open();
        long id = db.insertData(v);
        if (status != null) {
            ContentValues done = new ContentValues();
            done.put("follow_status", status);
            db.updateDetails("" + id, done);
        }
        db.close();
    }

    private static long product(String name, String varients) {
        ContentValues v = new ContentValues();
        v.put("product_name", name);
        v.put("product_varients", varients);
        ProductsDetailsDbAdapter db = new ProductsDetailsDbAdapter(getApplication()).open();
        long id = db.insertData(v);
        db.close();
        return id;
    }

    private static List<Notification> notifications() {
        return Shadows.shadowOf((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Home is shown first. Each tab is then selected, and once its fragment is in the container
     * the title is checked, ending back on Home.
     */
    @Test
    public void bottomTabsLoadTheirFragmentsAndTitles() {
        MainMenu menu = mainMenu("+15550500");
        assertEquals("PuchtachBook", menu.getTitle().toString());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        Object[][] tabs = {{R.id.navigation_products, "Products", ProductsFragment.class},
                {R.id.navigation_profile, "Profile", ProfileFragment.class},
                {R.id.navigation_home, "PuchtachBook", HomeFragment.class}};
        for (Object[] tab : tabs) {
            menu.bottomNavigation.setSelectedItemId((Integer) tab[0]);
            waitUntil("the tab", () -> ((Class<?>) tab[2]).isInstance(
                    menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
            assertEquals(tab[1], menu.getTitle().toString());
        }
    }

    /**
     * Worked numbers: one inquiry has four follow-ups, but one is Done and one has a past date, so
     * both the badge and the notification count 2. The notification's tap intent and a click on
     * the badge's parent both lead to FollowUpAlertActivity.
     */
    @Test
    public void todaysOpenFollowUpsShowOnTheBadgeAndInANotificationAndTheBellOpensThem() {
        long id = inquiry("1", null);
        followUp(id, MyFunctions.getDate(), null);
        followUp(id, MyFunctions.getDate(), null);
        followUp(id, MyFunctions.getDate(), "Done");
        followUp(id, "2000-01-01", null);
        MainMenu menu = mainMenu("+15550501");
        assertEquals(View.VISIBLE, menu.badgeView.getVisibility());
        assertEquals("2", menu.badgeView.getText().toString());
        assertEquals(1, notifications().size());
        Notification note = notifications().get(0);
        assertEquals("You have 2 task today", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(FollowUpAlertActivity.class.getName(),
                Shadows.shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        ((View) menu.badgeView.getParent()).performClick();
        assertEquals(FollowUpAlertActivity.class.getName(),
                Shadows.shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With no follow-ups, the badge is hidden and nothing is posted. After 120 open follow-ups for
     * today, a second MainMenu, opened with the first one's intent, reads the count again. It caps
     * the badge at 99 while the notification states the full 120.
     */
    @Test
    public void theBadgeHidesAtZeroAndStopsAtNinetyNine() {
        MainMenu menu = mainMenu("+15550502");
        assertEquals(View.GONE, menu.badgeView.getVisibility());
        assertTrue(notifications().isEmpty());

        long id = inquiry("1", null);
        for (int i = 0; i < 120; i++) followUp(id, MyFunctions.getDate(), null);
        MainMenu again = Robolectric.buildActivity(MainMenu.class, menu.getIntent()).setup().get();
        waitUntil("the menu", () -> again.badgeView != null);
        assertEquals("99", again.badgeView.getText().toString());
        assertEquals("You have 120 task today",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Worked numbers: Rider's variants Disc#Drum# count as 2. Of its three inquiries, the two
     * without a status are open and one is CLOSED; Scoot has none, so it shows 0 open. Going to
     * Home and back makes the tab load again after the rows are written.
     */
    @Test
    public void productsTabShowsThePlaceholderThenProductsWithCountsAndOpensDetailsAndAddProduct() {
        MainMenu menu = mainMenu("+15550503");
        menu.bottomNavigation.setSelectedItemId(R.id.navigation_products);
        ProductsFragment empty = productsTab(menu);
        waitUntil("the placeholder", () -> empty.placeHolderLayout.getVisibility() == View.VISIBLE);

        long rider = product("Rider", "Disc#Drum#");
        product("Scoot", "Std#");
        inquiry("" + rider, null);
        inquiry("" + rider, null);
        inquiry("" + rider, "CLOSED");
        menu.bottomNavigation.setSelectedItemId(R.id.navigation_home);
        menu.bottomNavigation.setSelectedItemId(R.id.navigation_products);
        ProductsFragment tab = productsTab(menu);
        ListView list = tab.productsListView;
        waitUntil("the products", () -> list.getCount() == 2);
        // The row is built straight from the adapter, so its text does not depend on the list
        // having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rider", text(row, R.id.groupNameTextView));
        assertEquals("2 varients", text(row, R.id.contactsTextView));
        assertEquals("2 open", text(row, R.id.openTextView));
        assertEquals("1 closed", text(row, R.id.closedTextView));
        assertEquals("0 open", text(list.getAdapter().getView(1, null, list), R.id.openTextView));
        assertEquals(View.GONE, tab.placeHolderLayout.getVisibility());

        // The click passes the product's row id, as a string, in PRODUCT_ID.
        list.performItemClick(row, 0, 0);
        Intent details = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("" + rider, details.getStringExtra("PRODUCT_ID"));
        tab.getView().findViewById(R.id.add_button).performClick();
        assertEquals(AddProduct.class.getName(),
                Shadows.shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // The user goes to another tab while the products load: the load still ends.
        ProductsFragment.LoadData load = tab.new LoadData();
        menu.bottomNavigation.setSelectedItemId(R.id.navigation_home);
        ShadowLooper.idleMainLooper();
        // doInBackground is called by hand on the test thread after Home has replaced the tab, and
        // loaded still holds both products.
        load.doInBackground();
        assertEquals(2, load.loaded.size());
    }

    /**
     * Opening the menu starts BackgroundService exactly once. onStartCommand returns START_STICKY
     * and starts nothing more, while onTaskRemoved starts the service again.
     */
    @Test
    public void backgroundServiceStartsWithMainMenuIsStickyAndRestartsWhenTheTaskGoes() {
        mainMenu("+15550505");
        ShadowApplication shadowApp = Shadows.shadowOf(getApplication());
        Intent started = shadowApp.getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowApp.getNextStartedService());

        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, started).create();
        assertEquals(Service.START_STICKY, service.get().onStartCommand(started, 0, 1));
        assertNull(shadowApp.getNextStartedService());
        service.get().onTaskRemoved(new Intent());
        assertEquals(BackgroundService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    /**
     * Waiting for the resumed state as well as the class means the fragment's views exist before
     * the caller reads placeHolderLayout or productsListView.
     */
    private static ProductsFragment productsTab(MainMenu menu) {
        waitUntil("the products tab", () -> menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProductsFragment
                && menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container).isResumed());
        return (ProductsFragment) menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

}
