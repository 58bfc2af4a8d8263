/*
 * Plain data holder for a route leg: a label, a highlight flag, a distance, and rank, index and
 * stage values that start at 0.
 */
package unnamed;

import com.valtarel.paid.Route;

public class RouteLeg {
	final Route route;
	public String label;
	public boolean highlighted;
	public double distance;
	public int rank;
	public int index;
	public int stage;

	public RouteLeg(Route route) {
		this.route = route;
		rank = 0;
		index = 0;
		stage = 0;
	}
}
