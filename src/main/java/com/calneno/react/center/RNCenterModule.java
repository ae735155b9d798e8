/*
 * Exposes the bundle center to JavaScript as a native module. It reports launch props and on-disk
 * bundle paths, reads and writes per-bundle state JSON, and drives package download, install,
 * rollback and reload. Each bundle operation asks the RNCenter singleton for a CodePush instance
 * keyed by bundle name, app name and environment, and reads or stores state through the same
 * singleton. Writes to bundle state are serialized on the RNCenter class lock. A reload message
 * names atomicPromotePackage, so the update path appears to be: installBundlePackage downloads,
 * atomicPromotePackage installs and marks the package pending, then restartCenter reloads the
 * React host.
 */
package com.calneno.react.center;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.microsoft.codepush.react.CodePush;
import com.microsoft.codepush.react.CodePushUpdateManager;
import com.microsoft.codepush.react.CodePushUtils;
import com.microsoft.codepush.react.FileUtils;

import java.io.File;

import org.json.JSONObject;

@ReactModule(name = "RNCenterModule")
public class RNCenterModule extends NativeZZCRNCenterSpec
{
	public RNCenterModule(ReactApplicationContext reactContext)
	{
		super( reactContext );
	}

	/**
	 * Each call goes back to RNCenter.prepareCodePush with the application context, so any reuse
	 * of CodePush instances is decided there.
	 */
	private CodePush getCodePush(String bundleName, String appName, String environment)
	{
		return RNCenter.getInstance().prepareCodePush( getReactApplicationContext(), bundleName, appName, environment );
	}

	private CodePushUpdateManager getUpdateManager(String bundleName, String appName, String environment)
	{
		CodePush codePush = getCodePush( bundleName, appName, environment );
		return codePush.getUpdateManager();
	}

	/**
	 * Turns an empty or null key from RNCenter into an IllegalStateException, which the calling
	 * method's catch block turns into a promise rejection.
	 */
	private String resolveDeploymentKey(String bundleName, String appName, String environment)
	{
		final String deploymentKey = RNCenter.getInstance().resolveDeploymentKey( getReactApplicationContext(), bundleName, appName, environment );
		if( TextUtils.isEmpty( deploymentKey ) )
		{
			throw new IllegalStateException( "deploymentKey not found for bundle: " + bundleName );
		}
		return deploymentKey;
	}

	/**
	 * Rejects with a NullPointerException when RNCenter has no launch options; otherwise converts
	 * the Bundle into a JS map.
	 */
	@Override
	public void getNativeCommonProps(Promise promise)
	{
		Bundle nativeCommonProps = RNCenter.getInstance().getLaunchOptions();
		if( nativeCommonProps == null )
		{
			promise.reject( new NullPointerException( "The method getNativeCommonProps return null result" ) );
		}
		else
		{
			promise.resolve( Arguments.fromBundle( nativeCommonProps ) );
		}
	}

	/**
	 * Builds paths without touching the disk. For bundleName "home" the results are
	 * <filesDir>/rncenter/bundles, <filesDir>/rncenter/bundles/home, its packages folder and its
	 * state.json file.
	 */
	@Override
	public void getBundlePaths(String bundleName, String appName, String environment, Promise promise)
	{
		try
		{
			Context context = getReactApplicationContext();
			File rootDir = new File( context.getFilesDir(), "rncenter/bundles" );
			File bundleRootDir = new File( rootDir, bundleName );
			JSONObject paths = new JSONObject();
			paths.put( "rootDir", rootDir.getAbsolutePath() );
			paths.put( "bundleRootDir", bundleRootDir.getAbsolutePath() );
			paths.put( "packageDir", new File( bundleRootDir, "packages" ).getAbsolutePath() );
			paths.put( "statusFile", new File( bundleRootDir, "state.json" ).getAbsolutePath() );
			promise.resolve( CodePushUtils.convertJsonObjectToWritable( paths ) );
		}
		catch( Exception ex )
		{
			promise.reject( ex );
		}
	}

	/**
	 * Resolves null when RNCenter has no stored state for the bundle, so JS can tell "no state
	 * yet" apart from an error.
	 */
	@Override
	public void loadBundleState(String bundleName, String appName, String environment, Promise promise)
	{
		try
		{
			JSONObject state = RNCenter.getInstance().getBundleStateJson( bundleName, appName, environment );
			if( state == null )
			{
				promise.resolve( null );
				return;
			}
			promise.resolve( CodePushUtils.convertJsonObjectToWritable( state ) );
		}
		catch( Exception ex )
		{
			promise.reject( ex );
		}
	}

