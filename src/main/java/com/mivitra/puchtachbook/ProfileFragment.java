/*
 * Shows the signed-in user's profile and shares it as an image. Views and the preferences file are
 * bound in onCreateView. onResume, which the lifecycle runs after it, refills every text from
 * preferences and loads a profile photo from external storage if one exists. The share button
 * renders the visiting card view into a bitmap, saves it as a JPEG in the app's internal files
 * directory and hands it to a share chooser.
 */
package com.mivitra.puchtachbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileFragment extends Fragment {

    public TextView businessNameText, brandNameText, userNameText, emailText, mobileText, addressText, versionText;
    public CardView visitingCardLayout;
    public ImageView profileImage;
    public File cardFile;
    public SharedPreferences prefs;
    /**
     * The last card rendered by VisitingCard; cardFile is the JPEG written from it.
     */
    public Bitmap cardBitmap;
    public Button shareButton;

    /**
     * Draws the card view onto a new ARGB_8888 bitmap at its measured size, so the card must
     * already be laid out; a zero width or height makes createBitmap throw.
     */
    public void VisitingCard(CardView layout) {
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        layout.draw(c);
        cardBitmap = b;

        try {
            File mydir = getActivity().getFilesDir();
            // The file name never changes, so each share overwrites the previous image.
            cardFile = new File(mydir, "VisitingCard.jpg");
            FileOutputStream fos = new FileOutputStream(cardFile);
            // Quality 100 is the highest JPEG setting. flush and close finish the file before it
            // is offered to other apps.
            cardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cardFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri mFileProviderUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mFileProviderUri = FileProvider.getUriForFile(getActivity(), "com.mivitra.puchtachbook.provider", cardFile);
            } else {
                mFileProviderUri = Uri.fromFile(cardFile);
            }
            if (cardFile.exists()) {
                // The receiving app gets the image as EXTRA_STREAM, together with a fixed subject
                // and promotional text.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, mFileProviderUri);
                intent.putExtra(Intent.EXTRA_SUBJECT, "PuchtachBook");
                intent.putExtra(Intent.EXTRA_TEXT, "PuchtachBook Automobile is a smart & fast Android App for the automobiles sale business, based on an advanced and innovative CRM system. This new & easy-to-use app is designed to enable automobile sales to grow faster, while saving significant time & money !. Please Download and try once http://bit.ly/puchtachbook .");
                getActivity().startActivity(Intent.createChooser(intent, "Share File"));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Kept in a field because onResume reads it every time the screen returns.
        prefs = getActivity().getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE);
        businessNameText = view.findViewById(R.id.businessNameTextView);
        brandNameText = view.findViewById(R.id.brandNameTextView);
        userNameText = view.findViewById(R.id.userNameTextView);
        emailText = view.findViewById(R.id.emailIDTextView);
        mobileText = view.findViewById(R.id.mobileNumberTextView);
        addressText = view.findViewById(R.id.addressTextView);
        versionText = view.findViewById(R.id.appVersionTextView);
        shareButton = view.findViewById(R.id.shareButton);
        visitingCardLayout = view.findViewById(R.id.visitingCardLayout);
        profileImage = view.findViewById(R.id.profileImageView);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VisitingCard(visitingCardLayout);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The photo path is root + "/PuchtachBook/Profile Pics" + "/profile.jpg" on shared
        // storage. When the file is missing, the view keeps whatever image it already shows.
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root + PreferencesConstants.FileManager.PROFILE_PIC);
        File localFile = new File(folder, "profile.jpg");
        if (localFile.exists()) {
            // decodeFile returns null for an unreadable image, which clears the view.
            Bitmap myBitmap = BitmapFactory.decodeFile(localFile.toString());
            if (localFile.exists())
                profileImage.setImageBitmap(myBitmap);
        }

        // Refilled on every resume so edits made on other screens appear when the user comes back;
        // missing keys show as empty text.
        brandNameText.setText(prefs.getString(PreferencesConstants.SessionManager.USER_BRAND_NAME, ""));
        businessNameText.setText(prefs.getString(PreferencesConstants.SessionManager.USER_BUSINESS_NAME, ""));
        userNameText.setText(prefs.getString(PreferencesConstants.SessionManager.USER_NAME, ""));
        emailText.setText(prefs.getString(PreferencesConstants.SessionManager.USER_EMAIL, ""));
        mobileText.setText(prefs.getString(PreferencesConstants.SessionManager.USER_MOBILE, ""));
        addressText.setText(prefs.getString(PreferencesConstants.SessionManager.USER_BUSINESS_ADDRESS, ""));
        // A fixed label, not read from the package info.
        versionText.setText("V 2.8.33");
    }

}
