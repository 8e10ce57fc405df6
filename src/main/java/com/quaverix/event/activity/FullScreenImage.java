/*
 * Shows one image, taken from the "imageURL" argument, across the full screen and switches the
 * host activity's window to full-screen mode.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

public class FullScreenImage extends Fragment {

    Context mContext;

    String imageURL;
    ImageView fullPageImageView;
    ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity().getApplicationContext();
        Bundle bundle = this.getArguments();
        // Arguments must be set before creation; a null URL is allowed and simply leaves the image
        // view empty.
        imageURL = bundle.getString("imageURL");

        imageLoader = new ImageLoader(mContext);

        // The flag is set on the activity's window, so it affects the whole activity and nothing
        // in this class clears it when the fragment goes away.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.full_screen_image, container, false);

        fullPageImageView = (ImageView) rootView.findViewById(R.id.full_screen_image_view);
        if (imageURL != null)
            imageLoader.DisplayImage(imageURL, fullPageImageView, 4096, mContext);

        return rootView;
    }
}