	/**
	 * Uses optimistic versioning. If state is already stored and nextVersion is given,
	 * identity.stateVersion in the stored state must equal nextVersion truncated to an int. For
	 * example, stored 3 with nextVersion 3.0 saves, and stored 3 with 2.0 rejects with
	 * E_STATE_VERSION_CONFLICT. A missing identity counts as version 0.
	 */
	@Override
	public void saveBundleState(String bundleName, String appName, String environment, ReadableMap state, Double nextVersion, Promise promise)
	{
		try
		{
			JSONObject nextState = RNUtils.toJsonObject( state );
			JSONObject previousState = null;
			boolean clearPending = false;
			String oldPendingHash = null;
			String previousStateString = null;
			// The read, version check and write all sit under one lock, so two concurrent saves
			// cannot both pass the check against the same old state.
			synchronized( RNCenter.class )
			{
				RNCenter center = RNCenter.getInstance();
				boolean isCurrent = center.isCurrentBundle( bundleName, appName, environment );
				previousStateString = center.getBundleStateString( bundleName, appName, environment );
				previousState = TextUtils.isEmpty( previousStateString ) ? null : new JSONObject( previousStateString );
				if( !TextUtils.isEmpty( previousStateString ) && nextVersion != null )
				{
					JSONObject identity = previousState.optJSONObject( "identity" );
					int stateVersion = ( identity == null ) ? 0 : identity.optInt( "stateVersion", 0 );
					if( stateVersion != nextVersion.intValue() )
					{
						promise.reject( "E_STATE_VERSION_CONFLICT", "state version conflict" );
						return;
					}
				}
				// State for the bundle that is running now is first passed through
				// adjustStateForRunningBundle, so what is saved and returned may differ from what
				// JS sent.
				if( isCurrent )
				{
					center.adjustStateForRunningBundle( nextState );
				}
				oldPendingHash = RNCenter.getPendingHash( previousState );
				String pending = RNCenter.getPendingHash( nextState );
				// A pending package is cleared only for a bundle that is not running, and only
				// when the old state had a pending hash and the new state drops it.
				clearPending = !isCurrent && !TextUtils.isEmpty( oldPendingHash ) && TextUtils.isEmpty( pending );
				center.saveBundleStateJson( bundleName, appName, environment, nextState );
			}
			// The clear runs outside the lock, so the new state is already saved by then; if the
			// clear fails, the earlier state string is written back before the rejection.
			if( clearPending )
			{
				RNCenter center = RNCenter.getInstance();
				boolean cleared = center.clearPendingUpdate( getReactApplicationContext(), bundleName, appName, environment, oldPendingHash );
				if( !cleared )
				{
					if( !TextUtils.isEmpty( previousStateString ) )
					{
						synchronized( RNCenter.class )
						{
							center.saveBundleStateJson( bundleName, appName, environment, new JSONObject( previousStateString ) );
						}
					}
					promise.reject( "E_CLEAR_PENDING_UPDATE", "clear pending update failed" );
					return;
				}
			}
			// Resolves with the state as saved, including any changes made for the running bundle.
			promise.resolve( CodePushUtils.convertJsonObjectToWritable( nextState ) );
		}
		catch( Exception ex )
		{
			promise.reject( ex );
		}
	}

