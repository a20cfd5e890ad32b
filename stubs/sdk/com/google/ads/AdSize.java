// Stand-in for the legacy AdMob/DFP AdSize (ads): banner sizes in dp; a width of -1 fills the screen's width.
package com.google.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(-1, 50);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
