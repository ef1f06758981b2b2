/*
 * ImageSwitcher that shows one image loaded through ImageManager and opens its link when tapped.
 * It makes its own ImageView children through makeView, switches between them with the appear and
 * disappear animations, and asks its parent for a layout pass when an image has finished coming
 * in. loadImage stores the ImageInfo, turns on clicks only when a link is present and starts a
 * load for the image key. On detach it clears both children's bitmaps, removes them and evicts the
 * cached image. On reattach it rebuilds the children through setFactory.
 */
package com.welritro.library.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.welritro.library.app.WebKitActivity;

import unnamed.AppResources.Anims;
import unnamed.BitmapTransformer;
import unnamed.ImageManager;
import unnamed.ImageRequest;

public class ImageGroup extends ImageSwitcher implements View.OnClickListener, ViewSwitcher.ViewFactory {

	/**
	 * Pairs a click target with an image key; the constructor's imageUrl argument is stored as
	 * imageKey.
	 */
	public static class ImageInfo {
		private String link;
		private String imageKey;

		public ImageInfo(String link, String imageUrl) {
			this.link = link;
			this.imageKey = imageUrl;
		}

		public String getLink() {
			return link;
		}

		public String getImageKey() {
			return imageKey;
		}
	}

	private Paint paint;
	private OnClickListener clickListener;
	private ImageInfo imageInfo;

	public ImageGroup(Context context) {
		super(context);
		initSwitcher();
	}

	public ImageGroup(Context context, AttributeSet attr) {
		super(context, attr);
		initSwitcher();
	}

	private void initSwitcher() {
		// super.setFactory skips this class's override and its removeAllViews, because the group
		// has no children yet; ViewSwitcher builds its two children through makeView here.
		super.setFactory(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		setInAnimation(getContext(), Anims.appear);
		setOutAnimation(getContext(), Anims.disappear);

		// getInAnimation is non-null because setInAnimation has just loaded it.
		getInAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((View) getParent()).requestLayout();
			}
		});
	}

	public void showDrawable(int drawableId) {
		setImageDrawable(getResources().getDrawable(drawableId));
	}

	public void loadImage(ImageInfo imageInfo, BitmapTransformer transformer, int placeholderDrawableId) {
		this.imageInfo = imageInfo;

		// The click listener is installed only when a link is present; a later call with no link
		// leaves an earlier listener in place.
		if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getLink())) {
			super.setOnClickListener(this);
		}

		if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getImageKey())) {

			ImageRequest request = ImageRequest.create(imageInfo.getImageKey(), transformer);
			// This view is passed as the load target, and placeholderDrawableId goes to the
			// manager along with the request.
			ImageManager.getInstance().load(request, this, placeholderDrawableId);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Any drawing exception is printed and that frame's children are skipped instead of
		// crashing.
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("dispatchDraw : bitmap recyle error");
		}
	}

	public ImageInfo getImageInfo() {
		return this.imageInfo;
	}

	@Override
	public View makeView() {

		ImageView imageView = new ImageView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		return imageView;
	}

	@Override
	public void onClick(View v) {

		if (clickListener != null) {
			clickListener.onClick(v);
		} else {
			// No custom listener and no link: the tap is ignored.
			if (imageInfo == null || TextUtils.isEmpty(imageInfo.getLink())) {
				return;
			}
			if (imageInfo.getLink().startsWith("http://")) {
				Intent intent = new Intent(getContext(), WebKitActivity.class);
				intent.putExtra("url", imageInfo.getLink());
				getContext().startActivity(intent);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(imageInfo.getLink()));
					intent.putExtra("ad", imageInfo.getLink());
					getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {

		// The casts hold because makeView only ever creates ImageViews.
		ImageView currentView = (ImageView) getCurrentView();
		ImageView nextView = (ImageView) getNextView();

		if (currentView != null) {
			currentView.setImageBitmap(null);
		}
		if (nextView != null) {
			nextView.setImageBitmap(null);
		}

		// Removing the children leaves the count at zero, which onAttachedToWindow checks before
		// rebuilding them.
		if (getChildCount() != 0) {
			removeAllViews();
		}
		if (imageInfo == null || TextUtils.isEmpty(imageInfo.getImageKey())) {
			super.onDetachedFromWindow();
			return;
		}
		ImageManager.getInstance().evict(imageInfo.getImageKey());

		// When the link equals topic_background, a composite key is also evicted; image key k
		// gives k_topic_background.
		if ("topic_background".equals(imageInfo.getLink())) {
			ImageManager.getInstance().evict(imageInfo.getImageKey());
			ImageManager.getInstance().evict(imageInfo.getImageKey() + "_" + imageInfo.getLink());
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A group detached before lost its views; it makes them again
		if (getChildCount() == 0) {
			setFactory(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			System.out.println("ondraw :bitmap recyle error");
		}
	}

	@Override
	public void setFactory(ViewFactory factory) {

		// ViewSwitcher refuses a third child, so the old views are removed before the factory adds
		// two new ones.
		removeAllViews();
		super.setFactory(factory);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {

		// The outside listener is only stored while this view stays the real listener, so onClick
		// can fall back to opening the link when no outside listener is set.
		clickListener = listener;
		super.setOnClickListener(this);
	}
}
