/*
 * Loads the receipt page into a WebView once, on creation, and hands the download URL to the
 * inherited downloadFile when the button is tapped; both URLs come from intent extras.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;

/**
 * Shows a fee receipt: the page at the view_url extra, with a button that downloads the receipt
 * file at download_url (both passed by FeeHistoryAdapter).
 */
public class ReceiptActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_receipt_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Receipt");

        WebView webView = (WebView) findViewById(R.id.activity_receipt_webview);
        Button buttonDownload = (Button) findViewById(R.id.activity_receipt_button_download);

        // The page loads only when a network is found; otherwise an alert shows and the web view
        // stays blank.
        if (mCheck.isNetworkAvailable(this)) {
            webView.loadUrl(getIntent().getStringExtra("view_url"));
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }

        // The listener is attached whether or not the page loaded, and it reads the download_url
        // extra afresh on each tap.
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadFile(getIntent().getStringExtra("download_url"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the event still passes to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
