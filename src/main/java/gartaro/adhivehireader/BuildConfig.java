package gartaro.adhivehireader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
