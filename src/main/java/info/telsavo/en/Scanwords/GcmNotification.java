/*
 * Opened from a push notification, this screen shows a non-cancelable dialog with the header and
 * text it received as intent extras. The background is an asset photo picked for the screen
 * orientation and scaled to fill the display minus a 56dp bar. If a link was sent, the dialog
 * offers to open it in another app. Every button closes the activity.
 */
package info.telsavo.en.Scanwords;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.InputStream;

public class GcmNotification extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notification);

        // The drawable may wrap a null bitmap if loading failed, which leaves the layout without
        // an image.
        findViewById(R.id.layoutSplash).setBackgroundDrawable(getBackground());

		showAlertDialog(getIntent().getStringExtra("header"), getIntent().getStringExtra("text"), getIntent().getStringExtra("link"));
	}

	private void showAlertDialog(String header, String text, String link) {
		DialogFragment newFragment = AlertDialogFragment.newInstance(header, text, link);
		// Back and outside taps cannot dismiss the dialog, so the activity is only closed through
		// the dialog buttons, which each call finish.
		newFragment.setCancelable(false);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

    private Drawable getBackground() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width  =  displayMetrics.widthPixels;
        int height =  displayMetrics.heightPixels;

        return getImageForScreen(width, height);
    }

    /**
     * Decodes in two passes: first bounds only, then a subsampled decode, then an exact rescale.
     * Example: a 2560x1600 asset on a 1280x716 area gives divider min(2,2)=2, which decodes at
     * 1280x800. koeff is then min(1.0, 1.117)=1.0, so the image stays 1280x800 and overflows only
     * vertically. With integer division, an asset smaller than the area gives divider 0, which
     * BitmapFactory treats as no subsampling.
     */
    private Drawable getImageForScreen(int width, int height) {
        Bitmap bitmap = null;

        String filename;
        if (width > height) filename = "start_h.jpg"; else filename = "start_v.jpg";

        // need to subtract action bar height
        final float newPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        // At density 2.0, 56dp is 112px, so an 800px-tall screen targets 688px.
        height = (int) (height - newPix);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream image = getAssets().open(filename);
            BitmapFactory.decodeStream(image, null, options);
            image.close();
            int divider = Math.min(options.outWidth / width, options.outHeight / height);
            options.inJustDecodeBounds = false;
            options.inSampleSize = divider;
            options.inPurgeable=true;
            image = getAssets().open(filename);
            bitmap = BitmapFactory.decodeStream(image, null, options);
            image.close();
            float koeffW=bitmap.getWidth()/(float)width;
            float koeffH=bitmap.getHeight()/(float)height;
            float koeff=Math.min(koeffW, koeffH);
            // Dividing by the smaller ratio makes one side match the target exactly and the other
            // at least as large, so the image covers the whole area.
            bitmap=Bitmap.createScaledBitmap(bitmap, (int)((bitmap.getWidth()/koeff)), (int)((bitmap.getHeight()/koeff)), true);
        } catch (Throwable t) {}

        return new BitmapDrawable(getResources(), bitmap);
    }

	/**
	 * The dialog texts travel in the fragment's arguments bundle, so they survive the fragment
	 * being recreated by the framework.
	 */
	public static class AlertDialogFragment extends DialogFragment {

		public static AlertDialogFragment newInstance(String header, String text, String link) {
			AlertDialogFragment frag = new AlertDialogFragment();
			Bundle args = new Bundle();
			args.putString("header", header);
			args.putString("text", text);
			args.putString("link", link);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final String link = getArguments().getString("link");

			// A missing or empty link gives a single close button. Otherwise the user chooses
			// between closing and continuing to the link.
			if ((link == null) || (link.length() == 0)) {
				return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("header"))
				.setMessage(getArguments().getString("text"))
				.setNeutralButton(R.string.dialog_close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							getActivity().finish();	
						}
					}
				)
				.create();
			} else {
				return new AlertDialog.Builder(getActivity())
					.setTitle(getArguments().getString("header"))
					.setMessage(getArguments().getString("text"))
					.setNegativeButton(R.string.dialog_close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								getActivity().finish();
							}
						}
					)
					.setPositiveButton(R.string.dialog_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The link string is parsed as-is. If no installed app handles the
								// URI, the exception is swallowed and the screen just closes.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException anfe) {}
								getActivity().finish();
							}
						}
					)
					.create();
			}
		}
	}
}
