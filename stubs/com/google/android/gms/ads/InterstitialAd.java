/*
 * Stand-in for the ad service's interstitial, which is not rebuilt here. No network: loadAd
 * makes an ad loaded at once, and show() shows only a loaded ad, as a plain dialog, and uses it
 * up.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

	private final Context context;
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * The request is ignored here, whereas the real interstitial fetches its ad asynchronously
	 * from it.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			new AlertDialog.Builder(context).setTitle("Ad").setMessage(adUnitId).show();
		}
	}
}
