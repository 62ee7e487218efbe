/*
 * Test helpers plus a runnable start test. launch builds MainActivity through setup, then waits
 * with settle until the HUD is gone and the current page shows a bitmap; click reuses settle to
 * wait out a button's dialog. image finds the current page by its position against the pager's
 * scroll offset, and saved resolves paths in the ImagePager folder on external storage. start
 * reads system properties, prints the app's state after launch and an optional press, and renders
 * the decor view to a PNG.
 */
package com.rallavia.megenthi;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import devicestub.MediaStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The README's start: Robolectric is the app's host. Starts MainActivity as Android would, with
 * -Dposition=N and -Dpick=true (Intent.ACTION_PICK), lets the images load, presses -Dpress=ID
 * (savebtn, share, send or setwall_paper) if given, prints what came out and draws the screen to
 * target/screen.png. The device's media store is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * This relies on onCreate having assigned progressHUD. If the image never loads, it still
	 * returns once settle's time limit runs out.
	 */
	static MainActivity launch(Intent intent) throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle(() -> !activity.progressHUD.isShowing() && image(activity) != null);
		return activity;
	}

	/** Idles the main looper until done holds, while the loader's and AsyncTask's threads work. */
	static void settle(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds with a 25 ms sleep each, about ten seconds, then it gives up without
		// failing and leaves the outcome to the caller's assertions.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// A final idle runs callbacks posted just as done became true, or at the timeout.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the button and waits until the dialog that its background task shows is gone. */
	static void click(View button) throws InterruptedException {
		button.performClick();
		// If the click shows no new dialog, the latest one is an earlier, already dismissed one,
		// so the wait ends after a single idle.
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The bitmap that the current page's image view shows, or null. */
	static Bitmap image(MainActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Each page holds its image view as the first child of its fram frame layout.
			ImageView view = (ImageView) ((FrameLayout) page.findViewById(R.id.fram)).getChildAt(0);
			// The current page is the child whose left edge equals the pager's scroll offset; if
			// its drawable is not a BitmapDrawable, no image is reported for it.
			if (page.getLeft() == pager.getScrollX() && view.getDrawable() instanceof BitmapDrawable) {
				return ((BitmapDrawable) view.getDrawable()).getBitmap();
			}
		}
		return null;
	}

	static File saved(String name) {
		// An empty name resolves to the ImagePager folder itself, which the tests use to create or
		// delete the folder.
		return new File(new File(Environment.getExternalStorageDirectory(), "ImagePager"), name);
	}

	@After
	public void tearDown() {
		// Destroys the loader singleton so that the next activity starts with a fresh loader.
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void start() throws Exception {
		// -Dpick=true chooses ACTION_PICK; anything else gives ACTION_MAIN, which MainActivity
		// treats like any action other than pick.
		Intent intent = new Intent(Boolean.getBoolean("pick") ? Intent.ACTION_PICK : Intent.ACTION_MAIN);
		// Without -Dposition no extra is set, and MainActivity falls back to page 0.
		if (System.getProperty("position") != null) {
			intent.putExtra("position", Integer.getInteger("position"));
		}
		// Registered before launch so that send in pick mode can query and insert.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MainActivity activity = launch(intent);
		ShadowActivity screen = shadowOf(activity);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		System.out.println("pages: " + pager.getAdapter().getCount() + " " + Arrays.toString(MainActivity.files));
		Bitmap page = image(activity);
		System.out.println("current page: " + pager.getCurrentItem() + " " + MainActivity.files[pager.getCurrentItem()]
				+ ", image " + (page == null ? "none" : page.getWidth() + "x" + page.getHeight()));
		// An absent or unknown -Dpress matches no id, so nothing is pressed, but all four buttons
		// are still reported.
		String press = System.getProperty("press", "");
		for (String id : new String[] { "savebtn", "share", "send", "setwall_paper" }) {
			// Each button is looked up by its resource name at run time, because the ids here are
			// strings.
			Button button = (Button) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
			System.out.println("button " + id + " \"" + button.getText() + "\": " + (button.isShown() ? "shown" : "hidden"));
			if (id.equals(press)) {
				click(button);
			}
		}
		System.out.println("toasts: " + ShadowToast.shownToastCount() + ", latest: " + ShadowToast.getTextOfLatestToast());
		// After share this is the chooser, and the stream printed below is read from the send
		// intent it wraps.
		Intent started = screen.getNextStartedActivity();
		if (started != null) {
			System.out.println("started: " + started + " over " + started.getParcelableExtra(Intent.EXTRA_INTENT)
					+ " stream " + ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		}
		Intent result = screen.getResultIntent();
		System.out.println("result: " + screen.getResultCode() + (result == null ? "" : " " + result.getData() + " " + result.getType())
				+ ", finished: " + activity.isFinishing());
		// When the ImagePager folder does not exist, list returns null and "null" is printed.
		System.out.println("saved: " + Arrays.toString(saved("").list()));
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		System.out.println("wallpaper: " + (wallpaper == null ? "none" : wallpaper.getWidth() + "x" + wallpaper.getHeight()));

		// Native graphics mode lets the decor view really draw into an ARGB bitmap of its own
		// size.
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, so a target folder must already exist
		// there or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
