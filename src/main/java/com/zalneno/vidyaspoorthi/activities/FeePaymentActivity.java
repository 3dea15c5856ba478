/*
 * Shows the selected child's fee history under a header built from the student_* preferences.
 * onCreate sets up the toolbar with an up arrow and binds the views. onResume refreshes the
 * header, attaches click handlers and installs a one-page adapter holding a FeeHistoryFragment, so
 * returning from another screen picks up a changed selection. The header's two tap targets open
 * the child picker, to switch child, or the profile screen.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.fragments.FeeHistoryFragment;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FeePaymentActivity extends BaseActivity implements View.OnClickListener
{
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView mTextViewClass, mTextViewName;
    private ImageView mImageViewChild;
    private LinearLayout mButtonView, mButtonSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_payment);

        Toolbar toolbar = (Toolbar)findViewById(R.id.activity_fee_payment_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("  Fee History");

        initializeViews();

        // setupWithViewPager in onResume rebuilds the tabs from the adapter's page titles, so this
        // tab is replaced on the first resume.
        mTabLayout.addTab(mTabLayout.newTab().setText("Fee History"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    private void initializeViews()
    {
        mTabLayout = (TabLayout) findViewById(R.id.activity_fee_payment_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.activity_fee_payment_viewpager);
        mTextViewClass = (TextView) findViewById(R.id.activity_fee_payment_textview_class_section);
        mTextViewName = (TextView) findViewById(R.id.activity_fee_payment_textview_student_name);
        mImageViewChild = (ImageView) findViewById(R.id.activity_fee_payment_imageview_image);
        mButtonView = (LinearLayout) findViewById(R.id.activity_fee_payment_child_layout);
        mButtonSwitch = (LinearLayout) findViewById(R.id.activity_fee_payment_button_switch_layout);
    }

    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FeeHistoryFragment(), "Fee History");
        viewPager.setAdapter(adapter);
    }

    /**
     * Always exposes one page titled Fee History. getItem builds a new FeeHistoryFragment whatever
     * the position, and FragmentPagerAdapter calls it only when the fragment manager has no
     * fragment for that page yet.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return new FeeHistoryFragment();
        }

        private void addFrag(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public int getCount()
        {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return "Fee History";
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_fee_payment_button_switch_layout:
                // Started without the coming_from extra, so the picker closes itself after a
                // choice and this screen's onResume then shows the new child.
                startActivity(new Intent(FeePaymentActivity.this, ChildListActivity.class));
                break;
            case R.id.activity_fee_payment_child_layout:
                startActivity(new Intent(FeePaymentActivity.this, ProfileActivity.class));
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Read on each resume rather than in onCreate, so the header follows any selection made on
        // the picker.
        mTextViewName.setText(mPrefs.getString("student_name", ""));
        Typeface poppins = Typeface.createFromAsset(this.getAssets(), "Poppins_Bold.ttf");
        mTextViewName.setTypeface(poppins);
        String section = mPrefs.getString("student_section", "");

        // Example: class 5 and section B give Class : 5   Section: "B". A section stored as null,
        // 0 or empty drops the section part and gives Class : 5.
        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + "   Section: \"" + section + "\"");
        if(section.equals("null") || section.equals("0") || section.equals(""))
            mTextViewClass.setText("Class : " + mPrefs.getString("student_class", ""));

        // An empty image path leaves the image view as it is, so no empty URL is passed to Glide.
        if(!mPrefs.getString("student_image", "").equals(""))
            Glide.with(this).load(mPrefs.getString("student_image", "")).into(mImageViewChild);

        mButtonSwitch.setOnClickListener(this);
        mButtonView.setOnClickListener(this);

        // single_child is set to true by the picker's one-child path, where there is no other
        // child to switch to.
        if(mPrefs.getString("single_child", "").equals("true"))
            mButtonSwitch.setVisibility(View.GONE);

        // A new adapter is installed on every resume, and the tabs are then linked to it.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
