/*
 * Carries the active ships, nav aids and base stations that one background load produced, from
 * ShipLoadTask to its UI-thread step. Each list starts empty, so a reader gets an empty list
 * rather than null until a setter runs. The setters store the caller's list object itself, not a
 * copy.
 */
package unnamed;

import com.valtarel.nmea.AISItemizedOverlay;
import com.valtarel.nmea.ActiveShip;
import com.valtarel.nmea.BaseStation;
import com.valtarel.nmea.NavAid;

import java.util.ArrayList;

public class ShipLoadResult {
	final AISItemizedOverlay overlay;
	ArrayList<ActiveShip> activeShips;
	ArrayList<NavAid> navAids;
	ArrayList<BaseStation> baseStations;
	
    public ShipLoadResult(AISItemizedOverlay overlay) {
    	this.overlay = overlay;
    	activeShips = new ArrayList<ActiveShip>();
    	navAids = new ArrayList<NavAid>();
    	baseStations = new ArrayList<BaseStation>();
    }

	public ArrayList<ActiveShip> getActiveShips() {
		return activeShips;
	}

	public void setActiveShips(ArrayList<ActiveShip> activeShips) {
		this.activeShips = activeShips;
	}

	public void setNavAids(ArrayList<NavAid> navAids) {
		this.navAids = navAids;
	}

	public void setBaseStations(ArrayList<BaseStation> baseStations) {
		this.baseStations = baseStations;
	}
}
