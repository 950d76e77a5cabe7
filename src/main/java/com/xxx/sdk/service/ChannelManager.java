/*
 * Keeps the login and bind channels the SDK can use, plus the channels each user has bound. init
 * reads a '#'-separated channel list and a name-to-id JSON table from the SDK config, then creates
 * each known channel by reflection; getChannel creates others on first use. bindChannel posts the
 * user's verification data to the server and, on a success code, records the channel id for that
 * user, so isBindChannel can answer later. loadToken asks a channel for a token and logs a report
 * event chosen by panel and flags. init must run before the other lookups, because it creates the
 * map, the list and the id table.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.content.Intent;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.constants.ChannelType;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IChannelBindListener;
import com.xxx.sdk.listener.IChannelLoginListener;
import com.xxx.sdk.listener.IHttpListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.service.channel.BaseChannel;
import com.xxx.sdk.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelManager {
	private static ChannelManager instance;
	// 渠道类型
	private Map<ChannelType, BaseChannel> channelMap;

	/**
	 * Every channel created by initChannel, in creation order; onActivityResult forwards to each
	 * of them.
	 */
	private ArrayList<BaseChannel> channels;
	/**
	 * Maps ChannelType names to numeric channel ids; optInt yields 0 for a name that is absent.
	 */
	private JSONObject channelIdType;
	private String channelTypeKeysString;
	private String[] channelTypeKeys;
	/**
	 * User id to a JSON array of bound channel ids; setUserId2BindChannelIds replaces a user's
	 * array, while setBindChannel appends to it.
	 */
	private Map<String, JSONArray> userId2BindChannelId = new HashMap<String, JSONArray>();

	/**
	 * Replaces the user's whole list of bound ids, discarding any ids that setBindChannel added
	 * earlier.
	 */
	public void setUserId2BindChannelIds(String userId, JSONArray ids) {
		userId2BindChannelId.put(userId, ids);
	}

	public static ChannelManager getInstance() {
		if (instance == null) {
			instance = new ChannelManager();
		}
		return instance;
	}

	public void submit(ChannelType type, ISDKListener listener, String uId, JSONArray allItems, JSONArray offsetItems, JSONArray growItems) {
	}

	public void submitByFacebook(ISDKListener listener, String uId, JSONArray allItems, JSONArray offsetItems, JSONArray growItems) {
	}

	/**
	 * Instantiates the class named by the type through its no-arg constructor. Any exception from
	 * lookup, construction or init is logged and leaves no channelMap entry, so getChannel returns
	 * null for that type.
	 */
	private void initChannel(ChannelType cType) {
		try {
			BaseChannel channel = (BaseChannel) Class.forName(cType.getChannelClassName()).newInstance();
			channels.add(channel);
			channel.init();
			channelMap.put(cType, channel);
		} catch (Exception e) {
			Log.e("XSDK", "init channel error:", e);
			e.printStackTrace();
		}
	}

	/**
	 * Appends the channel id, creating the user's array on the first bind; repeated binds append
	 * the id again, which isBindChannel tolerates because it stops at the first match.
	 */
	private void setBindChannel(ChannelType channelType, String userId, String token) {
		JSONArray array = userId2BindChannelId.get(userId);
		if (array == null) {
			array = new JSONArray();
			userId2BindChannelId.put(userId, array);
		}
		array.put(this.getChannelId(channelType));
	}

	/**
	 * Listener failure codes: 1 when no user is logged in, 2 when the server refuses, 4 when the
	 * reply cannot be parsed, and 5 when the HTTP request fails.
	 */
	public void bindChannel(String channelKey, final String verifyData, final IChannelBindListener listener) {
		final SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
		if (user == null) {
			Log.e("XSDK", "user not login. bindChannel failed");
			listener.onFailed(1, "");
			return;
		}

		final ChannelType type = typeOf(channelKey);
		if (type == null) {
			Log.e("XSDK", "channel type key not define : " + channelKey);
			return;
		}

		String gameId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String gameKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

		Map<String, String> paramsMap = new HashMap<String, String>();
		// The id comes from the config table, so a type missing from it is sent as 0.
		paramsMap.put("channelId", Integer.toString(this.getChannelId(type)));
		paramsMap.put("gameAppId", gameId);
		paramsMap.put("userId", user.getId());
		paramsMap.put("verifyData", verifyData);
		paramsMap.put("osType", "1");
		paramsMap.put("paramId", SdkManager.getInstance().getContext().getPackageName());
		paramsMap.put("clientVersion", SdkManager.getInstance().getSdkConfig().getGameCfg().getSdkVersion());
		paramsMap.put("packageName", SdkManager.getInstance().getActivity().getPackageName());
		HttpUtil.post("/user/bindSDKAccount", paramsMap, new IHttpListener() {

			@Override
			public void onSuccess(String json) {
				try {
					Log.d("XSDK", "bind channel result json:" + json);
					JSONObject jObj = new JSONObject(json);
					// Only a success code records the binding locally, so isBindChannel stays
					// false until the server accepts.
					if (jObj.getInt("code") == ServerStateCode.SUCCESS) {
						setBindChannel(type, user.getId(), verifyData);
						listener.onSuccess();
					} else {
						Log.e("XSDK", "bind channel failed. reason:" + jObj.optString("reason"));
						listener.onFailed(2, jObj.optString("reason"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("XSDK", "bind channel:", e);
					listener.onFailed(4, e.getMessage());
				}

			}

			@Override
			public void onFailed() {
				listener.onFailed(5, "http req fail");
			}
		});
	}

	// 未定义的渠道名返回 null
	private static ChannelType typeOf(String channelKey) {
		try {
			// Matches the exact, case-sensitive enum constant name.
			return ChannelType.valueOf(channelKey);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Lazily creates the channel; the result is still null if creation failed.
	 */
	public BaseChannel getChannel(ChannelType cType) {
		if (channelMap.get(cType) == null) {
			initChannel(cType);
		}
		return channelMap.get(cType);
	}

	/**
	 * An unknown key gives a null type; HashMap accepts null keys, initChannel then fails on the
	 * null type and logs, and null is returned.
	 */
	public BaseChannel getChannel(String channelKey) {
		ChannelType key = typeOf(channelKey);
		if (channelMap.get(key) == null) {
			initChannel(key);
		}
		return channelMap.get(key);
	}

	public int getChannelId(ChannelType cType) {
		return channelIdType.optInt(cType.name());
	}

	public int getChannelId(String channelKey) {
		return channelIdType.optInt(channelKey);
	}

	public String[] getChannelKeys() {
		return channelTypeKeys;
	}

	public String getChannelKeysString() {
		return this.channelTypeKeysString;
	}

	public void init() {
		channelTypeKeysString = SdkManager.getInstance().getSdkConfig().getInitChannels();
		channelIdType = SdkManager.getInstance().getSdkConfig().getChannelIdType();
		channels = new ArrayList<BaseChannel>();
		channelMap = new HashMap<ChannelType, BaseChannel>();

		String[] array = null;
		// "".split("#") would give one empty key, so an empty config string is kept as zero keys
		// instead.
		if (channelTypeKeysString.length() > 0) {
			array = channelTypeKeysString.split("#");
		}

		channelTypeKeys = array != null ? array : new String[0];

		// Names that are not ChannelType constants are kept in channelTypeKeys but get no channel;
		// e.g. "PHONE#GUEST" gives two keys, each initialised only if it is a defined type.
		for (int i = 0; i < channelTypeKeys.length; i++) {
			ChannelType cType = typeOf(channelTypeKeys[i]);
			if (cType != null) {
				initChannel(cType);
			}
		}
	}

	public Boolean isBindChannel(String channelKey) {
		// PHONE counts as bound when SdkManager holds a non-empty phone number; every other
		// channel needs a logged-in user, a defined type and its id in that user's array.
		if (channelKey.equals(ChannelType.PHONE.name())) {
			String phone = SdkManager.getInstance().getBindingPhoneNumber();
			if (phone != null && !phone.isEmpty()) {
				return true;
			}
			return false;
		} else {
			SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
			if (user == null) {
				return false;
			}

			ChannelType channelType = typeOf(channelKey);
			if (channelType == null) {
				return false;
			}

			JSONArray array = userId2BindChannelId.get(user.getId());
			if (array == null) {
				return false;
			}
			if (array.length() > 0) {
				try {
					for (int i = 0; i < array.length(); i++) {
						int channelId = array.getInt(i);
						if (channelId == getChannelId(channelKey)) {
							return true;
						}
					}
				} catch (Exception ex) {
					return false;
				}
			}
		}

		return false;
	}

	// 获取渠道
	public void loadToken(Activity activity, String channelKey, String reportStep, boolean isSwitchAccount, boolean isLogin, IChannelLoginListener listener) {
		// A null channel reports CHANNEL_INIT_FAILED and logs nothing. Otherwise the report below
		// is logged right after getToken returns, without regard to what the listener receives.
		BaseChannel channel = getChannel(channelKey);
		if (channel == null) {
			listener.onFailed(StateCode.InitStateCode.CHANNEL_INIT_FAILED, "channel init failed");
			return;
		}
		channel.getToken(activity, listener);

		switch (reportStep) {
		// Example: key "PHONE", not logged in and not switching gives the event
		// "uc_phone_user_bind".
		case "user_center_panel":// 用户中心
			// A logged-in user only produces an event when switching accounts.
			if (isLogin) {
				if (isSwitchAccount) {
					SdkManager.getInstance().logReport("uc_" + channelKey.toLowerCase() + "_change_account", "channel", channelKey);
				}
				return;
			}
			if (!isSwitchAccount) {
				SdkManager.getInstance().logReport("uc_" + channelKey.toLowerCase() + "_user_bind");
			} else {
				SdkManager.getInstance().logReport("uc_" + channelKey.toLowerCase() + "_change_account");
			}
			return;
		// Same cases as the user centre, but the event names have no "uc_" prefix and every call
		// passes the channel as an extra field.
		case "show_visitor_panel":// 强制绑定
			if (isLogin) {
				if (isSwitchAccount) {
					SdkManager.getInstance().logReport(channelKey.toLowerCase() + "_" + "change_account", "channel", channelKey);
				}
				return;
			}
			if (!isSwitchAccount) {
				SdkManager.getInstance().logReport(channelKey.toLowerCase() + "_" + "user_bind", "channel", channelKey);
			} else {
				SdkManager.getInstance().logReport(channelKey.toLowerCase() + "_" + "change_account", "channel", channelKey);
			}
			return;
		case "first_login_panel":// 首次登陆
			// Only a completed login is reported from the first-login panel.
			if (isLogin) {
				SdkManager.getInstance().logReport(channelKey.toLowerCase() + "_" + "login", "channel", channelKey);
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Builds the channel list to offer. GUEST goes first when both the requested channels and the
	 * server list contain it; then each local key that is both requested and offered by the server
	 * follows in local order. All membership tests are String.contains on the raw strings.
	 * Example: locals "GUEST#X#Y", requested "GUEST#X#Y", server "GUEST#X" gives "GUEST#X", then
	 * "PHONE#GUEST#X".
	 */
	public String mergeChannelsTypes(XConfig sdkConfig, String localChannels, String serverChannels) {

		android.util.Log.d("XSDK", "mergeChannelsTypes: " + localChannels);
		String[] locals = localChannels.split("#");
		String outStr = "";
		for (int i = 0; i < locals.length; i++) {
			if (sdkConfig.getRequestSDKChannels().contains("GUEST")) {
				if (serverChannels.contains("GUEST")) {
					outStr = "GUEST";
					break;
				}
			}
		}

		for (int i = 0; i < locals.length; i++) {
			if (sdkConfig.getRequestSDKChannels().contains(locals[i]) && serverChannels.contains(locals[i]) && !outStr.contains(locals[i]) && !locals[i].equals("GUEST")) {
				// Joins with '#' only after the first entry, so the result has no leading
				// separator.
				if (outStr.length() > 0) {
					outStr += "#" + locals[i];
				} else {
					outStr = locals[i];
				}
			}
		}

		// PHONE is always part of the result, put in front when no kept entry contains it.
		if (outStr.contains("PHONE")) {
			return outStr;
		} else {
			outStr = "PHONE" + "#" + outStr;
		}

		return outStr;
	}

	/**
	 * Passes the activity result to every channel created so far, whether or not it is the one
	 * that started the request.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (BaseChannel channel : channels) {
			channel.onActivityResult(requestCode, resultCode, data);
		}
	}
}
