/*
 * Custom view that draws one arrow within a square cell of side size: one or two black lines
 * ending in a small filled triangle. The type code, from 1 to 14, chooses the shape. measure
 * precomputes the triangle vertices, and onDraw uses the same switch to draw the lines.
 * setCellSize recomputes everything and redraws. A type outside 1..14 draws nothing.
 */
package info.telsavo.en.Scanwords.smartphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class Arrow extends View {
	Paint paint;

	/**
	 * Cell side in pixels. All coordinates below are derived from it.
	 */
	int size;
	/**
	 * Shape code. The trailing comments on the cases do not always describe the drawn shape; go by
	 * the coordinates, for example cases 2 and 6 differ.
	 */
	int type;
	/**
	 * Triangle depth, integer tenth of size. For example, size 50 gives 5.
	 */
	int triangle;

	float half, fifth, ten, triangleHalf;

	/**
	 * Three x,y pairs forming one triangle. It stays null until measure runs with a known type.
	 */
	float[] verts;

	/**
	 * One colour per float in verts, because drawVertices is passed verts.length (6) as its vertex
	 * count and reads that many colours.
	 */
	private static final int[] verticesColors = new int[] {
		Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK
	};

	/**
	 * This constructor leaves type at 0 and the paint at its defaults. Both switches then match
	 * nothing, and the view stays blank even after setCellSize.
	 */
	public Arrow(Context context) {
        super(context);
        paint = new Paint();
    }

	public Arrow(Context context, int t, int s) {
		super(context);

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);

		size = s;
		triangle = size / 10;
		type = t;

		// Must run before the first draw, because onDraw reads verts and the derived floats
		// without checking them.
		measure();
	}

	/**
	 * Call after the cell is resized. invalidate schedules onDraw with the new geometry.
	 */
	public void setCellSize(int s) {
		size = s;
		triangle = size / 10;
		measure();
		invalidate();
	}

	/**
	 * The divisions are integer before widening to float. For size 50: triangle=5,
	 * triangleHalf=round(2+0.5f)=3, half=25, fifth=9, ten=4. Case 1 then gives base points (5,28)
	 * and (5,22) with the tip at (10,25), a right-pointing triangle just past the line that ends
	 * at x=9.
	 */
	private void measure() {
		triangleHalf = Math.round(triangle / 2 + 0.5f);
		half = size / 2;
		fifth = size / 5 - 1;
		ten = size / 10 - 1;

		switch (type)  {
		case 1:	// left
			verts = new float[] {
				size / 5 - triangle, half + triangleHalf,
				size / 5 - triangle, half - triangleHalf,
				size / 5, half
			};

			break;
		case 2: // top
			verts = new float[] {
				half + triangleHalf, size / 5 - triangle,
				half - triangleHalf, size / 5 - triangle,
				half, size / 5
			};
			break;
		// Cases 3 and 4 have a downward-pointing triangle placed under the end of a short vertical
		// drop of length ten.
		case 3: // bottom-left short
			verts = new float[] {
				fifth - triangleHalf, half + ten,
				fifth + triangleHalf, half + ten,
				fifth, half + ten + triangle
			};

                    break;
		case 4: // bottom-right short
			verts = new float[] {
				size - fifth - triangleHalf, half + ten,
				size - fifth + triangleHalf, half + ten,
				size - fifth, half + ten + triangle
			};
			break;
		case 5: // bottom
			verts = new float[] {
				half + fifth, size - fifth - triangleHalf,
				half + fifth, size - fifth + triangleHalf,
				half + fifth + triangle, size - fifth
			};
			break;
		case 6: // top
			verts = new float[] {
				half + fifth, fifth - triangleHalf,
				half + fifth, fifth + triangleHalf,
				half + fifth + triangle, fifth
			};
			break;
		// Cases 7 to 10 put a right-pointing triangle after a short horizontal run that follows a
		// diagonal from a cell corner. For size 50, case 7 has its base at x=45 spanning y 38..44
		// and its tip at (50,41).
		case 7: // bottom-right
			verts = new float[] {
				size - fifth + ten, size - fifth - triangleHalf,
				size - fifth + ten, size - fifth + triangleHalf,
				size - fifth + ten + triangle, size - fifth
			};
			break;
		case 8: // top-right
			verts = new float[] {
				size - fifth + ten, fifth - triangleHalf,
				size - fifth + ten, fifth + triangleHalf,
				size - fifth + ten + triangle, fifth
			};
			break;
		case 9: // bottom-left
			verts = new float[] {
				fifth + ten, size - fifth - triangleHalf,
				fifth + ten, size - fifth + triangleHalf,
				fifth + ten + triangle, size - fifth
			};
			break;
		case 10: // top-left
			verts = new float[] {
				fifth + ten, fifth - triangleHalf,
				fifth + ten, fifth + triangleHalf,
				fifth + ten + triangle, fifth
			};
			break;
		// Cases 11 to 14 mirror 7 to 10, but the run after the diagonal is vertical, so the
		// triangle points down.
		case 11: // right-top
			verts = new float[] {
				fifth - triangleHalf, fifth + ten,
				fifth + triangleHalf, fifth + ten,
				fifth, fifth + ten + triangle
			};
			break;
		case 12: // left-top
			verts = new float[] {
				size - fifth - triangleHalf, fifth + ten,
				size - fifth + triangleHalf, fifth + ten,
				size - fifth, fifth + ten + triangle
			};
			break;
		case 13: // right-bottom
			verts = new float[] {
				fifth - triangleHalf, size - fifth + ten,
				fifth + triangleHalf, size - fifth + ten,
				fifth, size - fifth + ten + triangle
			};
			break;
		case 14: // left-bottom
			verts = new float[] {
				size - fifth - triangleHalf, size - fifth + ten,
				size - fifth + triangleHalf, size - fifth + ten,
				size - fifth, size - fifth + ten + triangle
			};
			break;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Each case must stay in step with the same case in measure: the lines end where that
		// case's triangle base begins.
		switch (type) {
		case 1:	// left
			canvas.drawLine(0  , half, fifth, half, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 2: // top
			canvas.drawLine(half, 0, half, fifth, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 3: // bottom-left short
			canvas.drawLine(0, half, fifth, half, paint);
			canvas.drawLine(fifth, half, fifth, half + ten, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 4: // bottom-right short
			canvas.drawLine(size, half, size - fifth, half, paint);
			canvas.drawLine(size - fifth, half, size - fifth, half + ten, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 5: // bottom
			canvas.drawLine(half, size, half, size - fifth, paint);
			canvas.drawLine(half, size - fifth, half + fifth, size - fifth, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 6: // top
			canvas.drawLine(half, 0, half, fifth, paint);
			canvas.drawLine(half, fifth, half + fifth, fifth, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 7: // bottom-right
			// For size 50: diagonal from the corner (50,50) to (41,41), then a horizontal line to
			// (45,41), where the triangle base sits.
			canvas.drawLine(size, size, size - fifth, size - fifth, paint);
			canvas.drawLine(size - fifth, size - fifth, size - fifth + ten, size - fifth, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 8: // top-right
			canvas.drawLine(size, 0, size - fifth, fifth, paint);
			canvas.drawLine(size - fifth, fifth, size - fifth + ten, fifth, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 9: // bottom-left
			canvas.drawLine(0, size, fifth, size - fifth, paint);
			canvas.drawLine(fifth, size - fifth, fifth + ten, size - fifth, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 10: // top-left
			canvas.drawLine(0, 0, fifth, fifth, paint);
			canvas.drawLine(fifth, fifth, fifth + ten, fifth, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 11: // right-top
			canvas.drawLine(0, 0, fifth, fifth, paint);
			canvas.drawLine(fifth, fifth, fifth, fifth + ten, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 12: // left-top
			canvas.drawLine(size, 0, size - fifth, fifth, paint);
			canvas.drawLine(size - fifth, fifth, size - fifth, fifth + ten, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 13: // right-bottom
			canvas.drawLine(0, size, fifth, size - fifth, paint);
			canvas.drawLine(fifth, size - fifth, fifth, size - fifth + ten, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		case 14: // left-bottom
			canvas.drawLine(size, size, size - fifth, size - fifth, paint);
			canvas.drawLine(size - fifth, size - fifth, size - fifth, size - fifth + ten, paint);
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, paint);
			break;
		}
	}    
}
