/*
 * A four-column grid of topic games that draws a selection border over the chosen tile. It swaps
 * the page background between a plain and a blurred image as the selection leaves or returns to
 * the first row. onItemSelected turns positions into rows, moves the border, scrolls the grid or
 * its parent layout, and sends messages 1 and 3 to the handler. The handler fetches or builds the
 * blur, running the blur on a worker thread, and flips backgroundGroup between its two child
 * views. onScroll keeps the visible row range that the scrolling checks read.
 */
package com.taldavia.ext.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.rennetia.stackblur.BitmapBlur;
import com.welritro.library.widget.ImageGroup;
import com.taldavia.ext.db.DownloadCache;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.download.DownloadInstaller;
import com.taldavia.ext.download.DownloadState;
import com.taldavia.ext.download.DownloadTaskManager;
import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import unnamed.ImageManager;
import unnamed.NetworkUtils;

public class TopicSelectView extends GridView implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Holds where the focus border goes; it is set from each selected tile's ViewBorderProvider
     * view.
     */
    private BorderPainter selectionHighlighter;


    private ImageGroup backgroundGroup;

    /**
     * True while the selection is in row 1. The handler flips to the blurred background only when
     * this is false, so a blur that finishes after a return to row 1 is stored but not shown.
     */
    boolean autoShowNext = true;

    /**
     * The previous selected position, used to tell which row the selection came from; it is
     * updated only when there are at least three rows.
     */
    private int lastPosition;
    private Bitmap blurBitmap;
    private Bitmap sourceBitmap;
    private FrameLayout parentLayout;

    /**
     * 1-based row numbers derived in onScroll from the first visible item and the visible count.
     */
    private int firstVisibleRow;
    private int lastVisibleRow;

    private Handler handler = new Handler() {
        // firstSwapDone marks the one swap back that loads the source image; bitmapSet means the
        // blur is on the next view; blurShown means the blur is displayed. imageKey and cacheKey
        // key the source and the blurred bitmap in the memory cache.
        private boolean firstSwapDone;
        private boolean bitmapSet;
        private boolean blurShown;
        private String imageKey;
        private String cacheKey;

        @Override
        public void handleMessage(android.os.Message msg) {

            // Message 0: a blur has finished on the worker thread. Message 1: show the blurred
            // background, building it if needed. Message 3: return to the plain background.
            // After a detach the background is gone, so late results and retries are dropped.
            if (backgroundGroup == null) {
                return;
            }
            switch (msg.what) {
            case 0:
                // The worker's result is put on the next view and flipped to only if the selection
                // is still below row 1 and the blur is not already showing.
                if(blurBitmap != null){
                    ((ImageView) backgroundGroup.getNextView()).setImageBitmap(blurBitmap);
                    bitmapSet = true;
                    if (!autoShowNext && bitmapSet && !blurShown) {
                        backgroundGroup.showNext();
                        blurShown = true;
                    }
                }
                break;
            case 1:
                // Only a background whose link is "topic_background" gets blurred. The blur is
                // cached under imageKey + "_" + link, so key "abc" gives "abc_topic_background".
                if (blurBitmap == null) {
                    ImageGroup.ImageInfo imageInfo = backgroundGroup.getImageInfo();
                    String tag = imageInfo.getLink();
                    if (!"topic_background".equals(tag)) {
                        return;
                    }
                    imageKey = imageInfo.getImageKey();
                    cacheKey = new StringBuilder().append(imageKey)
                            .append("_").append(tag).toString();
                    // A blur already in the cache is used at once, with no thread.
                    blurBitmap = ImageManager.getInstance().getMemoryCache()
                            .get(cacheKey);
                    if(blurBitmap != null){
                        ((ImageView) backgroundGroup.getNextView()).setImageBitmap(blurBitmap);
                        bitmapSet = true;
                        if (!autoShowNext && bitmapSet) {
                            backgroundGroup.showNext();
                            blurShown = true;
                        }
                    } else {
                        // blur the cached background off the UI thread
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // If the source is not yet in the memory cache, message 1 is
                                    // resent after 500 ms and the lookup repeats until it appears.
                                    sourceBitmap = ImageManager.getInstance()
                                            .getMemoryCache().get(imageKey);
                                    if (sourceBitmap != null) {
                                        // Shrinks the source with inSampleSize 8, blurs with
                                        // blur(30), then shrinks the result with inSampleSize 8
                                        // again.
                                        Bitmap downscaled = downscaleBitmap(
                                                sourceBitmap, 10, 8);
                                        if (downscaled != null) {
                                            BitmapBlur blur = new BitmapBlur(downscaled);
                                            Bitmap blured = blur.blur(30);
                                            blurBitmap = downscaleBitmap(blured,
                                                    20, 8);
                                            // The result is cached before message 0 is sent; the
                                            // intermediate bitmaps are then recycled while
                                            // blurBitmap itself is kept.
                                            if (blurBitmap != null) {
                                                ImageManager
                                                        .getInstance()
                                                        .getMemoryCache()
                                                        .put(cacheKey, blurBitmap);
                                                handler.obtainMessage(0).sendToTarget();
                                            }
                                            if (blured != null) {
                                                blured.recycle();
                                            }
                                            if (downscaled != null) {
                                                downscaled.recycle();
                                            }
                                        }
                                    } else {
                                        Message message = handler.obtainMessage(1);
                                        handler.sendMessageDelayed(message, 500);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                    }
                } else {
                    // A blur already exists: put it on the next view if it is not there yet, then
                    // flip to it when the selection is below row 1.
                    if (!bitmapSet) {
                        ((ImageView) backgroundGroup.getNextView())
                                .setImageBitmap(blurBitmap);
                        bitmapSet = true;
                    }
                    if (!autoShowNext && bitmapSet) {
                        backgroundGroup.showNext();
                        blurShown = true;
                    }
                }
                break;
            case 3:
                // Only a blurred background that is showing is swapped back.
                if (!blurShown) {
                    break;
                }
                blurShown = false;
                // Only the first swap back writes the source image into the next view; every later
                // swap relies on the two children already holding the plain and blurred images and
                // just flips.
                sourceBitmap = ImageManager.getInstance().getMemoryCache()
                        .get(imageKey);
                if (!firstSwapDone && sourceBitmap != null) {
                    ((ImageView) backgroundGroup.getNextView()).
                    setImageBitmap(sourceBitmap);
                    backgroundGroup.showNext();
                    firstSwapDone = true;
                } else {
                    backgroundGroup.showNext();
                }
                break;
            }

        };
    };

    public TopicSelectView(Context context) {
        super(context);
        initListeners();
    }

    public TopicSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public TopicSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    /**
     * Returns null if compression or decoding throws. quality is the JPEG quality from 0 to 100
     * and scaler is BitmapFactory's sample size, so 8 keeps one pixel in eight along each side:
     * 1920x1080 becomes 240x135.
     */
    private Bitmap downscaleBitmap(Bitmap src, int quality, int scaler) {
        Bitmap downscaled = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            src.compress(Bitmap.CompressFormat.JPEG, quality, stream);

            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = scaler;
            downscaled = BitmapFactory.decodeStream(new ByteArrayInputStream(
                    stream.toByteArray()), null, op);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downscaled;
    }

    private void initListeners() {
        setOnItemSelectedListener(this);
        setOnItemClickListener(this);
        setOnScrollListener(this);
        // Created here so that dispatchDraw can draw it on every frame.
        selectionHighlighter = new BorderPainter(this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View selected,
            int position, long id) {
            scrollTo(0, 0);
            // Rows of four, rounded up: 10 items give 2 rows plus 1 for the remainder, so 3 rows.
            int rowCount = getCount() / 4;
        if (getCount() % 4 != 0) {
            rowCount += 1;
        }
        // With fewer than three rows nothing scrolls or swaps backgrounds; only the border moves,
        // and lastPosition stays unchanged.
        if (rowCount < 3) {
            selectionHighlighter.setFocusedView(((ViewBorderProvider) selected)
                    .getViewBorder());
        } else {
            // Rows are 1-based: position 5 is in row 5/4+1 = 2.
            int row = position / 4 + 1;
            int lastRow = lastPosition / 4 + 1;
            lastPosition = position;
            if (row == lastRow) {
                // normal move inside row
                selectionHighlighter.setFocusedView(((ViewBorderProvider) selected)
                        .getViewBorder());
            } else if (row == 2 && lastRow == 1) {
                // from the first row to the second row
                selectionHighlighter.setFocusedView(((ViewBorderProvider) selected)
                        .getViewBorder());
                // Leaving row 1 for row 2 requests the blurred background and scrolls the parent
                // to 0.
                autoShowNext = false;
                handler.obtainMessage(1).sendToTarget();
                parentLayout.scrollTo(0, 0);
            } else if (row == 1 && lastRow > 1) {
                // back to the first row
                selectionHighlighter.setFocusedView(((ViewBorderProvider) selected)
                        .getViewBorder());
                // Returning to row 1 from any lower row restores the plain background and scrolls
                // the parent to minus topic_layout_scroll_height.
                autoShowNext = true;
                handler.obtainMessage(3).sendToTarget();
                parentLayout
                        .scrollTo(
                                0,
                                -getResources()
                                        .getDimensionPixelSize(
                               R.dimen.topic_layout_scroll_height));
            } else if (lastVisibleRow != rowCount && row > 1
                    && row < rowCount - 1 && row > lastRow) {
                // moving down: scroll one row
                smoothScrollBy(
                        selected.getHeight()
                        + getResources().getDimensionPixelSize(
                                R.dimen.topic_item_verticalSpacing), 50);
                selectionHighlighter.setFocusedViewWithOffset(((ViewBorderProvider) selected)
                        .getViewBorder(),
                        - selected.getHeight() - getResources().getDimensionPixelSize(
                                R.dimen.topic_item_verticalSpacing));
            } else if (firstVisibleRow != 1 && row > 1
                    && row < rowCount 
                    && row < lastRow) {
                // moving up: scroll one row back
                smoothScrollBy(
                        -selected.getHeight()
                                - getResources().getDimensionPixelSize(
                        R.dimen.topic_item_verticalSpacing), 50);
                selectionHighlighter.setFocusedViewWithOffset(((ViewBorderProvider) selected)
                        .getViewBorder(),
                        selected.getHeight()
                                + getResources().getDimensionPixelSize(
                                        R.dimen.topic_item_verticalSpacing)
                           );
            } else {
                // Every other move, such as down into the last two rows or up while row 1 is
                // visible, only moves the border.
                selectionHighlighter.setFocusedView(((ViewBorderProvider) selected)
                        .getViewBorder());
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the border lies over the tiles.
        selectionHighlighter.draw(canvas);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The clicked view must be a CollectionItem with a bound game, since this cast and
        // getSubId run outside the try.
        GameHolder holder = ((CollectionItem) view).getmGame();

        DownloadCache cache = DownloadTaskManager.getInstance().getBySubId(
                holder.getSubId());
        if (cache != null
                && DownloadState.parse(cache.getSysStatus()) == DownloadState.FINISH
                && !NetworkUtils.isNetworkAvailable(getContext())) {
            // check install state
            DownloadInstaller.getInstance().openApkFile(cache.getDownloadId());
        } else {
            // Exceptions, including a context that is not an Activity, are caught and printed.
            try {

                EventTracer.trackEventDetail(getContext(),
                        "detailGameCounts_TopicGame",
                        holder.getName(),
                        ((Activity) getContext()).getIntent().getDataString(),
                        holder.getSubId(), "");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("hallgame://" + holder.getSubId()));
                intent.putExtra("page",
                        ((Activity) getContext()).getIntent().getDataString());
                getContext().startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Four items per row, so first visible item 8 is row 3. A partial row counts: 10 visible
        // items give last row 3 + 2 = 5 (rows 3 to 5), while 8 give 3 + 2 - 1 = 4.
        firstVisibleRow = firstVisibleItem / 4 + 1;
        int mod = visibleItemCount % 4;
        if (mod != 0) {
            lastVisibleRow = firstVisibleRow + (visibleItemCount / 4)
                    + 1 - 1;
        } else {
            lastVisibleRow = firstVisibleRow + (visibleItemCount / 4) - 1;
        }
    }

    /**
     * Null until a blur is fetched or built, and again after detach.
     */
    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    /**
     * The handler drops every message while this is null.
     */
    public void setmBackground(ImageGroup backgroundGroup) {
        this.backgroundGroup = backgroundGroup;
    }

    public ImageGroup getmBackground() {
        return backgroundGroup;
    }

    /**
     * Must be set before the selection moves between rows 1 and 2, because that is where this
     * layout is scrolled.
     */
    public void setMyParentLayout(FrameLayout layout) {
        parentLayout = layout;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops references on detach. A handler message or blur thread still running finds
        // backgroundGroup null and is ignored.
        super.onDetachedFromWindow();
        blurBitmap = null;
        sourceBitmap = null;
        backgroundGroup = null;
        parentLayout = null;
    }
}
