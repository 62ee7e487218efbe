/*
 * Robolectric tests for the shared utilities: preferences holding JSON image lists and the last
 * sync time, the session staleness rule, the connectivity check, and both progress dialogs. Every
 * test uses the Robolectric application context, so a value written through one AppPreference
 * instance is read back through a fresh one.
 */
package com.mk.fbcommentphoto.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void preferencesKeepImagesAndSyncTime() throws Exception {
		new AppPreference(context).setJsonImages("cats", "[\"a.jpg\",\"b.jpg\"]");
		AppPreference preference = new AppPreference(context);
		// An unknown key yields null, and the sync time defaults to 0.
		assertEquals("b.jpg", preference.getJsonImages("cats").getString(1));
		assertNull(preference.getJsonImages("dogs"));
		assertEquals(0, preference.getLastSynTime());
		preference.setLastSynTime(1234L);
		assertEquals(1234L, new AppPreference(context).getLastSynTime());
		// Broken JSON is stored without complaint and fails only when it is parsed on read, with a
		// JSONException.
		preference.setJsonImages("cats", "[broken");
		try {
			preference.getJsonImages("cats");
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void sessionIsStaleAfterMoreThanTwoWholeDays() {
		AppPreference preference = new AppPreference(context);
		// True means stale. A time of 0 is stale; 71 hours back is 2 whole days and not stale; 72
		// hours back is 3 whole days and stale.
		assertTrue(CommonMethods.checkSession(preference));
		long hour = CommonMethods.HOUR_CALCULATE;
		preference.setLastSynTime(System.currentTimeMillis() - 71 * hour);
		assertFalse(CommonMethods.checkSession(preference));
		preference.setLastSynTime(System.currentTimeMillis() - 72 * hour);
		assertTrue(CommonMethods.checkSession(preference));
	}

	@Test
	public void onlineOnlyWithConnectedNetwork() {
		// Robolectric starts with a connected active network; clearing it to null must read as
		// offline.
		assertTrue(CommonMethods.checkInternets(context));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFalse(CommonMethods.checkInternets(context));
	}

	@Test
	public void progressHudIsReusedWhileShowingAndDialogShownUnlessCancelable() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// With null, a new HUD showing "Connecting" is made; a HUD that is still showing is
		// returned unchanged, and a dismissed one is replaced.
		ProgressHUD hud = CommonMethods.displayPrograssBar(activity, null);
		assertTrue(hud.isShowing());
		assertEquals("Connecting", ((TextView) hud.findViewById(android.R.id.message)).getText().toString());
		assertSame(hud, CommonMethods.displayPrograssBar(activity, hud));
		hud.dismiss();
		assertNotSame(hud, CommonMethods.displayPrograssBar(activity, hud));

		// The dialog is shown only when it is not cancelable; a cancelable one is returned without
		// being shown.
		ProgressDialog shown = CommonMethods.getDisplayPrograss(activity, "Loading", false);
		assertTrue(shown.isShowing());
		assertFalse(shadowOf(shown).isCancelable());
		ProgressDialog cancelable = CommonMethods.getDisplayPrograss(activity, "Loading", true);
		assertFalse(cancelable.isShowing());
		assertTrue(shadowOf(cancelable).isCancelable());
	}
}
