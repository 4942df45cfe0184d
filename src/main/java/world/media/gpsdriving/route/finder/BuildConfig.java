package world.media.gpsdriving.route.finder;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
