/*
 * Picks the tablet or smartphone start screen using Util.isTablet and launches it. It then
 * finishes itself at once, so this activity is not left on the back stack.
 */
package info.telsavo.en.Scanwords;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import info.telsavo.en.Scanwords.tablet.Start;
import info.telsavo.en.Scanwords.util.Util;

public class Launcher extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent;

		if (Util.isTablet(this)) {
			intent = new Intent(this, Start.class);
		} else {
			intent = new Intent(this, info.telsavo.en.Scanwords.smartphone.Start.class);
		}

		startActivity(intent);
		finish();
	}
}
