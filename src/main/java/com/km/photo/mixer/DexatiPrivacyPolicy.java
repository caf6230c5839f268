/*
 * Shows the privacy-policy text, kept as an HTML string resource, in a TextView below a toolbar
 * with an up arrow. Leaving the screen by back or by the up arrow first shows a full-screen ad
 * when AdManager reports one loaded.
 */
package com.km.photo.mixer;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.ads.AdManager;
import com.kptrxfm.photo.maker.R;

public class DexatiPrivacyPolicy extends AppCompatActivity {

    private TextView mTextView;

    @Override
    public void onBackPressed() {
        if (AdManager.isFullAdLoaded(getApplication())) {
            AdManager.showFullAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();

        supportActionBar.setDisplayHomeAsUpEnabled(true);
        mTextView = (TextView) findViewById(R.id.txt_privacy);

        Spanned buildStyledText;

        // Html.fromHtml turns the resource's tags into styled spans, so the formatting shows in a
        // plain TextView.
        buildStyledText = Html.fromHtml(getString(R.string.privacy_html));

        mTextView.setText(buildStyledText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it takes the same ad-then-close path as
            // the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
