/*
 * Shows a swipeable pager of images whose names come from MainActivity.files. Each page is loaded
 * through the activity's image loader from a URI built from two string resources plus the name.
 * The wallpaper, share, save and send buttons each act on the current page: they look up its
 * bitmap in the loader's memory cache, then decode the disc-cached file, and otherwise show a
 * toast. Save, share and send all write a JPEG through SaveImageAsy into a folder named after the
 * app on external storage. When that file is missing, share and send schedule the save, and the
 * task's onPostExecute calls them again once the file exists.
 */
package com.rallavia.megenthi;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.mk.fbcommentphoto.utils.CommonMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePagerFragment extends Fragment {

	/**
	 * Assigned in onActivityCreated; the adapter, every click listener and both tasks read it, so
	 * none of them may run before that call.
	 */
	MainActivity activity;
	/**
	 * Kept in a field so the anonymous scanner client can reach its own connection from the
	 * callbacks; each scanPhoto call replaces it.
	 */
	MediaScannerConnection msConn = null;

	DisplayImageOptions options;

	/**
	 * Looked up through the activity rather than the inflated view; onSaveInstanceState reads its
	 * current item.
	 */
	ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ac_image_pager, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();

		Bundle bundle = this.getArguments();

		assert bundle != null;
		// The "position" argument defaults to 0, but a saved STATE_POSITION wins after the
		// fragment is recreated, so the user stays on the page they were viewing.
		int pagerPosition = bundle.getInt("position", 0);
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// RGB_565 stores 2 bytes per pixel instead of 4, so a 1080x1920 page takes 4,147,200 bytes
		// rather than 8,294,400; empty URIs show the loading drawable and failures show the error
		// drawable.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// Must follow setAdapter, because the pager can only move to a position the adapter's
		// count covers.
		pager.setCurrentItem(pagerPosition);
		// setPageTransformer only exists from Honeycomb, so older devices page without the zoom
		// effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			pager.setPageTransformer(true, new ZoomOutPageTransformer());
		}

		final Button save = (Button) activity
				.findViewById(R.id.savebtn);
		final Button share = (Button) activity
				.findViewById(R.id.share);
		final Button send = (Button) activity
				.findViewById(R.id.send);
		final Button wallpaper = (Button) activity
				.findViewById(R.id.setwall_paper);
		// Only the presence of the "action" key is checked, not its value; in that mode only Send
		// is visible, and it returns the image to the caller through setResult.
		if (bundle.containsKey("action")) {
			save.setVisibility(View.GONE);
			send.setVisibility(View.VISIBLE);
			share.setVisibility(View.GONE);
			wallpaper.setVisibility(View.GONE);
		}
		
		wallpaper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					 // The key repeats the URI that instantiateItem passes to displayImage; a miss
					 // falls through to the disc cache.
					 Bitmap	bm3 = activity.imageLoader.getMemoryCache().get(getString(R.string.asset_path)+ getString(R.string.folder_name)+getJsonItem(pager.getCurrentItem()));
						if (bm3 == null) {
						File file  = activity.imageLoader.getDiscCache().get(getString(R.string.asset_path)+ getString(R.string.folder_name)+getJsonItem(pager.getCurrentItem()));
						if(file==null){
							Toast.makeText(activity.getApplicationContext(), "Image Path is null", Toast.LENGTH_LONG)
							.show();
						}else{
							// Decodes the cached file at full size with default options, unlike
							// the RGB_565 bitmaps the loader keeps in memory.
							Bitmap	bm4 = BitmapFactory.decodeFile(file.getAbsolutePath());
							setWallPaper(bm4);
						}
						}else{
							setWallPaper(bm3);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					 Bitmap	bm2 = activity.imageLoader.getMemoryCache().get(getString(R.string.asset_path)+ getString(R.string.folder_name)+getJsonItem(pager.getCurrentItem()));
						if (bm2 == null) {
						File file  = activity.imageLoader.getDiscCache().get(getString(R.string.asset_path)+ getString(R.string.folder_name)+getJsonItem(pager.getCurrentItem()));
						if(file==null){
							Toast.makeText(activity.getApplicationContext(), "Image Path is null", Toast.LENGTH_LONG)
							.show();
						}else{
							Bitmap	bm4 = BitmapFactory.decodeFile(file.getAbsolutePath());
							Toast.makeText(activity.getApplicationContext(), "localBitmap1 is null", Toast.LENGTH_LONG)
							.show();
							// sharePhoto uses the bitmap only when it first has to save the file;
							// otherwise it shares the existing file.
							sharePhoto(bm4,getJsonItem(pager.getCurrentItem()));
						}
						}else{
							sharePhoto(bm2,getJsonItem(pager.getCurrentItem()));
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					 Bitmap	bm = activity.imageLoader.getMemoryCache().get(getString(R.string.asset_path)+ getString(R.string.folder_name)+getJsonItem(pager.getCurrentItem()));
					if (bm == null) {
						Toast.makeText(activity.getApplicationContext(), "Start Saving in Gallery....",Toast.LENGTH_LONG).show();
						File file  = activity.imageLoader.getDiscCache().get(getString(R.string.asset_path)+ getString(R.string.folder_name)+getJsonItem(pager.getCurrentItem()));
						if(file==null){
							Toast.makeText(activity.getApplicationContext(), "Image Path is null", Toast.LENGTH_LONG)
							.show();
						}else{
							Bitmap	bm2 = BitmapFactory.decodeFile(file.getAbsolutePath());
							Toast.makeText(activity.getApplicationContext(), "localBitmap1 is null", Toast.LENGTH_LONG)
							.show();
							// Code 0 means the task only saves and then reports success.
							new SaveImageAsy(0, getJsonItem(pager.getCurrentItem()),
									bm2).execute();
						}
					} else {
						Toast.makeText(activity.getApplicationContext(), "Start saving in Gallery.....",
								Toast.LENGTH_LONG).show();
						new SaveImageAsy(0, getJsonItem(pager.getCurrentItem()),
								bm).execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					 Bitmap	bm = activity.imageLoader.getMemoryCache().get(getString(R.string.asset_path)+ getString(R.string.folder_name)+getJsonItem(pager.getCurrentItem()));
						if (bm == null) {
						File file  = activity.imageLoader.getDiscCache().get(getString(R.string.asset_path)+ getString(R.string.folder_name)+getJsonItem(pager.getCurrentItem()));
						if(file==null){
							Toast.makeText(activity.getApplicationContext(), "Image Path is null", Toast.LENGTH_LONG)
							.show();
						}else{
							Bitmap	bm2 = BitmapFactory.decodeFile(file.getAbsolutePath());
							// sendPhoto saves with code 3 if needed, then hands the file back to
							// the calling activity.
							sendPhoto(bm2,getJsonItem(pager.getCurrentItem()));
						}
						}else{
							sendPhoto(bm,getJsonItem(pager.getCurrentItem()));
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Maps a pager position to a bare file name; positions come from the pager, which stays within
	 * 0 to MainActivity.files.length - 1.
	 */
	private String getJsonItem(int position) {
		return MainActivity.files[position];
	}

	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onActivityCreated in preference to the "position" argument.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Creates one page per entry of MainActivity.files. Each page's root view is also its key
	 * object, which is why isViewFromObject compares the view with the object directly.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		ImagePagerAdapter() {
			inflater = activity.getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return MainActivity.files.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			FrameLayout frameLayout = (FrameLayout) imageLayout
					.findViewById(R.id.fram);
			// A fresh ImageView is built for every page and added to the frame from the item
			// layout, so pages never share an image view.
			ImageView imageView = new ImageView(activity);
			frameLayout.addView(imageView);
			final String imageName = getJsonItem(position);
			try {
				// The pager also creates neighbouring pages, so several loads can be running at
				// once, and they all show and dismiss the same progressHUD.
				activity.imageLoader.displayImage(
						getString(R.string.asset_path)
								+ getString(R.string.folder_name) + imageName,
								imageView, options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								activity.progressHUD.show();
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								String message = null;
								switch (failReason.getType()) {
								case IO_ERROR:
									message = "Input/Output error";
									break;
								case DECODING_ERROR:
									message = "Image can't be decoded";
									break;
								case NETWORK_DENIED:
									message = "Downloads are denied";
									break;
								case OUT_OF_MEMORY:
									message = "Out Of Memory error";
									break;
								case UNKNOWN:
									message = "Unknown error";
									break;
								default:
									break;
								}
								Toast.makeText(activity, message,
										Toast.LENGTH_SHORT).show();
								activity.progressHUD.dismiss();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								activity.progressHUD.dismiss();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		
			// The page must be attached to the container before returning it, because destroyItem
			// later removes that same view.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * State saving is disabled here, so the open page is restored only through the fragment's
		 * STATE_POSITION.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	// share: 0 = save only, 1 = share afterwards, anything else = send afterwards
	public class SaveImageAsy extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Result code: 0 only saves, 1 saves then shares, and any other value saves then sends.
		 */
		private int share;
		private String url;
		private Bitmap bitmap;

		public SaveImageAsy(int share, String url,
				Bitmap bitmap) {
			this.share = share;
			this.url = url;
			this.bitmap = bitmap;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// savePhoto logs its own exceptions and returns false when the file could not be
			// written.
			return savePhoto(bitmap, url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.progressHUD.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			activity.progressHUD.dismiss();
			// After a successful save, code 1 calls sharePhoto again. The file now exists, so the
			// chooser opens instead of scheduling another save. Any code other than 0 or 1 goes to
			// sendPhoto the same way; callers use 3. A failed save is only reported.
			if (!result) {
				Toast.makeText(activity, "Save failed", Toast.LENGTH_LONG).show();
			} else if (share == 1) {
				sharePhoto(bitmap, url);
			} else if (share == 0) {
				Toast.makeText(activity, "Sucessfully Saved..",
						Toast.LENGTH_LONG).show();
			} else {
				sendPhoto(bitmap, url);
			}
		}

	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to <external storage>/<app_name>/<last path segment
	 * of url>. mkdir's result is ignored because the folder may already exist. Two urls with the
	 * same last segment write to the same file. Runs on SaveImageAsy's background thread and
	 * returns false when any step throws.
	 */
	public boolean savePhoto(Bitmap bitmap, String url) {
		File downloadDirectory = new File(
				Environment.getExternalStorageDirectory(),
				getString(R.string.app_name));
		downloadDirectory.mkdir();
		File photo = new File(downloadDirectory, getName(url));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photo);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			// Scanning registers the new file with the media store, so it appears in the gallery
			// and getImageContentUri can find it later.
			scanPhoto(photo.toString());
			return true;
		} catch (Exception e) {
			Log.e("Save exception", e.getMessage(), e);
			return false;
		} finally {
			// The stream may already be closed by the try block; closing a FileOutputStream again
			// has no effect.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("Save exception", e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Builds the same target path as savePhoto, so the existence check below tells whether a save
	 * has already happened.
	 */
	public void sharePhoto(Bitmap bitmap, String url) {
		File downloadDirectory = new File(
				Environment.getExternalStorageDirectory(),
				getString(R.string.app_name));
		downloadDirectory.mkdir();
		File photo = new File(downloadDirectory, getName(url)); 
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		Uri screenshotUri = Uri.fromFile(photo);
		shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		shareIntent.setType("image/*");
			// Schedules a save with code 1; its onPostExecute calls this method again, and the
			// chooser then opens on the saved file.
			if (!photo.exists()) {
				Log.e("devtag", "localFile2 not exit");
			new SaveImageAsy(1, url, bitmap).execute();
		} else {
			Log.e("devtag", "localFile2  exit");
			startActivity(Intent.createChooser(shareIntent,
					"Share image using"));
		}
	}

	/**
	 * For the "action" mode: returns the saved image to the activity that started this one, saving
	 * it first with code 3 if it does not exist yet.
	 */
	public void sendPhoto(Bitmap bitmap, String url) {
		File downloadDirectory = new File(
				Environment.getExternalStorageDirectory(),
				getString(R.string.app_name));
		downloadDirectory.mkdir();
		File photo = new File(downloadDirectory, getName(url));

		if (!photo.exists()) {
			new SaveImageAsy(3, url, bitmap).execute();
		} else {

			Intent mResultIntent = new Intent(
					"com.example.myapp.ACTION_RETURN_FILE");
			// The read grant lets the receiving app open the content URI without holding storage
			// permission itself.
			mResultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri targetUri = getImageContentUri(photo);
			if (targetUri != null) {
				mResultIntent.setDataAndType(targetUri, activity
						.getContentResolver().getType(targetUri));
				activity.setResult(activity.RESULT_OK, mResultIntent);

			} else {
				mResultIntent.setDataAndType(null, "");
				// Without a media store URI the caller receives RESULT_CANCELED.
				activity.setResult(activity.RESULT_CANCELED, mResultIntent);
			}

			// Finishing delivers the result set above to the caller.
			activity.finish();
		}

	}

	public Uri getImageContentUri(File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = activity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return activity.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns the part after the last slash: "a/b/c.jpg" gives "c.jpg", a name with no slash is
	 * returned whole, and "a/b/" gives "b" because split drops trailing empty strings.
	 */
	private String getName(String filename) {
		String[] f1 = filename.split("/");
		return f1[f1.length - 1];
	}

	/**
	 * The connection opens asynchronously: the scan starts only in onMediaScannerConnected, and
	 * the connection closes once that file's scan completes. A null MIME type lets the scanner
	 * infer it from the file extension.
	 */
	public void scanPhoto(final String imageFileName) {
		msConn = new MediaScannerConnection(activity,
				new MediaScannerConnection.MediaScannerConnectionClient() {
					@Override
					public void onMediaScannerConnected() {
						msConn.scanFile(imageFileName, null);

					}

					@Override
					public void onScanCompleted(String path, Uri uri) {
						msConn.disconnect();
					}
				});
		msConn.connect();
	}

	/**
	 * Sets the wallpaper off the UI thread while the dialog from CommonMethods.getDisplayPrograss
	 * is shown; onPostExecute dismisses it and reports the result.
	 */
	public class SetWallPaper extends AsyncTask<Void, Void, Boolean> {

		private Bitmap bitmap;
		private ProgressDialog progressDialog;

		public SetWallPaper(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=CommonMethods.getDisplayPrograss(activity, "SetWallpaper..", false);
		}
		@Override
		protected Boolean doInBackground(Void... params) {

			// Reads the screen size so the wallpaper manager can be told which dimensions to use
			// alongside the bitmap.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;

			WallpaperManager myWallpaperManager = WallpaperManager
					.getInstance(activity);
			try {
				myWallpaperManager.setBitmap(bitmap);
				myWallpaperManager.suggestDesiredDimensions(width, height);

			} catch (IOException e) {

				e.printStackTrace();
				// Only an IOException from the wallpaper calls is turned into a failure toast; any
				// other exception is not caught here.
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (!result) {
				Toast.makeText(activity, "Wallpaper Set failed", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity, "Wallpaper Set", Toast.LENGTH_SHORT)
				.show();
			}
		}

	}

	/**
	 * Entry point for the wallpaper button; the bitmap comes from the memory cache or a decoded
	 * disc-cache file.
	 */
	public void setWallPaper(Bitmap bitmap) {
		new SetWallPaper(bitmap).execute();
	}
}
