/*
 * Shows six remote images at a time from a category named in the launching intent, lets the user
 * page through them and opens a full view of the tapped image. onCreate picks the category's last
 * image index, builds the URL prefix, binds the views and loads indexes 1..6. onClick then moves
 * all six position fields by pageStep for next or previous, wrapping at either end, and calls
 * loadImages again. loadImages counts its calls to trigger an interstitial and fetches each image
 * with Glide while that cell's spinner is visible. The six positions are shared state: they decide
 * both what is on screen and which index a tapped cell passes on.
 */
package com.briroto.minnie.mouse.photoeditor.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.briroto.minnie.mouse.photoeditor.Activity.AdBaseActivity;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.R;

/**
 * The activity is the click listener for its own next, previous and six image frames, so all
 * navigation and every tap goes through onClick.
 */
public class ideaGrid extends AdBaseActivity implements View.OnClickListener {
    private TextView noMediaText;
    FrameLayout previousButtonFrame;
    FrameLayout nextButtonFrame;

    /**
     * Six tappable cells; the digit in each name matches the position field whose index it sends
     * when tapped.
     */
    FrameLayout frameImage01;
    FrameLayout frameImage02;
    FrameLayout frameImage03;
    FrameLayout frameImage04;
    FrameLayout frameImage05;
    FrameLayout frameImage06;
    /**
     * Holds the current interstitial so that a new request can destroy the old one first and
     * onDestroy can release the last.
     */
    public InterstitialAd facebookInterstitial;

    /**
     * Page-wide spinner, hidden at the end of onCreate right after the first page load is started.
     */
    ProgressBar progressBarMain;
    /**
     * One spinner per cell, made visible when a page load begins and hidden by that cell's Glide
     * listener on success or failure.
     */
    ProgressBar progressBar01;
    ProgressBar progressBar02;
    ProgressBar progressBar03;
    ProgressBar progressBar04;
    ProgressBar progressBar05;
    ProgressBar progressBar06;
    ImageView imageView01;
    ImageView imageView02;
    ImageView imageView03;
    ImageView imageView04;
    ImageView imageView05;
    ImageView imageView06;

    /**
     * Holds the category name from the intent at first and is then replaced by the full URL
     * prefix; the same prefix is passed on to the full-view screen.
     */
    String baseUrl;
    /**
     * One-based image indexes shown in the six cells; they remain six consecutive values, because
     * every change either shifts all six by the same step or resets all six together.
     */
    int position1;
    int position2;
    int position3;
    int position4;
    int position5;
    int position6;
    /**
     * Highest image index for the category; 90 stays as the default when the category matches none
     * of the known names. Pages line up with it because 60, 90 and 144 are all multiples of
     * pageStep.
     */
    int maxPosition = 90;
    /**
     * Lowest valid index; Previous wraps to the last page when stepping back would go below it.
     */
    int startIndex = 1;
    /**
     * Number of cells on a page and the amount each navigation shifts the positions by.
     */
    int pageStep = 6;
    /**
     * Counts loadImages calls, including the first one from onCreate. With Next pressed
     * repeatedly, the fourth, eighth and twelfth loads trigger the interstitial.
     */
    int loadCount = 0;

