/*
 * Shows image files from absolute paths in a grid and returns the tapped path as the host
 * activity's result. Glide loads each file with both the disk and memory caches turned off. A
 * failed load swaps in a corrupt-image icon and tags the item view "failed". The click handler
 * reads that tag: a failed cell shows an alert, and any other cell goes to performClick. That
 * method writes the path into the static Share fields, sets RESULT_OK with a "GallaryImg" extra
 * and finishes the host activity. The tag is set asynchronously, so a tap before a load has failed
 * is handled as a normal pick.
 */
package com.mi.laboratorio.Adaptors;


import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.Share;
import com.mi.laboratorio.Utils.SquareLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoneAlbumImagesAdapter extends RecyclerView.Adapter<PhoneAlbumImagesAdapter.ViewHolder> {


    public Activity activity;

    /**
     * The initial list is replaced by the constructor argument.
     */
    public List<String> imagePaths = new ArrayList<>();

    //  Constructor

    public PhoneAlbumImagesAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int i) {

        // With recycling off, a late Glide callback and the "failed" tag stay with the row they
        // belong to.
        holder.setIsRecyclable(false);

        // The shared item_phone_photo layout has an album-name label, which is not used in this
        // grid.
        holder.tvAlbumName.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);

        // Skipping both caches makes every bind decode the file again. If a file at the same path
        // has changed, its current content is shown.
        Glide.with(activity).load(new File(imagePaths.get(i)))
                .error(R.mipmap.ic_launcher)
                .diskCacheStrategy( DiskCacheStrategy.NONE )
                .skipMemoryCache( true )
                .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                holder.ivAlbumImage.setVisibility(View.GONE);
                holder.ivCorruptImage.setVisibility(View.VISIBLE);
                // The click handler below checks this tag to refuse picking an image that failed
                // to load.
                holder.itemView.setTag("failed");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Both image views have their visibility set, so the cell ends with only the
                // loaded image showing.
                holder.progressBar.setVisibility(View.GONE);
                holder.ivCorruptImage.setVisibility(View.GONE);
                holder.ivAlbumImage.setVisibility(View.VISIBLE);
                holder.ivAlbumImage.setImageDrawable(resource);
                return false;
            }
        })
                .into(holder.ivAlbumImage);

        holder.itemView.setOnClickListener(view -> {
            // This cast requires the root of item_phone_photo to be a SquareLayout, which the
            // assignment shows is a RelativeLayout. Any other root type throws ClassCastException
            // on click.
            RelativeLayout cell = (SquareLayout)view;
            String tag = "";
            // A missing tag is treated as "". Only the exact value "failed" blocks the pick; any
            // other non-empty tag is logged and the pick goes ahead.
            if(cell.getTag() != null) {
                tag = cell.getTag().toString();
            }else{
                tag = "";
            }

            if(!tag.equals("")) {
                Log.e("onClick: ", "getTag ==> " + ((RelativeLayout) view).getTag());
                if (tag.equals("failed")) {
                    Share.showAlert(activity,activity.getString(R.string.app_name),"Image failed to load.");
                    return;
                }
            }
            // i is the position captured at bind time. Since the holder is not recycled, it
            // matches this cell's path.
            performClick(i);
        });

    }

    private void performClick(int i){
        Log.e("TAG", "acrtivity from:==>" + activity.getIntent().hasExtra("activity"));
        Share.imageUri = Uri.parse("file:///"+imagePaths.get(i));
        Share.imagePath = imagePaths.get(i);
        Log.e("TAG", " :::: " + Share.imagePath);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("GallaryImg", imagePaths.get(i));
        intent.putExtras(bundle);
        // The result must be set before finish, so the activity that started this one for a result
        // receives RESULT_OK and the "GallaryImg" extra.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_photo,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvAlbumName;
        public ImageView ivAlbumImage;
        public ProgressBar progressBar;
        public ImageView ivCorruptImage;

        public ViewHolder(View itemView) {
            super(itemView);

            tvAlbumName      = itemView.findViewById(R.id.tv_album_name);
            ivAlbumImage     = itemView.findViewById(R.id.iv_album_image);
            progressBar  = itemView.findViewById(R.id.progressBar);
            ivCorruptImage     = itemView.findViewById(R.id.iv_corrupt_image);
        }
    }
}
