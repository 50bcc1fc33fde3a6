/*
 * Lists the puzzles stored in one SQLite file, named by the "scanword" intent extra, each with a
 * numbered title and a coloured status. onResume rebuilds the list from the database each time the
 * screen comes back, so statuses changed in GameField show up. Tapping a row opens GameField with
 * the file name and the row's _id, unless no language has been chosen yet. The options menu opens
 * Lang or, after a confirming dialog, deletes the file and closes the screen. A banner ad is
 * appended to the main layout unless the "ads" extra is false.
 */
package info.telsavo.en.Scanwords.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import info.telsavo.en.Scanwords.R;
import info.telsavo.en.Scanwords.util.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

public class Scanwords extends FragmentActivity {

    /**
     * Adapter over scanwordList that keeps a ViewHolder in each row's tag, so child views are
     * looked up only when a row is first inflated.
     */
    class DataAdapter extends ArrayAdapter<Scanword> {

        DataAdapter(){
            super(Scanwords.this, R.layout.scanword_item, scanwordList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;

            if(view == null){
                view = getLayoutInflater().inflate(R.layout.scanword_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView)view.findViewById(R.id.title);
                holder.status = (TextView)view.findViewById(R.id.text);
                holder.rowLayout = view.findViewById(R.id.rowLayout);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }

            Scanword e = scanwordList.get(position);
            // Pale yellow on even rows and white on odd ones. Both branches set a colour because
            // the row view may be recycled.
            if (position % 2 == 0) {
                holder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFE5"));
            } else {
                holder.rowLayout.setBackgroundColor(Color.WHITE);
            }
            // Status is matched by its localized text, so only the completed and incompleted
            // strings get green and red. The partially-solved status, and anything else, falls to
            // the third colour.
            if (e.status.equals(getString(R.string.status_completed))) {
                holder.status.setTextColor(Color.parseColor("#00A700"));
            } else if (e.status.equals(getString(R.string.status_incompleted))) {
                holder.status.setTextColor(Color.parseColor("#FF6969"));
            } else {
                holder.status.setTextColor(Color.parseColor("#AAAB0B"));
            }

            holder.id = position;
            holder.title.setText(e.title);
            holder.status.setText(e.status);

            return view;
        }
    }

    private class Scanword {
        public String id;
        public String title;
        public String status;

        public Scanword(String id, String title, String status) {
            this.id = id;
            this.title = title;
            this.status = status;
        }
    }

    /**
     * The dialog kind is stored in the fragment arguments rather than in a field, so
     * onCreateDialog can read it again when the fragment is recreated.
     */
    public static class AlertDialogFragment extends DialogFragment {

