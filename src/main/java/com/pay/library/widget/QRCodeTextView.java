/*
 * A View that draws its text as a QR code bitmap set as its background. Rendering is deferred
 * through a Handler on the main looper: setText and onMeasure both post message 5000. The handler
 * then calls renderQrCode, which encodes the text at the view's measured size. setText first drops
 * any pending 5000, so quick text changes lead to a single render. In edit mode rendering also
 * runs at once.
 */
package com.pay.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import unnamed.MultiFormatWriter;
import unnamed.BarcodeFormat;
import unnamed.BitMatrix;
import unnamed.WriterException;

public class QRCodeTextView extends View {
	
	private String text;
	private QRCodeHandler handler;
	

	
	class QRCodeHandler extends Handler{
		public QRCodeHandler(Looper mainLooper) {
			super(mainLooper);
		}
		@Override
		public void dispatchMessage(Message msg) {
			// The render runs on the main thread, where the view may be changed.
			super.dispatchMessage(msg);
			if(msg.what == 5000){
				renderQrCode();
			}
		}
	}
	public QRCodeTextView(Context context) {
		super(context);
		initView();
	}
	public QRCodeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public QRCodeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView(){
		handler = new QRCodeHandler(getContext().getMainLooper());
		// The handler must exist before setText, because setText posts to it. Every instance
		// starts with this fixed text, so a code is drawn before a caller sets one.
		setText("This is a Test");
	}
	
	private void renderQrCode(){
		try {
	    	Bitmap bitmap = encodeQrCode(this.getText().toString());
	    	setBackgroundDrawable(new BitmapDrawable(bitmap));
				} catch (WriterException e) {
	    	e.printStackTrace();
		}
	}
	
	public Bitmap encodeQrCode(String contents) throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, this.getMeasuredWidth(), this.getMeasuredHeight());
		// The size is read back from the matrix, because the encoder may return a size other than
		// the one requested.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Pixels are stored row by row; for width 300, module (5,2) lands at index 605.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// unset modules are fully transparent
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : 0x00FFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	public String getText() {
		return text;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// For example, spec sizes 400×300 produce an exact 400×400 measurement.
		width = Math.max(width, height);
		height = width;
		
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		if(this.isInEditMode()){
			renderQrCode();
		}
		// onMeasure may run several times, and unlike setText it posts without removing a pending
		// 5000.
		handler.sendEmptyMessage(5000);
	}
	public void setText(CharSequence text){
		this.text = text.toString();
		if(this.isInEditMode()){
			renderQrCode();
		}
		if(handler.hasMessages(5000)){
			handler.removeMessages(5000);
		}
		handler.sendEmptyMessage(5000);
	}
	
}
