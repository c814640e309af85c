/*
 * Binds a list of Image records to grid cells that show the name, the upload date and a picture
 * loaded from its local file with Picasso. A click on the picture passes the Image bound to that
 * cell to the callback, which decides what to open.
 */
package com.ralbevio.photogallery.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.interfaces.MainRecyclerAdapterCallbacks;
import com.ralbevio.photogallery.pojos.Image;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, so the caller's later changes to the list appear once the adapter is
     * notified.
     */
    private List<Image> mMainList;
    private MainRecyclerAdapterCallbacks mListener;

    public MainRecyclerAdapter(Context context, List<Image> mainList, MainRecyclerAdapterCallbacks listener) {
        mContext = context;
        mMainList = mainList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_main_recycler_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Image image = mMainList.get(position);
        holder.nameTV.setText(image.getName());
        // Underscores become spaces and the text is upper-cased, so "ab_cd" is shown as "AB CD".
        holder.dateTV.setText(image.getImageUploadDateOnServer().replace("_", " ").toUpperCase());

        // Picasso loads only when a local path is stored; the blurred placeholder shows while the
        // file is decoded.
        if (!TextUtils.isEmpty(image.getLocalUrl()))
            Picasso.with(mContext).load(Uri.fromFile(new File(image.getLocalUrl()))).placeholder(R.drawable.blur_rectangle).into(holder.imageView);

        // The tag holds the Image from the latest bind of this holder, so a click on a recycled
        // view reports the item now shown, not the first one bound.
        holder.imageView.setTag(image);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onImageClick((Image) holder.imageView.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero cells.
        return mMainList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;
        AppCompatTextView nameTV, dateTV;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            nameTV = itemView.findViewById(R.id.name);
            dateTV = itemView.findViewById(R.id.date);
        }
    }
}
