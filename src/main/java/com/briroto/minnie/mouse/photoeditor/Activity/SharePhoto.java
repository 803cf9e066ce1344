/*
 * A screen that shows an image whose path arrives in the "image_uri" extra, lets the user share
 * it, and hosts banner ads. onCreate reads the path, wires the back and home buttons, and loads
 * the image with Glide. It then starts the inherited ad helpers when a network is available and
 * always starts a second banner through loadBannerAd. Next it attaches share handlers for five
 * specific apps plus a generic chooser and hides each app button whose app is not installed.
 * onDestroy releases the banner created by loadBannerAd.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

public class SharePhoto extends AdBaseActivity {
	/**
	 * Taken from the "image_uri" extra; the same string is given to Glide and to every share call.
	 */
	private String imagePath;
	ImageView shareImage, backButton, homeButton;
	/**
	 * Assigned only in loadBannerAd and released in onDestroy.
	 */
	AdView bannerAdView;

	/**
	 * R.id.banner_container must exist in share_photo, otherwise addView fails on a null layout.
	 * Every listener callback shows a long toast to the user. The banner is destroyed with the
	 * activity.
	 */
	public void loadBannerAd() {
		bannerAdView = new AdView(this, "", AdSize.BANNER_HEIGHT_50);
		LinearLayout adRowView = (LinearLayout)findViewById(R.id.banner_container);
		adRowView.addView(bannerAdView);
		// The listener is attached before loadAd so that no callback from the request can be
		// missed.
		bannerAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				Toast.makeText(getHostActivity(), "Ad loaded!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(Ad ad, AdError error) {
				Toast.makeText(getHostActivity(), "Error: " + error.getErrorMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onAdClicked(Ad ad) {
				Toast.makeText(getHostActivity(), "Ad clicked!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Toast.makeText(getHostActivity(), "Impression logged!", Toast.LENGTH_LONG).show();
			}
		});

		// Request an ad
		bannerAdView.loadAd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_photo);
		// The three checks avoid a NullPointerException when the activity is started without
		// extras or without the key.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("image_uri")) {
			imagePath = getIntent().getExtras().getString("image_uri");
		} else {
			// finish() only schedules the close, so the rest of onCreate still runs with imagePath
			// left null.
			finish();
		}

		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		homeButton = (ImageView) findViewById(R.id.imgHome);
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent x = new Intent(SharePhoto.this, SplashActivity.class);
				// NEW_TASK combined with CLEAR_TASK empties the whole task before the splash
				// screen starts, so Back cannot return to this or earlier screens.
				x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(x);
				finish();
			}
		});

		shareImage = (ImageView) findViewById(R.id.img_share);
		// Glide loads the path asynchronously, so onCreate does not block on decoding.
		Glide.with(getHostActivity()).load(imagePath).into(shareImage);

		// Banner and interstitial depend on AppUtils.isNetworkAvailable. loadBannerAd below runs
		// either way.
		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			setupBannerAd(R.id.adLayout);
			maybeShowInterstitial();
		}
		loadBannerAd();

		ImageView share_facebook = (ImageView) findViewById(R.id.share_facebook);
		share_facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Sharing targets one app by its package name; any exception is logged so a
					// failed share leaves the screen open instead of crashing.
					ShareUtils.shareWithPackage(getHostActivity(), imagePath, getString(R.string.app_name),
							"com.facebook.katana");

				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		});

		ImageView share_whatup = (ImageView) findViewById(R.id.share_whatup);
		share_whatup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					ShareUtils.shareWithPackage(getHostActivity(), imagePath, getString(R.string.app_name),
							"com.whatsapp");

				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		});

		ImageView share_instagram = (ImageView) findViewById(R.id.share_instagram);
		share_instagram.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					ShareUtils.shareWithPackage(getHostActivity(), imagePath, getString(R.string.app_name),
							"com.instagram.android");

				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		});

		ImageView share_gplus = (ImageView) findViewById(R.id.share_gplus);
		share_gplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					ShareUtils.shareWithPackage(getHostActivity(), imagePath, getString(R.string.app_name),
							"com.google.android.apps.plus");

				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		});

		ImageView share_twitter = (ImageView) findViewById(R.id.share_twitter);
		share_twitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					ShareUtils.shareWithPackage(getHostActivity(), imagePath, getString(R.string.app_name),
							"com.twitter.android");

				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		});

		ImageView share_other = (ImageView) findViewById(R.id.share_other);
		share_other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading indicator is turned on before the system chooser opens; this handler
				// does not turn it off.
				showLoadingIndicator(true);
				ShareUtils.shareWithChooser(getHostActivity(), imagePath,
						getString(R.string.app_name));

			}
		});
		// Each app button is visible only when AppUtils.isAppInstalled returns true for the same package its
		// click handler passes to ShareUtils.shareWithPackage.
		if (AppUtils.isAppInstalled((Context) getHostActivity(), "com.facebook.katana")) {
			share_facebook.setVisibility(View.VISIBLE);
		} else {
			share_facebook.setVisibility(View.GONE);
		}
		if (AppUtils.isAppInstalled((Context) getHostActivity(), "com.whatsapp")) {
			share_whatup.setVisibility(View.VISIBLE);
		} else {
			share_whatup.setVisibility(View.GONE);
		}
		if (AppUtils.isAppInstalled((Context) getHostActivity(), "com.instagram.android")) {
			share_instagram.setVisibility(View.VISIBLE);
		} else {
			share_instagram.setVisibility(View.GONE);
		}
		if (AppUtils.isAppInstalled((Context) getHostActivity(), "com.google.android.apps.plus")) {
			share_gplus.setVisibility(View.VISIBLE);
		} else {
			share_gplus.setVisibility(View.GONE);
		}
		if (AppUtils.isAppInstalled((Context) getHostActivity(), "com.twitter.android")) {
			share_twitter.setVisibility(View.VISIBLE);
		} else {
			share_twitter.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers the case where onCreate ended before loadBannerAd assigned the
		// field.
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		// The banner is destroyed before super.onDestroy so its resources are released while the
		// activity is still valid.
		super.onDestroy();
	}

}
