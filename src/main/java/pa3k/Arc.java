/*
 * A triangle for Log to paint, with its color and remaining paint frames.
 */
package pa3k;

import java.awt.Color;

class Arc {
	Position p[];
	int lasts = 10;
	Color color;
	
	public Arc(Position p[]) {
		this.p = p;
	}
}
