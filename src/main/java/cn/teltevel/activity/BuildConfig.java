package cn.teltevel.activity;

	public final class BuildConfig {
	    public final static boolean DEBUG = true;
	}
