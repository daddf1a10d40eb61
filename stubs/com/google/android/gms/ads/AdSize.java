// Stand-in for the ad SDK's banner size (see AdView): only the BANNER constant MainAskin uses.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
