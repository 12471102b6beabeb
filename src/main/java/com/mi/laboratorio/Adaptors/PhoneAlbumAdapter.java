/*
 * Shows one cell per phone album, with a cover image loaded by Glide and the album name. A
 * progress bar covers the gap until Glide reports success or failure. Tapping a cell copies that
 * album's photo URIs into the static Share.lst_album_image list and opens AlbumImagesActivity for
 * a result with request code 201. Share.lst_album_image is state shared outside this adapter, and
 * it is rewritten on every tap.
 */
package com.mi.laboratorio.Adaptors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mi.laboratorio.Activities.AlbumImagesActivity;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.OnSingleClickListener;
import com.mi.laboratorio.Utils.Share;
import com.mi.laboratorio.model.PhoneAlbum;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PhoneAlbumAdapter extends RecyclerView.Adapter<PhoneAlbumAdapter.ViewHolder> {

    public Activity activity;
    /**
     * The initial ArrayList is replaced by the constructor's Vector, which is a List.
     */
    public List<PhoneAlbum> al_album = new ArrayList<>();

    public PhoneAlbumAdapter(Activity activity, Vector<PhoneAlbum> al_album) {
        this.activity = activity;
        this.al_album = al_album;
    }

    @Override
    public int getItemCount() {
        return al_album.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {

        // With recycling off, RecyclerView does not hand this holder to another position. The
        // asynchronous Glide listener below therefore updates the same row it was started for.
        holder.setIsRecyclable(false);
        // The bar is shown before the load starts and hidden in both listener callbacks. Returning
        // false in them lets Glide still set the image or handle the failure itself.
        holder.progressBar.setVisibility(View.VISIBLE);

        Glide.with(activity).load(al_album.get(i).getCoverUri())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.ivAlbumImage);
        // The name is set right away and does not wait for the image load.
        holder.tvAlbumName.setText(al_album.get(i).getName());

        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The list is cleared first, so it ends up holding only the tapped album's photos,
                // in the album's own order. Without the clear, URIs from earlier taps would pile
                // up.
                Share.lst_album_image.clear();
                for (int j = 0; j < al_album.get(i).getAlbumPhotos().size(); j++) {
                    Share.lst_album_image.add(al_album.get(i).getAlbumPhotos().get(j).getPhotoUri());
                }
                Intent intent = new Intent(activity, AlbumImagesActivity.class);
                intent.putExtra("album_name", al_album.get(i).getName());
                // The host activity receives the outcome in onActivityResult with request code
                // 201.
                activity.startActivityForResult(intent,201);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_photo, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the views of item_phone_photo, the layout the image grid adapter also uses.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvAlbumName;
        public ImageView ivAlbumImage;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);

            tvAlbumName = itemView.findViewById(R.id.tv_album_name);
            ivAlbumImage = itemView.findViewById(R.id.iv_album_image);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
