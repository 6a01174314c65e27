// Stand-in for the AdMob SDK's banner size (no registry serves it).
package com.google.ads;

public enum AdSize {
	BANNER
}
