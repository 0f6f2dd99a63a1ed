package com.tallario;

/**
 * Permission name constants, each scoped to the com.tallario package prefix.
 */
public final class PushPermissions {
  
  public static final class Permissions {
    public static final String c2dMessagePermission = "com.tallario.permission.C2D_MESSAGE";
    public static final String pushMessagePermission = "com.tallario.push.permission.MESSAGE";
    public static final String mipushReceivePermission = "com.tallario.permission.MIPUSH_RECEIVE";
  }
  
}
