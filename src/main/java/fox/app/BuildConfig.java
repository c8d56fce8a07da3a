package fox.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.promotebusiness";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ndemo";
  public static final int VERSION_CODE = 108;
  public static final String VERSION_NAME = "1.0.8";
}
