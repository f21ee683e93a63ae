/*
 * A process-wide singleton that holds the sign-in delegate given to setAuthHandler and asks it for
 * a token on each getAuthToken call.
 */
package com.dormedor.aam.security;

/**
 * Hands out the token of the configured sign-in delegate.
 */
public class LIAuthManager {

	private static LIAuthManager instance;

	private ILIAuthManager authHandler;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LIAuthManager getInstance() {
		if (instance == null) {
			instance = new LIAuthManager();
		}
		return instance;
	}

	public void setAuthHandler(ILIAuthManager authHandler) {
		this.authHandler = authHandler;
	}

	/**
	 * The delegate's token; "" without a delegate or token, since it replaces {AUTH_TOKEN}.
	 */
	public String getAuthToken() {
		String token = authHandler != null ? authHandler.getAuthToken() : null;
		return token != null ? token : "";
	}
}
