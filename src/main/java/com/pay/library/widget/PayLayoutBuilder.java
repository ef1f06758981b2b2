/*
 * Builds the payment screen's view tree in code, with no XML. The root is a full-screen,
 * translucent dark RelativeLayout that fades and scales in. A centered square FrameLayout holds
 * the QRCodeTextView, and a hint TextView sits under it. Backgrounds for the box and the hint are
 * decoded from two asset images through loadNinePatch. The public ids let the activity find the QR
 * view, and the hint is placed by a rule that refers to the container's id.
 */
package com.pay.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

public class PayLayoutBuilder {
	
	/**
	 * After buildLayout these hold pixel sizes converted from 333dp and 21dp with the current
	 * display metrics, so the initial values matter only before the first call. They are static,
	 * so each call overwrites them for every later user.
	 */
	private static int QRCODE_VIEW_CONTAINER_WIDTH = 333;
	private static int QRCODE_VIEW_CONTAINER_HEIGHT = 333;
	private static int QRCODE_VIEW_HINT_TEXT_MARGIN_TOP = 21;
	
	public static final int QRCODE_VIEW_CONTAINER_ID = 1001;
	public static final int QRCODE_VIEW_ID = 1002;
	
	
	/**
	 * A failed asset open is logged and returns null, which leaves the view with no background.
	 * The second argument only names the source for the decoder.
	 */
	private static Drawable loadNinePatch(Context context,String absoluteAssetPath){
		Drawable qrBgDrawable = null;
		try {
			qrBgDrawable = BitmapDrawable.createFromStream(context.getAssets().open(absoluteAssetPath), "haah.9.png");
		} catch (IOException e) {
            Log.e("ninepatch", "read picture resource fail : getDrawableFactoryFromAsset");
		}
		return qrBgDrawable;
	}
	public static View buildLayout(Context context){
		
		RelativeLayout root = new RelativeLayout(context);
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(params);
		// The colour is black with alpha 0x9F (159 of 255), so about 62% opaque.
		root.setBackgroundColor(Color.parseColor("#9F000000"));
		playEntryAnimation(root);
		
		FrameLayout qrcodeContainer = new FrameLayout(context);
		qrcodeContainer.setId(QRCODE_VIEW_CONTAINER_ID);
		// applyDimension multiplies dp by the screen density; for example, 333dp at density 1.5
		// gives 499.5, which the cast truncates to 499.
		QRCODE_VIEW_CONTAINER_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	            333.0F, context.getResources().getDisplayMetrics());
		QRCODE_VIEW_CONTAINER_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	            333.0F, context.getResources().getDisplayMetrics());
		QRCODE_VIEW_HINT_TEXT_MARGIN_TOP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				21.0F, context.getResources().getDisplayMetrics());
		// The outer params take width and height from the inner instance, and CENTER_IN_PARENT
		// then centres the square box in root.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(QRCODE_VIEW_CONTAINER_WIDTH, QRCODE_VIEW_CONTAINER_HEIGHT));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		qrcodeContainer.setLayoutParams(lp);
		qrcodeContainer.setBackgroundDrawable(loadNinePatch(context, "qrcode_bg.png"));
		
		QRCodeTextView qrcodeView = new QRCodeTextView(context);
		qrcodeView.setId(QRCODE_VIEW_ID);
		// The QR view gets the same pixel square as its container, and its own onMeasure then
		// forces it square using the larger side.
		qrcodeView.setLayoutParams(new RelativeLayout.LayoutParams(
				QRCODE_VIEW_CONTAINER_WIDTH,
				QRCODE_VIEW_CONTAINER_HEIGHT));
		qrcodeContainer.addView(qrcodeView);
		
		root.addView(qrcodeContainer);
		
		
		TextView hintTextView = new TextView(context);
		RelativeLayout.LayoutParams rp_text = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// BELOW uses the container's id, which was set above, so the hint sits directly under the
		// centred box, offset by the converted top margin.
		rp_text.addRule(RelativeLayout.BELOW, QRCODE_VIEW_CONTAINER_ID);
		rp_text.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp_text.setMargins(0, QRCODE_VIEW_HINT_TEXT_MARGIN_TOP, 0, 0);
		hintTextView.setLayoutParams(rp_text);
		hintTextView.setText("请打开手机扫描二维码");
		hintTextView.setGravity(Gravity.CENTER);
		hintTextView.setTextColor(Color.parseColor("#ffffffff"));
		hintTextView.setTextSize(18);
		// A null from a failed load passes this cast and clears the background.
		hintTextView.setBackgroundDrawable((NinePatchDrawable) (loadNinePatch(context, "qrcode_text_bg.9.png")));
		
		root.addView(hintTextView);
		
		return root;
	}
	
	private static void playEntryAnimation(View root){
		AnimationSet asp = new AnimationSet(true);
		// The view scales from 90% to 100% around its own centre while alpha goes from 0 to 1. The
		// set shares one interpolator (true) and runs for 200 ms.
		ScaleAnimation sa = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF ,0.5f, Animation.RELATIVE_TO_SELF ,0.5f);
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		asp.setStartTime(20);
		asp.setDuration(200);
		asp.addAnimation(sa);
		asp.addAnimation(aa);
		root.startAnimation(asp);
	}
}
