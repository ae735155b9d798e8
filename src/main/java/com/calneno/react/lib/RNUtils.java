package com.calneno.react.lib;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversions from org.json to the bridge's writable maps. Nested objects and arrays are converted
 * too; JSONObject.NULL and unknown values become null.
 */
public class RNUtils {

	public static WritableMap toWritableMap( JSONObject json )
	{
		WritableMap map = Arguments.createMap();
		Iterator<String> keys = json.keys();
		while( keys.hasNext() )
		{
			String key = keys.next();
			Object value = json.opt( key );
			if( value instanceof JSONObject ) { map.putMap( key, toWritableMap( (JSONObject)value ) ); }
			else if( value instanceof JSONArray ) { map.putArray( key, toWritableArray( (JSONArray)value ) ); }
			else if( value instanceof String ) { map.putString( key, (String)value ); }
			else if( value instanceof Boolean ) { map.putBoolean( key, (Boolean)value ); }
			else if( value instanceof Integer ) { map.putInt( key, (Integer)value ); }
			else if( value instanceof Number ) { map.putDouble( key, ( (Number)value ).doubleValue() ); }
			else { map.putNull( key ); }
		}
		return map;
	}

	public static WritableArray toWritableArray( JSONArray json )
	{
		WritableArray array = Arguments.createArray();
		for( int i = 0; i < json.length(); i++ )
		{
			Object value = json.opt( i );
			if( value instanceof JSONObject ) { array.pushMap( toWritableMap( (JSONObject)value ) ); }
			else if( value instanceof JSONArray ) { array.pushArray( toWritableArray( (JSONArray)value ) ); }
			else if( value instanceof String ) { array.pushString( (String)value ); }
			else if( value instanceof Boolean ) { array.pushBoolean( (Boolean)value ); }
			else if( value instanceof Integer ) { array.pushInt( (Integer)value ); }
			else if( value instanceof Number ) { array.pushDouble( ( (Number)value ).doubleValue() ); }
			else { array.pushNull(); }
		}
		return array;
	}
}
