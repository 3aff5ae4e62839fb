/*
 * Android entry point that hosts the libGDX GameApp in a full-screen layout and connects it to ads
 * and analytics. The game calls back through the Navigator instance: logEvent forwards to Firebase
 * Analytics, and setState posts an integer to messageHandler. The handler maps each code to an
 * action such as exiting, showing an interstitial, choosing the language or showing a rewarded ad.
 * Both ad objects are created only in the MobileAds initialization callback, so they are null
 * until it fires, and each use checks for null.
 */
package com.ralronix.sepedaonthel;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralronix.android.ads.AdmobAds;
import com.ralronix.android.ads.AdmobRewardedAds;
import com.ralronix.android.ads.FullAds;
import com.ralronix.android.ads.RewardedAds;

import app.game.GameApp;
import app.game.Navigator;

import java.util.Locale;

public class AndroidLauncher extends AndroidApplication  {

	private GameApp game;
	private FullAds fullAds;
	private RewardedAds rewardedAds;

	private RelativeLayout rootLayout;

	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Navigator implementation handed to GameApp in onCreate.
	 */
	private Navigator trackingListener = new Navigator() {
		@Override
		public void logEvent(String event) {
			Gdx.app.log("AndroidLauncher", "firebase track event : " + event);
			// Spaces become underscores, so "level done" is logged as "level_done", each with a
			// fixed value of 1.
			String fEvent = event.replaceAll(" ","_");
			Bundle b = new Bundle();
			b.putInt("value", 1);
			firebaseAnalytics.logEvent(fEvent, b);
		}

		@Override
		public void trackScreen(String screenName) {
			Gdx.app.log("AndroidLauncher", "trackScreen : " + screenName);
		}

		@Override
		public void setState(int state) {
			// Posts the code to messageHandler, so the action runs on that handler's looper thread
			// rather than the caller's.
			messageHandler.sendEmptyMessage(state);
		}
	};

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Re-applied in onResume as well, so the immersive mode is restored after the activity
		// comes back.
		useImmersiveMode(true);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useCompass = false;
		config.useAccelerometer = false;

		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);

		game = new GameApp(trackingListener);
		// The libGDX view is built from the game and config, then placed in the root layout.
		View view = initializeForView(game, config);

		rootLayout.addView(view);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

				// The constructor immediately starts the first interstitial load.
				fullAds = new AdmobAds(AndroidLauncher.this,
						"YOUR_INTERSTITIAL_AD_UNIT_ID", false);
				// Creates the rewarded wrapper, whose constructor also starts a load, and
				// registers the callbacks.
				loadRewardedAd();
			}
		});

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	private void flushLog() {
		Gdx.app.exit();
	}

	private void doNothing() {
	}

	private void grantReward() {
		// A rewarded-ad reward is handled here, and the handling calls game.pauseLevel().
		game.pauseLevel();
	}

	private ProgressDialog progressDialog;

	private void dismissLoadingDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showNoVideoMessage() {

		// Column 1 is the value chosen by message 6 when the default locale is "in_ID".
		String message = GameApp.strings.getColumn() == 1 ? "Maaf, video tidak tersedia.." : "Sorry, no video available right now..";
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void loadRewardedAd() {
		rewardedAds = new AdmobRewardedAds(this, "YOUR_REWARDED_AD_UNIT_ID", false );
		rewardedAds.setCallback(new RewardedAds.Callback() {

			@Override
			public void onClosed() {

			}

			@Override
			public void onCanceled() {

			}

			@Override
			public void onRewarded() {
				grantReward();
			}

			@Override
			public void onFailed() {
				showNoVideoMessage();
			}

			@Override
			public void onShowed() {

			}

			@Override
			public void onLoaded() {
				dismissLoadingDialog();
			}
		});
	}

	private void showAds() {
		Gdx.app.log("AndroidLauncher", "showAds");
		if (isCooldownOver()) {
			// The timestamp is in seconds and is stamped even if fullAds is still null, which
			// restarts the cooldown.
			lastAdShownTime = System.currentTimeMillis() / 1000L;
			// interstitial exists only after the ads SDK has finished initializing
			if (null != fullAds) fullAds.show(this);
		} else {
			Gdx.app.log("AndroidLauncher", "too often ,skippp");
		}
	}

	private long lastAdShownTime = 0;

	private boolean isCooldownOver() {
		// Starting from 0, the first call passes. If an ad was stamped at 1000 s, a call at 1030
		// gives a difference of 30, which is not greater than 30, so it is skipped; a call at 1031
		// is allowed.
		return ((System.currentTimeMillis() / 1000L) - lastAdShownTime) > 30;
	}


	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int message = msg.what;
			Gdx.app.log("AndroidLauncher", "sendMessage : " + message);

			// Codes: 1 exits the app, 3 shows an interstitial, 6 sets the language from the
			// locale, and 7 shows a rewarded ad. Codes 0, 2, 4 and 5 do nothing, and unknown codes
			// are ignored.
			if (message == 1) {
				flushLog();
			} else if (message == 0) {
				doNothing();
			} else if (message == 3) {
				showAds();
			} else if (message == 2 ||  message == 4 ||  message == 5) {

			} else if (message == 6) {
				// Only the exact locale string "in_ID" selects column 1; every other locale gets
				// column 0.
				int column = Locale.getDefault().toString().equals("in_ID") ? 1 : 0;
				GameApp.strings.setColumn(column);
				GameApp.settings.setLanguage(column);
			} else if (message == 7) {

				if (null != rewardedAds) rewardedAds.show(AndroidLauncher.this);
			}
		}
	};


	@Override
	protected void onDestroy() {
		// Releases the ad objects, which clears their listeners and context, before the activity
		// itself is torn down.
		if (null != fullAds) fullAds.destroy();
		if (null != rewardedAds) rewardedAds.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		useImmersiveMode(true);
	}
}
