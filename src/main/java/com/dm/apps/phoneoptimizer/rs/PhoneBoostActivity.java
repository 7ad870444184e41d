/*
 * Plays a short boost animation, then shows a result panel with a check-mark flip, stores the
 * optimize time, and a few seconds later closes this screen and several battery screens. onCreate
 * keeps the saved-state bundle, and SetView reads the headers, the notification flag and the
 * result text from it. On a fresh start those values come from the launching intent's extras
 * instead, and onSaveInstanceState writes them back under the same keys. A main-looper handler
 * times the steps: 3000 ms after start the result appears and animation1 runs, and when it ends
 * animation2 plays and the exit is queued 5000 ms later. Separately, each onResume checks stored
 * flags to decide whether to load an AdMob native ad into the ad area or hide that area.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.utils.SharePreferenceUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class PhoneBoostActivity extends AppCompatActivity implements Animation.AnimationListener
{
	/**
	 * Saved state from onCreate. Null means a fresh start, so values come from the intent extras;
	 * non-null means recreation, so they come from the keys written in onSaveInstanceState.
	 */
	Bundle activity_bundle = null;
	/**
	 * If either header stays empty, setUpActionBar falls back to the phone and boost labels for
	 * both titles.
	 */
	String activity_header_1 = "";
	String activity_header_2 = "";
	RelativeLayout rel_boosting_process, rel_booster_rocket, rel_native_ad;
	ImageView img_starts, img_done;
	LinearLayout lin_result;
	TextView txt_optimized_result;
	Animation animationStars;
	Animation animationRocket;
	Animation animation1;
	Animation animation2;
	AdRequest native_ad_request;
	NativeAd ad_mob_native_ad;
	String from_notification= "No";
	/**
	 * Bound to the main looper, so the posted runnables touch views on the UI thread.
	 */
	Handler boost_handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppConstants.overridePendingTransitionEnter(PhoneBoostActivity.this);

		activity_bundle = savedInstanceState;
		SetView();
	}

	private void SetView()
	{
		setContentView(R.layout.activity_phone_boost);

		if(activity_bundle == null)
		{
			// The intent must carry extras with a non-null IsBattery string, since equals is
			// called on it. Only the exact value "yes" picks the battery optimization headers; any
			// other value picks the phone boost ones.
			from_notification = getIntent().getExtras().getString("From Notification");
			if (getIntent().getExtras().getString("IsBattery").equals("yes"))
			{
				// For Battery Optimization header_1 for battery optimization
				activity_header_1 = getResources().getString(R.string.lbl_header_battery);
				activity_header_2 = getResources().getString(R.string.lbl_header_optimization);
			}
			else
			{
				activity_header_1 = getResources().getString(R.string.lbl_header_phone);
				activity_header_2 = getResources().getString(R.string.lbl_header_boost);
			}
		}
		else
		{
			// On recreation each value comes back as a Serializable and is cast to String,
			// matching the String values onSaveInstanceState puts under these keys.
			from_notification = (String) activity_bundle.getSerializable("From Notification");
			if (((String)activity_bundle.getSerializable("IsBattery")).equals("yes"))
			{
				// For Battery Optimization header_1 for battery optimization
				activity_header_1 = getResources().getString(R.string.lbl_header_battery);
				activity_header_2 = getResources().getString(R.string.lbl_header_optimization);
			}
			else
			{
				activity_header_1 = getResources().getString(R.string.lbl_header_phone);
				activity_header_2 = getResources().getString(R.string.lbl_header_boost);
			}
		}

		// The headers must be set before setUpActionBar reads them. initViews must run before the
		// lines below, because it assigns the views and loads the animations they use.
		setUpActionBar();
		initViews();

		// The process panel shows first; the result panel stays hidden until the delayed step
		// swaps them.
		rel_boosting_process.setVisibility(View.VISIBLE);
		lin_result.setVisibility(View.GONE);

		img_starts.startAnimation(animationStars);
		rel_booster_rocket.startAnimation(animationRocket);

		// After 3000 ms the process panel starts a 500 ms slide down by its own height but is set
		// GONE at once. The result panel then shows, and the done image runs animation1, whose end
		// onAnimationEnd handles.
		boost_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				rel_boosting_process.animate().setDuration(500).translationY(rel_boosting_process.getHeight());
				rel_boosting_process.setVisibility(View.GONE);
				lin_result.setVisibility(View.VISIBLE);
				img_done.clearAnimation();
				img_done.setAnimation(animation1);
				img_done.startAnimation(animation1);
			}
		}, 3000);
    }

	public void initViews()
	{
		rel_boosting_process = findViewById(R.id.boosting_rel_process);

		img_starts = findViewById(R.id.img_stars);

		rel_booster_rocket = findViewById(R.id.boosting_rel_rocket);

		lin_result = findViewById(R.id.boosting_lin_result);
		img_done = findViewById(R.id.boosting_img_done);
		txt_optimized_result = findViewById(R.id.boosting_txt_optimize_result);

		animationStars = AnimationUtils.loadAnimation(this, R.anim.anim_stars);
		animationRocket = AnimationUtils.loadAnimation(this, R.anim.anim_rocket);
		animation1 = AnimationUtils.loadAnimation(this, R.anim.to_middle);
		animation2 = AnimationUtils.loadAnimation(this, R.anim.from_middle);

		// Both flip animations report to this activity, which tells them apart by reference in
		// onAnimationEnd.
		animation1.setAnimationListener(this);
		animation2.setAnimationListener(this);

		// The result text comes from the "Extra" value, read from the same source as the headers.
		if(activity_bundle == null)
			txt_optimized_result.setText(getIntent().getExtras().getString("Extra"));
		else
			txt_optimized_result.setText((String) activity_bundle.getSerializable("Extra"));
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Only the end of animation1 moves the sequence on: it sets the check mark, plays
		// animation2, stores the time, and queues the close. The end of animation2 only reaches
		// the else branch and toggles isBackOfCardShowing.
		if (animation == animation1)
		{
			if (isBackOfCardShowing)
				img_done.setImageResource(R.drawable.ic_check_mark);
			else
				img_done.setImageResource(R.drawable.ic_check_mark);

			img_done.clearAnimation();
			img_done.setAnimation(animation2);
			img_done.startAnimation(animation2);

			// Both optimize timestamps take the current time in milliseconds, read by two separate
			// calls.
			SharePreferenceUtils.getInstance(this).setOptimizeTime(System.currentTimeMillis());
			SharePreferenceUtils.getInstance(this).setOptimizeTimeMain(System.currentTimeMillis());

            // onDestroy drops both timed steps if the screen is left first.
            boost_handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Battery screens still open are finished first, then onBackPressed finishes
                    // this one through BackScreen.
                    CloseAllScreen();
                    onBackPressed();
                }
            }, 5000);
        }
        else
        {
            isBackOfCardShowing = !isBackOfCardShowing;
        }
    }

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	private void setUpActionBar()
	{
		Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
		TextView title1 = findViewById(R.id.toolbar_title_1);
		TextView title2 = findViewById(R.id.toolbar_title_2);

		// Both headers must be non-empty to be used. For example, a header_1 set with an empty
		// header_2 still shows the phone and boost labels for both titles.
		if (!(activity_header_1.length() > 0 && activity_header_2.length() > 0) )
		{
			title1.setText(getResources().getString(R.string.lbl_header_phone));
			title2.setText(getResources().getString(R.string.lbl_header_boost));
		}
		else
		{
			title1.setText(activity_header_1);
			title2.setText(activity_header_2);
		}

		setSupportActionBar(toolbar);
		ActionBar action_bar = getSupportActionBar();
		// The built-in title is hidden because the two custom TextViews show it.
		action_bar.setDisplayShowTitleEnabled(false);
		action_bar.setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_white);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.blank_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow acts like back; super is still called afterwards for every item.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The ad check repeats on every resume, so it runs again after returning from another
		// screen.
		AdMobConsent();
	}

	private void AdMobConsent()
	{
		// REMOVE_ADS or being offline hides the ad area. An EEA user without stored consent goes
		// to the consent process, and this pass neither loads nor hides the ad. All other cases go
		// on to AdsProcess.
		if(!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
		{
			if(EUGeneralClass.isOnline(PhoneBoostActivity.this))
			{
				if(FastSave.getInstance().getBoolean("EEA_USER", false))
				{
					if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
					{
						AdsProcess();
					}
					else
					{
						EUGeneralClass.DoConsentProcess(PhoneBoostActivity.this, PhoneBoostActivity.this);
					}
				}
				else
				{
					AdsProcess();
				}
			}
			else
			{
				HideViews();
			}
		}
		else
		{
			HideViews();
		}
	}

	private void AdsProcess()
	{
		// A native ad loads only when GOOGLE_PLAY_STORE_USER_ONLY is true; with the default false
		// the ad area is hidden.
		if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
		{
			LoadAdMobNativeAd();
		}
		else
		{
			HideViews();
		}
	}

	private void HideViews()
	{
		// The ad layout is looked up here each time, since initViews does not assign
		// rel_native_ad.
		rel_native_ad = findViewById(R.id.ad_layout);
		rel_native_ad.setVisibility(View.GONE);
	}

	private void LoadAdMobNativeAd()
	{
		// On success the ad fills a freshly inflated NativeAdView, which replaces whatever the
		// frame held before.
		AdLoader.Builder builder = new AdLoader.Builder(PhoneBoostActivity.this, EUGeneralHelper.ad_mob_native_ad_id);

		builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener()
		{
			// OnLoadedListener implementation.
			@Override
			public void onNativeAdLoaded(NativeAd ad_mob_native_ad)
			{
				FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
				NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null);

				PopulateAdMobNativeAdView(ad_mob_native_ad, adView);

				frameLayout.removeAllViews();
				frameLayout.addView(adView);
				// The area may have been hidden on an earlier pass while offline.
				findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
			}
		});

		// Set ad options.
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
		// Video assets in the ad start muted.
		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

		builder.withNativeAdOptions(adOptions);

		AdLoader adLoader = builder.withAdListener(new AdListener()
		{
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError)
			{
				super.onAdFailedToLoad(loadAdError);
				// A failed load is only logged, so the ad area keeps its current visibility.
				Log.e("Unified Native:", "Failed to load native ad!");
			}
		}).build();

		Bundle extras = new Bundle();
		// The "npa" value of "1" asks AdMob for non-personalized ads. It is attached only when
		// SHOW_NON_PERSONALIZE_ADS is set.
		extras.putString("npa", "1");

		if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
			native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		else
			native_ad_request = new AdRequest.Builder().build();

		adLoader.loadAd(native_ad_request);
	}

	/**
	 * The ad is kept in a field so that onPause and onDestroy can destroy it. Each asset view is
	 * registered with the NativeAdView before it is filled.
	 */
	private void PopulateAdMobNativeAdView(NativeAd ad_mob_native_ad, NativeAdView adView)
	{
		//Native ad object for Unified Native ads
		this.ad_mob_native_ad = ad_mob_native_ad;

		View iconView = adView.findViewById(R.id.ad_app_icon);
		View headlineView = adView.findViewById(R.id.ad_headline);
		View bodyView = adView.findViewById(R.id.ad_body);
		View ratingView = adView.findViewById(R.id.ad_stars);
		View priceView = adView.findViewById(R.id.ad_price);
		View storeView = adView.findViewById(R.id.ad_store);
		View advertiserView = adView.findViewById(R.id.ad_advertiser);
		View callToActionView = adView.findViewById(R.id.ad_call_to_action);

		// The MediaView will display a video asset if one is present in the ad, and the
		// first image asset otherwise.
		MediaView mediaView = adView.findViewById(R.id.ad_media);

		// Register the view used for each individual asset with the media view and nativeAdView
		// so that it can be triggered for clicks appropriately.
		adView.setIconView(iconView);
		adView.setHeadlineView(headlineView);
		adView.setBodyView(bodyView);
		adView.setStarRatingView(ratingView);
		adView.setPriceView(priceView);
		adView.setStoreView(storeView);
		adView.setAdvertiserView(advertiserView);
		adView.setCallToActionView(callToActionView);
		adView.setMediaView(mediaView);

		// Populate each view. The icon, body, and media views are populated only if the native
		// ad has added those assets. It may not always have those assets, so the call to
		// getAsset() returns null in these cases.
		((TextView) headlineView).setText(ad_mob_native_ad.getHeadline());
		((TextView) bodyView).setText(ad_mob_native_ad.getBody());
		((Button) callToActionView).setText(ad_mob_native_ad.getCallToAction());

		// Some assets are not guaranteed to be in every UnifiedNativeAd.
		if (ad_mob_native_ad.getIcon() == null)
			iconView.setVisibility(View.GONE);
		else
		{
			((ImageView) iconView).setImageDrawable(ad_mob_native_ad.getIcon().getDrawable());
			iconView.setVisibility(View.VISIBLE);
		}

		if (ad_mob_native_ad.getPrice() == null)
			priceView.setVisibility(View.INVISIBLE);
		else
		{
			priceView.setVisibility(View.VISIBLE);
			((TextView) priceView).setText(ad_mob_native_ad.getPrice());
		}

		if (ad_mob_native_ad.getStore() == null)
			storeView.setVisibility(View.INVISIBLE);
		else
		{
			storeView.setVisibility(View.VISIBLE);
			((TextView) storeView).setText(ad_mob_native_ad.getStore());
		}

		if (ad_mob_native_ad.getStarRating() == null)
			ratingView.setVisibility(View.INVISIBLE);
		else
		{
			((RatingBar) ratingView).setRating(ad_mob_native_ad.getStarRating().floatValue());
			ratingView.setVisibility(View.VISIBLE);
		}

		if (ad_mob_native_ad.getAdvertiser() == null)
			advertiserView.setVisibility(View.INVISIBLE);
		else
		{
			((TextView) advertiserView).setText(ad_mob_native_ad.getAdvertiser());
			advertiserView.setVisibility(View.VISIBLE);
		}
		// These lines override the visibility set by the checks above: body, store and price end
		// hidden, and rating and advertiser end shown whether or not those assets exist.
		bodyView.setVisibility(View.GONE);
		ratingView.setVisibility(View.VISIBLE);
		advertiserView.setVisibility(View.VISIBLE);
		storeView.setVisibility(View.GONE);
		priceView.setVisibility(View.GONE);
		// Assign native ad object to the native view.
		adView.setNativeAd(ad_mob_native_ad);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys match the ones SetView reads on recreation. IsBattery is taken again from the
		// intent extras, and Extra from the text currently shown.
		outState.putSerializable("From Notification", from_notification);
		outState.putSerializable("IsBattery", getIntent().getExtras().getString("IsBattery"));
		outState.putSerializable("Extra", txt_optimized_result.getText().toString());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The null token removes every runnable still pending on this handler.
		boost_handler.removeCallbacksAndMessages(null);

		if (ad_mob_native_ad != null)
		{
			ad_mob_native_ad.destroy();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// The ad is destroyed and nulled on pause, so a later onDestroy skips it. A new ad appears
		// only after onResume loads one.
		if (ad_mob_native_ad != null)
		{
			ad_mob_native_ad.destroy();
			ad_mob_native_ad = null;
		}
	}

	@Override
	public void onBackPressed()
	{
		BackScreen();
    }

	private void BackScreen()
	{
        // The shared is_show_open_ad flag is set before finishing, and the exit transition is
        // applied after finish.
        EUGeneralHelper.is_show_open_ad = true;
        finish();

        AppConstants.overridePendingTransitionExit(PhoneBoostActivity.this);
    }

	private void CloseAllScreen()
	{
		// Each static activity reference is checked for null, so only battery screens still
		// referenced are finished.
		if(BatterySaverActivity.battery_saver_activity != null)
			BatterySaverActivity.battery_saver_activity.finish();
		
		if(BatteryAnalysisActivity.battery_main_activity != null)
			BatteryAnalysisActivity.battery_main_activity.finish();
		
		if(BatteryChargeHistoryActivity.battery_charge_history_activity != null)
			BatteryChargeHistoryActivity.battery_charge_history_activity.finish();
	}

	/**
	 * Starts true; it flips at each end of animation2 and is read when animation1 ends.
	 */
	private boolean isBackOfCardShowing = true;
}
