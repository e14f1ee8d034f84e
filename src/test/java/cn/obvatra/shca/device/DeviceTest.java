/*
 * Shows that Device values live in the Storage singleton: with no context, a set value is lost and
 * a new Device reads an empty string; after init with the application, values set on one Device
 * are read by another, and getIntValue gives 0 for an unknown key.
 */
package cn.obvatra.shca.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Test
	public void storedValuesOutliveTheDeviceObjectOnlyOnceStorageHasAContext() {
		Storage.getInstance().destroyInstance();
		new Device().setImei("860000000000001");
		assertEquals("", new Device().getImei());

		Storage.getInstance().init(RuntimeEnvironment.getApplication());
		Device device = new Device();
		device.setImei("860000000000001");
		device.setImsi("460000000000001");
		device.setAppVersion("1.0");
		Device later = new Device();
		assertEquals("860000000000001", later.getImei());
		assertEquals("460000000000001", later.getImsi());
		assertEquals("1.0", later.getAppVersion());

		Storage.getInstance().saveValue("count", 42);
		assertEquals(42, Storage.getInstance().getIntValue("count"));
		assertEquals(0, Storage.getInstance().getIntValue("missing"));
		// Destroying the singleton again leaves later tests with no context, as this test found
		// it.
		Storage.getInstance().destroyInstance();
	}
}
