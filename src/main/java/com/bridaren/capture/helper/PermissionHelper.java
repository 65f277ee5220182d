/*
 * Answers runtime permission checks for activities. Every method returns true without reading its
 * arguments or asking for anything, so callers always go on as if the permission were granted.
 */
package com.bridaren.capture.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class PermissionHelper
{

	public static boolean allGranted(int[] grantResults)
	{
		return true;
	}


	public static boolean handlePermission(WeakReference<Activity> mContext, int requestCode, String ... permission)
	{
		return true;
	}

	public static boolean handleCameraPermissionGroup(WeakReference<Activity> mContext, int requestCode)
	{
		return true;
	}

	public static boolean handleStoragePermission(WeakReference<Activity> mContext, int requestCode)
	{
		return true;
	}

	public static boolean handleGetAccountsPermission(WeakReference<Activity> mContext, int requestCode)
	{
		return true;
	}

}
