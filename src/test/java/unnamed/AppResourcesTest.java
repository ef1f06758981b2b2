/*
 * Checks through reflection that each int constant in the kept id classes equals the field of the
 * same name in the generated R class. check skips fields that are not ints, so the two styleable
 * int arrays are compared on their own.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ry.gamecenter.tv.R;

import org.junit.Test;

import java.lang.reflect.Field;

/** The ids kept as numbers in AppResources and AttrIds are the ones the build gives the resources. */
public class AppResourcesTest {

	@Test
	public void pinnedIdsMatchTheGeneratedOnes() throws Exception {
		check(AppResources.Ids.class, R.id.class);
		check(AppResources.Layouts.class, R.layout.class);
		check(AppResources.Drawables.class, R.drawable.class);
		check(AppResources.Anims.class, R.anim.class);
		check(AppResources.Strings.class, R.string.class);
		check(AttrIds.Attrs.class, R.attr.class);
		check(AttrIds.Styleable.class, R.styleable.class);
		assertArrayEquals(R.styleable.RingProgress, AttrIds.Styleable.RingProgress);
		assertArrayEquals(R.styleable.StatusBarLayout, AttrIds.Styleable.StatusBarLayout);
	}

	/**
	 * getFields sees only public fields; a kept name that R lacks makes getField throw
	 * NoSuchFieldException, which fails the test.
	 */
	private static void check(Class<?> kept, Class<?> generated) throws Exception {
		for (Field f : kept.getFields()) {
			if (f.getType() == int.class) {
				assertEquals(kept.getSimpleName() + "." + f.getName(), generated.getField(f.getName()).getInt(null),
						f.getInt(null));
			}
		}
	}
}
