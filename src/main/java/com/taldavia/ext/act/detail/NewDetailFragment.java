/*
 * Shows a game's detail page. onActivityCreated finds the sub id and starts a GameDetailLoader,
 * and onLoadFinished binds the loaded holder into header texts, score, buttons, a row of
 * screenshot thumbnails and a blurred header background. The blur needs the preview bitmap in the
 * image memory cache, so the handler polls for it every 500 ms while the fragment is attached.
 * Clicking the intro button opens the description activity and hides the root view; the next
 * onResume shows it again. A local broadcast receiver and the back key record tracking events for
 * the shown game.
 */
package com.taldavia.ext.act.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.library.widget.ImageGroup;
import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.ViewEmptyHolder;
import com.taldavia.ext.act.DetailDescriptionActivity;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.model.ImageOptions;
import com.taldavia.ext.model.LocalGameManager;
import com.taldavia.ext.tracer.EventTracer;
import com.taldavia.ext.utils.ByteFormatter;
import com.taldavia.ext.widget.DescriptionButton;
import com.taldavia.ext.widget.DownloadProgress;
import com.taldavia.ext.widget.GamePeripheralView;
import com.taldavia.ext.widget.GameScoreView;
import com.taldavia.ext.widget.NewDetailGameButtonGroup;
import com.taldavia.ext.widget.NewGameScreenShootLinearLayout;
import com.taldavia.ext.widget.NewGameScreenShootSmallView;
import com.taldavia.ext.widget.NewGameSmallScreenShootItem;
import com.ry.gamecenter.tv.R;

import unnamed.ImageManager;
import unnamed.NetworkUtils;

public class NewDetailFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<LoadResult> {
	/** 截屏容器 */
	private NewGameScreenShootLinearLayout screenShotLayout;

	private String subId;
	private RelativeLayout rootLayout;

	private RelativeLayout headView;

	private ImageGroup iconImage;
	private DownloadProgress downloadProgress;
	private TextView titleView;
	private TextView versionView;

	private DescriptionButton introButton;// 完整说明

	private ViewEmptyHolder emptyHolder;
	private TextView typeView;
	private TextView sizeView;
	private TextView downloadTimesView;
	private TextView feesView;

