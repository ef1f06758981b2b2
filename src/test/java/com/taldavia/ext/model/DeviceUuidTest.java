package com.taldavia.ext.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldavia.ext.utils.UidStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 25: the terminal uid is fetched from the device server and kept with UidStore. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUuidTest {

	@Test
	public void fetchUuidStoresTheServersId() {
		assertEquals("", UidStore.readUid());
		String id = DeviceUuid.fetchUuid();
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		assertEquals(id, UidStore.readUid());
	}
}
