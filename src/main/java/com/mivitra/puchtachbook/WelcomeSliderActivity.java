/*
 * Pages through two parallel string arrays held in memory. currentPage is the only state: the
 * button handlers either move it forward or leave for login, and showPage redraws the title,
 * description, counter and button label from it.
 */
package com.mivitra.puchtachbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A few welcome pages shown before the first login. Next moves one page on; Next on the last page,
 * or Skip on any page, opens LoginActivity and closes the slider.
 */
public class WelcomeSliderActivity extends AppCompatActivity {
    public String[] titles = {
            "Welcome to PuchtachBook",
            "Never miss a follow-up",
            "Products and reports"};
    /**
     * Must be as long as titles, because showPage indexes both with currentPage while the counter
     * and the last-page test use titles.length alone.
     */
    public String[] descriptions = {
            "Keep every vehicle inquiry of your showroom in one place.",
            "Plan follow-ups and see today's tasks as soon as you open the app.",
            "Add your products, watch open and closed inquiries and share PDF reports."};
    /**
     * onCreate does not restore it, so a recreated activity starts again at the first page.
     */
    public int currentPage = 0;
    public TextView titleTextView, descriptionTextView, pageTextView;
    public Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_slider);

        titleTextView = findViewById(R.id.titleTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        pageTextView = findViewById(R.id.pageTextView);
        nextButton = findViewById(R.id.nextButton);

        showPage();
    }

    public void showPage() {
        titleTextView.setText(titles[currentPage]);
        descriptionTextView.setText(descriptions[currentPage]);
        // The counter is one-based, e.g. the second of three pages shows "2 / 3".
        pageTextView.setText((currentPage + 1) + " / " + titles.length);
        // The last page turns Next into Start.
        nextButton.setText(currentPage == titles.length - 1 ? "Start" : "Next");
    }

    public void NextButton(View view) {
        // Below the last index the page advances; on the last one, labelled Start, it leaves for
        // login instead.
        if (currentPage < titles.length - 1) {
            currentPage++;
            showPage();
        } else {
            openLogin();
        }
    }

    public void SkipButton(View view) {
        openLogin();
    }

    public void openLogin() {
        startActivity(new Intent(WelcomeSliderActivity.this, LoginActivity.class));
        // finish removes the slider from the back stack, so Back from login does not return here.
        finish();
    }
}
