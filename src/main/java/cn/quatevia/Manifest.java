package cn.quatevia;

/**
 * Holds the push service permission name used by this app.
 */
public final class Manifest {
  public final static class permission {
    /**
     * should be set as the 'android:name' attr in <permission/> element
     */
    public static final String quatevia = "getui.permission.GetuiService.cn.quatevia";
  }
}
