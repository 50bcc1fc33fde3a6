package info.telsavo.en.Scanwords.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Класс выполняет функцию основного контейнера
 * для компонентов.
 */
public class MainLayout extends LinearLayout{
	private Handler handler;
	private LinearLayout footer;
	
    public MainLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    handler = new Handler();
    }    
    
    /**
     * Устанавливает view, которое будет считаться
     * нижней частью экрана. При виртуальной клавиатуре ее
     * необходимо убрать.
     * 
     * @param footer - LinearLayout, принимаемый как нижний контейнер на экране. 
     */
    public void setFooter(LinearLayout footer) {
    	this.footer = footer;
    }
   
    /**
     * Если происходит изменение размера экрана, то скрывается нижнее меню,
     * чтобы в результате уменьшения размера оставался как можно больший размер
     * для компонента с кроссвордом. 
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	if (footer != null) {
    		// A taller view shows the footer again, and a shorter one hides it. An unchanged
    		// height leaves it as is.
    		if (h > oldh) footer.setVisibility(View.VISIBLE);
            else if (h < oldh) footer.setVisibility(View.GONE);
            // The new layout is posted rather than requested inline, so it runs after the current
            // size change has been handled.
            handler.post(new Runnable() {                                   
                 public void run() {                                    
                         requestLayout();                               
                      }
                  });
    	}
    	super.onSizeChanged(w, h, oldw, oldh);
    }
}
