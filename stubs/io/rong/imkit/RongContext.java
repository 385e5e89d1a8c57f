/*
 * Stand-in for RongCloud IMKit's RongContext (io.rong.imkit; the SDK is not served): the IM kit's
 * context over the application, made by RongIM.init. It keeps the user info cache and the provider
 * that the kit asks for users the cache lacks.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {

	private static RongContext sInstance;

	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	private RongIM.UserInfoProvider userInfoProvider;
	private boolean cacheProvided;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		sInstance = new RongContext(context.getApplicationContext());
	}

	public static RongContext getInstance() {
		return sInstance;
	}

	public Map<String, UserInfo> getUserInfoCache() {
		return userInfoCache;
	}

	void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cache) {
		userInfoProvider = provider;
		cacheProvided = cache;
	}

	/** The user's name from the cache, else from the provider (kept when asked to), else null. */
	public String getUserName(String userId) {
		UserInfo info = userInfoCache.get(userId);
		if (info == null && userInfoProvider != null) {
			info = userInfoProvider.getUserInfo(userId);
			if (info != null && cacheProvided) {
				userInfoCache.put(userId, info);
			}
		}
		return info == null ? null : info.getName();
	}
}
