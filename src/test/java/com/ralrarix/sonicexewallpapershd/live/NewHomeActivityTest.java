package com.ralrarix.sonicexewallpapershd.live;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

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

	private Bitmap shown() {
		return ((BitmapDrawable) activity.fullImage.getDrawable()).getBitmap();
	}
}
