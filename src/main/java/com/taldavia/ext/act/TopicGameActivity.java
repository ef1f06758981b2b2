/*
 * Shows a topic game page and picks one of two layouts from the intent's data URI. An empty path
 * selects the original topic layout, and any other path selects the newer one. The main background
 * is applied after the content is set.
 */
package com.taldavia.ext.act;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

/**
 * 专题游戏展示
 */
public class TopicGameActivity extends GameHallActivity {

	@Override
	public String initLayout() {
		return "topicgame_page";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarView().setVisibility(View.GONE);
		// The intent must carry a data URI, and its path alone decides the layout.
		Uri uri = getIntent().getData();
		if (TextUtils.isEmpty(uri.getPath())) 
			setContentView(R.layout.topic_fragment_original);
		else
			setContentView(R.layout.topic_fragment);
		setRootBackground(R.drawable.main_background);
	}
}
