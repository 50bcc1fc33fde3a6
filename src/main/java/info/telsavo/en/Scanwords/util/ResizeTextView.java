package info.telsavo.en.Scanwords.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.TextView;

/**
 * Класс служит для отображения ячейки в сетке кроссворда.
 * Метод onMeasurе вызывается для каждой ячейки при отображении сетки.
 * 
 */

public class ResizeTextView extends TextView {
	// информация о каждой строке для вставки в ячейку
	private String[] rows;
	// самая длинная строка
	private String longSubstring;
	// берем количество строк
	private int substringCount;
	// отступ слева для каждой строки
	float[] left;
	// высота строки
	float rowHeight;
	// целый текст
	private String text;
	private Paint paint;
	private SparseIntArray sizes;
	// эталонные размеры шрифта для каждого размера ячейки
	private static SparseIntArray etalonSizes;
	private static SparseIntArray oneLetterSizes;
	// общая высота текста
	float height;
	float pad;
	// текущий размер ячейки
	int currentSize;
	// ширина ячейки
	int width = 0;
	
	// ячейка содержит не более одного символа
	private boolean isOne;
	
	public ResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The size tables are static and shared by all cells, and init builds them only once. Call
	 * reset before init when minSize, maxSize or step change.
	 */
	public static void reset() {
		etalonSizes = null;
		oneLetterSizes = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always square at the current cell size, whatever the parent offers.
		setMeasuredDimension(currentSize, currentSize);
    }
	
	
    // метод для вставки текста в ячейку
	public void putText(String t) {
		text = t;
		rows = text.split("\n");
        substringCount = rows.length;
        left = new float[substringCount];
    }
	
	// вставляет в каждую ячейку определенный текст, с соответствующим форматированием
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        for (int i = 0; i < substringCount; i++) {
        	left[i] = (currentSize - paint.measureText(rows[i])) / 2;
        }
        // Baseline of the first row, chosen so the whole block of rows is centred vertically in
        // the cell.
        pad = -paint.descent() + rowHeight + (getHeight() - height) / 2;

        for (int i = 0; i < substringCount; i++) {
            canvas.drawText(rows[i], left[i], pad + (i * rowHeight), paint);
        }
    }

	// задаем размер текста в каждой ячейке
	public void init(int minSize, int maxSize, int step) {
		// putText must be called first, because the rows and line count read here come from it.
		paint = getPaint();
		if (etalonSizes == null) {
			etalonSizes = new SparseIntArray();
			longSubstring = "abcdefg";
			for (int size = minSize; size <= maxSize; size += step) {
				etalonSizes.put(size, calc(size, 4));				
			}
			
			oneLetterSizes = new SparseIntArray();
			for (int size = minSize; size <= maxSize; size += step) {
			    // A single letter uses 60% of the cell, for example cell 50 gives text size 30.
			    oneLetterSizes.put(size, (int)(size * 0.6f));
			}
		}
		if (text != null && text.length() > 1) {
		    sizes = new SparseIntArray();
		    longSubstring = rows[0];
		    // Widths are compared at one fixed size to find the widest row.
		    paint.setTextSize(20);
		    for (int i = 1; i < rows.length; ++i)
		    	if (paint.measureText(rows[i]) > paint.measureText(longSubstring))
		    		longSubstring = rows[i];
		    int additionalSize = 4;
		    for (int size = minSize; size <= maxSize; size += step) {
		    	// Sizes rise with the cell, so each search starts from the last result instead of
		    	// from 4. The result is capped at the reference size so cells look alike.
		    	additionalSize = calc(size, additionalSize);
		    	if (additionalSize > etalonSizes.get(size))
		    		additionalSize = etalonSizes.get(size);
		        sizes.put(size, additionalSize);
		    }
		} else isOne = true;
	}
	
	private int calc(int size, int start) {
		int max = start;
		while (true) {
	        paint.setTextSize(max);
	        float substringWidth = paint.measureText(longSubstring);
			// Stops at the first text size whose rows overflow the cell height, or whose widest
			// row reaches size - 3. The size before it is returned, so 13 is returned if 14 is the
			// first to overflow.
			if ((paint.descent() - paint.ascent()) * substringCount > size || substringWidth >= size - 3) {
				max--;
				break;
		    }
			max++;
		}
		return max;
	}

	// Устанавливаем размер ячейки
	// вставляем размер в textSize
	
	public void setCellSize(int size) {
		currentSize = size;
		// size must be one of minSize, minSize+step, … up to maxSize. Any other value reads 0 from
		// the table.
		if (isOne) paint.setTextSize(oneLetterSizes.get(size));
		else paint.setTextSize(sizes.get(size));
        rowHeight = -paint.ascent() + paint.descent();
        height = substringCount * rowHeight;
        invalidate();
	}

}
