/*
 * Holds only the enum of ways that Twitter sharing can connect.
 */
package com.dormedor.aam.services.manager;

/**
 * Twitter sharing; the config's "twitter" key chooses how it connects.
 */
public class LITwitterManager {

	/** WEB opens the Twitter web page, API uses the Twitter API */
	public static enum LITwitterConnectionType {
		WEB, API
	}
}
