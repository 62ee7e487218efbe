// Stand-in for the device's media store (authority "media"), which Robolectric lacks: keeps the
// rows inserted into it and answers the "_data = ?" query, the insert and getType that
// ImagePagerFragment.getImageContentUri and sendPhoto make. Test classpath only.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private final List<String> paths = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });
		for (int i = 0; i < paths.size(); i++) {
			// Matches args[0] against stored paths whatever the selection says. The real media
			// store evaluates the selection.
			if (paths.get(i).equals(args[0])) {
				cursor.addRow(new Object[] { i + 1 });
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public String getType(Uri uri) {
		return URLConnection.guessContentTypeFromName(paths.get((int) ContentUris.parseId(uri) - 1));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
