/*
 * Checks the hint-language screen on phone and tablet. French is saved first, then Lang is opened
 * from default.data's puzzle list, by the button on a phone or the menu item on a tablet. The list
 * holds 23 languages, with the saved one in bold at position 7. A tap saves the tapped language;
 * the close item leaves the saved one as it was.
 */
package info.telsavo.en.Scanwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Picking the hint language. */
@RunWith(RobolectricTestRunner.class)
public class LangTest {

	private SharedPreferences settings() {
		// The same preferences file and "lang" key that App.lang writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("info.telsavo.en.Scanwords_preferences", 0);
	}

	private boolean bold(ListView list, int position) {
		TextView title = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title);
		// Only the bold bit is tested, since the style may carry other bits.
		return (title.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	/** Opens Lang from the puzzle list of default.data, with French saved. */
	private Activity lang(boolean tablet) throws Exception {
		// Saved before the app starts, so Lang opens with French already marked.
		settings().edit().putString("lang", "fr").commit();
		Activity packs = App.packList();
		shadowOf((ListView) packs.findViewById(R.id.fileListView)).performItemClick(0);
		Activity scanwords = App.next(packs);
		if (tablet) {
			shadowOf(scanwords).clickMenuItem(R.id.menuLang);
		} else {
			scanwords.findViewById(R.id.btnLang).performClick();
		}
		Activity lang = App.next(scanwords);
		ListView list = (ListView) lang.findViewById(R.id.langListView);
		assertEquals(23, list.getAdapter().getCount());
		assertTrue(bold(list, 7));
		assertEquals(false, bold(list, 8));
		return lang;
	}

	@Test
	public void phoneTapSavesTheLanguage() throws Exception {
		Activity lang = lang(false);
		// Position 8, the row after the bold French one, saves "de" and closes the screen.
		shadowOf((ListView) lang.findViewById(R.id.langListView)).performItemClick(8);
		assertEquals("de", settings().getString("lang", null));
		assertTrue(lang.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletCloseKeepsTheLanguage() throws Exception {
		Activity lang = lang(true);
		shadowOf(lang).clickMenuItem(R.id.menuClose);
		// Close leaves the saved "fr" untouched.
		assertEquals("fr", settings().getString("lang", null));
		assertTrue(lang.isFinishing());
	}
}
