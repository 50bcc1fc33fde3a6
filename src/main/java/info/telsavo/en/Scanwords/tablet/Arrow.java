package info.telsavo.en.Scanwords.tablet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

// рисуем направление клиавиатуры
public class Arrow extends View {

  // размер кадра ciza
  int size;
  // ширина треугольника
  int triangle;
  // направление мелки вправо вниз и т.д.
  int type;
  Paint paint = new Paint();

  /**
   * Leaves type at 0 and size at 0, and there is no setter for type, so a view built this way
   * never draws anything.
   */
  public Arrow(Context context) {
    super(context);
  }

  public Arrow(Context context, int t, int s) {
    super(context);

    paint.setColor(Color.BLACK);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    // Stroke width applies to the shaft lines. FILL makes the head solid.
    paint.setStrokeWidth(2);

    size = s;
    // The head length is a tenth of the side, using integer division. Size 60 gives 6, and any
    // size below 10 gives 0, so no head is visible.
    triangle = (size / 10);

    type = t;
  }

  public void setCellSize(int s) {
    size = s;

    triangle = (size / 10);

    // Runs onDraw again with the new measurements.
    invalidate();
  }

  public void onDraw(Canvas canvas) {

    // triangle / 2 is integer division, so this always equals triangle / 2 + 1. For example, 6
    // gives 4 and 5 gives 3.
    int halfTriangle = Math.round(triangle / 2 + 0.5f);

    // With s = 60 this gives half 30, quarter 11, gap 5 and triangle 6. The shaft ends at quarter,
    // one pixel short of the head tip at s/5, so the head covers the shaft end.
    int s = size;
    int half = s / 2;
    int quarter = s / 5 - 1;
    int gap = s / 10 - 1;

    // вправо увеличение XY
    if (type == 1) {

      canvas.drawLine(0, half, quarter, half, paint);
      // The base is triangle pixels left of s/5 and the tip is at s/5, so the head points right.
      // With s = 60 the base is at x 6 and the tip at x 12.
      float[] leftPoint = {s / 5 - triangle, half + halfTriangle,
                           s / 5 - triangle, half - halfTriangle,
                           s / 5, half};
      draw(leftPoint, canvas);
    }

    // вниз увеличение XY
    if (type == 2) {

      canvas.drawLine(half, 0, half, quarter, paint);
      float[] topPoint = {half + halfTriangle, s / 5 - triangle,
                          half - halfTriangle, s / 5 - triangle,
                          half, s / 5};
      draw(topPoint, canvas);
    }

    // вправо вниз
    if (type == 3) {

      canvas.drawLine(0, half, quarter, half, paint);
      // The shaft turns down after the horizontal part. The head starts at half + gap and points
      // down.
      canvas.drawLine(quarter, half, quarter, half + gap, paint);

      float[] topPoint = {quarter - halfTriangle, half + gap,
                          quarter + halfTriangle, half + gap,
                          quarter, half + gap + triangle};
      draw(topPoint, canvas);
    }

    // влево вниз
    if (type == 4) {

      // Mirror of type 3: the shaft enters from the right edge.
      canvas.drawLine(s, half, s - quarter, half, paint);
      canvas.drawLine(s - quarter, half, s - quarter, half + gap, paint);

      float[] topPoint = {s - quarter - halfTriangle, half + gap,
                          s - quarter + halfTriangle, half + gap,
                          s - quarter, half + gap + triangle};
      draw(topPoint, canvas);
    }

    // вниз вправо
    if (type == 5) {

      canvas.drawLine(half, s, half, s - quarter, paint);
      // The shaft rises from the bottom edge and then turns right. The head points right.
      canvas.drawLine(half, s - quarter, half + quarter, s - quarter, paint);

      float[] topPoint = {half + quarter, s - quarter - halfTriangle,
                          half + quarter, s - quarter + halfTriangle,
                          half + quarter + triangle, s - quarter};
      draw(topPoint, canvas);
    }

    // вверх вправо
    if (type == 6) {

      canvas.drawLine(half, 0, half, quarter, paint);
      canvas.drawLine(half, quarter, half + quarter, quarter, paint);

      float[] topPoint = {half + quarter, quarter - halfTriangle,
                          half + quarter, quarter + halfTriangle,
                          half + quarter + triangle, quarter};
      draw(topPoint, canvas);
    }

    // вверх влево
    if (type == 7) {

      // Types 7 to 10 start with a diagonal from a corner inward. A step of gap pixels to the
      // right follows, ending in a right-pointing head.
      canvas.drawLine(s, s, s - quarter, s - quarter, paint);
      canvas.drawLine(s - quarter, s - quarter, s - quarter + gap,
                      s - quarter, paint);

      float[] topPoint = {s - quarter + gap, s - quarter - halfTriangle,
                          s - quarter + gap, s - quarter + halfTriangle,
                          s - quarter + gap + triangle, s - quarter};
      draw(topPoint, canvas);
    }

    // вниз влево
    if (type == 8) {

      canvas.drawLine(s, 0, s - quarter, quarter, paint);
      canvas.drawLine(s - quarter, quarter, s - quarter + gap,
                      quarter, paint);

      float[] topPoint = {s - quarter + gap, quarter - halfTriangle,
                          s - quarter + gap, quarter + halfTriangle,
                          s - quarter + gap + triangle, quarter};
      draw(topPoint, canvas);
    }

    // вправо вверх
    if (type == 9) {

      canvas.drawLine(0, s, quarter, s - quarter, paint);
      canvas.drawLine(quarter, s - quarter, quarter + gap,
                      s - quarter, paint);

      float[] topPoint = {quarter + gap, s - quarter - halfTriangle,
                          quarter + gap, s - quarter + halfTriangle,
                          quarter + gap + triangle, s - quarter};
      draw(topPoint, canvas);
    }

    // влево вверх
    if (type == 10) {

      canvas.drawLine(0, 0, quarter, quarter, paint);
      canvas.drawLine(quarter, quarter, quarter + gap,
                      quarter, paint);

      float[] topPoint = {quarter + gap, quarter - halfTriangle,
                          quarter + gap, quarter + halfTriangle,
                          quarter + gap + triangle, quarter};
      draw(topPoint, canvas);
    }

    // вместе влево вверх
    if (type == 11) {

      // Types 11 to 14 use the same corner diagonals, but they turn down and end in a downward
      // head.
      canvas.drawLine(0, 0, quarter, quarter, paint);
      canvas.drawLine(quarter, quarter, quarter,
                      quarter + gap, paint);

      float[] topPoint = {quarter - halfTriangle, quarter + gap,
                          quarter + halfTriangle, quarter + gap,
                         quarter, quarter + gap + triangle};
      draw(topPoint, canvas);
    }

    // вместе вправо вверх
    if (type == 12) {

      canvas.drawLine(s, 0, s - quarter, quarter, paint);
      canvas.drawLine(s - quarter, quarter, s - quarter,
                      quarter + gap, paint);

      float[] topPoint = {s - quarter - halfTriangle, quarter + gap,
                          s - quarter + halfTriangle, quarter + gap,
                          s - quarter, quarter + gap + triangle};
      draw(topPoint, canvas);
    }

    // вместе вправо вниз
    if (type == 13) {

      canvas.drawLine(0, s, quarter, s - quarter, paint);
      canvas.drawLine(quarter, s - quarter, quarter,
                      s - quarter + gap, paint);

      float[] topPoint = {quarter - halfTriangle, s - quarter + gap,
                          quarter + halfTriangle, s - quarter + gap,
                          quarter, s - quarter + gap + triangle};
      draw(topPoint, canvas);
    }

    // вместе влево вниз
    if (type == 14) {

      canvas.drawLine(s, s, s - quarter, s - quarter, paint);
      canvas.drawLine(s - quarter, s - quarter, s - quarter,
                      s - quarter + gap, paint);

      float[] topPoint = {s - quarter - halfTriangle, s - quarter + gap,
                          s - quarter + halfTriangle, s - quarter + gap,
                          s - quarter, s - quarter + gap + triangle};
      draw(topPoint, canvas);
    }
  }

  /**
   * points holds three x,y pairs in order. Closing the path after the third pair completes the
   * triangle.
   */
  private void draw(float[] points, Canvas canvas) {

    Path path = new Path();
    path.setFillType(Path.FillType.EVEN_ODD);
    path.moveTo(points[0], points[1]);
    path.lineTo(points[2], points[3]);
    path.lineTo(points[4], points[5]);
    path.close();

    canvas.drawPath(path, paint);
  }
}
