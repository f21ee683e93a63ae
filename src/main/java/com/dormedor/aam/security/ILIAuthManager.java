package com.dormedor.aam.security;

/**
 * Sign-in delegate named by the config key "authDelegate" (needs a public no-argument
 * constructor). Its token fills {AUTH_TOKEN} in the sources of views with authEnabled.
 */
public interface ILIAuthManager {

	/** The current user's token, or null when there is none */
	String getAuthToken();
}
