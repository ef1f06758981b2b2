package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BitMatrix;
import unnamed.BarcodeFormat;
import unnamed.WriterException;
import unnamed.MultiFormatWriter;

/**
 * Square view whose background is a QR code of its text, redrawn on the main looper whenever the
 * text or size changes.
 */
public class QRCodeTextView extends View
{

    public QRCodeTextView(Context context)
    {
        super(context);
        init();
    }

    public QRCodeTextView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        init();
    }

    public QRCodeTextView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        init();
    }

    private void init()
    {
        // Redraws are posted to the main looper so the bitmap is built on the UI thread, after
        // measuring, when the size is known.
        handler = new RefreshHandler(getContext().getMainLooper());
        setText("This is a Test");
    }

    public Bitmap createQrBitmap(String s)
        throws WriterException
    {
        // The grid is encoded at the measured size; before the first measure that size can be
        // zero.
        BitMatrix bitgrid = (new MultiFormatWriter()).encode(s, BarcodeFormat.QR_CODE, getMeasuredWidth(), getMeasuredHeight());
        int i = bitgrid.getWidth();
        int j = bitgrid.getHeight();
        // One ARGB value per module, row-major: index k * i + l is column l of row k.
        int ai[] = new int[i * j];
        for(int k = 0; k < j; k++)
        {
            for(int l = 0; l < i; l++)
                if(bitgrid.get(l, k))
                    ai[k * i + l] = 0xff000000;
                else
                    ai[k * i + l] = 0xffffffff;

        }

        Bitmap bitmap = Bitmap.createBitmap(i, j, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.setPixels(ai, 0, i, 0, 0, i, j);
        return bitmap;
    }

    public String getText()
    {
        return text;
    }

    @Override
    protected void onMeasure(int i, int j)
    {
        int k = Math.max(android.view.View.MeasureSpec.getSize(i), android.view.View.MeasureSpec.getSize(j));
        // Both dimensions are forced to the larger requested size, e.g. 300x200 becomes 300x300
        // EXACTLY, so the code is square.
        setMeasuredDimension(android.view.View.MeasureSpec.makeMeasureSpec(k, 0x40000000), android.view.View.MeasureSpec.makeMeasureSpec(k, 0x40000000));
        // In the editor preview the code is drawn at once; otherwise it is drawn when the queued
        // message runs.
        if(isInEditMode())
            drawQrCode();
        handler.sendEmptyMessage(5000);
    }

    public void setText(CharSequence charsequence)
    {
        text = charsequence.toString();
        if(isInEditMode())
            drawQrCode();
        // Pending redraws are dropped so several quick text changes lead to one draw.
        if(handler.hasMessages(5000))
            handler.removeMessages(5000);
        handler.sendEmptyMessage(5000);
    }

    private void drawQrCode()
    {
        try
        {
            Bitmap bitmap = createQrBitmap(getText().toString());
            setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
        catch(WriterException codewriteexception)
        {
            // An encode failure leaves the previous background in place.
            codewriteexception.printStackTrace();
        }
    }

    private RefreshHandler handler;
    private String text;

    class RefreshHandler extends Handler
    {

        @Override
        public void dispatchMessage(Message message)
        {
            super.dispatchMessage(message);
            if(message.what == 5000)
                drawQrCode();
        }

        public RefreshHandler(Looper looper)
        {
            super(looper);
        }
    }
}
