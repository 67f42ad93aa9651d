/*
 * Shows a gallery of thumbnails built from a static list of drawable ids and a full-size preview
 * of the selected one. A selection reads the real image index from the thumbnail's tag, previews
 * it and stores the index; the button and menu actions decode that drawable into the bitmap field
 * and start a background task that writes it as a JPEG to external storage, then opens a share
 * chooser or a set-as activity. Interstitial ads are attempted on selections and clicks, and by a
 * counter in showInterstitial.
 */
package com.ralrarix.sonicexewallpapershd.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.miritro.service.GridImageAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class NewHomeActivity extends FragmentActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	ImageView fullImage;
	Button btn_setAsWallpaper;
	/**
	 * Index into imagesUrl of the previewed image; starts at 0 before any selection.
	 */
	private int presentSelectedWallpaper = 0;
	private GridImageAdapter adapter;
	/**
	 * Written on the UI thread just before each saveEditedImage starts, then read by that task in
	 * the background.
	 */
	private Bitmap bitmap;

	Gallery gallery;
	/**
	 * Replaced by populateList on each onCreate; the adapter holds this same list object.
	 */
	public static List<Integer> imagesUrl;
	/**
	 * Three wraparound slots at each end; the selection jumps in onItemSelected rely on that
	 * layout.
	 */
	public static final int ADDED_EXTRA = 6;
	private static InterstitialAd mInterstitialAd;
	/**
	 * Static, so shared by every instance; counts showInterstitial calls since an ad was last
	 * shown.
	 */
	private static int countAct = 0;
	private static int showAt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newhome);

		populateList();

		gallery = (Gallery) findViewById(R.id.gallary1);
		adapter = new GridImageAdapter(NewHomeActivity.this, imagesUrl);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);

		fullImage = (ImageView) findViewById(R.id.full_image1);
		btn_setAsWallpaper = (Button) findViewById(R.id.btn_setaswallpaper);
		btn_setAsWallpaper.setOnClickListener(this);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		showAt = getResources().getInteger(R.integer.showat);

		// The static ad methods dereference this, so they need onCreate to have run.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));

		mInterstitialAd.loadAd(new AdRequest.Builder().build());

	}

	/* Add your newly added wallpaper drawables here */
	public void populateList() {
		// Insertion order sets the gallery order and the indices stored in thumbnail tags.
		imagesUrl = new ArrayList<Integer>();
				
		imagesUrl.add(R.drawable.image_1);
		imagesUrl.add(R.drawable.image_2);
		imagesUrl.add(R.drawable.image_3);
		imagesUrl.add(R.drawable.image_4);
		imagesUrl.add(R.drawable.image_5);
		imagesUrl.add(R.drawable.image_6);
		imagesUrl.add(R.drawable.image_7);
		imagesUrl.add(R.drawable.image_8);
		imagesUrl.add(R.drawable.image_9);
		imagesUrl.add(R.drawable.image_10);
		imagesUrl.add(R.drawable.image_11);
		imagesUrl.add(R.drawable.image_12);
		imagesUrl.add(R.drawable.image_13);
		imagesUrl.add(R.drawable.image_14);
		imagesUrl.add(R.drawable.image_15);
		imagesUrl.add(R.drawable.image_16);
		imagesUrl.add(R.drawable.image_17);
		imagesUrl.add(R.drawable.image_18);
		imagesUrl.add(R.drawable.image_19);
		imagesUrl.add(R.drawable.image_20);
		imagesUrl.add(R.drawable.image_21);
		imagesUrl.add(R.drawable.image_22);
		imagesUrl.add(R.drawable.image_23);
		imagesUrl.add(R.drawable.image_24);
		imagesUrl.add(R.drawable.image_25);
		imagesUrl.add(R.drawable.image_26);
		imagesUrl.add(R.drawable.image_27);
		imagesUrl.add(R.drawable.image_28);
		imagesUrl.add(R.drawable.image_29);
		imagesUrl.add(R.drawable.image_30);
		imagesUrl.add(R.drawable.image_31);
		imagesUrl.add(R.drawable.image_32);
		imagesUrl.add(R.drawable.image_33);
		imagesUrl.add(R.drawable.image_34);
		imagesUrl.add(R.drawable.image_35);
		imagesUrl.add(R.drawable.image_36);
		imagesUrl.add(R.drawable.image_37);
		imagesUrl.add(R.drawable.image_38);
		imagesUrl.add(R.drawable.image_39);
		imagesUrl.add(R.drawable.image_40);
		imagesUrl.add(R.drawable.image_41);
		imagesUrl.add(R.drawable.image_42);
		imagesUrl.add(R.drawable.image_43);
		imagesUrl.add(R.drawable.image_44);
		imagesUrl.add(R.drawable.image_45);
		imagesUrl.add(R.drawable.image_46);
		imagesUrl.add(R.drawable.image_47);
		imagesUrl.add(R.drawable.image_48);
		imagesUrl.add(R.drawable.image_49);
		imagesUrl.add(R.drawable.image_50);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Shows a ready interstitial and resets countAct; either way a new load is requested.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			countAct = 0;
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		} else {
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		}
		// With 50 images, position 2 (index 49) jumps to 52, which shows the same index.
		if (position < 3) {
			gallery.setSelection(imagesUrl.size() + 2, false);
		}
		// With 50 images, position 54 (index 1) jumps to 4, also index 1; position 53 (index 0) is
		// not past 53, so it stays.
		if (position > imagesUrl.size() + 3) {
			gallery.setSelection(4, false);
		}
		ImageView imgView = (ImageView) gallery.getSelectedView().findViewById(
				R.id.gridview_image);
		int wallpaperIndex = Integer.parseInt("" + imgView.getTag());
		fullImage.setImageDrawable(getResources().getDrawable(
				imagesUrl.get(wallpaperIndex)));
		presentSelectedWallpaper = wallpaperIndex;
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Slot 3 holds index 0, the first real image.
		gallery.setSelection(3, false);
	}

	public void onClick(View v) {

		imediateShowInterstitial();
		
		switch (v.getId()) {
		case R.id.btn_setaswallpaper:
			// Full-size decode on the UI thread; the task only compresses, writes and hands the
			// path on.
			bitmap = BitmapFactory.decodeResource(getResources(),
					imagesUrl.get(presentSelectedWallpaper));
			new saveEditedImage(false, true).execute();
			break;
		}
	}

	/**
	 * The two flags choose what onPostExecute does with the saved path; both false just saves.
	 */
	class saveEditedImage extends AsyncTask<Void, Void, String> {
		boolean isShare;
		boolean _setWall;

		public saveEditedImage(boolean share, boolean setWall) {
			isShare = share;
			_setWall = setWall;
		}

		@Override
		protected String doInBackground(Void... params) {
			FileOutputStream out = null;
			File outFile = null;
			String SAVED_MEDIA_PATH = null;
			try {
				outFile = getOutputMediaFile();
				SAVED_MEDIA_PATH = outFile.getPath();
				out = new FileOutputStream(new File(SAVED_MEDIA_PATH));
				// Any failure, including a null file from getOutputMediaFile, reaches the catch
				// and yields a null path, reported as not saved.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				SAVED_MEDIA_PATH = null;
				if (out != null) {
					try {
						out.close();
					} catch (Exception ignored) {
					}
				}
			}
			return SAVED_MEDIA_PATH;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Toast.makeText(getBaseContext(),
						"Wallpaper Saved @\n" + result, Toast.LENGTH_LONG)
						.show();
				if (isShare) {
					Uri imageUri = Uri.parse("file://" + result);
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					startActivity(Intent.createChooser(shareIntent, "Share"));
				}
				if (_setWall) {
					createSetAsIntent(result);
				}
			} else {
				Toast.makeText(getBaseContext(), "Wallpaper not saved",
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	public File getOutputMediaFile() {
		// Folder named by the app_name string at the external storage root, created on first use;
		// null if creation fails.
		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory(), getResources().getString(
				R.string.app_name));

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("Christmas Wallpaper", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// Names have second resolution (yyyyMMdd_HHmmss), so two saves within one second share a
		// name and the later write replaces the file.
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
		Log.i("Christmas Wallpaper", "" + mediaFile.getPath());
		return mediaFile;
	}

	public void createSetAsIntent(String image) {
		// ACTION_ATTACH_DATA with a JPEG file Uri lets the system offer apps that accept the
		// image.
		final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		Uri u = Uri.parse("file://" + image);
		intent.setDataAndType(u, "image/jpeg");
		intent.putExtra("mimeType", "image/jpeg");
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both decode the current image first, as the button does; share then opens a chooser,
		// save only writes.
		case R.id.btn_share:

			bitmap = BitmapFactory.decodeResource(getResources(),
					imagesUrl.get(presentSelectedWallpaper));
			new saveEditedImage(true, false).execute();
			break;
		case R.id.btn_save:

			bitmap = BitmapFactory.decodeResource(getResources(),
					imagesUrl.get(presentSelectedWallpaper));
			new saveEditedImage(false, false).execute();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public static void showInterstitial() {
		countAct++;

		// Fires once countAct reaches showAt: with showAt 3, calls one and two only count and the
		// third shows a ready ad and resets; if none is ready the count keeps growing, so each
		// later call retries.
		if (countAct > (showAt - 1)) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				countAct = 0;
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			} else {
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
		}
	}

	/**
	 * No threshold, but a shown ad still resets countAct.
	 */
	public static void imediateShowInterstitial() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			countAct = 0;
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		} else {
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}
}