    /**
     * Loads the six given indexes into the six cells with one independent Glide request per cell.
     * The requests run asynchronously, so this method returns before any image arrives, and the
     * cells can fill in any order.
     */
    private void loadImages(int p1, int p2, int p3, int p4, int p5, int p6) {
        loadCount++;
        // An interstitial ad is shown on every fourth page load
        if (loadCount % 4 == 0) {
            showInterstitialSafely();
        }
        // Spinners are turned on before any request starts. A cell whose image is already in
        // memory can then still hide its spinner from the listener.
        progressBar01.setVisibility(View.VISIBLE);
        progressBar02.setVisibility(View.VISIBLE);
        progressBar03.setVisibility(View.VISIBLE);
        progressBar04.setVisibility(View.VISIBLE);
        progressBar05.setVisibility(View.VISIBLE);
        progressBar06.setVisibility(View.VISIBLE);

        // Using the application context means these requests are not tied to this activity's
        // lifecycle. For index 7 the URL ends in "1%20(7).jpg".
        Glide.with(getApplicationContext())
                .load(baseUrl + (p1) + ").jpg")
                .fitCenter()
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        // Hiding the spinner here and in onException clears it whether or not the
                        // image loads. Returning false lets Glide go on to set the image, or
                        // handle the failure, itself.
                        progressBar01.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        progressBar01.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView01);
        // The same pattern follows for the second cell, with progressBar02 and imageView02.
        Glide.with(getApplicationContext())
                .load(baseUrl + (p2) + ").jpg")
                .fitCenter()
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        progressBar02.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        progressBar02.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView02);
        Glide.with(getApplicationContext())
                .load(baseUrl + (p3) + ").jpg")
                .fitCenter()
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        progressBar03.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        progressBar03.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView03);
        Glide.with(getApplicationContext())
                .load(baseUrl + (p4) + ").jpg")
                .fitCenter()
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        progressBar04.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        progressBar04.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView04);
        Glide.with(getApplicationContext())
                .load(baseUrl + (p5) + ").jpg")
                .fitCenter()
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        progressBar05.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        progressBar05.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView05);
        // Last cell; the six requests are independent, so a failure here does not affect the other
        // five.
        Glide.with(getApplicationContext())
                .load(baseUrl + (p6) + ").jpg")
                .fitCenter()
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        progressBar06.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        progressBar06.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView06);
    }

    /**
     * Clears Glide's memory cache when leaving so the grid's decoded images are freed. finish is
     * called explicitly so the activity closes whatever the superclass's back handling does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    /**
     * Dispatches by view id. Next and Previous always move all six positions together and reload
     * the page; a cell tap starts IdeaWall with that cell's index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frm_next:
                // Next advances while the last cell is below maxPosition. With 90, the page 79..84
                // moves to 85..90, and from 85..90 the else branch wraps.
                if (position6 < maxPosition) {
                    position1 = position1 + pageStep;
                    position2 = position2 + pageStep;
                    position3 = position3 + pageStep;
                    position4 = position4 + pageStep;
                    position5 = position5 + pageStep;
                    position6 = position6 + pageStep;
                    loadImages(position1, position2, position3, position4, position5, position6);
                } else {
                    // Wrapping forward goes back to the first page, 1..6, and loads it.
                    position1 = 1;
                    position2 = 2;
                    position3 = 3;
                    position4 = 4;
                    position5 = 5;
                    position6 = 6;
                    loadImages(position1, position2, position3, position4, position5, position6);
                }
                break;
            case R.id.frm_previous:
                LogUtils.log(logTag, "im1ooo-->" + position1);
                // Going back from the first page jumps to the last page, maxPosition -
                // pageStep + 1 through maxPosition, and loads it. With 90 that is 85..90.
                if (position1 - pageStep < startIndex) {
                    position1 = maxPosition - pageStep + 1;
                    position2 = maxPosition - pageStep + 2;
                    position3 = maxPosition - pageStep + 3;
                    position4 = maxPosition - pageStep + 4;
                    position5 = maxPosition - pageStep + 5;
                    position6 = maxPosition - pageStep + 6;
                    loadImages(position1, position2, position3, position4, position5, position6);
                    LogUtils.log(logTag, "im1IN-->" + position1);
                } else {
                    // The plain step back keeps pages aligned at 1, 7, 13 and onward, because
                    // every page start is one more than a multiple of pageStep.
                    position1 = position1 - pageStep;
                    position2 = position2 - pageStep;
                    position3 = position3 - pageStep;
                    position4 = position4 - pageStep;
                    position5 = position5 - pageStep;
                    position6 = position6 - pageStep;
                    loadImages(position1, position2, position3, position4, position5, position6);
                    LogUtils.log(logTag, "im1OUT-->" + position1);
                }

                break;
            // Each cell case sends its own position under imgposition and the URL prefix under
            // imgurl_name, so the full view opens on the image that was tapped.
            case R.id.frmImage01:
                // The variable declared in this case is reused by the later cases, which Java
                // allows because all cases share the switch block's scope.
                Intent i = new Intent(getBaseContext(), IdeaWall.class);
                i.putExtra("imgposition", position1);
                i.putExtra("imgurl_name", baseUrl);
                startActivity(i);
                break;
            case R.id.frmImage02:
                i = new Intent(getBaseContext(), IdeaWall.class);
                i.putExtra("imgposition", position2);
                i.putExtra("imgurl_name", baseUrl);
                startActivity(i);
                break;
            case R.id.frmImage03:
                i = new Intent(getBaseContext(), IdeaWall.class);
                i.putExtra("imgposition", position3);
                i.putExtra("imgurl_name", baseUrl);
                startActivity(i);
                break;
            case R.id.frmImage04:
                i = new Intent(getBaseContext(), IdeaWall.class);
                i.putExtra("imgposition", position4);
                i.putExtra("imgurl_name", baseUrl);
                startActivity(i);
                break;
            case R.id.frmImage05:
                i = new Intent(getBaseContext(), IdeaWall.class);
                i.putExtra("imgposition", position5);
                i.putExtra("imgurl_name", baseUrl);
                startActivity(i);
                break;
            case R.id.frmImage06:
                i = new Intent(getBaseContext(), IdeaWall.class);
                i.putExtra("imgposition", position6);
                i.putExtra("imgurl_name", baseUrl);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the category under the url_path extra and picks maxPosition. It then binds the views,
     * registers the listeners and, when a network is reported, loads the first page and sets up
     * the ads.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("url_path")) {
            baseUrl = getIntent().getExtras().getString("url_path");
            // Category names are compared exactly and case-sensitively. Any other value keeps the
            // default of 90 but still forms its URL from that name.
            if (baseUrl.equals("English")) {
                maxPosition = 144;
            } else if (baseUrl.equals("Hindi")) {
                maxPosition = 60;
            } else if (baseUrl.equals("hug")) {
                maxPosition = 144;
            } else if (baseUrl.equals("love")) {
                maxPosition = 90;
            }
            // Image URLs are completed as baseUrl + index + ").jpg"
            baseUrl = "http://apps.example/idea/" + baseUrl + "/1%20(";
        } else {
            finish();
        }
        // Every visit starts at indexes 1..6, the same first page that Next returns to when it
        // wraps.
        position1 = 1;
        position2 = 2;
        position3 = 3;
        position4 = 4;
        position5 = 5;
        position6 = 6;
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        nextButtonFrame = (FrameLayout) findViewById(R.id.frm_next);
        previousButtonFrame = (FrameLayout) findViewById(R.id.frm_previous);

        frameImage01 = (FrameLayout) findViewById(R.id.frmImage01);
        frameImage02 = (FrameLayout) findViewById(R.id.frmImage02);
        frameImage03 = (FrameLayout) findViewById(R.id.frmImage03);
        frameImage04 = (FrameLayout) findViewById(R.id.frmImage04);
        frameImage05 = (FrameLayout) findViewById(R.id.frmImage05);
        frameImage06 = (FrameLayout) findViewById(R.id.frmImage06);

        progressBarMain = (ProgressBar) findViewById(R.id.progressBar00);

        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);

        imageView01 = (ImageView) findViewById(R.id.image01);
        imageView02 = (ImageView) findViewById(R.id.image02);
        imageView03 = (ImageView) findViewById(R.id.image03);
        imageView04 = (ImageView) findViewById(R.id.image04);
        imageView05 = (ImageView) findViewById(R.id.image05);
        imageView06 = (ImageView) findViewById(R.id.image06);

        // All eight clickable frames share this activity as their listener, and onClick tells them
        // apart by id.
        nextButtonFrame.setOnClickListener(this);
        previousButtonFrame.setOnClickListener(this);

        frameImage01.setOnClickListener(this);
        frameImage02.setOnClickListener(this);
        frameImage03.setOnClickListener(this);
        frameImage04.setOnClickListener(this);
        frameImage05.setOnClickListener(this);
        frameImage06.setOnClickListener(this);

        // The first page is requested only when a network is reported. Otherwise an alert is shown
        // and the cells stay empty until Next or Previous triggers a load.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadImages(position1, position2, position3, position4, position5, position6);
        } else {
            permissionHelper.showAlert(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // The page-wide spinner is hidden straight away rather than when images arrive; the
        // per-cell spinners track the real loading.
        progressBarMain.setVisibility(View.GONE);
        // The network is checked again here, so the banner and interstitial are set up only when a
        // connection is reported.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * A new instance is built on every call and replaces the previous one in facebookInterstitial,
     * which is destroyed first; the last one is destroyed with the activity.
     */
    @Override
    public void showInterstitialSafely() {
        if (facebookInterstitial != null)
            facebookInterstitial.destroy();
        // Each request gets a fresh instance, because the old one was destroyed just above.
        facebookInterstitial = new InterstitialAd(this, "");
        // The ad is shown from onAdLoaded, which runs after this method has returned. The empty
        // callbacks mean a failed load just shows nothing and a dismissal needs no follow-up.
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                facebookInterstitial.show();
            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        // loadAd only starts the request; show is called only once the ad reports it has loaded.
        facebookInterstitial.loadAd();
    }

    /**
     * Destroying the interstitial before super.onDestroy lets the ads SDK release it while the
     * activity is still being torn down.
     */
    @Override
    protected void onDestroy() {
        if (facebookInterstitial != null)
            facebookInterstitial.destroy();
        super.onDestroy();
    }

}
