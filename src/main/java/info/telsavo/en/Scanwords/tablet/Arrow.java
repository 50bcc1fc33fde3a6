/*
 * Draws a small black arrow inside a square view whose side is size, choosing one of fourteen
 * shapes by type. Each shape is one or two shaft lines plus a filled triangular head built by
 * draw(). All measurements scale from size, so setCellSize() rescales the arrow and invalidates
 * the view to redraw it. A type outside 1 to 14 draws nothing.
 */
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
  /**
   * Shared by every line and head. Only the three-argument constructor makes it a black,
   * anti-aliased fill with stroke width 2. An Arrow from the one-argument constructor keeps the
   * default paint, and with size and type both zero it draws nothing.
   */
  Paint paint = new Paint();

  public Arrow(Context context) {
    super(context);
  }

  /**
   * t picks the shape (1 to 14) and s is the side in pixels. The head length is a tenth of s by
   * integer division, so any s below 10 gives a zero-length head.
   */
  public Arrow(Context context, int t, int s) {
    super(context);

    paint.setColor(Color.BLACK);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(2);

    size = s;
    triangle = (size / 10);

    type = t;
  }

  /**
   * Recomputes the head length the same way as the constructor. invalidate() is needed because
   * onDraw reads size only when the view is redrawn.
   */
  public void setCellSize(int s) {
    size = s;

    triangle = (size / 10);

    invalidate();
  }

  public void onDraw(Canvas canvas) {

    // The integer division happens before 0.5 is added, so for a non-negative triangle the result
    // is triangle / 2 + 1. For triangle 6 that is 3 + 0.5 = 3.5, rounded to 4, which makes the
    // head 8 pixels wide.
    int halfTriangle = Math.round(triangle / 2 + 0.5f);

    // With s = 60 this gives half 30, fifth 11, gap 5 and triangle 6. The shaft ends at fifth,
    // one pixel short of the head tip at s/5, so the head covers the shaft end.
    int s = size;
    int half = s / 2;
    int fifth = s / 5 - 1;
    int gap = s / 10 - 1;

    // вправо увеличение XY
    if (type == 1) {

      // Straight arrow from the left edge at mid-height, pointing right. The head's base sits at s
      // / 5 - triangle and its tip at s / 5.
      canvas.drawLine(0, half, fifth, half, paint);
      float[] leftPoint = {s / 5 - triangle, half + halfTriangle,
                           s / 5 - triangle, half - halfTriangle,
                           s / 5, half};
      draw(leftPoint, canvas);
    }

    // вниз увеличение XY
    if (type == 2) {

      // The same straight arrow as type 1, turned to run down from the top edge at mid-width.
      canvas.drawLine(half, 0, half, fifth, paint);
      float[] topPoint = {half + halfTriangle, s / 5 - triangle,
                          half - halfTriangle, s / 5 - triangle,
                          half, s / 5};
      draw(topPoint, canvas);
    }

    // вправо вниз
    if (type == 3) {

      // Bent arrow: the shaft runs from the left edge to fifth, then down by gap, and the head
      // points down. With s = 60 the lines are (0,30)-(11,30) and (11,30)-(11,35), and the head is
      // (7,35), (15,35), (11,41).
      canvas.drawLine(0, half, fifth, half, paint);
      canvas.drawLine(fifth, half, fifth, half + gap, paint);

      float[] topPoint = {fifth - halfTriangle, half + gap,
                          fifth + halfTriangle, half + gap,
                          fifth, half + gap + triangle};
      draw(topPoint, canvas);
    }

    // влево вниз
    if (type == 4) {

      // Mirror of type 3 starting from the right edge: every x value is s minus the matching x of
      // type 3.
      canvas.drawLine(s, half, s - fifth, half, paint);
      canvas.drawLine(s - fifth, half, s - fifth, half + gap, paint);

      float[] topPoint = {s - fifth - halfTriangle, half + gap,
                          s - fifth + halfTriangle, half + gap,
                          s - fifth, half + gap + triangle};
      draw(topPoint, canvas);
    }

    // вниз вправо
    if (type == 5) {

      // Starts at the bottom edge, rises by fifth, then turns right for fifth more, with the head
      // pointing right from x = half + fifth.
      canvas.drawLine(half, s, half, s - fifth, paint);
      canvas.drawLine(half, s - fifth, half + fifth, s - fifth, paint);

      float[] topPoint = {half + fifth, s - fifth - halfTriangle,
                          half + fifth, s - fifth + halfTriangle,
                          half + fifth + triangle, s - fifth};
      draw(topPoint, canvas);
    }

    // вверх вправо
    if (type == 6) {

      // Same bend as type 5, but it starts at the top edge and goes down to fifth before turning
      // right.
      canvas.drawLine(half, 0, half, fifth, paint);
      canvas.drawLine(half, fifth, half + fifth, fifth, paint);

      float[] topPoint = {half + fifth, fifth - halfTriangle,
                          half + fifth, fifth + halfTriangle,
                          half + fifth + triangle, fifth};
      draw(topPoint, canvas);
    }

    // вверх влево
    if (type == 7) {

      // Diagonal from the bottom-right corner inward to (s - fifth, s - fifth), then a short
      // horizontal of length gap to the right, with the head pointing right. Types 8 to 10 repeat
      // this from the top-right, bottom-left and top-left corners.
      canvas.drawLine(s, s, s - fifth, s - fifth, paint);
      canvas.drawLine(s - fifth, s - fifth, s - fifth + gap,
                      s - fifth, paint);

      float[] topPoint = {s - fifth + gap, s - fifth - halfTriangle,
                          s - fifth + gap, s - fifth + halfTriangle,
                          s - fifth + gap + triangle, s - fifth};
      draw(topPoint, canvas);
    }

    // вниз влево
    if (type == 8) {

      canvas.drawLine(s, 0, s - fifth, fifth, paint);
      canvas.drawLine(s - fifth, fifth, s - fifth + gap,
                      fifth, paint);

      float[] topPoint = {s - fifth + gap, fifth - halfTriangle,
                          s - fifth + gap, fifth + halfTriangle,
                          s - fifth + gap + triangle, fifth};
      draw(topPoint, canvas);
    }

    // вправо вверх
    if (type == 9) {

      canvas.drawLine(0, s, fifth, s - fifth, paint);
      canvas.drawLine(fifth, s - fifth, fifth + gap,
                      s - fifth, paint);

      float[] topPoint = {fifth + gap, s - fifth - halfTriangle,
                          fifth + gap, s - fifth + halfTriangle,
                          fifth + gap + triangle, s - fifth};
      draw(topPoint, canvas);
    }

    // влево вверх
    if (type == 10) {

      canvas.drawLine(0, 0, fifth, fifth, paint);
      canvas.drawLine(fifth, fifth, fifth + gap,
                      fifth, paint);

      float[] topPoint = {fifth + gap, fifth - halfTriangle,
                          fifth + gap, fifth + halfTriangle,
                          fifth + gap + triangle, fifth};
      draw(topPoint, canvas);
    }

    // вместе влево вверх
    if (type == 11) {

      // Types 11 to 14 use the same corner diagonals as types 10, 8, 9 and 7 in that order. The
      // difference is that the short segment and the head point down instead of right.
      canvas.drawLine(0, 0, fifth, fifth, paint);
      canvas.drawLine(fifth, fifth, fifth,
                      fifth + gap, paint);

      float[] topPoint = {fifth - halfTriangle, fifth + gap,
                          fifth + halfTriangle, fifth + gap,
                         fifth, fifth + gap + triangle};
      draw(topPoint, canvas);
    }

    // вместе вправо вверх
    if (type == 12) {

      canvas.drawLine(s, 0, s - fifth, fifth, paint);
      canvas.drawLine(s - fifth, fifth, s - fifth,
                      fifth + gap, paint);

      float[] topPoint = {s - fifth - halfTriangle, fifth + gap,
                          s - fifth + halfTriangle, fifth + gap,
                          s - fifth, fifth + gap + triangle};
      draw(topPoint, canvas);
    }

    // вместе вправо вниз
    if (type == 13) {

      canvas.drawLine(0, s, fifth, s - fifth, paint);
      canvas.drawLine(fifth, s - fifth, fifth,
                      s - fifth + gap, paint);

      float[] topPoint = {fifth - halfTriangle, s - fifth + gap,
                          fifth + halfTriangle, s - fifth + gap,
                          fifth, s - fifth + gap + triangle};
      draw(topPoint, canvas);
    }

    // вместе влево вниз
    if (type == 14) {

      canvas.drawLine(s, s, s - fifth, s - fifth, paint);
      canvas.drawLine(s - fifth, s - fifth, s - fifth,
                      s - fifth + gap, paint);

      float[] topPoint = {s - fifth - halfTriangle, s - fifth + gap,
                          s - fifth + halfTriangle, s - fifth + gap,
                          s - fifth, s - fifth + gap + triangle};
      draw(topPoint, canvas);
    }
  }

  /**
   * Fills the triangle whose three vertices are the x,y pairs in points[0] to points[5], so the
   * array needs at least six values. close() joins the last vertex back to the first, so the
   * outline is filled as a closed triangle.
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
