// Stand-in for the AdSense for Mobile Apps SDK's ad spec (no registry serves it): it only keeps
// what it is given.
package com.google.ads;

/**
 * Keeps client id, names, channel and keywords; other setters drop their argument, which the SDK's
 * spec keeps.
 */
public class AdSenseSpec {
	public enum AdType { TEXT, IMAGE, TEXT_IMAGE }

	public enum ExpandDirection { TOP, BOTTOM }

	final String clientId;
	String companyName, appName, channel, keywords;

	public AdSenseSpec(String clientId) {
		this.clientId = clientId;
	}

	public AdSenseSpec setCompanyName(String companyName) {
		this.companyName = companyName;
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public AdSenseSpec setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public AdSenseSpec setWebEquivalentUrl(String url) {
		return this;
	}

	public AdSenseSpec setAdType(AdType type) {
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean enabled) {
		return this;
	}

	public AdSenseSpec setAlternateAdUrl(String url) {
		return this;
	}

	public AdSenseSpec setKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	public AdSenseSpec setExpandDirection(ExpandDirection direction) {
		return this;
	}
}
