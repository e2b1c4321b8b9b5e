package no.syrorix.mobillett;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "no.syrorix.mobillett.ffk";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "googleSnelandia";
  public static final int VERSION_CODE = 5703;
  public static final String VERSION_NAME = "5.7.3G-e3919";
  // Field from product flavor: snelandia
  public static final String FLAVOR_customer = "snelandia";
  // Field from product flavor: google
  public static final String FLAVOR_provider = "google";
}
