package com.taldavia.ext.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

public class TopicItem extends CollectionItem {

    public TopicItem(Context context) {
        super(context);
    }

    public TopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void inflateLayout() {
        inflate(getContext(), R.layout.topic_item, this);
    }

    @Override
    protected void trackClick() {

        try {

            // Both the tracking call and the intent cast the context to Activity; any exception
            // there or in startActivity is caught and printed, and the click then does nothing.
            EventTracer.trackEventDetail(getContext(),
                    "detailGameCounts_TopicGame",
                    game.getName(),
                    ((Activity) getContext()).getIntent().getDataString(),
                    game.getSubId(), "");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("hallgame://" + game.getSubId()));
            intent.putExtra("page",
                    ((Activity) getContext()).getIntent().getDataString());
            getContext().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
