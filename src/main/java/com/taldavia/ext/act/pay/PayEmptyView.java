/*
 * An empty-list view that shows only the pay_list_empty layout. setText() and setReloadListener()
 * ignore their arguments, so no message or reload action is attached.
 */
package com.taldavia.ext.act.pay;

import android.content.Context;
import android.view.View;

import com.welritro.library.widget.ViewEmptyHolder;
import com.ry.gamecenter.tv.R;

public class PayEmptyView extends ViewEmptyHolder.AbsCustomView
{
    public PayEmptyView(Context context)
    {
        super(context);
        inflate(context, R.layout.pay_list_empty, this);
    }
    
    @Override
    public void setText(CharSequence s)
    {}

    @Override
    public void setReloadListener(View.OnClickListener l)
    {}
}
