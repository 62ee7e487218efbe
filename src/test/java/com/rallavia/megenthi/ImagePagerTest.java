/*
 * End-to-end Robolectric tests of the image pager screen, built on the Start helpers: launch the
 * activity and wait for the current image, then press a button and wait for its dialog to close.
 * They cover the start page taken from an intent or saved state, load failures, saving to the
 * ImagePager folder, sharing, pick mode against the test media provider, and the wallpaper. After
 * each test the loader singleton is destroyed, so its state does not carry over to the next
 * activity.
 */
package com.rallavia.megenthi;

import static com.rallavia.megenthi.Start.click;
import static com.rallavia.megenthi.Start.image;
import static com.rallavia.megenthi.Start.launch;
import static com.rallavia.megenthi.Start.saved;
import static com.rallavia.megenthi.Start.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import devicestub.MediaStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

	@After
	public void tearDown() {
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void browsesTheShippedImagesFromTheGivenPosition() throws Exception {
		MainActivity activity = launch(new Intent().putExtra("position", 1));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Three assets ship with the app, so there are three pages, and position 1 selects the
		// second.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		Bitmap shown = image(activity);
		// Scales the bitmap's width to a height of 800: 480x800 gives 480, and so does 240x400,
		// since 240*800/400 is 480.
		assertEquals(480, shown.getWidth() * 800 / shown.getHeight());
		// The HUD shown in onCreate must be dismissed once loading is done.
		assertFalse(activity.progressHUD.isShowing());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The centred page is at full scale; its neighbours are a full page away, so the
			// transformer shrinks them to its 0.85 floor.
			assertEquals(page.getLeft() == pager.getScrollX() ? 1f : 0.85f, page.getScaleX(), 0.01f);
		}
	}

	@Test
	public void savedPositionWinsOverTheIntent() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("position", 1)).setup();
		((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
		// recreate passes saved state to onCreate, so no new fragment is added and the pager keeps
		// page 2 rather than the intent's 1.
		controller.recreate();
		assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void failedLoadToastsItsReason() throws Exception {
		MainActivity activity = launch(new Intent());
		// The third name is replaced after launch, so the page that moving to position 1 brings in
		// next cannot be loaded, and the failure is toasted.
		MainActivity.files[2] = "missing.jpg";
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		settle(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Input/Output error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWritesJpegToGallery() throws Exception {
		MainActivity activity = launch(new Intent().putExtra("position", 2));
		click(activity.findViewById(R.id.savebtn));
		byte[] jpeg = Files.readAllBytes(saved("photo3.jpg").toPath());
		// Combines the first two bytes low-first: 0xFF followed by 0xD8 gives 0xD8FF, the JPEG
		// start-of-image marker.
		assertEquals(0xD8FF, (jpeg[1] & 0xFF) << 8 | jpeg[0] & 0xFF);
		assertEquals("Sucessfully Saved..", ShadowToast.getTextOfLatestToast());

		// A file that cannot be written is reported as such.
		assertTrue(saved("photo3.jpg").delete() && saved("photo3.jpg").mkdir());
		click(activity.findViewById(R.id.savebtn));
		assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSavesFirstThenOpensChooser() throws Exception {
		MainActivity activity = launch(new Intent());
		// While the folder cannot be made, the failed save is reported and nothing is shared.
		assertTrue(saved("").createNewFile());
		click(activity.findViewById(R.id.share));
		assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Removed again so that the second share can create the folder.
		assertTrue(saved("").delete());

		// The share must save photo1.jpg, page 0, itself before building the chooser whose stream
		// points at that file.
		assertFalse(saved("photo1.jpg").exists());
		click(activity.findViewById(R.id.share));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share image using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(saved("photo1.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(saved("photo1.jpg").exists());
	}

	@Test
	public void pickModeSendsTheMediaUriBack() throws Exception {
		// Registers the test media provider under the "media" authority, which pick mode queries
		// and inserts into.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MainActivity activity = launch(new Intent(Intent.ACTION_PICK).putExtra("position", 1));
		// Pick mode hides save, share and wallpaper, leaving only send.
		for (int id : new int[] { R.id.savebtn, R.id.share, R.id.setwall_paper }) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		click(activity.findViewById(R.id.send));
		ShadowActivity screen = shadowOf(activity);
		// Send returns RESULT_OK with an image/jpeg media URI and finishes the activity.
		assertEquals(Activity.RESULT_OK, screen.getResultCode());
		Uri uri = screen.getResultIntent().getData();
		assertTrue(uri.toString().startsWith("content://media/external/images/media/"));
		assertEquals("image/jpeg", screen.getResultIntent().getType());
		assertTrue(activity.isFinishing());

		// Sent again, the image is found by its path in the media store instead of inserted anew.
		click(activity.findViewById(R.id.send));
		// MediaStoreProvider gives matching rows their ids counted from 1, so an unchanged URI
		// shows that no second row was inserted.
		assertEquals(uri, screen.getResultIntent().getData());
	}

	@Test
	public void setsWallpaper() throws Exception {
		MainActivity activity = launch(new Intent());
		click(activity.findViewById(R.id.setwall_paper));
		// The shadow records the bitmap that was set as the system wallpaper.
		assertEquals(800, shadowOf(WallpaperManager.getInstance(activity))
				.getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
		assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
	}
}
