/*
 * Checks three detail screens by pressing keys: a screenshot thumbnail opens the large screenshots
 * at the chosen index, the description button opens the full text, and the full-screen pager
 * starts at the cur extra and pages right. click asserts that exactly one activity was started and
 * returns its intent, which the test then opens.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taldavia.ext.act.ScreenShotFullScreen;
import com.taldavia.ext.widget.NewGameLargeScreenShootItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 4-6: the screenshot viewer, the full description and the full-screen screenshot pager. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	private static final String SHOT = "http://api.service.example/img/shot/1002-";

	private static Intent click(Activity a) {
		Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		List<Intent> started = Host.startedActivities();
		assertEquals(1, started.size());
		return started.get(0);
	}

	private static String shownShot(Activity a) {
		View f = a.getWindow().getDecorView().findFocus();
		// The focus must be a large screenshot item, else the cast throws; its image key names the
		// shot, e.g. SHOT followed by 2.png.
		return ((NewGameLargeScreenShootItem) f).getmImage().getImageInfo().getImageKey();
	}

	private static ViewPager pager(View v) {
		// Children are searched before the view itself, depth first, so the deepest ViewPager on
		// the first branch is returned; null when there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ViewPager p = pager(((ViewGroup) v).getChildAt(i));
			if (p != null) {
				return p;
			}
		}
		return v instanceof ViewPager ? (ViewPager) v : null;
	}

	@Test
	public void thumbnailOpensTheLargeScreenshots() {
		Host.boot();
		Activity detail = GameDetailTest.detail("1002");
		Host.press(detail, KeyEvent.KEYCODE_DPAD_DOWN);
		Host.press(detail, KeyEvent.KEYCODE_DPAD_DOWN);
		// Down, down, right moves focus to the second thumbnail, hence index 1 and the shot named
		// 2.png, as shot names count from 1.
		Host.press(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
		Intent intent = click(detail);
		assertEquals(1, intent.getIntExtra("clicked_item_index_in_parent", -1));

		Activity shots = Host.open(intent);
		assertEquals(SHOT + "2.png", shownShot(shots));
		// the large screenshots stand side by side in the strip
		ViewGroup strip = (ViewGroup) shots.getWindow().getDecorView().findFocus().getParent();
		// Touching edges show the items are laid out one after another with no gap.
		assertEquals(strip.getChildAt(0).getRight(), strip.getChildAt(1).getLeft());
		Host.press(shots, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(SHOT + "3.png", shownShot(shots));
	}

	@Test
	public void descriptionButtonOpensTheFullDescription() {
		Host.boot();
		Activity detail = GameDetailTest.detail("1002");
		Host.press(detail, KeyEvent.KEYCODE_DPAD_DOWN);
		Host.press(detail, KeyEvent.KEYCODE_DPAD_DOWN);
		Host.press(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
		// From the thumbnails, Up reaches the description button.
		Host.press(detail, KeyEvent.KEYCODE_DPAD_UP);
		Activity desc = Host.open(click(detail));
		List<String> texts = Host.texts(desc.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("当前版本：1.0.5", "更新版本：1.0.5",
				"开发商：Example Studio 2", "Grow a garden by solving colour puzzles, one bed at a time.")));
		Host.press(desc, KeyEvent.KEYCODE_BACK);
		assertTrue(desc.isFinishing());
	}

	@Test
	public void fullScreenPagerStartsAtCurAndPages() {
		Host.boot();
		Activity a = Host.open(new Intent(Host.app(), ScreenShotFullScreen.class)
				.putExtra("imgs", new String[] {SHOT + "1.png", SHOT + "2.png", SHOT + "3.png"}).putExtra("cur", 1));
		ViewPager pager = pager(a.getWindow().getDecorView());
		assertEquals(1, pager.getCurrentItem());
		Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, pager.getCurrentItem());
	}
}
