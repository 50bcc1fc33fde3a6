/*
 * Shows a fixed list of languages and saves the tapped one's code under the key "lang" in shared
 * preferences, then closes. The saved code is read back when the screen opens, so the current
 * choice is drawn in bold. Rows alternate a pink and a white background.
 */
package info.telsavo.en.Scanwords.smartphone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.telsavo.en.Scanwords.R;

import java.util.ArrayList;

public class Lang extends Activity {
	private ListView langListView;
	private ArrayList<Language> langList;
	private String lang;

	private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lang);

        langListView = (ListView) findViewById(R.id.langListView);

        // This listener is registered before settings is assigned, but clicks can only arrive
        // after onCreate returns, when settings is already set.
        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				lang = langList.get(position).lang;

				SharedPreferences.Editor settingsEditor = settings.edit();
				settingsEditor.putString("lang", lang);
				// commit writes synchronously, so the choice is stored before the activity
				// finishes and the caller resumes.
				settingsEditor.commit();
				Lang.this.finish();
			}
		});

        // This file name matches the one PreferenceManager.getDefaultSharedPreferences uses, so
        // other screens reading default preferences see the same "lang" value.
        settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// With nothing saved yet, the empty default matches no code, so no row is bold.
		lang = settings.getString("lang", "");

		setup();
    }

	/**
	 * The click handler looks items up by list position, so the order of these adds decides which
	 * code is saved. The codes are stored exactly as written, including "br" for Brazilian
	 * Portuguese.
	 */
	private void setup() {
		langList = new ArrayList<Language>();

		langList.add(new Language(0, "ar", "Arabic"));
		langList.add(new Language(1, "zh", "Chinese"));
		langList.add(new Language(2, "hr", "Croatian"));
		langList.add(new Language(3, "cs", "Czech"));
		langList.add(new Language(4, "da", "Danish"));
		langList.add(new Language(5, "nl", "Dutch"));
		langList.add(new Language(6, "fi", "Finnish"));
		langList.add(new Language(7, "fr", "French"));
		langList.add(new Language(8, "de", "German"));
		langList.add(new Language(9, "el", "Greek"));
		langList.add(new Language(10, "it", "Italian"));
		langList.add(new Language(11, "ja", "Japanese"));
		langList.add(new Language(12, "ko", "Korean"));
		langList.add(new Language(13, "no", "Norwegian"));
		langList.add(new Language(14, "pl", "Polish"));
		langList.add(new Language(15, "pt", "Portuguese (Portugal)"));
		langList.add(new Language(16, "br", "Portuguese (Brazil)"));
		langList.add(new Language(17, "ru", "Russian"));
		langList.add(new Language(18, "es", "Spanish"));
		langList.add(new Language(19, "sv", "Svedish"));
		langList.add(new Language(20, "th", "Thai"));
		langList.add(new Language(21, "tr", "Turkish"));
		langList.add(new Language(22, "vi", "Vietnamese"));

		langListView.setAdapter(new DataAdapter());
	}

	class DataAdapter extends ArrayAdapter<Language> { 
		DataAdapter() {
			super(Lang.this, R.layout.lang_item, langList); 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			ViewHolder holder;

			Typeface tf = Typeface.SANS_SERIF;

			// New rows cache their text views in the tag, so recycled rows skip the findViewById
			// lookups.
			if (convertView == null) {
				row = getLayoutInflater().inflate(R.layout.lang_item, parent, false);

				holder = new ViewHolder();

				holder.title = (TextView) row.findViewById(R.id.title);
				holder.status = (TextView) row.findViewById(R.id.text);

				row.setTag(holder);
			} else {
				row = convertView;
				holder = (ViewHolder) row.getTag();
			}

			Language item = langList.get(position);

			// Both branches set the colour and the typeface, because a recycled row still carries
			// the styling of the row it last showed.
			if (position % 2 == 0) {
				holder.title.setBackgroundColor(Color.parseColor("#FFE5E5"));
			} else {
				holder.title.setBackgroundColor(Color.WHITE);
			}

			// the currently selected language is shown in bold
			if (item.lang.equals(lang)) {
				holder.title.setTypeface(tf, Typeface.BOLD);
			} else {
				holder.title.setTypeface(tf, Typeface.NORMAL);
			}

			holder.id = position;

			holder.title.setText(item.title);

			return row; 
		}
	}

	static class ViewHolder {
		int id;
		TextView title, status;
	}

	/**
	 * In setup, id always equals the item's list position.
	 */
	public class Language {
		public int id;
		public String lang;
		public String title;

		public Language(int id, String lang, String title) {
			this.id = id;
			this.lang = lang;
			this.title = title;
		}
	}
}
