/*
 * Wraps one named SharedPreferences file, opened with mode 0, with typed getters and setters. Each
 * put takes a fresh editor and commits synchronously before returning.
 */
package com.ads.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * SharedPreferences 存取封装
 */
public final class PrefsStore
{
	Context			context;
	SharedPreferences	prefs;
	Editor				editor;
	public PrefsStore(Context ctx , String name)
	{
		context = ctx;
		prefs = context.getSharedPreferences( name , 0 );
		editor = prefs.edit( );
	}

	public void putString( String key , String value )
	{
		editor = prefs.edit( );
		editor.putString( key , value );
		editor.commit( );
	}
	
	public String getValue( String key )
	{
		// A missing key returns null.
		return prefs.getString( key , null );
	}
	
	public void putLong( String key , Long value )
	{
		editor = prefs.edit( );
		editor.putLong( key , value );
		editor.commit( );
	}
	
	public long getLong( String key )
	{
		// A missing key returns the fixed default 1111111111L, not 0.
		return prefs.getLong( key , 1111111111L );
	}
	
	public void putInt( String key , int value )
	{
		editor = prefs.edit( );
		editor.putInt( key , value );
		editor.commit( );
	}
	
	public int getInt( String key )
	{
		// A missing key returns 0.
		return prefs.getInt( key , 0 );
	}
}
