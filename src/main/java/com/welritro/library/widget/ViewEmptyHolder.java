/*
 * Overlay for a data view that implements LoadStateListener. showLoading shows the progress panel,
 * and showResult hides everything and then shows an error panel depending on the status and on
 * whether content was already shown. Error text comes first from the result's messages for that
 * status, then from a shared default map, and otherwise from the generic unknown-error string. The
 * error panel shows either the default text with an action button or a custom view put in its
 * place. Call setEmptyAction before a result arrives, because showError reads the stored listener
 * each time.
 */
package com.welritro.library.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppResources;
import unnamed.LoadStatus;
import unnamed.ResUtils;

public class ViewEmptyHolder extends FrameLayout implements LoadStateListener {

	private ProgressDisplay progressDisplay;
	private EmptyDisplay emptyDisplay;
	/**
	 * Static and shared by every instance; filled once, with strings from the first instance's
	 * context.
	 */
	private static HashMap<LoadStatus, String> errorMessages;

	public ViewEmptyHolder(Context context) {
		this(context, null);
	}

	public ViewEmptyHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// Only the first instance fills the map. Statuses not listed here, HTTP_OK among them,
		// have no default message.
		if (errorMessages == null) {
			errorMessages = new HashMap<LoadStatus, String>();
			errorMessages.put(LoadStatus.HTTP_IO_EXCEPTION, ResUtils.getString(getContext(), AppResources.Strings.network_error));
			errorMessages.put(LoadStatus.HTTP_NETWORK_NOT_READY, ResUtils.getString(getContext(), AppResources.Strings.network_error));
			errorMessages.put(LoadStatus.HTTP_SERVER_EXCEPTION, ResUtils.getString(getContext(), AppResources.Strings.data_load_error));
			errorMessages.put(LoadStatus.HTTP_UNKNOWN_EXCEPTION, ResUtils.getString(getContext(), AppResources.Strings.unkown_error));
		}
		// Inflates the layout as children of this frame; the ids looked up next must exist in that
		// layout or the panel constructors fail.
		inflate(getContext(), AppResources.Layouts.empty_holder, this);
		progressDisplay = new ProgressDisplay(findViewById(AppResources.Ids.progress_display));
		emptyDisplay = new EmptyDisplay(findViewById(AppResources.Ids.empty_display));
	}

	public void setEmptyAction(OnClickListener reloadListener, CharSequence actionText) {
		emptyDisplay.setAction(reloadListener, actionText);
	}

	@Override
	public void showLoading(boolean fromCache) {
		progressDisplay.show();
		// The error panel is hidden before progress shows, so the two panels are never visible at
		// once.
		emptyDisplay.setRootVisibility(GONE);
		progressDisplay.setRootVisibility(VISIBLE);
		this.setVisibility(VISIBLE);
	}

	@Override
	public void showResult(boolean fromCache, Map<LoadStatus, String> messages, LoadStatus status) {
		progressDisplay.setRootVisibility(GONE);
		emptyDisplay.setRootVisibility(GONE);
		this.setVisibility(GONE);
		// No-more-data leaves the whole holder hidden.
		if (status == LoadStatus.PROTOCOL_NO_MORE_DATA) {
			return;
		}
		// fromCache is false only if no result has ever had content, so even an HTTP_OK status
		// shows the error panel here. Its text is the result's message for HTTP_OK, or else the
		// unknown-error text.
		if (!fromCache) {
			setVisibility(VISIBLE);
			emptyDisplay.setRootVisibility(VISIBLE);
			emptyDisplay.showError(status, messages);
		} else {
			// With content already on screen, success statuses keep the holder hidden, and
			// failures overlay the error panel.
			if (status == LoadStatus.HTTP_OK || status == LoadStatus.PROTOCOL_UPDATE_DATA || status == LoadStatus.PROTOCOL_NO_MORE_DATA) {
				setVisibility(GONE);
			} else {
				setVisibility(VISIBLE);
				emptyDisplay.setRootVisibility(VISIBLE);
				emptyDisplay.showError(status, messages);
			}
		}
	}

	public void setDisplayImageDrawableResource(int resId) {
		// Reaches the inner panel's private field directly, which the outer class may do.
		emptyDisplay.imageView.setImageResource(resId);
	}

	public void setEmptyCustomView(AbsCustomView customView) {
		emptyDisplay.setCustomView(customView);
	}

	public void setProgressText(CharSequence text) {
		progressDisplay.progressText.setText(text);
	}

	class EmptyDisplay {
		private View rootView;
		private LinearLayout defaultHolder;
		private TextView messageText;
		private Button actionButton;
		private OnClickListener reloadListener;
		private LinearLayout customHolder;
		private AbsCustomView customView;
		private ImageView imageView;

		public EmptyDisplay(View root) {
			rootView = root;
			defaultHolder = (LinearLayout) root.findViewById(AppResources.Ids.default_holder);
			messageText = (TextView) root.findViewById(AppResources.Ids.text);
			actionButton = (Button) root.findViewById(AppResources.Ids.action_button);
			customHolder = (LinearLayout) root.findViewById(AppResources.Ids.customview);
			imageView = (ImageView) root.findViewById(AppResources.Ids.display_image);
			actionButton.setVisibility(View.GONE);
			customHolder.setVisibility(GONE);
		}

		public void setRootVisibility(int visibility) {
			rootView.setVisibility(visibility);
		}

		public void showError(LoadStatus loadingStatus, Map<LoadStatus, String> messages) {
			HashMap<LoadStatus, String> resultMessage = new HashMap<LoadStatus, String>(errorMessages);
			if (messages != null) {
				resultMessage.putAll(messages);
			}

			String errorMessage;
			// A message the result provides for this status wins. Otherwise the default is used,
			// and a missing or empty default falls back to unknown-error; for example,
			// HTTP_IO_EXCEPTION with no result message shows the network_error string.
			if (messages != null && messages.get(loadingStatus) != null) {
				errorMessage = messages.get(loadingStatus);
			} else {
				errorMessage = errorMessages.get(loadingStatus);
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = ResUtils.getString(getContext(), AppResources.Strings.unkown_error);
				}
			}

			// A custom view receives the text and listener itself. The default button shows only
			// when a listener is set, and then takes focus.
			if (customView != null) {
				customView.setText(errorMessage);
				customView.setReloadListener(reloadListener);
			} else {
				actionButton.setOnClickListener(reloadListener);
				actionButton.setVisibility(reloadListener == null ? View.GONE : View.VISIBLE);
				if (actionButton.getVisibility() == View.VISIBLE) {
					actionButton.requestFocus();
				}
				messageText.setText(errorMessage);
			}
		}

		/**
		 * The listener is only stored and takes effect at the next showError. Empty or null action
		 * text keeps the button's current label.
		 */
		public void setAction(OnClickListener reloadListener, CharSequence actionText) {
			this.reloadListener = reloadListener;
			if (!TextUtils.isEmpty(actionText)) {
				actionButton.setText(actionText);
			}
		}

		/**
		 * Non-null hides the default holder and shows the custom one; null removes all custom
		 * children and restores the default holder.
		 */
		public void setCustomView(AbsCustomView customView) {
			this.customView = customView;
			if (customView != null) {
				defaultHolder.setVisibility(View.GONE);
				customHolder.addView(customView);
				customHolder.setVisibility(View.VISIBLE);
			} else {
				customHolder.removeAllViews();
				customHolder.setVisibility(GONE);
				defaultHolder.setVisibility(View.VISIBLE);
			}
		}
	}

	class ProgressDisplay {
		private View rootView;
		private TextView progressText;

		public ProgressDisplay(View root) {
			rootView = root;
			progressText = (TextView) rootView.findViewById(AppResources.Ids.progress_text);
		}

		/**
		 * Also forces the progress text visible, even if it was hidden elsewhere.
		 */
		public void show() {
			rootView.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
		}
		
		public void setRootVisibility(int visibility) {
			rootView.setVisibility(visibility);
		}
	}
	
	/**
	 * Subclasses provide their own error UI: setText receives the chosen error message, and
	 * setReloadListener receives the listener from setEmptyAction, which may be null.
	 */
	public static abstract class AbsCustomView extends FrameLayout{

		public AbsCustomView(Context context) {
			super(context);
		}
		
	    /**
	     * UI组件的UI响应功能
	     */
	    public abstract void setReloadListener(OnClickListener action);
	    
	    /**
	     * 设置错误信息展示文本
	     * @param text 错误发生展示文本
	     */
	    public abstract void setText(CharSequence text);
	}

}
