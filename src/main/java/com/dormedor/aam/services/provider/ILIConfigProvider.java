package com.dormedor.aam.services.provider;

import com.dormedor.aam.model.config.LIConfig;

import java.net.URL;

/**
 * Receives the config an LIConfigProvider has loaded.
 */
public interface ILIConfigProvider {

	/** Called on the main thread; config is null when it could not be loaded */
	void configDataReady(LIConfig config, URL url);
}
