/*
 * Opens the topic page through view intents and checks what it shows and opens. open launches the
 * activity for a hallsubjectlist URI and waits a second, and texts collects the visible strings.
 * The tests cover the original layout (bare id), the new one ("/new" suffix), a topic the server
 * does not know, and lists whose views are taken off the window and put back. The titles and
 * counts come from the test server's topic data.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.TopicListGameHolder;
import com.taldavia.ext.widget.TopicItemOrigianl;
import com.welritro.library.widget.AsyncDataLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicPageTest {

	private static FragmentActivity open(String uri) {
		FragmentActivity a = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		// The one-second settle lets the loader's server reply arrive before any text is read.
		Host.settle(1000);
		return a;
	}

	private static List<String> texts(FragmentActivity a) {
		return Host.texts(a.getWindow().getDecorView());
	}

	@Test
	public void originalLayoutListsTheTopicAndOpensAGame() {
		Host.boot();
		FragmentActivity a = open("hallsubjectlist://1");
		assertEquals("[Puzzle Garden, Ocean Fishing, Chess Master, Star Runner, Snow Board, Kart Rally]", texts(a).toString());
		// Enter on the focused tile opens its game; the detail intent also carries the topic URI
		// in its "page" extra.
		Host.press(a, KeyEvent.KEYCODE_ENTER);
		Intent detail = Host.startedActivities().get(0);
		assertEquals("hallgame://1002", detail.getDataString());
		assertEquals("hallsubjectlist://1", detail.getStringExtra("page"));
	}

	@Test
	public void newLayoutListsTheWholeTopic() throws Exception {
		Host.boot();
		FragmentActivity a = open("hallsubjectlist://2/new");
		assertEquals("[Space Defender, Snow Board, Tank Duel, Kart Rally, Star Runner, Puzzle Garden, Ocean Fishing]",
				texts(a).toString());
		Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.press(a, KeyEvent.KEYCODE_ENTER);
		assertEquals("hallgame://1008", Host.startedActivities().get(0).getDataString());
		// Counting the rows stored for topic 2 shows that all seven games were saved to the
		// database as well as shown.
		assertEquals(7, HallApp.getInstance().getDbHelper().getSubjectListGameDao().queryBuilder()
				.where().eq("topic_id", "2").countOf());

		// a load past the last page changes nothing
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.topic_fragment);
		// A cast through Object compiles whatever type getLoader declares; it still fails at run
		// time if the loader is not an AsyncDataLoader.
		AsyncDataLoader loader = (AsyncDataLoader) (Object) f.getLoaderManager().getLoader(0);
		// reload asks for the next page; topic 2 has no more, so the seven texts stay as they
		// were.
		loader.reload();
		Host.settle(1000);
		assertEquals(7, texts(a).size());
	}

	@Test
	public void unknownTopicShowsAnErrorInBothLayouts() {
		Host.boot();
		// For topic 99, both layouts show only the same unknown-error text.
		assertEquals("[未知错误]", texts(open("hallsubjectlist://99")).toString());
		assertEquals("[未知错误]", texts(open("hallsubjectlist://99/new")).toString());
	}

	/** Takes a view off the window and puts it back, as re-parenting does. */
	static void reattach(View v) {
		ViewGroup parent = (ViewGroup) v.getParent();
		int index = parent.indexOfChild(v);
		// Removing the view and re-adding it at its old index runs its detach and attach steps
		// while keeping sibling order; the settle lets any work they post finish.
		parent.removeView(v);
		parent.addView(v, index);
		Host.settle(300);
	}

	@Test
	public void itemsWorkAfterTheListIsReattached() throws Exception {
		Host.boot();
		FragmentActivity a = open("hallsubjectlist://1");
		ViewGroup list = (ViewGroup) a.findViewById(R.id.topic_listview_original);
		// The first item is taken before the list is reattached, so the test checks that a view
		// which went through detach and attach still binds and opens games.
		TopicItemOrigianl item = (TopicItemOrigianl) list.getChildAt(0);
		reattach(list);
		item.bindGame(GameHolder.parse(new JSONObject("{\"subId\":\"1008\",\"name\":\"Space Defender\"}")));
		Host.settle(300);
		assertTrue(texts(a).toString(), texts(a).contains("Space Defender"));
		item.performClick();
		assertEquals("hallgame://1008", Host.startedActivities().get(0).getDataString());
		// an item bound to no game opens nothing
		item.bindGame(null);
		item.performClick();
		assertTrue(Host.startedActivities().isEmpty());

		FragmentActivity b = open("hallsubjectlist://2/new");
		ViewGroup grid = (ViewGroup) b.findViewById(R.id.topic_listview);
		reattach(grid);
		((BaseAdapter) ((android.widget.GridView) grid).getAdapter()).notifyDataSetChanged();
		Host.settle(500);
		assertEquals(7, texts(b).size());
	}
}
