/*
 * Shared helpers: a table of zero-padded file names for degrees 0 to 359 built once in a static
 * block, a logger with a fixed tag, recursive deletion, and preference getters. The getters read
 * MenuActivity.pref, so that must be set before they are called.
 */
package jp.co.belrivik.panocamfree.activity;

import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

public class U {
	private static DecimalFormat df = new DecimalFormat("000.jpg");
	public static String[] fnames=new String[360];
	static{
		for(int i=0;i<360;i++)
			fnames[i]=df.format(i);
	}
	public static void l(String msg){
		Log.v("acmevendor",msg);
	}
	/**
	 * Deletes children depth-first before their parent; returns true only if the given item was
	 * deleted and is gone, and false if it never existed. Failures on children are not reported to
	 * the caller.
	 */
	public static boolean delFolder(File fileOrDirectory) {
		boolean ret = false;
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isDirectory()) {
				for (File child : fileOrDirectory.listFiles()) {
					delFolder(child);
				}
			}
			if(fileOrDirectory.delete() && !fileOrDirectory.exists())
				ret = true;
			else
				l("file still exists!!");
		}
		return ret;
	}
	public static String getPrefStr(String key,String def){
		return MenuActivity.pref.getString(key, def);
	}
	public static int getPrefInt(String key,int def){
		return MenuActivity.pref.getInt(key, def);
	}
	public static boolean getPrefBoolean(String key,boolean def){
		return MenuActivity.pref.getBoolean(key, def);
	}
}
