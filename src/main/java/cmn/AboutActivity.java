package cmn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Activity rendering the about page
 * of an application in a web view
 */
public class AboutActivity extends Activity
{
	// url endpoint to talk to
	private static final String BASE_URL =
		"http://scm.example/mobile/";

	// web view showing the page
	private WebView webView;

	// alternative url to load
	private String pageUrl;

	// the loading message
	private TextView loading;

	/**
	 * Build the about url with the values filled in
	 * @param params a map of name / value pairs for arguments
	 * @return a fully formed URL at our endpoint
	 */
	private String buildURL(Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder();

		boolean first = true;

		String appName = AppProperties.getAppName( this );

		// With pageUrl set, app goes in as a query argument, so later params join with "&". For
		// example, "p?x=1" gives "p?x=1&app=N&k=v". Without it, the result is BASE_URL + "N?k=v".
		if(pageUrl != null)
		{
			sb.append(pageUrl);

			sb.append(pageUrl.contains("?") ? "&" : "?")
				.append("app=").append(appName);

			first = false;
		}
		else
		{
			sb.append(BASE_URL).append(appName);
		}

		for(Map.Entry<String, String> e : params.entrySet())
		{
			if(first)
			{
				first = false;
				sb.append("?");
			}
			else
			{
				sb.append("&");
			}

			sb.append(e.getKey()).append("=").append(e.getValue());
		}

		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		webView = new WebView(this)
		{
			// A zero range leaves nothing to scroll sideways.
			protected int computeHorizontalScrollRange()
			{
				return 0;
			}
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

				WindowManager wm = (WindowManager)getContext().getSystemService(WINDOW_SERVICE);
				Display d = wm.getDefaultDisplay();
				// Ignores the measure spec and sizes to the display, less 15 wide and 35 tall. A
				// 480x800 display gives 465x765.
				setMeasuredDimension( d.getWidth()- 15, d.getHeight() - 35);
			}
		};

		final WebSettings settings = webView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setBackgroundColor(Color.BLACK);
		webView.setWebViewClient(new WebViewClient()
		{
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				// Any load error replaces the page with this fixed message.
				view.loadData("<html><body>There was a network error. Please check your internet connection.</body></html>",
					"text/html", "utf-8");
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// this flow-control construct prevents the app from replacing
				// the about page with the contents of a link
				if(!url.startsWith(BASE_URL)
						&& (pageUrl == null || !url.startsWith(pageUrl)))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
				else
				{
					// handle the view normally
					return false;
				}
				// stop handling stuff
				return true;
			}
		});
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);

		FrameLayout wrap = new FrameLayout(this);
		setContentView(wrap);

		wrap.addView(webView,
			new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		loading = new TextView(this);
		loading.setText("Loading...");
		loading.setTextColor(Color.WHITE);
		loading.setTextSize(22);
		wrap.addView(loading);

		// The intent must carry extras holding an AppProperties under "props", or this throws.
		AppProperties props = (AppProperties)getIntent().getExtras().get("props");
		String url = getIntent().getStringExtra("url");
		// Must be set before loadPage, since buildURL and the link check both read pageUrl.
		pageUrl = url;

		loadPage(props);
	}

	private void loadPage(AppProperties props)
	{
		webView.loadUrl(buildURL(props.getArgumentMap()));
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through web history first and only falls through when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
				&& webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Logs JavaScript alerts and hides the loading message
	 * once the page has mostly loaded
	 */
	final class MyWebChromeClient extends WebChromeClient
	{
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result)
		{
			Log.i("", message);
			// Confirmed at once so the page's script is not left waiting on the alert.
			result.confirm();
			return true;
		}

		public void onProgressChanged(WebView view, int progress)
		{
			// The label hides past 70 percent rather than waiting for a full load.
			if(progress > 70)
			{
				if(loading.getVisibility() != View.GONE)
				{
					loading.setVisibility(View.GONE);
				}
			}
		}
	}
}
