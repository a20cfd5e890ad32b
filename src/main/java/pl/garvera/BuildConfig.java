package pl.garvera;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
