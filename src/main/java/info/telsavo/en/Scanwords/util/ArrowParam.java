/*
 * Holds a grid position with an arrow code, and works out that code from how one cell sits
 * relative to another. getArrowType takes the offset c minus column and r minus row together with
 * the word orientation, and maps each of 14 offset and orientation pairs to a code from 1 to 14.
 */
package info.telsavo.en.Scanwords.util;

public class ArrowParam {
	public int column;
	public int row;
	public int type;
	
	public ArrowParam(int c, int r, int t) {
		column = c;
		row = r;
		type = t;
	}
	
	public static int getArrowType(int r, int c, int row, int column, String orient) {
		// No two cases share the same offset and orientation, so at most one matches; unmatched
		// input, such as the same cell, gives 0. Example: r=3, c=5, row=2, column=4, "vertical"
		// gives offsets 1 and 1, so the result is 11.
		int type = 0;
		if (row == r) {
			if ((c - column) == 1 && orient.equals("horizontal")) type = 1;
		}
		if ((r - row) == 1) {
			if (column == c && orient.equals("vertical")) type = 2;
		}
		if (row == r) {
			if ((c - column) == 1 && orient.equals("vertical")) type = 3;
		}
		if (row == r) {
			if ((c - column) == -1 && orient.equals("vertical")) type = 4;
		}
		if ((row - r) == 1) {
			if (column == c && orient.equals("horizontal")) type = 5;
		}
		if ((row - r) == -1) {
			if (column == c && orient.equals("horizontal")) type = 6;
		}
		if ((row - r) == 1) {
			if ((c - column) == -1 && orient.equals("horizontal")) type = 7;
		}
		if ((row - r) == -1) {
			if ((c - column) == -1 && orient.equals("horizontal")) type = 8;
		}
		if ((row - r) == 1) {
			if ((c - column) == 1 && orient.equals("horizontal")) type = 9;
		}
		if ((r - row) == 1) {
			if ((c - column) == 1 && orient.equals("horizontal")) type = 10;
		}
		if ((r - row) == 1) {
			if ((c - column) == 1 && orient.equals("vertical")) type = 11;
		}
		if ((r - row) == 1) {
			if ((c - column) == -1 && orient.equals("vertical")) type = 12;
		}
		if ((r - row) == -1) {
			if ((c - column) == 1 && orient.equals("vertical")) type = 13;
		}
		if ((r - row) == -1) {
			if ((c - column) == -1 && orient.equals("vertical")) type = 14;
		}
		return type;
	} 
}
