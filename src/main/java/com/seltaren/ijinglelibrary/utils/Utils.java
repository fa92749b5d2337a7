package com.seltaren.ijinglelibrary.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.seltaren.ijinglelibrary.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static helpers shared by the screens: permissions, store and web links, device checks and
 * Uri/file name handling. Hiding the keyboard lives in Utilities.closeKeyBoard.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * True when the permission is already granted; otherwise asks for it with reqCode and returns
	 * false. The answer reaches the activity's onRequestPermissionsResult.
	 */
	private static boolean checkPermission(Activity activity, String permission, int reqCode) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, new String[] { permission }, reqCode);
		return false;
	}

	public static boolean checkWriteStoragePermission(Activity activity, int reqCode) {
		return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, reqCode);
	}

	public static boolean checkAccountsPermission(Activity activity, int reqCode) {
		return checkPermission(activity, Manifest.permission.GET_ACCOUNTS, reqCode);
	}

	public static boolean checkRecordAudioPermission(Activity activity, int reqCode) {
		return checkPermission(activity, Manifest.permission.RECORD_AUDIO, reqCode);
	}

	/**
	 * Opens the store page of the package, or its web page when no store app is installed.
	 */
	public static void goToApp(Activity activity, String pkg) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
		}
	}

	public static void openFbPage(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * E-mail of the first Google account on the device, or null when there is none.
	 */
	public static String getEmail(Activity activity) {
		Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
		if (accounts.length == 0) {
			return null;
		}
		return accounts[0].name;
	}

	/**
	 * Turns a name (an e-mail) into a fixed, file-name-safe one: the hex SHA-256 of its lower-case
	 * form. It is one-way and uses no key.
	 */
	public static String encrypt(String name) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(name.toLowerCase().getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isExistentFile(String path) {
		return new File(path).exists();
	}

	public static boolean isAmazon() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean checkVersion(int api) {
		return Build.VERSION.SDK_INT == api;
	}

	public static boolean isAboveVersion(int api) {
		return Build.VERSION.SDK_INT >= api;
	}

	public static void preventDimming(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Screen diagonal under 4 inches.
	 */
	public static boolean isBelow4inch(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		return Math.sqrt(x * x + y * y) < 4;
	}

	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Last segment of a path, e.g. "/Music/a.mp3" gives "a.mp3".
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Mime type from the extension of a url or file name, or null when it is unknown.
	 */
	public static String getMimeType(String url) {
		if (url == null) {
			return null;
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
	}

	/**
	 * File path behind a file, content or document Uri, or null when it has none (e.g. a cloud
	 * document that must be read as a stream).
	 */
	public static String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				return getColumn(context, contentUri, MediaStore.MediaColumns.DATA, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getColumn(context, uri, MediaStore.MediaColumns.DATA, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Display name of a content Uri (Google Drive and other providers).
	 */
	public static String getGoogleDriveColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		return getColumn(context, uri, OpenableColumns.DISPLAY_NAME, selection, selectionArgs);
	}

	public static InputStream getGoogleDriveInputStream(Uri uri, Context context) {
		try {
			return context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			Log.e("Utils", e.toString());
			return null;
		}
	}

	private static String getColumn(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			// A provider that does not know the column throws; the caller treats it as no value.
			Log.e("Utils", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
