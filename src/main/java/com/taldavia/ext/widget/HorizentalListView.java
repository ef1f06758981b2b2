package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The horizontal focus list of the played, manage and original topic pages: the screenshot strip
 * under another name, here without edge shades.
 */
public class HorizentalListView extends NewDetailDisplayScreenShootHorizentalListView {

    public HorizentalListView(Context context) {
        super(context);
    }

    public HorizentalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizentalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
