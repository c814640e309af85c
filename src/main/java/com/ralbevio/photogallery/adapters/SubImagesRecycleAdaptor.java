/*
 * Shows the sub images of one parent image in a grid, where each cell shows either the downloaded
 * full image with an optional delete control, or its thumbnail or a placeholder with a download
 * button. The download button fetches the full file from Firebase Storage into a new local file,
 * stores its path on the SubImage and in the database, and redraws the grid. A long press toggles
 * a per-item delete flag, and confirming deletion removes the local file and clears the stored
 * path. Every handler changes the SubImage fields first and then calls notifyDataSetChanged, so
 * onBindViewHolder picks each cell's state from those fields alone.
 */
package com.ralbevio.photogallery.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.database.DatabaseHelper;
import com.ralbevio.photogallery.interfaces.SubImagesRecycleAdaptorCallbacks;
import com.ralbevio.photogallery.pojos.Image;
import com.ralbevio.photogallery.pojos.SubImage;
import com.ralbevio.photogallery.utilities.Constants.Paths;
import com.ralbevio.photogallery.utilities.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SubImagesRecycleAdaptor extends RecyclerView.Adapter<SubImagesRecycleAdaptor.ViewHolder> {

    private Context mContext;
    /**
     * Supplies the upload date that names the server folder for every download.
     */
    private Image mParentImage;
    /**
     * Shared with the caller by reference; the handlers below change its SubImage objects in
     * place.
     */
    private List<SubImage> mMainList;
    private SubImagesRecycleAdaptorCallbacks mListener;

    public SubImagesRecycleAdaptor(Context context, Image parentImage, List<SubImage> mainList, SubImagesRecycleAdaptorCallbacks listener) {
        mContext = context;
        mParentImage = parentImage;
        mMainList = mainList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_sub_images_recycler_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SubImage subImage = mMainList.get(position);
        holder.nameTV.setText(subImage.getName());

        // A stored path whose file no longer exists falls to the download branch, just as an empty
        // path does.
        if (!TextUtils.isEmpty(subImage.getLocalUrl())
                && new File(subImage.getLocalUrl()).exists()) {
            // The flag is flipped by a long press, so the delete control appears only after one.
            if (subImage.isDeleteEnable()) {
                holder.deleteIV.setVisibility(View.VISIBLE);
                holder.deleteIV.setOnClickListener(new DeleteListener(subImage));
            } else {
                holder.deleteIV.setVisibility(View.GONE);
                // Views are recycled, so a DeleteListener from an earlier bind would otherwise
                // stay on a cell now showing another item.
                holder.deleteIV.setOnClickListener(null);
            }

            holder.imageDownloaderBtn.setVisibility(View.GONE);

            Picasso.with(mContext).load(Uri.fromFile(new File(subImage.getLocalUrl())))
                    .placeholder(R.drawable.blur_square).into(holder.imageView);
            holder.imageView.setOnClickListener(new ImageClickHandler(subImage));
            holder.imageView.setOnLongClickListener(new ImageLongClickHandler(subImage));
        } else {
            // since the image is not available at local directory that's why we need to hide the delete view
            holder.deleteIV.setVisibility(View.GONE);
            holder.deleteIV.setOnClickListener(null);
            holder.imageDownloaderBtn.setVisibility(View.VISIBLE);

            // With no thumbnail path the static placeholder is set directly instead of going
            // through Picasso.
            if (TextUtils.isEmpty(subImage.getLocalThumbUrl()))
                holder.imageView.setImageResource(R.drawable.blur_square);
            else
                Picasso.with(mContext).load(Uri.fromFile(new File(subImage.getLocalThumbUrl())))
                        .placeholder(R.drawable.blur_square).into(holder.imageView);

            // Cleared so an item without its full image can neither open the viewer nor enter
            // delete mode.
            holder.imageView.setOnClickListener(null);
            holder.imageView.setOnLongClickListener(null);
        }
        // Attached in both branches; in the first one the button is hidden, so it cannot be tapped
        // there.
        holder.imageDownloaderBtn.setOnClickListener(new ImageDownloader(subImage, holder.imageDownloaderBtn));
    }

    @Override
    public int getItemCount() {
        return mMainList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout deleteIV;
        AppCompatImageView imageView;
        CircularProgressButton imageDownloaderBtn;
        AppCompatTextView nameTV;

        ViewHolder(View itemView) {
            super(itemView);
            deleteIV = itemView.findViewById(R.id.delete_view);
            imageView = itemView.findViewById(R.id.image_view);
            imageDownloaderBtn = itemView.findViewById(R.id.image_downloader_btn);
            nameTV = itemView.findViewById(R.id.name);
        }
    }

    private class ImageLongClickHandler implements View.OnLongClickListener {
        private SubImage subImage;

        private ImageLongClickHandler(SubImage subImage) {
            this.subImage = subImage;
        }

        @Override
        public boolean onLongClick(View v) {
            // Only the flag changes here; the full refresh rebinds the cell, which shows or hides
            // the delete control. Returning true consumes the long press.
            subImage.setDeleteEnable(!subImage.isDeleteEnable());
            notifyDataSetChanged();
            return true;
        }
    }

    private class ImageClickHandler implements View.OnClickListener {
        private SubImage subImage;

        private ImageClickHandler(SubImage subImage) {
            this.subImage = subImage;
        }

        @Override
        public void onClick(View v) {
            mListener.onImageClick(subImage);
        }
    }

    private class DeleteListener implements View.OnClickListener {
        private SubImage subImage;

        public DeleteListener(SubImage subImage) {
            this.subImage = subImage;
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Delete '" + subImage.getName() + "'")
                    .setMessage("Are you sure you want delete this?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The file is removed only if it exists, but the path is cleared
                            // either way, so the next bind shows the download button.
                            File file = new File(subImage.getLocalUrl());
                            if (file.exists())
                                file.delete();
                            subImage.setLocalUrl("");
                            subImage.setDeleteEnable(false);
                            // Saves the cleared path so it persists after the grid is rebuilt.
                            new DatabaseHelper(mContext).updateLocalUrl(subImage);
                            notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Declining only leaves delete mode; the file and the stored path stay
                            // as they were.
                            subImage.setDeleteEnable(false);
                            notifyDataSetChanged();
                        }
                    }).show();
        }
    }

    private class ImageDownloader implements View.OnClickListener {
        private final SubImage subImage;
        private CircularProgressButton imageDownloaderBtn;

        ImageDownloader(SubImage subImage, CircularProgressButton imageDownloaderBtn) {
            this.subImage = subImage;
            this.imageDownloaderBtn = imageDownloaderBtn;
        }

        @Override
        public void onClick(View v) {
            try {
                // Resets the button so a new download starts from zero, not from a previous
                // attempt's value.
                imageDownloaderBtn.setProgress(0);
                // Throws IOException if the target file cannot be created; the catch below then
                // shows the message and no download starts.
                final File imageFile = new Utility(mContext).getNewImageFile(subImage.getName(), subImage.getFileNameOnServer());
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage.getReference();
                // The server path is the parent directory, the parent's upload date, a separator,
                // the sub images folder and the file name, in that order.
                storageRef.child(Paths.SERVER_PARENT_DIRECTORY_PATH + mParentImage.getImageUploadDateOnServer()
                        + Paths.PATH_SEPARATOR + Paths.SERVER_SUB_IMAGES_DIR + subImage.getFileNameOnServer())
                        .getFile(imageFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // Local file has been created
                                subImage.setLocalUrl(imageFile.getAbsolutePath());
                                // Stores the new path so the full image stays marked as
                                // downloaded.
                                new DatabaseHelper(mContext).updateLocalUrl(subImage);
                                // The refresh rebinds this cell; its file now exists, so the
                                // button is hidden and the image becomes clickable.
                                imageDownloaderBtn.setProgress(0);
                                notifyDataSetChanged();
                            }
                        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // The cast to float comes before the division, so 512 of 2048 bytes gives
                        // 0.25 and a progress of 25; integer division would give 0 until the last
                        // byte.
                        float bytesRatio = (float) taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                        int progress = (int) (100 * bytesRatio);
                        imageDownloaderBtn.setProgress(progress);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle any errors
                        exception.printStackTrace();
                        // On failure the path is left as it was, so the cell keeps its download
                        // button and another tap retries.
                        Toast.makeText(mContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (IOException e) {
                // Covers only the local file creation; failures during the transfer go to the
                // failure listener above.
                e.printStackTrace();
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
