/*
 * Shows a fixed list of languages and lets the user pick one. The pick is saved under the key
 * "lang" in the package's private preferences, and then the screen closes. onCreate reads the
 * stored code into lang, and the adapter bolds the row whose code matches it. setup() must run
 * after langListView is found, because it builds langList and only then creates the adapter that
 * wraps it.
 */
package info.telsavo.en.Scanwords.tablet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.telsavo.en.Scanwords.R;

import java.util.ArrayList;

public class Lang extends Activity {

	/**
	 * Adapter over langList. It keeps a ViewHolder in each row view's tag, so inflating and
	 * finding the child views happen only for newly created rows, not recycled ones.
	 */
	class DataAdapter extends ArrayAdapter<Language> {

		DataAdapter(){
			super(Lang.this, R.layout.lang_item, langList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;

			Typeface tf = Typeface.SANS_SERIF;

			if(view == null){
				view = getLayoutInflater().inflate(R.layout.lang_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView)view.findViewById(R.id.title);
				holder.status = (TextView)view.findViewById(R.id.text);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}

			Language e = langList.get(position);
			// Even positions get a pink background and odd ones white, which gives alternating
			// stripes. Both branches set a colour because a recycled row may still carry the other
			// one.
			if (position % 2 == 0) {
				holder.title.setBackgroundColor(Color.parseColor("#FFE5E5"));
			} else {
				holder.title.setBackgroundColor(Color.WHITE);
			}

			// Compares against the outer lang field. When nothing is stored, lang is the empty
			// string and no row is bold. Both branches set the typeface so a recycled row loses an
			// earlier bold.
			if (e.lang.equals(lang)) {
				holder.title.setTypeface(tf, Typeface.BOLD);
			} else {
				holder.title.setTypeface(tf, Typeface.NORMAL);
			}

			holder.id = position;
			holder.title.setText(e.title);

			return view;
		}
	}

	/**
	 * Code and display name of one list entry. In setup() each id equals the entry's position in
	 * langList.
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

	static class ViewHolder{
		TextView status;
		TextView title;
		int id;
	}

    private SharedPreferences settings;
    private ArrayList<Language> langList;
    private ListView langListView;
	private String lang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lang);

        langListView = (ListView) findViewById(R.id.langListView);

        // The listener is registered before settings is assigned below. This works because a click
        // can only arrive after onCreate returns, by which time settings is set.
        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		    	lang = langList.get(position).lang;

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("lang", lang);
                // commit() writes the preference synchronously, so the choice is stored before
                // finish() closes the screen.
                editor.commit();

                finish();
		    }
		});

        // Same preference file name as Scanwords uses, so the value written here is the one
        // Scanwords reads under "lang".
        settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        lang = settings.getString("lang","");

    	setup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lang, menu);
        return true;
    }

    /**
     * The close item only finishes the activity and leaves the stored language unchanged. Every
     * other item goes to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
    		case R.id.menuClose:
                finish();
                result = true;
    			break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
    	return result;
    }

	private void setup() {

		// A new list is built on each call. The order here is the display order, and each code is
		// the value stored when its row is tapped.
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
}
