/*
 * Shows a grid of images from a list of relative paths. Each image is loaded with Glide from the
 * base string held by Singleton followed by the path, with no separator added. Paths are read from
 * the list on each bind, so the caller's list is what the grid shows.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.bumptech.glide.Glide;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private List<String> mGalleryList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public GalleryAdapter(Context context, List<String> list) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mGalleryList = list;
    }

    @Override
    public int getCount() {
        return mGalleryList.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the raw path, not the full URL.
        return mGalleryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {

        HViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_gallery, null);
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }

        // The image view is looked up on every bind, even when the holder is reused.
        viewHolder.img = (ImageView) view.findViewById(R.id.list_item_gallery_imageview);

        // An empty path starts no load request: a recycled cell's pending load is cancelled and
        // the gallery icon shown.
        if (!mGalleryList.get(pos).equals("")) {
            // equals is called on the path, so a list entry must not be null.
            Glide.with(mContext).load(Singleton.getInstance().getUrlBase() + mGalleryList.get(pos)).into(viewHolder.img);
        } else {
            Glide.with(mContext).clear(viewHolder.img);
            viewHolder.img.setImageResource(R.mipmap.ic_gallery);
        }

        return view;
    }

    class HViewHolder {
        ImageView img;
    }
}
