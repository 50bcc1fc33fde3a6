package info.telsavo.en.Scanwords;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
