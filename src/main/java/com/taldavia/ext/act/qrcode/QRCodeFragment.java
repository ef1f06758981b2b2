/*
 * Shows a topic id from the launching intent as the text of a QR code view, after Base64-decoding
 * it. The id comes from the "topic_id" extra or, when that is empty, from the host of the intent's
 * data URI. Views are looked up in onCreateView so that onActivityCreated, which runs after it,
 * can write into them. Page tracking and the load-finished and reset callbacks do nothing.
 */
package com.taldavia.ext.act.qrcode;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritro.library.widget.LoadResult;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.widget.QRCodeTextView;
import com.ry.gamecenter.tv.R;

public class QRCodeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoadResult> {
	
	private QRCodeTextView qrCodeView;
	
	private TextView codeText;
	
	private String topicId;
	
	@Override
	public void trackPageView() {
	}
	
	@Override
	public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the inflated layout is returned unattached, for the fragment manager
		// to add.
		View v = inflater.inflate(R.layout.login_qrcode_layout, null);
		qrCodeView = (QRCodeTextView) v.findViewById(R.id.login_qrcode);
		codeText = (TextView) v.findViewById(R.id.text_drcode);
		return v;
	}
	
	@Override
	public void onLoaderReset(Loader<LoadResult> loader) {}

	@Override
	public void onLoadFinished(Loader<LoadResult> loader, LoadResult data) {}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		topicId = getActivity().getIntent().getStringExtra("topic_id");
		// The URI host is read only when the extra is null or empty, so a non-empty extra always
		// wins over the data URI.
		if (TextUtils.isEmpty(topicId)) {
			Uri uri = getActivity().getIntent().getData();
			if (uri != null) {
				topicId = uri.getHost();
			}
		}
		if (!TextUtils.isEmpty(topicId)) {
			// topicId is Base64 text; the decoded bytes, read with the platform default charset,
			// become the text shown in the QR view. Text that is not Base64 leaves the view's own.
			try {
				String result= new String(Base64.decode(topicId, Base64.DEFAULT));
				qrCodeView.setText(result);
			} catch (IllegalArgumentException e) {
			}
			getLoaderManager().initLoader(0, null, this);
		}
	}
	
}
