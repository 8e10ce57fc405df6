/*
 * Shows one full-screen advertisement in whichever of three overlaid views matches its type. The
 * ad arrives in the fragment arguments as a serialized object. onCreate reads the ad, and
 * onCreateView inflates the layout, looks up the image, video and web views and builds the image
 * loader. setupUI then needs all of those to be in place: for a known type it shows one view,
 * hides the other two and fills the visible one. Image ads can open a hyperlink on tap, videos
 * start once prepared, and web ads load into the web view.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

public class FullScreenAdFragment extends Fragment
{
    /**
     * Case labels in setupUI must be compile-time constants, so these fields have to stay final
     * and initialised with literals.
     */
    private final String imageType = "image";
    private final String videoType = "video";
    private final String webType = "web";

    private Context mContext;

    VideoView videoViewFullScreenAd;
    ImageView imageViewFullScreenAd;
    WebView webViewFullScreenAd;

    /**
     * Set in onCreate; adType picks the view, adLink is the media or page address, and adHyperLink
     * is the tap target for image ads.
     */
    LocalVariable.fullScreenAdObj fullScreenAdObj;

    ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity().getApplicationContext();

        Bundle bundle = this.getArguments();
        // The caller must set arguments holding the ad under this key; without a bundle this line
        // throws before any view exists.
        fullScreenAdObj = (LocalVariable.fullScreenAdObj) bundle.getSerializable("com.quaverix.event.selectedFullScreenAd");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.full_screen_ad_detail_page, container, false);

        imageViewFullScreenAd = (ImageView) rootView.findViewById(R.id.dialog_full_screen_ad_image_view);
        videoViewFullScreenAd = (VideoView) rootView.findViewById(R.id.dialog_full_screen_ad_video_view);
        webViewFullScreenAd = (WebView) rootView.findViewById(R.id.dialog_full_screen_ad_web_view);

        imageLoader = new ImageLoader(mContext);

        // Runs last because it needs the three views and the loader assigned above.
        setupUI();

        return rootView;
    }

    private void setupUI() {
        // A null adType makes this string switch throw NullPointerException. A type matching no
        // case loads nothing and leaves every view at its layout visibility.
        switch (fullScreenAdObj.adType)
        {
            case imageType:
                imageViewFullScreenAd.setVisibility(View.VISIBLE);
                videoViewFullScreenAd.setVisibility(View.GONE);
                webViewFullScreenAd.setVisibility(View.GONE);
                imageLoader.DisplayImage(fullScreenAdObj.adLink, imageViewFullScreenAd, 4096, mContext);

                //hyperlink for the ad
                if (fullScreenAdObj.adHyperLink != "null") {
                    imageViewFullScreenAd.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Re-checked at tap time: the link opens only if it is neither the
                            // text "null" nor empty, so such a link makes the tap do nothing.
                            if (!fullScreenAdObj.adHyperLink.equals("null") && !fullScreenAdObj.adHyperLink.equals("")) {
                                Intent hyperLinkIntent = new Intent(Intent.ACTION_VIEW);
                                hyperLinkIntent.setData(Uri.parse(fullScreenAdObj.adHyperLink));
                                startActivity(hyperLinkIntent);
                            }
                        }
                    });
                }
                break;
            case videoType:
                imageViewFullScreenAd.setVisibility(View.GONE);
                videoViewFullScreenAd.setVisibility(View.VISIBLE);
                webViewFullScreenAd.setVisibility(View.GONE);
                PlayVideo(fullScreenAdObj.adLink);
                break;
            case webType:
                imageViewFullScreenAd.setVisibility(View.GONE);
                videoViewFullScreenAd.setVisibility(View.GONE);
                webViewFullScreenAd.setVisibility(View.VISIBLE);
                webViewFullScreenAd.loadUrl(fullScreenAdObj.adLink);
                // Overview mode with a wide viewport lays the page out at its full width and
                // starts zoomed out to fit the screen.
                webViewFullScreenAd.getSettings().setLoadWithOverviewMode(true);
                webViewFullScreenAd.getSettings().setUseWideViewPort(true);
                break;
        }
    }

    /**
     * Streams the ad video from a URL into the video view, showing a translucent black backdrop
     * until the player is prepared.
     */
    private void PlayVideo(String url) {
        try {
            Uri myUri1 = Uri.parse(url);
            videoViewFullScreenAd.setVideoURI(myUri1);
            Drawable draw = new ColorDrawable(Color.BLACK);
            // Alpha 130 of 255 makes the black about half opaque (130/255 ≈ 0.51).
            draw.setAlpha(130);
            videoViewFullScreenAd.setBackground(draw);
            videoViewFullScreenAd.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The backdrop is cleared before start() so it no longer sits over the playing
                    // video.
                    videoViewFullScreenAd.setBackgroundColor(Color.TRANSPARENT);
                    videoViewFullScreenAd.start();
                }
            });
        } catch (Exception e) {
            // An exception while setting up playback closes the whole host activity instead of
            // showing an empty ad.
            getActivity().finish();
        }
    }
}
