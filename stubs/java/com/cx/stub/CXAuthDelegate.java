// Stand-in for the sign-in service: hands out a random session token it makes itself.
package com.cx.stub;

import com.dormedor.aam.security.ILIAuthManager;
import com.dormedor.aam.util.Log;

import java.util.UUID;

public class CXAuthDelegate implements ILIAuthManager {

	private static final String TAG = "CXAuthDelegate";

	private final String token = UUID.randomUUID().toString().replace("-", "");

	@Override
	public String getAuthToken() {
		Log.d(TAG, "token handed out: " + token);
		return token;
	}
}
