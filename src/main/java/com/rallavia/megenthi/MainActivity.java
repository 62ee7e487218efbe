/*
 * Entry screen: it lists the image assets into the static files array, sets up the shared image
 * loader, and shows a progress dialog. On first creation it then adds a pager fragment. The tests
 * read the files array and overwrite its entries.
 */
package com.rallavia.megenthi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mk.fbcommentphoto.utils.CommonMethods;
import com.mk.fbcommentphoto.utils.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

public class MainActivity extends FragmentActivity {

	public static String[] files = new String[0];

	public ImageLoader imageLoader;
	public ProgressHUD progressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String folder = getString(R.string.folder_name);
		try {
			// Lists the asset folder named by the resource minus its last character, so a value
			// such as "images/" lists "images". If listing fails, files keeps its previous value,
			// which is initially an empty array.
			files = getAssets().list(folder.substring(0, folder.length() - 1));
		} catch (IOException e) {
			e.printStackTrace();
		}

		imageLoader = ImageLoader.getInstance();
		// The default configuration keeps a disc cache, which the fragment's buttons read back.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// On first creation the field is null, so a new HUD is shown; the tests expect a HUD that
		// is still showing to be reused.
		progressHUD = CommonMethods.displayPrograssBar(this, progressHUD);

		// After recreation the fragment manager restores the existing fragment, so the saved pager
		// position beats the intent's position, as ImagePagerTest checks.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// The position defaults to 0 when the intent has no extra, and the action is passed on
			// only for ACTION_PICK.
			args.putInt("position", getIntent().getIntExtra("position", 0));
			if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
				args.putString("action", Intent.ACTION_PICK);
			}
			ImagePagerFragment fragment = new ImagePagerFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}
