/*
 * Provides static helpers for the bundle center. They parse bundle routes from URIs, build
 * redirect URIs and bundle asset paths, list bundle files in assets, and restart the app. They
 * also read ReadableMap values without throwing, read bundle flags and environment through
 * RNCenter and RNDebugConfig, and convert ReadableMap and ReadableArray into org.json values. Most
 * readers catch any exception and return a default such as null, false or 0, so a missing key, a
 * wrong type and a null map all look the same to callers.
 */
package com.calneno.react.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.microsoft.codepush.react.FileUtils;
import com.calneno.react.center.test.RNDebugConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNUtils {

	/**
	 * 判断bundle是否存在于应用包中。
	 */
	public static boolean hasAssetBundle(Context context, String bundleName) {
		if (isAssetUrl(bundleName))
			bundleName = bundleName.substring(9);
		return FileUtils.assetExists(context, bundleName);
	}

	public static boolean isDebugSupportEnabled()
	{
		return RNUtils.isDebugConfigEnabled( RNConstants.centerModuleName );
	}

	/**
	 * Any failure inside RNDebugConfig is reported as disabled.
	 */
	public static boolean isDebugConfigEnabled(String bundleName)
	{
		try
		{
			return RNDebugConfig.isShowInfo( bundleName );
		}
		catch( Exception e )
		{
			return false;
		}
	}

	public static boolean isNullMap( ReadableMap data )
	{
		return ( data == null );
	}

	public static boolean isKeyMissing(ReadableMap data, String key) {
		// True for a null map, an empty key, an absent key, or a key whose value is null.
		return ( !hasKeySafely( data, key ) ) || data.isNull( key );
	}

	/**
	 * The name is cut at the first dot after the last separator, so "dir/home.android.bundle"
	 * gives sep 3, start 4, dot 8 and returns "home". A name starting with a dot, such as ".cfg",
	 * has dot 0 and is returned whole.
	 */
	public static String getFileBaseName( String fileName )
	{
		int sep = fileName.lastIndexOf( File.separatorChar );
		int start = ( sep > 0 ) ? ( sep + 1 ) : 0;
		int dot = fileName.indexOf( '.', start );
		int end = ( dot > 0 ) ? dot : fileName.length();
		return fileName.substring( start, end );
	}

	public static boolean isAssetUrl( String url )
	{
		return ( url != null ) && ( url.startsWith( "assets://" ) );
	}

	/**
	 * Expects a path of at least two segments whose first is "rn", matched case-insensitively. For
	 * example, a path /rn/home/detail yields "home". Any other shape throws
	 * IllegalArgumentException through throwInvalidRoute.
	 */
	public static String getBundleNameFromUri(Uri uri) throws IllegalArgumentException {
		List<String> segments = uri.getPathSegments();
		if( segments == null || segments.size() < 2 )
			throwInvalidRoute();
		if (!RNConstants.rnPathSegment.equalsIgnoreCase(segments.get(0)))
			throwInvalidRoute();
		String bundle = segments.get(1);
		if (TextUtils.isEmpty(bundle))
			throwInvalidRoute();
		return bundle;
	}

	public static String getBundleNameFromUrl(String url) {
		return getBundleNameFromUri( Uri.parse( url ) );
	}

	public static String getBundleEntryPath( String bundleName )
	{
		return RNUtils.buildBundlePath( bundleName, false );
	}

	public static Uri.Builder buildBundleRedirectUri( String url )
	{
		try
		{
			if( !URLUtil.isNetworkUrl( url ) ) { return null; }
			Uri origin = Uri.parse( url );
			String bundleName = origin.getQueryParameter( RNConstants.bundleQueryParam );
			if( TextUtils.isEmpty( bundleName ) ) { return null; }
			JSONObject bundleInfo = RNCenter.getInstance().getBundleDebugInfo( bundleName );
			if( !bundleInfo.optBoolean( RNConstants.bundleExistsKey ) ) { return null; }
			Uri.Builder redirect = new Uri.Builder().appendPath( RNConstants.rnPathSegment ).appendPath( bundleName );
			Uri.Builder downgrade = origin.buildUpon().clearQuery();
			Set<String> names = origin.getQueryParameterNames();
			if( ( names != null ) && ( names.size() > 0 ) )
			{
				for( String name : names )
				{
					if( TextUtils.isEmpty( name ) || ( RNConstants.bundleQueryParam.equals( name ) ) ) { continue; }
					// getQueryParameter returns only the first value, so a repeated parameter is
					// copied once.
					String value = origin.getQueryParameter( name );
					redirect.appendQueryParameter( name, value );
					downgrade.appendQueryParameter( name, value );
				}
			}
			redirect.appendQueryParameter( RNConstants.downgradeKey, downgrade.build().toString() );
			return redirect;
		}
		catch( Exception e )
		{
			return null;
		}
	}

	/**
	 * Does nothing when the package has no launch intent. Otherwise it starts a fresh task,
	 * finishes the given activity if there is one, and kills this process, so code after the call
	 * should not expect to keep running.
	 */
	public static void restartApp( Context context )
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		if( intent == null ) { return; }

		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
		context.startActivity( intent );
		if( context instanceof Activity ) {
			( (Activity)context ).finish();
		}
		android.os.Process.killProcess( android.os.Process.myPid() );
	}

	public static void throwInvalidRoute() {
		throw new IllegalArgumentException("The route of this page within a error path!");
	}

	/**
	 * Returns null when the map is null or conversion fails.
	 */
	public static Map toMap( ReadableMap data )
	{
		try
		{
			return data.toHashMap();
		}
		catch( Exception e )
		{
			return null;
		}
	}

	public static boolean hasKeySafely( ReadableMap data, String key )
	{
		if( ( !RNUtils.isNullMap( data ) ) && ( !TextUtils.isEmpty( key ) ) )
		{
			return data.hasKey( key );
		}
		return false;
	}

	public static boolean isCenterEnabled()
	{
		return RNUtils.isCenterEnabledFor( RNConstants.centerModuleName );
	}

	public static boolean isCenterEnabledFor(String bundleName )
	{
		try
		{
			return RNDebugConfig.isBundleInstalled( bundleName );
		}
		catch( Exception e )
		{
			return false;
		}
	}

	public static ReadableType getValueType(ReadableMap data, String key)
	{
		try
		{
			return data.getType( key );
		}
		catch (Exception e)
		{
			return ReadableType.Null;
		}
	}

	public static boolean getBooleanValue( ReadableMap data, String key )
	{
		return RNUtils.getBooleanOrDefault( data, key, false );
	}

	/**
	 * The typed getters below share one pattern: any exception from the map, such as a null map, a
	 * missing key or a wrong type, yields the given default.
	 */
	public static boolean getBooleanOrDefault( ReadableMap data, String key, boolean defaultValue )
	{
		try
		{
			return data.getBoolean( key );
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public static double getDoubleValue( ReadableMap data, String key )
	{
		return RNUtils.getDoubleOrDefault( data, key, 0.0D );
	}

	public static double getDoubleOrDefault( ReadableMap data, String key, double defaultValue )
	{
		try
		{
			return data.getDouble( key );
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public static int getIntValue( ReadableMap data, String key )
	{
		return RNUtils.getIntOrDefault( data, key, 0 );
	}

	public static int getIntOrDefault( ReadableMap data, String key, int defaultValue )
	{
		try
		{
			return data.getInt( key );
		}
		catch( Exception e )
		{
			return defaultValue;
		}
	}

	public static Dynamic getDynamicValue( ReadableMap data, String key )
	{
		try
		{
			return data.getDynamic( key );
		}
		catch( Exception e )
		{
			return null;
		}
	}

	public static String getStringValue( ReadableMap data, String key )
	{
		return RNUtils.getStringOrDefault( data, key, null );
	}

	public static String getStringOrDefault( ReadableMap data, String key, String defaultValue )
	{
		try
		{
			return data.getString( key );
		}
		catch( Exception e )
		{
			return defaultValue;
		}
	}

	public static ReadableMap getMapValue( ReadableMap data, String key )
	{
		try
		{
			return data.getMap( key );
		}
		catch( Exception e )
		{
			return null;
		}
	}

	public static ReadableArray getArraySafe( ReadableMap data, String key )
	{
		try
		{
			return data.getArray( key );
		}
		catch( Exception e )
		{
			return null;
		}
	}

	/**
	 * The preference key is "codepush" followed by the bundle name, and a bundle with no stored
	 * preference counts as enabled.
	 */
	public static boolean isCodePushEnabled( String bundleName )
	{
		String key = "codepush" + bundleName;
		return RNCenter.getInstance().getPreferences().getBoolean( key, true );
	}

	public static boolean isDeveloperSupportBundle( String bundleName )
	{
		String value = RNCenter.getInstance().getPreferences().getString( RNConstants.developerSupportBundleKey, null );
		return TextUtils.equals( bundleName, value );
	}

	public static ArrayList<String> getAssetBundles( Context context )
	{
		ArrayList<String> result = new ArrayList<>();
		RNUtils.collectAssetBundles( context, result, RNConstants.rnPathSegment );
		return result;
	}

	/**
	 * Walks the asset tree depth first. A path that lists children is treated as a folder and
	 * recursed into. A path with no children is added only if it ends in ".android.bundle". Any
	 * listing error stops that branch silently and keeps what was already collected.
	 */
	public static void collectAssetBundles( Context context, ArrayList<String> result, String parent )
	{
		if( result == null ) { return; }
		try
		{
			String[] files = context.getAssets().list( parent );
			if( ( files != null ) && ( files.length > 0 ) )
			{
				for( String file : files )
				{
					String stack = parent + File.separatorChar + file;
					RNUtils.collectAssetBundles( context, result, stack );
				}
				return;
			}
			if( parent.endsWith( ".android.bundle" ) )
			{ result.add( parent ); }
		}
		catch( Exception ignored )
		{
		}
	}

	public static String getCenterEnvironment()
	{
		return RNUtils.getEnvironmentFor( RNConstants.centerModuleName );
	}

	/**
	 * Falls back to "Production" only when the lookup throws. A null returned without an exception
	 * is passed through unchanged.
	 */
	public static String getEnvironmentFor(String bundleName)
	{
		try
		{
			return RNCenter.getInstance().getDeploymentNameFor( bundleName );
		}
		catch( Exception e )
		{
		}
		return RNConstants.productionEnvName;
	}

	public static String buildBundlePath( String bundleName, boolean isAssetUrl )
	{
		String result;
		if( TextUtils.isEmpty( bundleName ) )
		{
			result = "index.android.bundle";
		}
		else
		{
			result = RNConstants.rnPathSegment + File.separatorChar + bundleName + File.separatorChar + bundleName + ".android.bundle";
		}
		if( isAssetUrl )
		{ result = "assets://" + result; }
		return result;
	}

	/**
	 * Converts each element recursively by its React type. Every number is stored as a double, so
	 * 3 becomes 3.0. NaN or infinity makes JSONObject or JSONArray throw JSONException.
	 */
	public static JSONArray toJsonArray(ReadableArray data) throws JSONException {
		JSONArray result = new JSONArray();
		for( int i = 0; i < data.size(); i++ ) {
			ReadableType type = data.getType( i );
			switch( type )
			{
				case Null:result.put( JSONObject.NULL );break;
				case Boolean:
				{
					boolean value = data.getBoolean( i );
					result.put( value );
				}
				break;
				case Number:
				{
					double value = data.getDouble( i );
					result.put( value );
				}
				break;
				case String:
				{
					String value = data.getString( i );
					result.put( value );
				}
				break;
				case Map:
				{
					ReadableMap map = data.getMap( i );
					JSONObject obj = toJsonObject( map );
					result.put( obj );
				}
				break;
				case Array:
				{
					ReadableArray array = data.getArray( i );
					JSONArray arr = toJsonArray(array);
					result.put(arr);
				} break;
			}
		}
		return  result;
	}

	/**
	 * Mirrors toJsonArray for maps: nested maps and arrays are converted recursively, null values
	 * become JSONObject.NULL so the key is kept, and numbers are stored as doubles.
	 */
	public static JSONObject toJsonObject( ReadableMap data ) throws JSONException
	{
		JSONObject result = new JSONObject();
		ReadableMapKeySetIterator iterator = data.keySetIterator();
		while( iterator.hasNextKey() ) {
			String key = iterator.nextKey();
			ReadableType type = data.getType( key );
			switch( type )
			{
				case Null:
				{
					result.put( key, JSONObject.NULL );
				} break;
				case Boolean:
				{
					boolean value = data.getBoolean( key );
					result.put( key, value );
				} break;
				case Number:
				{
					double value = data.getDouble( key );
					result.put( key, value );
				} break;
				case String:
				{
					String value = data.getString( key );
					result.put( key, value );
				} break;
				case Map:
				{
					ReadableMap readableMap = data.getMap( key );
					JSONObject obj = toJsonObject(readableMap);
					result.put(key, obj);
				} break;
				case Array:
				{
					ReadableArray array = data.getArray( key );
					JSONArray arr = toJsonArray( array );
					result.put( key, arr );
				} break;
			}
		}
		return result;
	}
}
