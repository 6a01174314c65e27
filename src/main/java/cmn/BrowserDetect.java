/*
 * Caches the platform WebView user agent string in a static field shared by one lazily created
 * detector. getDetector builds that detector on first call and reads the agent from a throwaway
 * WebView, while getFakeDetector sets the agent to "" without touching a WebView.
 */
package cmn;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BrowserDetect
{
	protected Handler handler;

	protected Context context;

	protected volatile static String agent = null;

	protected volatile boolean haveWaited = false;

	protected static BrowserDetect detect = null;

	protected BrowserDetect( final Context c )
	{
		if(c != null)
		{
			this.handler = new Handler();
			this.context = c;
		}
	}

	public static BrowserDetect getDetector( Context c)
	{
		SCMApp.warnWhenNotUIThread();

		// Created once; later calls return the same instance and ignore their context.
		if(detect == null)
		{
			detect = new BrowserDetect(c);
			detect.requestAgentFetch();
		}

		return detect;
	}

	public static BrowserDetect getFakeDetector()
	{
		BrowserDetect d = new BrowserDetect(null);

		agent = "";

		return d;
	}

	private void requestAgentFetch()
	{
		// The agent is static, so once set, including "" by getFakeDetector, no WebView is
		// created.
		if(agent == null)
		{
			WebView wv = new WebView(context);
			final WebSettings settings = wv.getSettings();

			agent = settings.getUserAgentString();
		}
	}

	public String getAgent()
	{
		if(agent == null) return "";
		else return agent;
	}

	public void replaceAgent(String winner)
	{
		agent = winner;
	}
}
