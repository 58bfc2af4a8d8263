package com.valtarel.util;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Several simple tools to convert the various color formats
 *
 */
public class ColorConverter {
	/**
	 * Each component should be 0..255 to produce exactly two hex digits.
	 */
	public static String rgb2hex(final int r, final int g, final int b) {
		return String.format("#%02x%02x%02x", r, g, b); 
	}
	public static String int2hex(final int i) {
		// Expects the packing red + 256 * green + 65536 * blue, with red in the low byte. For
		// example, 255 gives "#ff0000" and 65280 gives "#00ff00".
		return String.format("#%02x%02x%02x", i%256, (i/256)%256, (i/65536)%256); 
	}
	public static int hex2int(final String hex) {
		return Color.parseColor(hex); 
	}
	public static int rgb2int(final int r, final int g, final int b) {
		// Builds "#rrggbb" and parses it, so the result is always fully opaque.
		return Color.parseColor(String.format("#%02x%02x%02x", r, g, b));
	}
	
	/**
	 * Modify a drawable rgb color
	 * @param d drawable
	 * @param color packed as red + 256 * green + 65536 * blue
	 * @return the drawable
	 */
	public static Drawable repaintDrawable(Drawable d, int color) {
		  // These are the rows of a 4x5 colour matrix. The R, G and B rows have zero weights and
		  // only a constant offset, so every pixel takes the given colour. The alpha row keeps the
		  // source alpha, so the shape's transparency is preserved.
		  float[] colorTransform = {0,0,0,0, color%256
		                           ,0,0,0,0, (color/256)%256
		                           ,0,0,0,0, (color/65536)%256
		                           , 0, 0, 0, 1, 0};

		  ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);

		  d.setColorFilter(colorFilter);

		  return d;
		}
	/**
	 * Modify a drawable rgb color
	 * @param d drawable
	 * @param r red value
	 * @param g green value
	 * @param b blue value
	 * @return the drawable
	 */
	public static Drawable repaintDrawable(Drawable d, int r, int g, int b) {
		  float[] colorTransform = {0,0,0,0, r
		                           ,0,0,0,0, g
		                           ,0,0,0,0, b
		                           , 0, 0, 0, 1, 0};

		  ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);

		  d.setColorFilter(colorFilter);

		  return d;
		}
}
