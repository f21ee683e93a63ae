/*
 * Holds one process-wide config, loaded through LIResourceManager under the name "app.xml" and
 * returned from then on until clean() drops it. On the load only, if the config has an update URL,
 * an LIConfigProvider is started. It fetches that URL, ignores the cache and caches under the same
 * name.
 */
package com.dormedor.aam.services.manager;

import android.content.Context;

import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.services.provider.ILIConfigProvider;
import com.dormedor.aam.services.provider.LIConfigProvider;
import com.dormedor.aam.util.LIUtils;

public class LIConfigManager {

	private static LIConfig config;
	
	public static synchronized void clean() {
		config = null;
	}
	
	public static synchronized LIConfig getConfig(final Context context) {
		return getConfig(context, null);
	}
	
	/**
	 * configHandler reaches the provider only on the call that loads the config. The returned
	 * value is always the locally loaded config, not the provider's result.
	 */
	public static synchronized LIConfig getConfig(final Context context, ILIConfigProvider configHandler) {
		if (config == null) {
			config = LIResourceManager.getConfig(context, "app.xml");
			if (!LIUtils.hasValue(config.getUpdateURL()))
				return config;
		} else {
			return config;
		}
		
		LIConfigProvider configProvider = new LIConfigProvider(context);
		configProvider.setUrl(config.getUpdateURL());
		configProvider.setCacheName("app.xml");
		configProvider.setIgnoreCache(true);
		configProvider.setConfigHandler(configHandler);
 		configProvider.execute();
		return config;
	}
	
}
