/*
 * Registers RNCenterModule with React Native. getModule creates a new module only when the
 * requested name equals RNConstants.moduleName and returns null for any other name. The info
 * provider gives one entry under that same key, reading name and flags from the @ReactModule
 * annotation, falling back to the constant and false flags when the annotation is absent. The
 * package contributes no view managers.
 */
package com.calneno.react.center;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RNCenterPackage extends BaseReactPackage
{
	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext)
	{
		return Collections.emptyList();
	}

	@Override
	public NativeModule getModule(String name, ReactApplicationContext
			reactContext) {
		if(RNConstants.moduleName.equals(name))
			return new RNCenterModule(reactContext);
		return null;
	}

	@Override
	public ReactModuleInfoProvider getReactModuleInfoProvider() {
		return new ReactModuleInfoProvider() {
			@Override
			public Map<String, ReactModuleInfo> getReactModuleInfos() {
				Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
				// The annotation name becomes the registered name, so the key in this map and the
				// name in the annotation must stay equal for getModule to be reached.
				ReactModule reactModuleAnnotation = RNCenterModule.class.getAnnotation(ReactModule.class);
				boolean isTurboModule = ReactModuleInfo.classIsTurboModule(
						RNCenterModule.class);
				moduleInfos.put(
						RNConstants.moduleName,
						new ReactModuleInfo(
								reactModuleAnnotation != null ? reactModuleAnnotation.name() : RNConstants.moduleName,
								RNCenterModule.class.getName(),
								reactModuleAnnotation != null && reactModuleAnnotation.canOverrideExistingModule(),
								reactModuleAnnotation != null && reactModuleAnnotation.needsEagerInit(),
								reactModuleAnnotation != null && reactModuleAnnotation.isCxxModule(),
								isTurboModule));
				return moduleInfos;
			}
		};
	}

}
