package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File filter to only list the *.pol Files with jib or spinnaker in their names
 */
public class JibSpinnakerPolFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // Case-sensitive on the suffix and both words; "Jib.pol" would not match.
        return name.endsWith(".pol") && (name.contains("jib") || name.contains("spinnaker"));
    }
}
