package info.telsavo.en.Scanwords.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.util.UUID;

/**
 * Дополнительные методы для приложения.
 * 
 *
 */
public class Util {
	 /**
     * Декодирует строку методом <code>decrypt</code>.
     * Возвращает строку, соответствующую переданным данным.
     * 
     * @param key - ключ для декодирования
     * @param data - кодированные данные
     * 
     * @return
     * <b>original</b> - строка, получающаяся после декодирования данных.
     */
    public static String decryptText(String key, byte[] data) {
    	return new String(decrypt(key, data));
    }
	
    /**
     * Декодирует данные операцией XOR с ключом. Данные изменяются
     * на месте, возвращается тот же массив.
     * 
     * @param key - ключ для декодирования
     * @param data - кодированные данные
     * 
     * @return
     * массив данных после декодирования или <code>null</code>.
     */
    public static byte[] decrypt(String key, byte[] data) {    	
    	if (data != null) {
    		int index = 0;
    	    for (int i = 0; i < data.length; i++) {
    	    	// The key repeats over the data. With a 3-char key, byte 4 uses key char 1. The
    	    	// key must not be empty. The cast keeps only the low 8 bits of each char.
    	    	data[i] ^= (byte)key.charAt(index);
    	    	index++;
    	    	if (index > key.length() - 1) index = 0;
    	    }    	    
    	}    	    	
    	return data;    	
    }
    
    /**
     * Генерирует уникальный ID устройства на основании данных полученных через TelephonyManager
     * и ANDROID_ID.
     * 
     * @return
     * <b>uuid</b> - ID устройства.
     */
    public static String getDeviceID(Context ctx) {
    	TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    	String tmDevice, tmSerial, androidId;
    	// Concatenation turns a null value into "null", so a missing id or SIM still gives a
    	// stable hash.
    	tmDevice = "" + tm.getDeviceId();
    	tmSerial = "" + tm.getSimSerialNumber();
    	androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), 
    		  Settings.Secure.ANDROID_ID);
    	// The high half comes from ANDROID_ID. The low half is made from the device id and SIM
    	// serial hashes.
    	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) |
                (tmSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();
    }
    
    /**
     * Проверяет наличие подключения к сети интернет.
     * 
     * @return <code>true</code>, если соединене с сетью имеет место быть, иначе <code>false</code>.
     */
 public static boolean checkNetwork(Context ctx) {
    	// проверяет наличие подключения к интернету
    	boolean ret = true;
    	ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
    	NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
    	// An active network counts only once it is connected.
    	if (netInfo == null || !netInfo.isConnected()) ret = false;
    	return ret;
    }

 public static String formatString(String s, int len) {
		// Создает массив слов из полученной строки. 
		// Each space becomes the start of the next piece. Pieces that begin with a space are
		// marked in spaceBefore. An underscore in s also splits, without a mark, so those pieces join
		// with no space and wrap with a hyphen. Example: "ab cd" gives ["ab", " cd"] and marks [0,
		// 1].
		String[]data = s.replaceAll(" ", "_ ").split("_");		
	    int[]spaceBefore = new int[data.length];
	    // отделяем пробелы
	    for (int i = 0; i < data.length; ++i) {
	    	if(data[i].startsWith(" ")) {
	    		spaceBefore[i] = 1;
	    		data[i] = data[i].replaceFirst(" ", "");
	    	}
	    }
		String res = "";
		String current = "";
		// собираем слова в строки длиной не больше len. Если слово не помещается,
		// строка переносится (с дефисом, если перед словом не было пробела).
		for (int i = 0; i < data.length; ++i) {// по всем словам
			// A word longer than len is never split. It simply takes a line of its own.
			if (current.length() == 0) current = data[i];
			else {
				int l;
				if (spaceBefore[i] == 1) l = data[i].length() + 1; else l = data[i].length();
				if (current.length() + l <= len) {
				    if (spaceBefore[i] == 1) current += " " + data[i]; else current += data[i];
				} else {
					// With len 4, "ab cd" wraps to "ab\ncd". A piece without a preceding space
					// gets "-" at the break.
					if (spaceBefore[i] == 1) res += current + "\n"; else res += current + "-\n";
					current = data[i];
				}
			}
		}
		res += current;
		// если строк больше четырех, повторяем с большей длиной строки
		{
			String [] lines = res.split("\n");
			if (lines.length > 4) {
				// The line width grows by one until the text fits in 4 lines. One line holding the
				// whole string always fits, so the recursion ends.
				res = formatString(s, len + 1);
			}
		}
		return res;		
	}
 
    /**
     * Проверяет, планшетное ли устройство или нет.
     */
    
	@SuppressLint("InlinedApi")
	public static boolean isTablet(Context ctx){
    	// Only extra-large screens count as tablets.
    	return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
	
	/**
	 * Возвращает изображение, соответствующее разрешению экрана устройства
	 */
	public static Drawable getImageForScreen(Context ctx, String file, int vertWidth, int vertHeight) {
		String  imageName;
		// A square screen uses the vertical image.
		if (vertWidth > vertHeight)
   		    imageName = file + "_h.jpg";
   	    else
   		    imageName = file + "_v.jpg";

   		//получение размеров изображения
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bmp = null;
		try	{
				InputStream image = ctx.getAssets().open(imageName);
				BitmapFactory.decodeStream(image, null, options);
				image.close();
			
				//определение коэффициента для уменьшения изображения
				int scaleFactor = Math.min(options.outWidth / vertWidth, options.outHeight / vertHeight);
				options.inJustDecodeBounds = false;
				options.inSampleSize = scaleFactor;
				options.inPurgeable = true;
	
				image = ctx.getAssets().open(imageName);
				bmp = BitmapFactory.decodeStream(image, null, options);
				image.close();
			
				//получим коэфициент для пропорционального резайза, так как
				//заранее неизвестно какое из значений дельта X или дельта Y
				//нужно применять для точного размера изображения под определенное
				//текущее расширение экрана
				float k1 = bmp.getWidth() / (float) vertWidth;
				float k2 = bmp.getHeight() / (float) vertHeight;
				// The smaller ratio makes the image cover the screen in both directions. Example:
				// a 1600x2400 bitmap on an 800x1280 screen gives k = 1.875 and 853x1280. Extra
				// width is kept, and only the height is cut from the top.
				float k = Math.min(k1, k2);
				bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() / k) , (int)(bmp.getHeight() / k), true);
				//если высота полученного изображения больше чем высота экрана, то обрежем ее
				if (bmp.getHeight() > vertHeight)
    			    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), vertHeight);
		} catch (Throwable e) {			
		}
		
		// On any failure, including out of memory, this wraps whatever bitmap was made so far,
		// possibly null.
		return new BitmapDrawable(ctx.getResources(), bmp);
	}

}
