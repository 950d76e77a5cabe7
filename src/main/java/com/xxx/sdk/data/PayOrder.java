/*
 * Carries one purchase request: price, product details, the buying role and server, VIP, extra
 * data and a notification URL. It is Serializable so it can be passed whole, and toJSON flattens
 * its fields into a JSON object under keys matching the field names.
 */
package com.xxx.sdk.data;

import java.io.Serializable;

import org.json.JSONObject;

public class PayOrder implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable as long as the field set remains
	 * compatible.
	 */
	private static final long serialVersionUID = -4874446542923682179L;
	private String extra;
	private String payNotifyUrl;
	/**
	 * Primitive, so an order without setPrice reports 0.
	 */
	private int price;
	private String productDesc;
	private String productID;
	private String productName;
	private String roleID;
	private String roleLevel;
	private String roleName;
	private String serverID;
	private String serverName;
	private String vip;


	public String getExtra() {
		return extra;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public int getPrice() {
		return price;
	}


	public String getProductDesc() {
		return productDesc;
	}


	public String getProductID() {
		return productID;
	}

	public String getProductName() {
		return productName;
	}

	public String getRoleID() {
		return roleID;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerID() {
		return serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public String getVip() {
		return vip;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public void setPrice(int price) {
		this.price = price;
	}


	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}


	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	/**
	 * Each field is put under its own name. org.json drops a key whose value is null, so unset
	 * string fields are simply absent, while price always appears.
	 */
	public JSONObject toJSON() {
		JSONObject object = new JSONObject();
		try {
			object.put("price", this.price);
			object.put("productID", this.productID);
			object.put("productName", this.productName);
			object.put("productDesc", this.productDesc);

			object.put("roleID", this.roleID);
			object.put("roleName", this.roleName);
			object.put("roleLevel", this.roleLevel);
			object.put("serverID", this.serverID);
			object.put("serverName", this.serverName);
			object.put("vip", this.vip);
			object.put("extra", this.extra);
			object.put("payNotifyUrl", this.payNotifyUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

}
