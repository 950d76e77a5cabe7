/*
 * Keeps the current user and the coin balance in memory, and stores the list of saved accounts as
 * one JSON array string through StoreUtils. Every public method is synchronized on the single
 * instance, and each list operation reloads the whole array, edits it and writes it back, so no
 * list is cached between calls. addLoginedUser moves a user to the end, which getLastLoginedUser
 * reads and getAllLoginedUsersWithoutSdk reverses. The current user and the stored list change
 * independently; only updateToken changes both.
 */
package com.xxx.sdk.service;

import android.content.Context;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.SimpleUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The current user in memory, the saved users (a JSON array under Constants.SKEY_USER, the most
 * recent last) and the coin balance.
 */
public class DataManager {

    /**
     * Created lazily by getInstance; the class-level lock keeps it to a single instance across
     * threads.
     */
    private static DataManager instance;

    /**
     * Memory only: nothing here stores it or restores it from the saved list.
     */
    private SimpleUser currUser;
    /**
     * Memory only as well; it starts at 0 and is lost with the process.
     */
    private long coinNum;

    private DataManager() {
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public synchronized SimpleUser getCurrLoginedUser() {
        return currUser;
    }

    public synchronized void setCurrLoginedUser(String id, String typeName, String name, String password, String token) {
        // The flag is always true here, whereas addLoginedUser takes it as an argument.
        currUser = new SimpleUser(id, typeName, name, password, token, true);
    }

    /**
     * null logs out; the saved users are kept.
     */
    public synchronized void setCurrLoginedUser(SimpleUser user) {
        currUser = user;
    }

    /**
     * Saves the user as the most recent one, replacing a saved user with the same id.
     */
    public synchronized void addLoginedUser(Context ctx, String id, String typeName, String name, String password, String token, boolean flag) {
        List<SimpleUser> users = loadUsers(ctx);
        // Removing first keeps ids unique and moves a re-added id to the end, e.g. stored [A, B]
        // plus A becomes [B, A], with A the most recent.
        removeById(users, id);
        users.add(new SimpleUser(id, typeName, name, password, token, flag));
        storeUsers(ctx, users);
    }

    /**
     * Replaces the saved users with users.
     */
    public synchronized void saveLoginedUsers(Context ctx, List<SimpleUser> users) {
        // The given order is written as is, so its last element becomes what getLastLoginedUser
        // returns.
        storeUsers(ctx, users);
    }

    /**
     * The most recently saved user, or null.
     */
    public synchronized SimpleUser getLastLoginedUser(Context ctx) {
        List<SimpleUser> users = loadUsers(ctx);
        if (users.isEmpty()) {
            return null;
        }
        return users.get(users.size() - 1);
    }

    /**
     * The saved users, the most recent first.
     */
    public synchronized List<SimpleUser> getAllLoginedUsersWithoutSdk(Context ctx) {
        List<SimpleUser> users = loadUsers(ctx);
        // loadUsers builds a fresh list on every call, so reversing it leaves storage unchanged;
        // e.g. stored [A, B, C] is returned as [C, B, A].
        Collections.reverse(users);
        return users;
    }

    /**
     * Replaces the token of uid, in the current user and in the saved users.
     */
    public synchronized void updateToken(Context ctx, String uid, String token) {
        // The current user gets the new token even when it is not among the saved users.
        if (currUser != null && uid != null && uid.equals(currUser.getId())) {
            currUser = withToken(currUser, token);
        }
        List<SimpleUser> users = loadUsers(ctx);
        boolean changed = false;
        for (int i = 0; i < users.size(); i++) {
            SimpleUser user = users.get(i);
            if (uid != null && uid.equals(user.getId())) {
                users.set(i, withToken(user, token));
                changed = true;
            }
        }
        // Storage is rewritten only when a saved user matched; a null uid never matches.
        if (changed) {
            storeUsers(ctx, users);
        }
    }

    public synchronized long getCoinNum() {
        return coinNum;
    }

    public synchronized void setCoinNum(long coinNum) {
        this.coinNum = coinNum;
    }

    private static SimpleUser withToken(SimpleUser user, String token) {
        return new SimpleUser(user.getId(), user.getTypeName(), user.getName(), user.getPassword(), token, user.getFlag());
    }

    private static void removeById(List<SimpleUser> users, String id) {
        // Walking backwards means a removal does not shift elements still to be checked, so every
        // match goes, including entries with a null id when id is null.
        for (int i = users.size() - 1; i >= 0; i--) {
            String userId = users.get(i).getId();
            if (userId == null ? id == null : userId.equals(id)) {
                users.remove(i);
            }
        }
    }

    private static List<SimpleUser> loadUsers(Context ctx) {
        List<SimpleUser> users = new ArrayList<SimpleUser>();
        String str = StoreUtils.getString(ctx, Constants.SKEY_USER);
        // Nothing stored yet gives an empty list instead of a parse error.
        if (str == null || str.length() == 0) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                users.add(new SimpleUser(
                        getStringOrNull(json, "id"),
                        getStringOrNull(json, "typeName"),
                        getStringOrNull(json, "name"),
                        getStringOrNull(json, "password"),
                        getStringOrNull(json, "token"),
                        json.optBoolean("flag")));
            }
        } catch (JSONException e) {
            // A parse error keeps the users read before the bad element, so the result can be a
            // partial list, which the next store writes over the old string.
            Log.e("XSDK", "load saved users failed", e);
        }
        return users;
    }

    private static void storeUsers(Context ctx, List<SimpleUser> users) {
        JSONArray array = new JSONArray();
        try {
            for (SimpleUser user : users) {
                JSONObject json = new JSONObject();
                json.put("id", user.getId());
                json.put("typeName", user.getTypeName());
                json.put("name", user.getName());
                json.put("password", user.getPassword());
                json.put("token", user.getToken());
                json.put("flag", user.getFlag());
                array.put(json);
            }
        } catch (JSONException e) {
            Log.e("XSDK", "save users failed", e);
            // Returning here leaves the previously stored string as it was instead of writing part
            // of the array.
            return;
        }
        StoreUtils.putString(ctx, Constants.SKEY_USER, array.toString());
    }

    private static String getStringOrNull(JSONObject json, String key) {
        // put with a null value leaves the key out, and optString would turn a JSON null into the
        // text "null"; isNull covers both, so a missing value reads back as null.
        return json.isNull(key) ? null : json.optString(key);
    }
}
