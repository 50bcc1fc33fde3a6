package info.telsavo.en.Scanwords.smartphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.telsavo.en.Scanwords.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the puzzle packs (*.data files) in the app's folder on external storage. Tapping one opens
 * the puzzle list of this package's Scanwords for that file.
 */
public class ScanwordList extends Activity {
	// The tablet list opens its own package's Scanwords.
	protected Class<?> scanwords = Scanwords.class;

	private ListView fileListView;
	private ArrayList<String> files;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanword_list);

		fileListView = (ListView) findViewById(R.id.fileListView);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(ScanwordList.this, scanwords);
				intent.putExtra("scanword", files.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so a pack deleted in Scanwords is gone from the list.
		files = fillList();
		fileListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, files));
	}

	private ArrayList<String> fillList() {
		ArrayList<String> list = new ArrayList<String>();
		File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.sd_path));
		String[] names = dir.list();
		if (names != null) {
			for (String name : names) {
				if (name.endsWith(".data")) {
					list.add(name);
				}
			}
		}
		Collections.sort(list);
		return list;
	}
}