	private TextView publisherView;
	private NewDetailGameButtonGroup buttonGroup;
	private NewGameScreenShootSmallView screenShootSmallView;
	private GameHolder gameHolder;
	private GameScoreView scoreView;
	private GamePeripheralView peripheralView;// 收费和外设
	private ImageView dividingLine;// "收费"与"外设"的分割线
	private TextView descriptionView;
	private ImageGroup headBgImage;
	private LocalAppChangeReceiver localAppReceiver;
	private boolean attached;
	/**
	 * What 1 re-runs applyBlurBackground. Messages that arrive after onDetach are dropped, so
	 * polling stops once the fragment is detached.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(attached){
				switch(msg.what){
				case 1:
					applyBlurBackground();
					break;
				}
			}
		}
		
	};
	
	private String getFreeSpaceText(){
		return ByteFormatter.formatByteSize(getResources(), NetworkUtils.getAvailableStorageBytes());
	}
	
	/**
	 * The cache is keyed by the preview URL, the same URL bindGameHolder loads into iconImage, so
	 * the bitmap appears once that load finishes. Until then this retries every 500 ms with no
	 * limit while attached. gameHolder must already be set.
	 */
	private void applyBlurBackground(){
		if(attached){
			Bitmap bitmap = ImageManager.getInstance().getMemoryCache().get(gameHolder.getTvPreview());
			if(bitmap == null){
				// 图片尚未缓存,稍后重试
				handler.sendEmptyMessageDelayed(1, 500);
			}else{
				com.rennetia.stackblur.BitmapBlur blur = new com.rennetia.stackblur.BitmapBlur(bitmap);
				Bitmap blurred = blur.blur(10);
				// The target is D rows shorter than the blurred image, where D is the
				// begin_to_be_draw dimension; with a height of 100 and D 20 it is 80 rows tall.
				Bitmap destBitmap = Bitmap.createBitmap(blurred.getWidth(), blurred.getHeight() - getResources().getDimensionPixelSize(R.dimen.originalBlurBitmap_begin_to_be_draw), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(destBitmap);
				Paint p = new Paint();
				p.setAntiAlias(true);
				c.save();
				Matrix matrix = new Matrix();
				// With a vertical scale of 5 and a draw offset of -D, source row y lands at
				// 5*(y-D). For D 20 and a target of 80 rows, source rows 20 to 36 are stretched
				// over the whole target.
				matrix.preScale(1, 5);
				c.setMatrix(matrix);
				c.drawBitmap(blurred, 0, -getResources().getDimensionPixelSize(R.dimen.originalBlurBitmap_begin_to_be_draw), p);
				c.restore();
				// Alpha runs from 0xa2 at the top to 0 at the bottom. DST_IN keeps the drawn
				// pixels but multiplies their alpha by this gradient, so the background fades out
				// downward.
				LinearGradient bitmapLinearGradient = new LinearGradient(0, 0, 0, destBitmap.getHeight(),0xa2ffffff,0x00ffffff, Shader.TileMode.CLAMP);
				Paint bitmapPaint = new Paint();
				bitmapPaint.setShader(bitmapLinearGradient);
				bitmapPaint.setAntiAlias(true);
				bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
				c.drawRect(0, 0, destBitmap.getWidth(), destBitmap.getHeight(), bitmapPaint);
				headBgImage.setBackground(new BitmapDrawable(getResources(), destBitmap));
				// Only the intermediate blur is recycled. destBitmap stays alive because the new
				// background drawable uses it.
				if(blurred != null){
					blurred.recycle();
				}
			}
		}
	}
	
	/**
	 * Zero gives the free label and any other value, negative included, gives the in-app payment
	 * label.
	 */
	private String getPriceText(int price){
		if(price == 0){
			return "免费";
		}else{
			return "应用内付费";
		}
	}

	/**
	 * Fills every view from one holder. The caller must empty screenShotLayout first, because each
	 * thumbnail is appended, so a second bind would duplicate them.
	 */
	private void bindGameHolder(GameHolder holder) {
		iconImage.loadImage(new ImageGroup.ImageInfo("dirail_little_icon", holder.getTvPreview()), null, R.drawable.detail_place_holder);
		downloadProgress.bindGame(holder);
		titleView.setText(holder.getName());
		// Star is an int converted to float before halving, so 7 shows as 3.5, not 3.
		scoreView.setScore(holder.getStar()*1.0f/2);
		versionView.setText(getString(R.string.detail_current_version, holder.getVersionName()));
		typeView.setText(getString(R.string.detail_game_category, holder.getCategory()));
		sizeView.setText(Html.fromHtml(getString(R.string.detail_game_diskuseage, ByteFormatter.formatByteSize(getResources(), holder.getSize()), getFreeSpaceText())));
		downloadTimesView.setText(getString(R.string.detail_game_download_times, holder.getDownloadCount()));
		feesView.setText(getString(R.string.detail_game_fees, getPriceText(holder.getPrice())));
		peripheralView.bindGame(holder);
		publisherView.setText(getString(R.string.detail_game_cp, holder.getCp()));
		// Both the button group and the intro button receive the thumbnail container, so they
		// share the same row of items.
		buttonGroup.setmGameScreenShootLinearLayout(screenShotLayout);
		introButton.setmGameScreenShootLinearLayout(screenShotLayout);
		buttonGroup.bindGame(holder);
		String[] shoots = holder.getScreenShot();
		NewGameSmallScreenShootItem item;
		// Every item gets the whole screenshot array plus its own image.
		for (int i = 0; i < shoots.length; i++) {
			item = new NewGameSmallScreenShootItem(getActivity());
			item.bindGame(holder);
			item.setScreenshoots(shoots);
			item.getmImage().loadImage(new ImageGroup.ImageInfo("ditail_sreenshoot_icon", shoots[i]), new ImageOptions(getResources()), R.drawable.detail_place_holder);


			// 设置横向两格子之间的外间距
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Inner items have no left margin and the column spacing on the right. The first item
			// gets the edge margin on its left; the last gets it on the right in place of the
			// spacing. A single screenshot gets both edge margins.
			int rightMargin = getResources().getDimensionPixelSize(R.dimen.new_game_small_screen_shoot_item_column_spacing);
			int left = 0;
			if (i == 0){
				left = getResources().getDimensionPixelSize(R.dimen.new_game_small_screen_shoot_first_last_item_margin);
			}

			if (i == shoots.length - 1){
				rightMargin = getResources().getDimensionPixelSize(R.dimen.new_game_small_screen_shoot_first_last_item_margin);
			}


			lp.setMargins(left, 0, rightMargin, 0);
			item.setLayoutParams(lp);
			screenShotLayout.addView(item);
		}

		// Runs after the text is bound. If the preview is not cached yet, the background appears
		// later via the handler.
		applyBlurBackground();
		descriptionView.setText(holder.getProductDesc());
		showIntroButton();
	}
	
	private void showIntroButton() {
		headView.setVisibility(View.VISIBLE);
		introButton.setVisibility(View.VISIBLE);
		introButton.setPadding(0, 0, 0, 0);
	}

	@Override
	public void trackPageView() {
		
	}

	@Override
	public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
		// The empty holder view is the loader's state listener; this fragment uses only loader id
		// 0.
		return new GameDetailLoader(getActivity(), emptyHolder, subId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.new_detail_layout, null);
		emptyHolder = (ViewEmptyHolder) ret.findViewById(R.id.view_empty);
		iconImage = (ImageGroup) ret.findViewById(R.id.new_icon_image);
		downloadProgress = (DownloadProgress) ret.findViewById(R.id.new_download_progress);
		titleView = (TextView) ret.findViewById(R.id.new_detail_game_title);
		versionView = (TextView) ret.findViewById(R.id.new_detail_game_version);
		typeView = (TextView) ret.findViewById(R.id.new_detail_game_type);
		sizeView = (TextView) ret.findViewById(R.id.new_detail_game_size);
		downloadTimesView = (TextView) ret.findViewById(R.id.new_detail_game_download_times);
		feesView = (TextView) ret.findViewById(R.id.new_detail_game_fees);
		publisherView = (TextView) ret.findViewById(R.id.new_detail_game_publisher);
		buttonGroup = (NewDetailGameButtonGroup) ret.findViewById(R.id.new_detail_button_group);
		screenShootSmallView = (NewGameScreenShootSmallView) ret.findViewById(R.id.new_detail_game_screenshoot_small_view);
		// The thumbnail container belongs to the small screenshot view. bindGameHolder fills it
		// and onLoadFinished clears it.
		screenShotLayout=screenShootSmallView.getmScreenShotLL();
		scoreView = (GameScoreView)ret.findViewById(R.id.new_detail_score_view);
		dividingLine=(ImageView) ret.findViewById(R.id.new_detail_game_feesandperipheral_Dividing_line);
		peripheralView = (GamePeripheralView)ret.findViewById(R.id.new_detail_game_peripheral_view);
		// The peripheral view receives the divider between the fees and peripheral sections, which
		// bindGame can then use.
		peripheralView.setGameFeesandperipheralDividingLine(dividingLine);
		descriptionView = (TextView) ret.findViewById(R.id.new_detail_game_detail_description);
		rootLayout = (RelativeLayout) ret.findViewById(R.id.new_detail_rl);
		introButton = (DescriptionButton) ret.findViewById(R.id.new_detail_game_Complete_introduction_button);
		introButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Clicks before a holder loads do nothing. The tracking event depends on the
				// "page" extra: without it, the intent's data string is logged instead.
				if(gameHolder!=null){
					String dataString=getActivity().getIntent().getDataString();
					String locationString = getActivity().getIntent().getStringExtra("page");
				if (locationString==null) {
					EventTracer.trackEventDetail(getActivity(), "openCounts_detaligamedetaildescription", gameHolder.getName(), dataString, gameHolder.getSubId(), "");
				}else {
					EventTracer.trackEventDetail(getActivity(), "openGame_TopicGame_detaildescription", gameHolder.getName(), locationString, gameHolder.getSubId(), "");
				}
				Bundle extras = new Bundle();
				extras.putString("sybId", gameHolder.getSubId());
				extras.putString("gameName", gameHolder.getName());
				extras.putString("new_version", gameHolder.getVersionName());
				extras.putLong("time", gameHolder.getCreateTime());
				extras.putString("cp", gameHolder.getCp());
				extras.putString("description", gameHolder.getProductDesc());
				extras.putString("packageName", gameHolder.getPackageName());
				Intent intent = new Intent(getActivity(), DetailDescriptionActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
				// The root is hidden while the description activity is open. onResume() shows it again
				// and returns focus to the button when needRefocus is set.
				rootLayout.setVisibility(View.INVISIBLE);
				needRefocus = true;
				}

			}
		});
		headView = (RelativeLayout) ret.findViewById(R.id.new_detail_head);
		headBgImage = (ImageGroup) ret.findViewById(R.id.new_detail_head_bg);
		return ret;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attached = true;
	}

	@Override
	public void onLoaderReset(Loader<LoadResult> loader) {
		
	}

	@Override
	public void onLoadFinished(Loader<LoadResult> loader, LoadResult result) {
		// On failure nothing changes and any previously bound content stays. Thumbnails are
		// cleared before rebinding so a reload does not duplicate them.
		if(result.hasContent()){
			gameHolder = ((GameDetailResult)result).getGameHolder();
			screenShotLayout.removeAllViews();
			bindGameHolder(gameHolder);
		}
	}
	/**
	 * Not a lifecycle override; whoever dispatches keys must call it. It always returns false, so
	 * Back is never consumed. With a loaded holder it logs the close event, attributed to the
	 * "page" extra if present, otherwise to the intent's data string.
	 */
	public boolean onKey(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && gameHolder!=null){
			String dataString=getActivity().getIntent().getDataString();
			String locationString = getActivity().getIntent().getStringExtra("page");
			if (locationString!=null) {
				EventTracer.trackEventDetail(getActivity(), "closeDetailGame_scence", gameHolder.getName(), locationString, gameHolder.getSubId(), "");
			}else {
				EventTracer.trackEventDetail(getActivity(), "closeDetailGame_scence", gameHolder.getName(), dataString, gameHolder.getSubId(), "");
			}

		}

		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The "sub_id" extra wins; otherwise the host of the intent's data URI is used. If both
		// are empty, neither the loader nor the receiver is started.
		subId = getActivity().getIntent().getStringExtra("sub_id");
		if(TextUtils.isEmpty(subId)){
			Uri data = getActivity().getIntent().getData();
			if(data != null){
				subId = data.getHost();
			}
		}
		if (TextUtils.isEmpty(subId)) {
			return;
		}
		getLoaderManager().initLoader(0, null, this);
		localAppReceiver = new LocalAppChangeReceiver();
		localAppReceiver.register();
	}
	
	/**
	 * Listens on the local broadcast manager for the local-app change action while the fragment
	 * exists.
	 */
	class LocalAppChangeReceiver extends BroadcastReceiver{
		
		/**
		 * Unregistering first keeps a repeated register from adding the receiver twice.
		 */
		public void register(){
			unregister();
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this, new IntentFilter("com.taldavia.ext.localapp.change"));
		}
		public void unregister(){
			// Any exception, including one for a receiver that was never registered, is swallowed.
			try{
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
				
			}catch(Exception e){

			}
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// Logs only when a holder is loaded and LocalGameManager now knows the shown game. The
			// event name and source depend on the "page" extra, as in the click handler.
			if(gameHolder != null){
				if(LocalGameManager.getInstance().getGame(gameHolder.getSubId()) != null){
					String dataString=getActivity().getIntent().getDataString();
					String locationString = getActivity().getIntent().getStringExtra("page");
					if (locationString==null) {
						EventTracer.trackEventDetail(getActivity(), "finishinsallcounts_detailgameunInstall", gameHolder.getName(), dataString, gameHolder.getSubId(), "");
					}else {
						EventTracer.trackEventDetail(getActivity(), "installSuccCounts_TopicGame", gameHolder.getName(), locationString, gameHolder.getSubId(), "");
					}
				}
			}
		}
	}
	
	/**
	 * Set by the first onPause, so the first onResume, before any pause, skips the refocus step.
	 */
	private boolean started = false;
	@Override
	public void onResume() {
		super.onResume();
		if(started){
			// needRefocus is set only by the intro click, so returning from other screens leaves
			// focus alone.
			if(needRefocus){
				rootLayout.setVisibility(View.VISIBLE);
				introButton.requestFocus();
				needRefocus = false;
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		started = true;
	}
	
	/**
	 * Written by the intro click listener and read once by onResume.
	 */
	protected boolean needRefocus = false;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when onActivityCreated found no sub id, so there is nothing to unregister.
		if(localAppReceiver != null){
			localAppReceiver.unregister();
			localAppReceiver = null;
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the flag makes pending blur retries do nothing.
		attached = false;
	}

}
