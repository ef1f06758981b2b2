/*
 * TextView that renders HTML. Non-Spanned text passed to setText is parsed with Html.fromHtml,
 * using this view as image getter and tag handler. URL spans are then swapped for LinkSpan and
 * image spans for VerticalCenterImageSpan. Images come from a resource id, from an http or https
 * source through a NetworkBitmapDrawable seeded with a placeholder, or from the assets folder. A
 * link listener set later is pushed into the LinkSpans already in the text.
 */
package com.welritro.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;

import org.xml.sax.XMLReader;

import unnamed.AppResources.Drawables;

public class HtmlTextView extends TextView implements Html.ImageGetter, Html.TagHandler {

	private OnLinkClickListener urlClickListener;

	public HtmlTextView(Context context) {
		super(context);
		// LinkMovementMethod is what makes the link spans respond to taps; each constructor sets
		// it.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public Drawable getDrawable(String src) {
		Log.e(">>>>", "ImageGetter:" + src);
		// src is tried as an integer resource id first. "12" becomes id 12, while "img/a.png"
		// fails to parse, leaves id at -1 and is treated as a URL or an asset path.
		int id = -1;
		Drawable drawable = null;

		try {
			id = Integer.parseInt(src);
		} catch (Exception e) {
		}

		if (id > -1) {
			try {
				drawable = getResources().getDrawable(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Only these two prefixes go to the network; any other string is opened as a path
				// inside the app's assets.
				if (src.startsWith("http://") || src.startsWith("https://")) {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Drawables.translate_background);
					drawable = new NetworkBitmapDrawable(getResources(), bitmap, this, src);
				} else {
					InputStream in = getContext().getAssets().open(src);
					drawable = Drawable.createFromStream(in, "");
					in.close();
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		if (drawable != null) {
			// Html image spans draw with the drawable's bounds, so the intrinsic size is set here.
			// When every source fails, null is returned as is.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}

		return drawable;
	}

	/**
	 * Tags Html does not know are ignored, so their inner text stays but gets no styling.
	 */
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
	}

	@Override
	public void setText(CharSequence text, BufferType type) {

		CharSequence spannedText = text;
		// Spanned input skips parsing, so text that is already built is not parsed twice; null
		// becomes an empty string.
		if (!(text instanceof Spanned)) {
			spannedText = Html.fromHtml(text == null ? "" : text.toString(), this, this);
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(spannedText);
		int length = spannedText.length();
		// The cast holds in both branches: fromHtml returns a Spanned, and any other input was
		// already Spanned.
		final Spanned spannedString = (Spanned) spannedText;

		// Spans are read from the unchanged spannedString and their positions copied into the
		// builder, so changing the builder does not disturb this lookup.
		URLSpan[] urlSpans = spannedString.getSpans(0, length, URLSpan.class);

		if (urlSpans != null && urlSpans.length > 0) {
			for (URLSpan urlSpan : urlSpans) {

				builder.removeSpan(urlSpan);
				// urlClickListener may still be null here; setUrlClickListener updates these spans
				// later.
				builder.setSpan(new LinkSpan(urlSpan.getURL(), urlClickListener), spannedString.getSpanStart(urlSpan), spannedString.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		ImageSpan[] imageSpans = spannedString.getSpans(0, length, ImageSpan.class);

		if (imageSpans != null && imageSpans.length > 0) {
			for (ImageSpan imageSpan : imageSpans) {

				builder.removeSpan(imageSpan);
				builder.setSpan(new VerticalCenterImageSpan(imageSpan.getDrawable()), spannedString.getSpanStart(imageSpan), spannedString.getSpanEnd(imageSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		// Always stored as SPANNABLE, whatever type was asked for, so getText later returns a
		// Spannable that setUrlClickListener can search.
		super.setText(builder, BufferType.SPANNABLE);
	}

	public void setUrlClickListener(OnLinkClickListener listener) {

		this.urlClickListener = listener;
		CharSequence text = getText();
		// Plain text only reaches here when setText has not stored a Spannable; such text has no
		// LinkSpans and is skipped.
		if (text instanceof Spannable) {

			final Spannable spannedString = (Spannable) text;
			LinkSpan[] linkers = spannedString.getSpans(0, text.length(), LinkSpan.class);

			if (linkers == null || linkers.length == 0)
				return;

			for (LinkSpan linkSpan : linkers) {
				linkSpan.setListener(listener);
			}
		}
	}
}
