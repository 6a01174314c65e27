package vw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Class with helpers useful for {@link vw.SCMView.ViewResult} creation.
 *
 */
public class Util {
	
	private static Map<String, SoftReference<Drawable>> drawableCache = new HashMap<String, SoftReference<Drawable>>();
	
	/**
	 * Create a View from a Spanned.
	 */
	public static View createViewFromHTML(Context ctx, Spanned html, OnClickListener onclick, int foreground, int background, Drawable nine) {
		TextView view = new TextView(ctx);
		view.setText(html);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setGravity(Gravity.CENTER);
		view.setTextColor(foreground);
		view.setBackgroundColor(background);
		if(nine != null) view.setBackgroundDrawable(nine);
		if(onclick != null) view.setOnClickListener(onclick);
		return view;
	}
	
	/**
	 * Create a View from a Drawable.
	 */
	public static View createViewFromImage(Context ctx, Drawable img, OnClickListener onclick, int fore, int back) {
		ImageView view = new ImageView(ctx);
		view.setImageDrawable(img);
		view.setOnClickListener(onclick);
		view.setScaleType(ScaleType.CENTER);
		view.setBackgroundColor(back);
		return view;
	}
	
	/**
	 * Create a View from a String.
	 */
	public static View createViewFromText(Context ctx, String text, OnClickListener onclick, int foreground, int background, Drawable nine) {
		TextView view = new TextView(ctx);
		view.setText(text);
		view.setOnClickListener(onclick);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(foreground);
		view.setBackgroundColor(background);
		if(nine != null) view.setBackgroundDrawable(nine);
		return view;
	}
	
	/**
	 * Convert a String or Spanned to a link-enabled {@link vw.SCMView.ViewResult} creator
	 * @param ctx
	 * @param s
	 * @param nine a 9-patch to apply to the view
	 * @param fg
	 * @param bg
	 * @return a {@link vw.SCMView.ViewResult} for the linkified Spanned
	 */
	public static SCMView.ViewResult createViewResultFromHTML(Context ctx, String s, Drawable nine, final int fg, final int bg) {
		OnClickListener linkListener = null;
		// Runs before link extraction so that &amp; in an href becomes a plain & in the URL.
		s = s.replaceAll("&amp;", "&");
		
		// remove any comment elements
		for(int index = s.indexOf("<!--"); index != -1; index = s.indexOf("<!--"))
		{
			int end = s.indexOf("-->", index);
			// An unterminated comment ends the loop and is left in place.
			if(end != -1) s = s.substring(0, index) + s.substring(end+3); // "-->".length()
			else break;
		}
		
		// Content of one character or less after trimming yields no ViewResult.
		if (s.trim().length() > 1) {
			s = s.trim();
			HTMLAndURL htmlAndUrl = extractLink(s);
			
			// Only the first link is pulled out; the whole view then opens it on click.
			if (htmlAndUrl != null) {
				s = htmlAndUrl.html;
				
				{
					final Context context = ctx;
					final String url = htmlAndUrl.URL;
					linkListener = new OnClickListener() {
						public void onClick(View v) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setData(Uri.parse(url));
							context.startActivity(it);
						}
					};
				}
			}

			final OnClickListener onclick = linkListener;
			final Spanned spanned = prepareHTML(s);
			final Context context = ctx;
			final Drawable fNine = nine;

			
			return new SCMView.ViewResult() {
				
				@Override
				public View createView() {
					FrameLayout fl = new FrameLayout(context);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					fl.addView(Util.createViewFromHTML(context, spanned, onclick, fg, bg, fNine), lp);
					fl.setBackgroundColor(bg);
					// The inner view keeps its size and is centred, while the frame fills its
					// parent with the same background.
					fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
					return fl;
				}
			};
		}
		return null;
	}

	public static class HTMLAndURL {
		public String html;
		public String URL;
	}
	public static HTMLAndURL extractLink(String html)
	{
		HTMLAndURL result = new HTMLAndURL();
		
		String lower = html.toLowerCase();
		int tagStart = lower.indexOf("<a ");
		
		if(tagStart < 0) return null;
		
		int hrefIndex = lower.indexOf(" href=\"", tagStart);
		if(hrefIndex == -1) return null;
		
		int start = hrefIndex + " href=\"".length();
		int end = lower.indexOf("\"", start);
		
		// The anchor tag and its closing tag are dropped while the link text is kept, e.g. x<a
		// href="u">t</a>y becomes xty.
		if(start == -1 || end == -1) return null;
		
		String link = html.substring(start, end);
		
		start = html.indexOf(">", end);
		
		// The closing tag is searched for after the opening tag.
		end = lower.indexOf("</a>", start);
		
		if(end < 0) return null;
		
		result.html = html.substring(0, tagStart) + html.substring(start+1, end) + html.substring(end + "</a>".length());
		result.URL = link;
		
		return result;
	}

	public static Drawable getDrawableFromLocation(String location)
	{
		try 
		{
			SoftReference<Drawable> ref = drawableCache.get(location);
			// Loads again when never cached or when the soft reference was cleared under memory
			// pressure.
			if(ref == null || ref.get() == null)
			{
				InputStream in = (InputStream) new URL(location).getContent();
				Drawable result =  Drawable.createFromStream(in, "src");
				in.close();
				drawableCache.put(location, new SoftReference<Drawable>(result));
				return result;
			}
			else
			{
				return ref.get();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Load all images referenced by a String and convert it to a Spanned.
	 * @param html
	 * @return A spanned version of the input
	 */
	public static Spanned prepareHTML(String html)
	{
		return Html.fromHtml(html, new ImageGetter() {
			
			@Override
			public Drawable getDrawable(String s) {
				try {
					Drawable d = getDrawableFromLocation(s);
					// Without bounds, Html draws the image with zero size.
					d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
					return d;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Returning null makes Html show no image for that source.
				return null;
			}
		}, null);
	}
}