        public static AlertDialogFragment newInstance(int id) {
            AlertDialogFragment frag = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("id", id);
            frag.setArguments(args);
            return frag;
        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int id = getArguments().getInt("id");
            AlertDialog dialog = null;
            switch  (id) {
                // Only informs the user. The neutral button has a null listener, so pressing it
                // just dismisses the dialog.
                case DIALOG_LANG:
                    dialog = new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_lang)
                        .setMessage(R.string.dialog_lang_text)
                        .setNeutralButton(R.string.dialog_close, null)
                        .create();
                    break;
                case DIALOG_DELETE:
                    dialog = new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_delete)
                        .setMessage(R.string.dialog_delete_scanword)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                // The cast requires the fragment to be shown from a Scanwords
                                // activity, which is where both calls in this class show it.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((Scanwords)getActivity()).deleteScanword();
                                }
                            }
                        )
                        .setNegativeButton(R.string.dialog_no, null)
                        .create();
                    break;
            }
            return dialog;
        }
    }

    private static final int DIALOG_LANG = 0;
    private static final int DIALOG_DELETE = 1;
    /**
     * Shorter side of the display in pixels, set in each onCreate. As a public static field it
     * holds whatever value was written last.
     */
    public static int SCREEN;

    private SharedPreferences settings;
    private ArrayList<Scanword> scanwordList;
    private ListView scanwordListView;
    private AdView adView;
    private String scanwordFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanwords);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        SCREEN = Math.min(dm.heightPixels, dm.widthPixels);

        settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        // Name of the database file shown here. It is also passed on to GameField and used as the
        // file name when deleting.
        scanwordFile = getIntent().getStringExtra("scanword");
        scanwordListView = (ListView) findViewById(R.id.scanwordListView);

        // подсоединяем обработчик
        scanwordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                String currentLang = getString(R.string.lang);
                String lang = settings.getString("lang", null);
                // The language dialog appears only when the lang string resource is empty and no
                // language has ever been saved in Lang. A stored empty string counts as chosen,
                // because only a missing key gives null.
                if (currentLang.length() == 0 && lang == null) {
                    Scanwords.AlertDialogFragment.newInstance(DIALOG_LANG).show(getSupportFragmentManager(), null);
                } else {
                    Intent intent = new Intent(Scanwords.this, GameField.class);
                    // вот тут ID scanword
                    intent.putExtra("scanword", scanwordFile);
                    // Passes the row's database _id, read as a string, rather than its list
                    // position.
                    intent.putExtra("id", scanwordList.get(position).id);
                    startActivity(intent);
                }
            }
        });

        // Ads are on by default; only a caller that passes "ads" as false suppresses the banner.
        boolean isAds = getIntent().getBooleanExtra("ads", true);
        if (isAds) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.SMART_BANNER);
            LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
            layoutMain.addView(adView);
            adView.loadAd(adRequest);
        }
    }

  @Override
  protected void onResume() {
    super.onResume();

        // Rebuilt on every resume, including the first one after onCreate, so the adapter made in
        // setup() wraps a freshly read list.
        scanwordList = fillList(scanwordFile);
        setup();
  }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scanwords, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are addressed by their position in the inflated menu, so reordering the menu
        // resource changes which item is affected. The first item is hidden when the lang resource
        // already names a language, and the second is disabled for the default.data file.
        String currentLang = getString(R.string.lang);
        if (currentLang.length() > 0) {
            menu.getItem(0).setVisible(false);
        }

        if (scanwordFile.equals("default.data")) {
            menu.getItem(1).setEnabled(false);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
          // Nothing is deleted here; deletion waits for the Yes button of the confirmation dialog.
          case R.id.menuDelete:
            AlertDialogFragment.newInstance(DIALOG_DELETE).show(getSupportFragmentManager(), null);
            result = true;
            break;
          case R.id.menuLang:
            Intent intent = new Intent(this, Lang.class);
            startActivity(intent);
            result = true;
            break;
          default:
            result = super.onOptionsItemSelected(item);
            break;
        }
    return result;
    }

  private void setup() {
    scanwordListView.setAdapter(new DataAdapter());
  }

    /**
     * Runs the query on the calling thread. It returns an empty list when the table has no rows,
     * because moveToFirst() then returns false.
     */
    private ArrayList<Scanword> fillList(String scanwordFile) {

        ArrayList<Scanword> resultsList = new ArrayList<>();

        String title;

    DatabaseHelper helper = new DatabaseHelper(getApplicationContext(), scanwordFile);
    SQLiteDatabase db = helper.getReadableDatabase();
    String selectQuery = "SELECT _id, status FROM crosswords t1";

    Cursor cursor = db.rawQuery(selectQuery, null);
    if(cursor.moveToFirst()){
      // cont numbers the titles from 1 in cursor order, so the third row gets the title format
      // filled with 3. This number is not the _id.
      int cont = 1;
      while(!cursor.isAfterLast()){

        title = String.format(getString(R.string.title), cont);

        String status;
        // Status column: 2 means completed, 1 means partially solved, and anything else, including
        // 0, means incompleted.
        if (cursor.getInt(1) == 2) {
            status = getString(R.string.status_completed);
        } else if (cursor.getInt(1) == 1) {
            status = getString(R.string.status_partially);
        } else {
            status = getString(R.string.status_incompleted);
        }

        resultsList.add(new Scanword(cursor.getString(0), title, status));

        cursor.moveToNext();
        cont++;
      }
    }
    cursor.close();
    db.close();

        return resultsList;
    }

    protected void deleteScanword() {
        // The path is the external storage root, then the folder named by the sd_path string, then
        // the file name from the intent. finish() then leaves the screen whose list came from that
        // file.
        String path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.sd_path) + "/" + scanwordFile;
        File file = new File(path);
        file.delete();
        finish();
    }

    /**
     * Row views looked up once per inflated row; id is set to the row position each time the row
     * is bound.
     */
    static class ViewHolder{
        TextView status;
        TextView title;
        View rowLayout;
        int id;
    }
}
