/*
 * Holds permission-name constants: one for push message delivery and one for a separate push
 * service.
 */
package fox.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.example.promotebusiness.permission.JPUSH_MESSAGE";

    public static final String promotebusiness = "getui.permission.GetuiService.com.example.promotebusiness";
  }
}
