package unnamed;

/**
 * Matches GribVariable's first fifteen constants in order, so shared ordinals agree.
 */
public enum GribVariableShort {
    ugrd, // wind u component
    vgrd, // wind v component
    prmsl, // pressure
    tcdc, // clouds
    apcp, // rain
    tmp, // temperature
    htsgw, // waves
    wvdir, // waves direction
    wvper, // waves period
    cape, // cape
    hgt, // geopotential height
    uogrd, // current u
    vogrd,// current v
    wind, // wind speed
    wdir // wind direction
}