	@Override
	public void installBundlePackage(String bundleName, String appName, String environment, ReadableMap packageMetadata, String entryFileName, String entryHash, Promise promise)
	{
		try
		{
			// The resolved deployment key is passed on as the environment argument and is also
			// written into the metadata as deploymentKey.
			final String resolvedEnvironment = resolveDeploymentKey( bundleName, appName, environment );
			CodePush codePush = getCodePush( bundleName, appName, resolvedEnvironment );
			CodePushUpdateManager updateManager = codePush.getUpdateManager();
			JSONObject metadata = CodePushUtils.convertReadableToJsonObject( packageMetadata );
			// Accepts packageUrl when downloadUrl is missing and copies it into downloadUrl. If
			// both are missing, or packageHash is missing, the promise is rejected before anything
			// is downloaded.
			String downloadUrl = metadata.optString( "downloadUrl", null );
			if( TextUtils.isEmpty( downloadUrl ) )
			{
				downloadUrl = metadata.optString( "packageUrl", null );
				if( !TextUtils.isEmpty( downloadUrl ) )
				{
					CodePushUtils.setJSONValueForKey( metadata, "downloadUrl", downloadUrl );
				}
			}
			if( TextUtils.isEmpty( downloadUrl ) )
			{
				promise.reject( "E_INSTALL_PACKAGE", "downloadUrl is required" );
				return;
			}
			String packageHash = metadata.optString( "packageHash", null );
			if( TextUtils.isEmpty( packageHash ) )
			{
				promise.reject( "E_INSTALL_PACKAGE", "packageHash is required" );
				return;
			}
			String targetBinaryVersion = metadata.optString( "targetBinaryVersion", null );
			String appVersion = metadata.optString( "appVersion", null );
			// This must run before appVersion is overwritten below. Otherwise the package's own
			// appVersion would be lost instead of becoming targetBinaryVersion.
			if( TextUtils.isEmpty( targetBinaryVersion ) && !TextUtils.isEmpty( appVersion ) )
			{
				CodePushUtils.setJSONValueForKey( metadata, "targetBinaryVersion", appVersion );
			}

			CodePushUtils.setJSONValueForKey( metadata, "appVersion", codePush.getAppVersion() );
			CodePushUtils.setJSONValueForKey( metadata, "binaryModifiedTime", "" + codePush.getBinaryResourcesModifiedTime() );
			CodePushUtils.setJSONValueForKey( metadata, "deploymentKey", resolvedEnvironment );
			// A missing or different runtimeVersion is only logged; the install continues either
			// way.
			String expectedRuntimeVersion = codePush.getRuntimeVersion();
			if( !TextUtils.isEmpty( expectedRuntimeVersion ) )
			{
				String packageRuntimeVersion = metadata.optString( "runtimeVersion", null );
				if( TextUtils.isEmpty( packageRuntimeVersion ) )
				{
					CodePushUtils.log( "Ignoring missing runtimeVersion for update. expected=" + expectedRuntimeVersion );
				}
				else if( !TextUtils.equals( expectedRuntimeVersion, packageRuntimeVersion ) )
				{
					CodePushUtils.log( "Ignoring runtimeVersion mismatch for update. expected=" + expectedRuntimeVersion + ", actual=" + packageRuntimeVersion );
				}
			}
			// The progress callback is empty, so JS gets no progress events and only sees the
			// final promise.
			updateManager.downloadPackage( metadata, entryFileName, downloadProgress ->
									 {
									 }, entryHash );
			WritableMap resolvedPackageMetadata = Arguments.createMap();
			resolvedPackageMetadata.putString( "packageHash", packageHash );
			// localPackageHash is set to packageHash only when the package folder exists after the
			// download; otherwise it is null.
			String localPackageHash = new File( updateManager.getPackageFolderPath( packageHash ) ).exists() ? packageHash : null;
			resolvedPackageMetadata.putString( "localPackageHash", localPackageHash );
			promise.resolve( resolvedPackageMetadata );
		}
		catch( Exception ex )
		{
			promise.reject( "E_INSTALL_PACKAGE", ex );
		}
	}

	/**
	 * Looks up stored metadata for the hash and rejects with E_PACKAGE_NOT_FOUND when there is
	 * none. Otherwise it installs the package and records the hash as a pending update. It does
	 * not reload anything; restartCenter has to be called for that.
	 */
	@Override
	public void atomicPromotePackage(String bundleName, String appName, String environment, String localPackageHash, Promise promise)
	{
		try
		{
			CodePush codePush = getCodePush( bundleName, appName, environment );
			CodePushUpdateManager updateManager = codePush.getUpdateManager();
			JSONObject resolvedPackage = updateManager.getPackage( localPackageHash );
			if( resolvedPackage == null )
			{
				promise.reject( "E_PACKAGE_NOT_FOUND", "package metadata not found" );
				return;
			}
			updateManager.installPackage( resolvedPackage, false );
			codePush.savePendingUpdate( localPackageHash, false );
			promise.resolve( "" );
		}
		catch( Exception ex )
		{
			promise.reject( "E_ATOMIC_PROMOTE", ex );
		}
	}

	/**
	 * If the hash is the active package, the update manager rolls it back. Any other non-empty
	 * hash only has its package folder deleted. An empty or null hash changes nothing, and all
	 * three cases resolve with an empty string.
	 */
	@Override
	public void rollbackBundlePackage(String bundleName, String appName, String environment, String localPackageHash, Promise promise)
	{
		try
		{
			CodePush codePush = getCodePush( bundleName, appName, environment );
			CodePushUpdateManager updateManager = codePush.getUpdateManager();
			String activePackageHash = updateManager.getCurrentPackageHash();
			if( !TextUtils.isEmpty( localPackageHash ) && TextUtils.equals( localPackageHash, activePackageHash ) )
			{
				updateManager.rollbackPackage();
			}
			else if( !TextUtils.isEmpty( localPackageHash ) )
			{
				String packageFolder = updateManager.getPackageFolderPath( localPackageHash );
				if( !TextUtils.isEmpty( packageFolder ) )
				{
					FileUtils.deleteDirectoryAtPath( packageFolder );
				}
			}
			promise.resolve( "" );
		}
		catch( Exception ex )
		{
			promise.reject( "E_ROLLBACK_PACKAGE", ex );
		}
	}

	/**
	 * getHost is called outside the try, so only failures from reloadReactHost are reported as
	 * E_RESTART_CENTER.
	 */
	@Override
	public void restartCenter(Promise promise)
	{
		RNCenterHost host = RNCenter.getInstance().getHost();
		if( host == null )
		{
			promise.reject( "E_NOT_CENTER", "restartCenter: center host not available" );
			return;
		}
		try
		{
			host.reloadReactHost( "restartCenter called from JS after atomicPromote" );
			promise.resolve( "" );
		}
		catch( Exception ex )
		{
			promise.reject( "E_RESTART_CENTER", ex );
		}
	}
}
