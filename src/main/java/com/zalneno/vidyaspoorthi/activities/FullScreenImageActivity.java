/*
 * Shows a swipeable full-screen gallery of images passed in the intent, starting at a given index.
 * The caller supplies pos, a string index, and list, the relative image paths. Each page is a
 * GridImageFragment that loads the base URL joined with its path. When a page is selected, the
 * zoom is reset on the pager's child views next to that index.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.fragments.GridImageFragment;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.TouchImageView;

import java.util.ArrayList;

public class FullScreenImageActivity extends BaseActivity
{
    private ViewPager mViewPager;
    private String pos;
    private ArrayList<String> mListOfImages;
    private int mPreviousPage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_grid_full_view);

        // Runs before the extras are read because it resets mListOfImages to an empty list;
        // reading the extras first would discard the intent's list.
        initializeViews();
        if (getIntent().getStringExtra("pos") != null && getIntent().getStringArrayListExtra("list") != null)
        {
            pos = getIntent().getStringExtra("pos");
            mListOfImages = getIntent().getStringArrayListExtra("list");
        }
        MyPageAdapter pageAdapter = new MyPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pageAdapter);
        // pos arrives as a string index, so "2" opens the third image.
        mViewPager.setCurrentItem(Integer.parseInt(pos));
        // Keeps up to three pages alive on each side of the current one.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                // Resets zoom on the pager child views at indexes position - 1 and position + 1
                // when they exist, bounded by getChildCount.
                if (position > 0)
                {
                    View leftView = mViewPager.getChildAt(position - 1);
                    if (leftView != null)
                    {
                        TouchImageView imageView = (TouchImageView) leftView.findViewById(R.id.fragment_grid_image);
                        imageView.resetZoom();
                    }
                }
                if (position < mViewPager.getChildCount() - 1)
                {
                    View rightView = mViewPager.getChildAt(position + 1);
                    if (rightView != null)
                    {
                        TouchImageView imageView = (TouchImageView) rightView.findViewById(R.id.fragment_grid_image);
                        imageView.resetZoom();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    /**
     * FragmentStatePagerAdapter keeps only the saved state of pages far from the current one, so a
     * large gallery does not hold every fragment.
     */
    private class MyPageAdapter extends FragmentStatePagerAdapter
    {
        FragmentManager fragMan;

        public MyPageAdapter(FragmentManager fm)
        {
            super(fm);
            fragMan = fm;
        }

        @Override
        public GridImageFragment getItem(int position)
        {
            // Each stored path is relative, so the base URL from Singleton is put in front to form
            // the address the fragment loads.
            return GridImageFragment.newInstance(Singleton.getInstance().getUrlBase() +
                    mListOfImages.get(position));
        }

        @Override
        public int getCount()
        {
            return mListOfImages.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager recreate every page whenever notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }
    }

    private void initializeViews()
    {
        mViewPager = (ViewPager) findViewById(R.id.fragment_grid_full_view_viewpager);

        mListOfImages = new ArrayList<>();

        mPreviousPage = 0;
    }

    @Override
    public void onBackPressed()
    {
        FullScreenImageActivity.this.finish();
    }
}
