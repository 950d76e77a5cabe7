/*
 * Plain holder for a game role's identity, level, server and VIP values, together with an
 * operation code telling which role event it reports.
 */
package com.xxx.sdk.data;

public class GameUserData {

  /**
   * Values for opType: role created, entered the game, levelled up, exited.
   */
  public final static int OP_CREATE_ROLE = 1;
  public final static int OP_ENTER_GAME = 2;
  public final static int OP_LEVEL_UP = 3;
  public final static int OP_EXIT = 4;

  /**
   * Boxed, so it stays null until setOpType is called.
   */
  private Integer opType;

  private String roleID;

  /**
   * Level and VIP are kept as strings, not numbers.
   */
  private String roleLevel;

  private String roleName;

  private String serverID;

  private String serverName;

  private String vip;

  public Integer getOpType() {
    return opType;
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

  public void setOpType(Integer opType) {
    this.opType = opType;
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

}
