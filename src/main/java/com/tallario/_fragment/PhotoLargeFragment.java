/*
 * Shows one image full size inside PhotoLargeActivity. Before the view is built, the caller sets a
 * URL or an asset path through the setters; saved state fills in either one that was not set. URLs
 * ending in ".gif" load through Glide into a plain ImageView. Other URLs download to a file that
 * SubsamplingScaleImageView then opens, and with no URL the asset path is shown instead.
 */
package com.tallario._fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Priority;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tallario.R;
import com.tallario._activity.PhotoLargeActivity;

import java.io.File;

public class PhotoLargeFragment extends Fragment {
    /**
     * Keys used in the saved-state bundle.
     */
    private static final String ARG_ASSET = "asset";
    private static final String ARG_URL = "url";

    private String imagePath;
    private String imageUrl;

    RequestOptions glideOptions;


    public void setImagePath(String string) {
        imagePath = string;
    }

    public void setImageUrl(String url) {
        imageUrl = url;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved values are used only when the setter left the field null, so a value set before
        // creation wins.
        if (savedInstanceState != null && imagePath == null && savedInstanceState.containsKey(ARG_ASSET)) {
            imagePath = savedInstanceState.getString(ARG_ASSET);
        }
        if (savedInstanceState != null && imageUrl == null && savedInstanceState.containsKey(ARG_URL)) {
            imageUrl = savedInstanceState.getString(ARG_URL);
        }
        View view = inflater.inflate(R.layout.fragment_largephoto_page, container, false);
        final SubsamplingScaleImageView imageLarge = (SubsamplingScaleImageView) view.findViewById(R.id.imageView);
        ImageView imageGif = (ImageView) view.findViewById(R.id.imageView2);

        // Placeholder, error image and disk caching apply only to the GIF branch below.
        glideOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon670_nandu)
                .error(R.drawable.icon670_nandu)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // The ".gif" test is case-sensitive and on the whole string, so "a.GIF" or "a.gif?x=1"
        // takes the other branch.
        if (imageUrl != null && imageUrl.endsWith(".gif")) {
            imageGif.setVisibility(View.VISIBLE);
            imageLarge.setVisibility(View.GONE);

            com.bumptech.glide.Glide.with(this)
                    .load(imageUrl)
                    .apply(glideOptions)
                    .into(imageGif);
        } else {
            imageGif.setVisibility(View.GONE);
            imageLarge.setVisibility(View.VISIBLE);

            if (imageUrl != null) {
                // Downloads to a cached file and passes its file URI to the scale view, which
                // decodes it itself.
                com.bumptech.glide.Glide.with(this).downloadOnly().load(imageUrl).into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        imageLarge.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(Uri.fromFile(resource)));
                    }
                });
                // The host must be a PhotoLargeActivity; clicks are wired only for URL images.
                imageLarge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PhotoLargeActivity) getActivity()).onImageClick();
                    }
                });
            } else if (imagePath != null) {

                // An asset path is used only when there is no URL.
                imageLarge.setImage(com.davemorrissey.labs.subscaleview.ImageSource.asset(imagePath));
            }
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URL is always saved; the asset path only while a view exists.
        outState.putString(ARG_URL, imageUrl);

        if (getView() != null) {
            outState.putString(ARG_ASSET, imagePath);
        }
    }
}
