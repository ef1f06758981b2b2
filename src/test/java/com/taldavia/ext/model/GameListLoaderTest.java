/*
 * Drives RecommendLoader and TopicGameLoader without a LoaderManager. start registers a completion
 * listener that records every result, and page starts or restarts a loader, then waits until the
 * state listener's showResult count rises. A cached page is delivered before the server's, so one
 * page call can collect two results, with the server's last. The fields are shared by every loader
 * in a test, which is why page clears delivered first.
 */
package com.taldavia.ext.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.Loader;

import com.taldavia.ext.HallApp;
import com.taldavia.ext.Host;
import com.taldavia.ext.act.main.RecommendLoader;
import com.taldavia.ext.act.main.RecommendResult;
import com.taldavia.ext.act.topic.TopicGameLoader;
import com.taldavia.ext.act.topic.TopicGameResult;
import com.welritro.library.widget.AsyncDataLoader;
import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.LoadStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.LoadStatus;

/** The loader rule: the cached page first, then the server's; pages move on until no more data. */
@RunWith(RobolectricTestRunner.class)
public class GameListLoaderTest {

	private final List<LoadResult> delivered = new ArrayList<LoadResult>();
	/**
	 * Counts showResult calls; a rise marks the end of a load for page.
	 */
	private int shown;
	/**
	 * Holds the loaders already started once; page then uses tryStartLoad on them to ask for the
	 * next page instead of startLoading.
	 */
	private final java.util.Set<AsyncDataLoader> started = new java.util.HashSet<AsyncDataLoader>();

	private final LoadStateListener listener = new LoadStateListener() {

		@Override
		public void showLoading(boolean fromCache) {
		}

		@Override
		public void showResult(boolean fromCache, Map<LoadStatus, String> messages, LoadStatus status) {
			shown++;
		}
	};

	private AsyncDataLoader start(AsyncDataLoader loader) {
		loader.registerListener(0, new Loader.OnLoadCompleteListener<LoadResult>() {

			@Override
			public void onLoadComplete(Loader<LoadResult> l, LoadResult result) {
				delivered.add(result);
			}
		});
		return loader;
	}

	/** Loads one page; returns what was delivered, the cached page (if any) before the final one. */
	private List<LoadResult> page(AsyncDataLoader loader) {
		delivered.clear();
		int before = shown;
		// Set.add returns false for a loader seen before, so the first call starts it and later
		// calls ask for more.
		if (!started.add(loader)) {
			loader.tryStartLoad();
		} else {
			loader.startLoading();
		}
		long end = System.currentTimeMillis() + 10000;
		// Waits at most 10 s in 50 ms steps; on timeout it returns whatever has arrived.
		while (shown == before && System.currentTimeMillis() < end) {
			Host.settle(50);
		}
		// A copy is returned because delivered is cleared on the next call.
		return new ArrayList<LoadResult>(delivered);
	}

	private static LoadResult last(List<LoadResult> results) {
		return results.get(results.size() - 1);
	}

	@Test
	public void wallIsCachedForTheNextStart() throws Exception {
		List<LoadResult> first = page(start(new RecommendLoader(Host.app(), listener)));
		ItemGroup[] groups = ((RecommendResult) last(first)).getGroups();
		assertTrue(groups.length > 0);
		// The server's wall is written to the "recommend" file in app storage, and its games, 1001
		// among them, to the game table.
		assertTrue(new File(Host.app().getFilesDir(), "recommend").length() > 0);
		assertNotNull(HallApp.getInstance().getDbHelper().getGameDao().queryForId("1001"));

		// next start: the cached wall at once, then the unchanged answer as status only
		List<LoadResult> next = page(start(new RecommendLoader(Host.app(), listener)));
		// The second start gives two results: the cached wall, then the server's answer with null
		// groups and status HTTP_OK.
		assertEquals(2, next.size());
		assertEquals(groups.length, ((RecommendResult) next.get(0)).getGroups().length);
		assertNull(((RecommendResult) last(next)).getGroups());
		assertEquals(LoadStatus.HTTP_OK, last(next).getStatus());
	}

	@Test
	public void topicPagesUntilNoMoreData() {
		AsyncDataLoader loader = start(new TopicGameLoader(Host.app(), listener, "1"));
		String first = ((TopicGameResult) last(page(loader))).getHolders()[0].getSubId();
		// The second and third calls both end in PROTOCOL_NO_MORE_DATA, so topic 1 fits in one
		// page and asking again does not move past it.
		assertEquals(LoadStatus.PROTOCOL_NO_MORE_DATA, last(page(loader)).getStatus());
		assertEquals(LoadStatus.PROTOCOL_NO_MORE_DATA, last(page(loader)).getStatus());

		// the next start shows the stored first page before the server answers
		List<LoadResult> again = page(start(new TopicGameLoader(Host.app(), listener, "1")));
		assertEquals(2, again.size());
		assertEquals(first, ((TopicGameResult) again.get(0)).getHolders()[0].getSubId());
		assertEquals(first, ((TopicGameResult) again.get(1)).getHolders()[0].getSubId());

		// an unknown topic brings nothing and stays on its first page
		AsyncDataLoader unknown = start(new TopicGameLoader(Host.app(), listener, "999"));
		// Topic 999 yields no content, on the first load and on a repeat.
		assertFalse(last(page(unknown)).hasContent());
		assertFalse(last(page(unknown)).hasContent());
	}
}
