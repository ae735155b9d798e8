/*
 * Declares string constants shared across the bundle center: result and preference keys, route and
 * query names, state and configuration keys, file and directory names, and environment names.
 * Because it extends RNTestConstants, code that refers to it also sees those test constants.
 */
package com.calneno.react.center;

import com.calneno.react.center.test.RNTestConstants;

public interface RNConstants extends RNTestConstants
{
	/** 判断某个RN Bundle是否存在时，返回结果中的关键字 */
	String bundleExistsKey = "exists";
	String fromKey = "from";
	String codePushInfoKey = "codePushInfo";
	String embeddedGitInfoKey = "embeddedBundleGitInfo";

	String gitInfoFileName = "bundle-git-info.json";

	String warningKey = "warning";

	String assetsDirName = "assets";
	String codePushDirName = "codepush";

	/** 预留的用于调试的RN Bundle标识 */
	String developerSupportBundleKey = "developer_support_bundle";

	/**
	 * This key and isDevKey begin with an underscore, as routeKey does.
	 */
	String showInfoKey = "_rn_show_info";
	String isDevKey = "_isDev";

	/**
	 * Preference and configuration key names follow here, apart from developerSupportBundleKey
	 * above, which RNUtils.isDeveloperSupportBundle reads from preferences.
	 */
	String deploymentNameKey = "deployment_name";

	String bundleDeploymentNamesKey = "bundle_deployment_names";

	String keyField = "key";
	String tokenKey = "token";
	String routeKey = "_route";
	/** 参数key，用于标识降级 */
	String downgradeKey = "downgrade";

	String nativeCommonPropsKey = "nativeCommonProps";
	String nativePrivatePropsKey = "nativePrivateProps";

	String centerName = "RNCenter";
	String centerModuleName = "ZZCRNCenter";
	String moduleName  = "RNCenterModule";
	/**
	 * Used as the first path segment of bundle routes and as the asset folder that holds bundle
	 * files.
	 */
	String rnPathSegment = "rn";
	/**
	 * The query parameter that RNUtils.buildBundleRedirectUri reads to choose the bundle.
	 */
	String bundleQueryParam = "RNBundle";
	String statePrefix = "rncenter.state.";
	String bundleConfigurationKey = "__bundleConfiguration";
	String bundleConfigurationAltKey = "__bundleConfiguration";
	String bundleConfigurationField = "bundleConfiguration";
	String configurationKey = "configuration";
	String bundleVersionKey = "com.lizhi.rn.bundle.version";
	String bundleMapKey = "bundleMap";
	String bundlesDirName = "bundles";
	String appNameKey = "appName";
	String bundleNameKey = "bundleName";
	String deploymentKeyField = "deploymentKey";
	String productionKeyField = "productionKey";
	String stagingKeyField = "stagingKey";
	String deploymentNameField = "deploymentName";
	String stagingEnvName = "Staging";
	/**
	 * RNUtils.getEnvironmentFor returns this when the deployment name lookup throws.
	 */
	String productionEnvName = "Production";
	String osKey = "os";
	String bundlePathKey = "bundlePath";
}
