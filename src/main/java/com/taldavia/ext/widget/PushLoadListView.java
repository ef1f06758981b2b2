/*
 * Extends a dynamically loading list so that a border painter outlines the selected row, and
 * clicking a row opens the push message stored on that row. The view listens to its own item
 * selection and click events. On selection it either moves the border straight to the row, or
 * first scrolls the list by one row height and moves the border with a matching offset. The border
 * is drawn after the children on every dispatchDraw.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.taldavia.ext.act.push.PushMessage;
import com.taldavia.ext.push.PushManager;
import com.welritro.library.widget.DynamicLoadListView;

public class PushLoadListView extends DynamicLoadListView implements android.widget.AdapterView.OnItemClickListener, android.widget.AdapterView.OnItemSelectedListener
{

    public PushLoadListView(Context context)
    {
        super(context);
        selectedItem = 0;
        initListView();
        this.context = context;
    }

    public PushLoadListView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        selectedItem = 0;
        initListView();
        this.context = context;
    }

    private void initListView()
    {
        // The painter is also put in the shared painters table under a fixed key, where other code
        // holding that key can look it up.
        borderPainter = new KeyedBorderPainter(this);
        KeyedBorderPainter.painters.put("PushLoaderListView", borderPainter);
        setItemSelectedListener(this);
        setItemClickListener(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // Drawing after super.dispatchDraw keeps the border on top of the rows.
        borderPainter.draw(canvas);
    }

    public int getCurrentSelectedItem()
    {
        // Returns the stored field, which the constructors set to 0.
        return selectedItem;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        // Each row view must carry its PushMessage as its tag; a view with another tag type fails
        // the cast.
        PushMessage pushmessage = (PushMessage)view.getTag();
        PushManager.getInstance(context).openScheme(pushmessage);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l)
    {
        // listView, totalItemCount, firstVisibleItem and visibleItemCount come from the
        // superclass. Example: with 50 rows and rows 10 to 15 visible (firstVisibleItem 10,
        // visibleItemCount 6), selecting 11 scrolls up one row over 300 ms, selecting 14 scrolls
        // down one row, and selecting 12 only moves the border.
        int position = listView.getSelectedItemPosition();
        // Near the list ends the border just follows; near the visible edges the list scrolls by one row
        if(position == 0 || position == 1 || position == totalItemCount || position == -1 + totalItemCount || position == -2 + totalItemCount)
            borderPainter.setFocusedView(view);
        else
        if(position == 1 + firstVisibleItem)
        {
            listView.smoothScrollBy(-view.getMeasuredHeight(), 300);
            // The offset is the row height with the sign opposite to the scroll distance, matching
            // the one-row move of the list.
            borderPainter.setFocusedViewWithOffset(view, view.getMeasuredHeight());
        } else
        if(position == -2 + (firstVisibleItem + visibleItemCount))
        {
            listView.smoothScrollBy(view.getMeasuredHeight(), 300);
            borderPainter.setFocusedViewWithOffset(view, -view.getMeasuredHeight());
        } else
        {
            borderPainter.setFocusedView(view);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview)
    {
    }

    public void setItemSelected(int position)
    {
        // Delegates to the inner list view held by the superclass.
        listView.setSelection(position);
    }

    protected KeyedBorderPainter borderPainter;
    protected int selectedItem;
    protected Context context;
}
