/*
 * Checks that Launcher picks its Start screen by screen size. The default configuration leads to
 * the phone Start and the xlarge qualifier to the tablet Start. Launcher must finish itself in
 * both cases.
 */
package info.telsavo.en.Scanwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private void opens(Class<?> start) {
		Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// Only the first activity Launcher started is compared.
		assertEquals(start.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void phoneOpensPhoneStart() {
		opens(info.telsavo.en.Scanwords.smartphone.Start.class);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void xlargeOpensTabletStart() {
		opens(info.telsavo.en.Scanwords.tablet.Start.class);
	}
}
