/*
 * Holds one account's id, type name, name, password, token and flag as final values, so changing
 * any field means building a new instance, as DataManager does for tokens. DataManager writes each
 * getter's value to the saved JSON under the key of the same name and reads it back from there.
 */
package com.xxx.sdk.data;

/**
 * A logged-in user as DataManager keeps it.
 */
public class SimpleUser {

    private final String id;
    private final String typeName;
    private final String name;
    private final String password;
    private final String token;
    private final boolean flag;

    public SimpleUser(String id, String typeName, String name, String password, String token, boolean flag) {
        this.id = id;
        this.typeName = typeName;
        this.name = name;
        this.password = password;
        this.token = token;
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public boolean getFlag() {
        return flag;
    }
}
