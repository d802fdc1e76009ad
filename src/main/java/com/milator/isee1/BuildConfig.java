package com.milator.isee1;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
