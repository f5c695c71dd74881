/*
 * Declares abstract handlers for a connection conflict and a removed user.
 */
package com.torririx.windbell.easemob;

public abstract class ConnectionCallBack {
  public abstract void onError_Connection_Conflict();

  public abstract void onError_User_Removed();
}
