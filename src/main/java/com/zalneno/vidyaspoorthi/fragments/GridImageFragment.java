/*
 * Shows a single image, loaded from a source passed through newInstance, in a full-size ImageView
 * hosted by FullScreenImageActivity, loading it with Glide.
 */
package com.zalneno.vidyaspoorthi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.activities.FullScreenImageActivity;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GridImageFragment extends Fragment {

    private FullScreenImageActivity mActivity;
    private View mView;
    private String mImage;
    /**
     * Public, so the host can reach the view directly; it is null until onCreateView has run.
     */
    public ImageView mImageView;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the image
     * source survives recreation through the arguments Bundle.
     */
    public GridImageFragment() {}

    public static GridImageFragment newInstance(String image) {
        GridImageFragment fragment = new GridImageFragment();
        Bundle b = new Bundle();
        b.putString("image", image);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments set by newInstance, because getArguments() is null otherwise.
        mImage = getArguments().getString("image");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_grid_image, container, false);
        mImageView = mView.findViewById(R.id.fragment_grid_image);
        Log.d("image", mImage);
        // The launcher icon is shown until the load finishes, and DiskCacheStrategy.ALL caches
        // both the original and the transformed image on disk.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_launcher)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Glide.with(mActivity) ties the request to the host activity's lifecycle, so mActivity
        // must already be set by onAttach.
        Glide.with(mActivity).load(mImage).apply(options)
                .into(mImageView);
        return  mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException unless the host is a FullScreenImageActivity.
        mActivity = (FullScreenImageActivity) context;
    }
}
