/*
 * Shows the complaints screen: it sets the layout, the action bar icon and title, and binds the
 * list, text box and send button, with no data loading or click handling attached.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalneno.vidyaspoorthi.R;

public class ComplaintActivity extends AppCompatActivity
{
    private ListView mListViewComplaint;
    private EditText mEditTextComplaint;
    private TextView mButtonSend;
     @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complaint);
        // No toolbar is set here, so the action bar comes from the activity theme.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Complaints");
        initializeViews();
    }

    private void initializeViews()
    {
        mListViewComplaint = (ListView)findViewById(R.id.activity_complaint_listview);
        mEditTextComplaint = (EditText)findViewById(R.id.activity_complaint_edittext);
        mButtonSend = (TextView) findViewById(R.id.activity_complaint_button_send);
    }
}
