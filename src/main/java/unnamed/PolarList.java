/*
 * Holds a race's sails as Polar entries, seeded by the constructor with seven named sails whose
 * ids are the powers of two from 1 through 64.
 */
package unnamed;

import com.valtarel.vr.Polar;
import com.valtarel.vr.Race;

import java.util.ArrayList;

/**
 * List of {@link com.valtarel.vr.Polar} instances of a {@link Race}.
 *
 */
public class PolarList extends ArrayList<Polar> {

    /**
     * Race this list was built for, fixed at construction.
     */
    final Race race;

    public PolarList(Race race) {
        super();
        this.race = race;
        this.add(new Polar(1, "jib"));
        this.add(new Polar(2, "spinnaker"));
        this.add(new Polar(4, "genoa"));
        this.add(new Polar(8, "solent"));
        this.add(new Polar(16, "code_0"));
        this.add(new Polar(32, "heavy_gennaker"));
        this.add(new Polar(64, "light_gennaker"));
    }


}
