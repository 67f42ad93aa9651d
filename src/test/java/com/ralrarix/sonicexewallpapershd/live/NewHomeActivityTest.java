package com.ralrarix.sonicexewallpapershd.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {

	private NewHomeActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
	}

	/** Also the README's start command: it writes the screen to target/newhome.png. */
	@Test
	public void startsWithGalleryWallpaperAndButton() throws Exception {
		assertEquals(56, activity.gallery.getCount());
		assertEquals(90, shown().getWidth());
		assertEquals("Set as Wallpaper", activity.btn_setAsWallpaper.getText().toString());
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
		int thumbnail = ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(50, 50);
		assertEquals(wallpaper(7), thumbnail);
		assertEquals(wallpaper(7), shown().getPixel(0, 0));
	}

	@Test
	public void paddingSlotsAndNoSelectionJumpIntoTheList() {
		select(1);
		assertSelected(52, 49);
		select(55);
		assertSelected(4, 1);
		activity.onNothingSelected(activity.gallery);
		idle();
		assertSelected(3, 0);
	}

	private void select(int slot) {
		activity.gallery.setSelection(slot, false);
		idle();
	}

	private void assertSelected(int slot, int index) {
		assertEquals(slot, activity.gallery.getSelectedItemPosition());
		assertEquals(wallpaper(index), shown().getPixel(0, 0));
	}

	private Bitmap shown() {
		return ((BitmapDrawable) activity.fullImage.getDrawable()).getBitmap();
	}

	private int wallpaper(int index) {
		return BitmapFactory.decodeResource(activity.getResources(), NewHomeActivity.imagesUrl.get(index))
				.getPixel(0, 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
