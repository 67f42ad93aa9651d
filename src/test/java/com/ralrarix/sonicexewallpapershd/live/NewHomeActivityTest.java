/*
 * Robolectric tests that build NewHomeActivity once per test and drive it through its gallery, its
 * button, its options menu and its static ad calls. Each step that changes the selection or starts
 * a save is followed by idle(), so work posted to the main looper has run before anything is
 * checked. The save() helper selects slot 10, runs a save, reads the path back from the toast and
 * checks the saved JPEG against wallpaper 7. Ad checks count the dialogs that the stubbed
 * interstitial shows.
 */
package com.ralrarix.sonicexewallpapershd.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {

	/**
	 * A fresh activity from start() for every test, so selection and toasts never carry over
	 * between tests.
	 */
	private NewHomeActivity activity;

	@Before
	public void start() {
		// saveEditedImage runs its background work in line, its result still posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start and resume, so the gallery and images
		// are in place before a test begins.
		activity = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
	}

	/** Also the README's start command: it writes the screen to target/newhome.png. */
	@Test
	public void startsWithGalleryWallpaperAndButton() throws Exception {
		assertEquals(56, activity.gallery.getCount());
		// save() checks the saved file against this same width of 90.
		assertEquals(90, shown().getWidth());
		assertEquals("Set as Wallpaper", activity.btn_setAsWallpaper.getText().toString());
		// Draws the whole window into an ARGB bitmap. The relative path resolves against the
		// test's working directory.
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/newhome.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void selectingAThumbnailShowsItsWallpaper() {
		select(10);
		ImageView cell = (ImageView) activity.gallery.getSelectedView().findViewById(R.id.gridview_image);
		// Each bitmap is matched by one pixel against pixel (0,0) of the decoded resource, which
		// ties it to wallpaper 7 without comparing sizes.
		int thumbnail = ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(50, 50);
		assertEquals(wallpaper(7), thumbnail);
		assertEquals(wallpaper(7), shown().getPixel(0, 0));
	}

	@Test
	public void paddingSlotsAndNoSelectionJumpIntoTheList() {
		// As asserted here: slot 1 moves to slot 52 (index 49), slot 55 moves to slot 4 (index 1),
		// and no selection lands on slot 3 (index 0). Together with slot 10 showing index 7, slots
		// run three ahead of indexes.
		select(1);
		assertSelected(52, 49);
		select(55);
		assertSelected(4, 1);
		// Calls the listener directly. idle() then runs whatever it posts.
		activity.onNothingSelected(activity.gallery);
		idle();
		assertSelected(3, 0);
	}

	@Test
	public void setAsWallpaperSavesAndAttachesTheFile() throws IOException {
		String path = save(() -> activity.btn_setAsWallpaper.performClick());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_ATTACH_DATA, intent.getAction());
		// The intent's data must be a file URI of the exact path that the toast reported.
		assertEquals("file://" + path, intent.getDataString());
	}

	@Test
	public void shareSavesAndOffersTheFile() throws IOException {
		String path = save(() -> menu(R.id.btn_share));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real SEND intent as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("file://" + path, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void saveWritesTheSelectedWallpaperOnly() throws IOException {
		save(() -> menu(R.id.btn_save));
		// A plain save must start no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void saveSaysSoWhenTheFolderCannotBeMade() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// Deletes only the top-level entries. A non-empty subdirectory would survive, and the
		// assert below would then fail.
		for (File f : storage.listFiles()) {
			f.delete();
		}
		// Swapping the storage directory for a plain file means no folder can be made beneath it.
		assertTrue(storage.delete() && storage.createNewFile());
		menu(R.id.btn_save);
		idle();
		assertEquals("Wallpaper not saved", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void showInterstitialShowsAnAdOnEveryThirdCall() {
		// Counts the dialogs already shown, so only the new ones from these calls are measured.
		int ads = ShadowDialog.getShownDialogs().size();
		for (int round = 1; round <= 2; round++) {
			NewHomeActivity.showInterstitial();
			NewHomeActivity.showInterstitial();
			// In each round, the first two calls add nothing and the third adds one: round 1 ends
			// at ads+1 and round 2 at ads+2.
			assertEquals(ads + round - 1, ShadowDialog.getShownDialogs().size());
			NewHomeActivity.showInterstitial();
			assertEquals(ads + round, ShadowDialog.getShownDialogs().size());
		}
	}

	@Test
	public void imediateShowInterstitialShowsAnAdAtOnce() {
		int ads = ShadowDialog.getShownDialogs().size();
		NewHomeActivity.imediateShowInterstitial();
		assertEquals(ads + 1, ShadowDialog.getShownDialogs().size());
	}

	/** Selects slot 10, which shows wallpaper 7, runs the job and checks the file that it saved. */
	private String save(Runnable job) throws IOException {
		select(10);
		job.run();
		idle();
		// The regex requires an 8-digit date and a 6-digit time in the name, under a Wallpapers HD
		// folder.
		String toast = ShadowToast.getTextOfLatestToast().toString();
		assertTrue(toast, toast.matches("Wallpaper Saved @\n.*/Wallpapers HD/IMG_\\d{8}_\\d{6}\\.jpg"));
		String path = toast.substring(toast.indexOf('\n') + 1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		byte[] jpeg = Files.readAllBytes(Paths.get(path));
		// Decoding fills options.outMimeType, which confirms that the bytes are a JPEG.
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(90, saved.getWidth());
		assertEquals(160, saved.getHeight());
		int colour = saved.getPixel(45, 80);
		int expected = wallpaper(7);
		// JPEG is lossy, so each channel may differ by up to 7. For example, an expected red of
		// 200 accepts 193 to 207.
		assertTrue(Math.abs(Color.red(colour) - Color.red(expected)) < 8
				&& Math.abs(Color.green(colour) - Color.green(expected)) < 8
				&& Math.abs(Color.blue(colour) - Color.blue(expected)) < 8);
		return path;
	}

	private void menu(int id) {
		// Dispatches the menu item as if it had been picked from the options panel, with no flags.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	private void select(int slot) {
		// No animation. idle() then delivers the selection callback and anything it posts.
		activity.gallery.setSelection(slot, false);
		idle();
	}

	private void assertSelected(int slot, int index) {
		assertEquals(slot, activity.gallery.getSelectedItemPosition());
		assertEquals(wallpaper(index), shown().getPixel(0, 0));
	}

	private Bitmap shown() {
		// Fails with ClassCastException if fullImage does not hold a BitmapDrawable.
		return ((BitmapDrawable) activity.fullImage.getDrawable()).getBitmap();
	}

	private int wallpaper(int index) {
		// imagesUrl holds resource ids, and a wallpaper's pixel (0,0) serves as its fingerprint.
		return BitmapFactory.decodeResource(activity.getResources(), NewHomeActivity.imagesUrl.get(index))
				.getPixel(0, 0);
	}

	private static void idle() {
		// Runs every task that is due on the paused main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
