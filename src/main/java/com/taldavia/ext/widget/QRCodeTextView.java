/*
 * Shows its text as a square QR code, drawn into the view's background bitmap. Text changes and
 * measure passes post message 5000 to a handler on the main looper. After normal dispatch, that
 * handler calls drawQrCode, which encodes the current text at the measured size and installs the
 * result as a BitmapDrawable background. In edit mode the code is also drawn right away instead of
 * waiting for the handler.
 */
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

    public QRCodeTextView(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        init();
    }

    private void init()
    {
        handler = new RefreshHandler(getContext().getMainLooper());
        // Gives the view a default text, which also queues the first refresh.
        setText("This is a Test");
    }

    public Bitmap createQrBitmap(String content)
        throws WriterException
    {
        // The encoder is asked for the view's measured size, so the code follows the last measure
        // pass; encoding failures throw WriterException to the caller.
        BitMatrix bitgrid = (new MultiFormatWriter()).encode(content, BarcodeFormat.QR_CODE, getMeasuredWidth(), getMeasuredHeight());
        int width = bitgrid.getWidth();
        int height = bitgrid.getHeight();
        // One ARGB value per module, row-major: index y * width + x is column x of row y.
        int pixels[] = new int[width * height];
        for(int y = 0; y < height; y++)
        {
            // Set modules become opaque black and unset ones opaque white. Example: in a grid 3
            // wide, the module at x 1, y 2 lands at index 2 * 3 + 1 = 7.
            for(int x = 0; x < width; x++)
                if(bitgrid.get(x, y))
                    pixels[y * width + x] = 0xff000000;
                else
                    pixels[y * width + x] = 0xffffffff;

        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public String getText()
    {
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The larger requested side is used for both, so a 300 by 200 request measures as a 300 by
        // 300 square.
        int size = Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        if(isInEditMode())
            drawQrCode();
        // Queues a redraw so the code is encoded again at the new size; unlike setText, this does
        // not clear a refresh that is already queued.
        handler.sendEmptyMessage(5000);
    }

    public void setText(CharSequence charsequence)
    {
        text = charsequence.toString();
        if(isInEditMode())
            drawQrCode();
        // Dropping a pending refresh before sending a new one keeps at most one refresh from text
        // changes in the queue.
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
        catch(WriterException e)
        {
            // On an encoding failure the stack trace is printed and the previous background stays.
            e.printStackTrace();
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
            // Only message 5000 triggers a redraw, and it runs on the main looper the handler was
            // built with.
            if(message.what == 5000)
                drawQrCode();
        }

        public RefreshHandler(Looper looper)
        {
            super(looper);
        }
    }
}
