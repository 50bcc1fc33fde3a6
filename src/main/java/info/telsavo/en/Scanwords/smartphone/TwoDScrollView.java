package info.telsavo.en.Scanwords.smartphone;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid's scroller in game_field; a pinch zooms this package's GameField.
 */
public class TwoDScrollView extends info.telsavo.en.Scanwords.util.TwoDScrollView {
	private GameField activity;

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(GameField activity) {
		this.activity = activity;
	}

	@Override
	protected void zoom(int mode) {
		activity.resize(mode, true);
	}
}
