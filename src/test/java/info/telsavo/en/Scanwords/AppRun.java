package info.telsavo.en.Scanwords;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from Launcher with Robolectric as its host and prints the pack list once the
 * splash has passed. Not part of the test suite: run it as the README says, with -Dscreen=xlarge
 * for a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		if ("xlarge".equals(System.getProperty("screen"))) {
			RuntimeEnvironment.setQualifiers("+xlarge");
		}
		Activity packs = App.packList();
		ListAdapter list = ((ListView) packs.findViewById(R.id.fileListView)).getAdapter();
		System.out.println(packs.getClass().getName() + " shows " + list.getCount() + " pack(s):");
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  " + list.getItem(i));
		}
	}
}
