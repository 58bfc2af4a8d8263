package unnamed;

/**
 * Same names and order as GribVariableShort, with var180 added at the end.
 */
public enum GribVariable {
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
    vogrd, // current v
    wind, // wind speed
    wdir, // wind direction
    var180,
}
