/*
 * Draws a round polar diagram for each wind value in the chosen range, plotting speed against
 * angle as a pair of mirrored curves colored by wind, over a ring grid with degree labels and rim
 * ticks. setPolar stores the data location, wind bounds and source type, then invalidates. onDraw
 * rereads and reparses the whole source through Polar or PolarExcel on every draw. Extra markers
 * for each wind come from Polar.getBestVmg. onMeasure keeps the view square so the rim circle fits
 * both dimensions.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class PolarView extends View {
	private static Logger logger = Logger.getLogger(PolarView.class);

	/**
	 * Paints and paths are built once in initPolarView and reused by each onDraw; the colors of
	 * tracePaint and textPaint are changed for each curve.
	 */
	private Paint tracePaint, gridPaint, textPaint, backgroundPaint, tickPaint;
	private Path leftPath, rightPath;

	private DashPathEffect dashEffect;
	private int textHeight;

	private String polarPath;
	private int minWind, maxWind;
	private int sourceType; // 0: Polar text file, 1: PolarExcel

	/**
	 * sourceType selects the reader in onDraw, 0 for Polar and 1 for PolarExcel; any other value
	 * leaves the data null and nothing is drawn. The event lets accessibility services pick up the
	 * path text reported by dispatchPopulateAccessibilityEvent.
	 */
	public void setPolar(String polarPath, int minWind, int maxWind, int sourceType) {
		this.polarPath = polarPath;
		this.minWind = minWind;
		this.maxWind = maxWind;
		this.sourceType = sourceType;
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED); // for accessibility
		invalidate();
	}

	public String getPolar(){
		return polarPath;
	}

	public PolarView(Context context) {
		super(context);
		initPolarView();
	}

	public PolarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPolarView();
	}

	public PolarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPolarView();
	}

	/**
	 * Every constructor calls this, so all paints and paths exist before the first onDraw.
	 */
	protected void initPolarView() {

		setFocusable(true);

		Resources r = getResources();

		/* Background color paint (background only) */
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(r.getColor(R.color.polar_background));
		backgroundPaint.setStrokeWidth(1);
		backgroundPaint.setStyle(Style.FILL_AND_STROKE);

		/* Grid paint (grid only) */
		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(r.getColor(R.color.polar_grid));
		gridPaint.setStrokeWidth(1);
		gridPaint.setStyle(Paint.Style.STROKE);

		float[] intervals = new float[] {5.0f, 5.0f, 5.0f, 5.0f};
		// Dashes of 5 on and 5 off with phase 3, applied only to the minor grid rings in onDraw.
		dashEffect = new DashPathEffect(intervals, 3);

		/* Text paint (text on grid only) */
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(r.getColor(R.color.polar_text));
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setStyle(Style.FILL);
		textPaint.setStrokeWidth(1);
		// Scaled by screen density so labels are 12 density-independent pixels.
		textPaint.setTextSize(12 * r.getDisplayMetrics().density);

		/* Polar paint */
		tracePaint = new Paint();
		tracePaint.setAntiAlias(true);
		tracePaint.setTextAlign(Align.CENTER);
		tracePaint.setStyle(Style.STROKE);
		tracePaint.setStrokeWidth(1);
		tracePaint.setStrokeJoin(Paint.Join.ROUND);
		tracePaint.setStrokeCap(Paint.Cap.ROUND);
		tracePaint.setPathEffect(new CornerPathEffect(1));

		leftPath = new Path();
		leftPath.setFillType(Path.FillType.EVEN_ODD);

		rightPath = new Path();
		rightPath.setFillType(Path.FillType.EVEN_ODD);

		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setColor(r.getColor(R.color.polar_grid));

		// The measured width of a two-letter string serves as the offset that pushes degree labels
		// inside the rim.
		textHeight = (int) textPaint.measureText("yY");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureSize(widthMeasureSpec);
		int measuredHeight = measureSize(heightMeasureSpec);
		// Both sides take the smaller dimension, so a 400 by 300 measurement becomes 300 by 300.
		int d = Math.min(measuredWidth, measuredHeight);
		setMeasuredDimension(d, d);
	}
	
	private int measureSize(int measureSpec) {
		int result = 0;
	
		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size of 200 if no bounds are specified.
			result = 200;
		} else {
			// As you want to fill the available space
			// always return the full available bounds.
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) { 
		// screen sizes
		int xPoint = getMeasuredWidth();
		int yPoint = getMeasuredHeight();

		// center of the screen
		int xCenter = xPoint / 2;
		int yCenter = yPoint / 2;

		// radius of the diagram
		float radius = Math.min(xCenter, yCenter);

		double[][] polar = null;
		double[] wind = null;
		double[] angle = null;

		// polar is assigned last in both branches, so when it is non-null, wind and angle were
		// read too; a failed read or an unknown sourceType leaves it null and the view stays
		// empty.
		try {
			if (sourceType == 0) {
				ArrayList<String> array = Polar.readPolar(polarPath);
				wind = Polar.extractWindToArray(array);
				angle = Polar.extractAngleToArray(array);
				polar = Polar.extractPolarToArray(array);
			} else if (sourceType == 1) {
				wind = PolarExcel.extractWindToArray(polarPath);
				angle = PolarExcel.extractAngleToArray(polarPath);
				polar= PolarExcel.extractPolarToArray(polarPath);
			}
		} catch (Exception ex) {
			logger.error("PolarView onDraw: " + ex.getMessage());
		}

		if (polar != null) {
			boolean show = true;

			// Read below in groups of five per wind index: offsets 1 and 3 are used as rotation
			// angles in degrees, and offsets 2 and 4 as speeds plotted above and below the center.
			double[] timesVMG = Polar.getBestVmg(wind, angle, polar);

			// start is the first wind index at or above minWind; if none qualifies, it stays 0 and
			// count stays 0, so no curves are drawn.
			int start = 0;
			for (int w = 0; w < wind.length; w++) {
				if (wind[w] >= minWind){
					start = w;
					break;
				}
			}
			
			// count and maxV cover only winds within minWind..maxWind, and polar is indexed
			// [angle][wind]; the curve loop walks count consecutive indices from start.
			int count = 0;
			double maxV = 0.0;
			for (int w = 0; w < wind.length; w++) {
				if (wind[w] >= minWind && wind[w] <= maxWind) {
					count++;
					for (int a = 0; a < angle.length; a++) {
						if (maxV < polar[a][w]) {
							maxV = polar[a][w];
						}
					}
				}
			}

			// Pixels per speed unit, with one unit of margin: radius 300 and maxV 9 give k 30, so
			// the fastest point lands at 270 px. With no winds in range, maxV is 0 and k equals
			// radius.
			float k = (float) (radius / (maxV + 1));

			int end = angle.length;

			// Background
			canvas.drawCircle(xCenter, yCenter, radius, backgroundPaint);

			// Grid
			int gridSize = (int)(2+maxV);

			canvas.drawLine(xCenter - k * gridSize, yCenter, xCenter + k * gridSize, yCenter, gridPaint);
			canvas.drawLine(xCenter, yCenter - k * gridSize, xCenter, yCenter + k * gridSize, gridPaint);

			// Rings 0, 5, 10 and so on are solid and 3 px wide, the rest dashed at 1 px; from maxV
			// 20 upward only those solid rings and their labels are drawn.
			for (int i = 0; i < gridSize; i++) {
				if ((i % 5) != 0) {
					gridPaint.setPathEffect(dashEffect);
					gridPaint.setStrokeWidth(1);
				} else {
					gridPaint.setPathEffect(null);
					gridPaint.setStrokeWidth(3);
				}
				if (maxV < 20 || (maxV >= 20 && (i % 5) == 0)) {
					canvas.drawCircle(xCenter, yCenter, i * k, gridPaint);
					canvas.drawText(Integer.toString(i), xCenter + i * k, yCenter - 2, textPaint);
					canvas.drawText(Integer.toString(i), xCenter - i * k, yCenter - 2, textPaint);
					canvas.drawText(Integer.toString(i), xCenter + 2, yCenter - i * k, textPaint);
					canvas.drawText(Integer.toString(i), xCenter + 2, yCenter + i * k, textPaint);
				}
			}

			// start point of the curves; only set when the first angle is 0
			float x = 0;
			float y = 0;
			String windText;

			for (int w = start; w < start+count; w++) {
				if (wind[w] > 0) {

					// Paint polar
					setValueColor(tracePaint, wind[w]);
					setValueColor(textPaint, wind[w]);

					// Rewound per wind so each curve starts fresh.
					leftPath.rewind();
					rightPath.rewind();
					// The angle array is shared by all winds, so in the other branch x and y are
					// still 0 and both paths start at the center with a segment out to the first
					// point.
					if (angle[0] == 0) {
						// sin gives the horizontal and cos the vertical offset, and y is
						// subtracted because canvas y grows downward, so angle 0 points straight
						// up; the two paths mirror each other across the vertical axis.
						x = (float) (polar[0][w] * Math.sin(GeoMath.toRadians(angle[0])));
						y = (float) (polar[0][w] * Math.cos(GeoMath.toRadians(angle[0])));

						leftPath.moveTo(xCenter + x * k, yCenter - y * k);
						rightPath.moveTo(xCenter + x * k, yCenter - y * k);
					} else {
						leftPath.moveTo(xCenter + x * k, yCenter - y * k);
						rightPath.moveTo(xCenter + x * k, yCenter - y * k);

						float firstX = (float) (polar[0][w] * Math.sin(GeoMath.toRadians(angle[0])));
						float firstY = (float) (polar[0][w] * Math.cos(GeoMath.toRadians(angle[0])));

						leftPath.lineTo(xCenter + firstX * k, yCenter - firstY * k);
						canvas.drawPath(leftPath, tracePaint);

						rightPath.lineTo(xCenter - firstX * k, yCenter - firstY * k);
						canvas.drawPath(rightPath, tracePaint);						
					}

					// Each angle extends both paths, which are redrawn after every segment.
					for (int a = 1; a < end; a++) {
						float pointX = (float) (polar[a][w] * Math.sin(GeoMath.toRadians(angle[a])));
						float pointY = (float) (polar[a][w] * Math.cos(GeoMath.toRadians(angle[a])));

						leftPath.lineTo(xCenter + pointX * k, yCenter - pointY * k);
						canvas.drawPath(leftPath, tracePaint);

						rightPath.lineTo(xCenter - pointX * k, yCenter - pointY * k);
						canvas.drawPath(rightPath, tracePaint);
					}

					if (true) {
						// No decimals, so 12.4 becomes "12"; the label sits at the start of each
						// path, just above the stroke.
						windText = String.format("%1$,.0f", wind[w]);
						canvas.drawTextOnPath(windText, leftPath, 0, (float) -0.025, textPaint);
						canvas.drawTextOnPath(windText, rightPath, 0, (float) -0.025, textPaint);
					}

					// A thicker stroke is used for the markers only and is reset to 1 afterwards
					// so the next curve is thin.
					tracePaint.setStrokeWidth(3);				
					if (show) {
						canvas.save();
						// Rim ticks 40 px long are rotated by plus and minus each angle so they
						// appear on both sides of the vertical axis.
						canvas.rotate((float) timesVMG[w * 5 + 1], xCenter, yCenter);
						canvas.drawLine(xCenter, yCenter - radius, xCenter, yCenter - radius + 40, tracePaint);
						canvas.restore();

						canvas.save();
						canvas.rotate(-(float) timesVMG[w * 5 + 1], xCenter, yCenter);
						canvas.drawLine(xCenter, yCenter - radius, xCenter, yCenter - radius + 40, tracePaint);
						canvas.restore();

						canvas.save();
						canvas.rotate((float) timesVMG[w * 5 + 3], xCenter, yCenter);
						canvas.drawLine(xCenter, yCenter - radius, xCenter, yCenter - radius + 40, tracePaint);
						canvas.restore();

						canvas.save();
						canvas.rotate(-(float) timesVMG[w * 5 + 3], xCenter, yCenter);
						canvas.drawLine(xCenter, yCenter - radius, xCenter, yCenter - radius + 40, tracePaint);
						canvas.restore();

						// Horizontal bars 40 px wide at the offset-2 speed above the center and
						// the offset-4 speed below it.
						canvas.drawLine(xCenter - 20, yCenter - (float) timesVMG[w * 5 + 2] * k, xCenter + 20,
								yCenter - (float) timesVMG[w * 5 + 2] * k, tracePaint);

						canvas.drawLine(xCenter - 20, yCenter + (float) timesVMG[w * 5 + 4] * k, xCenter + 20,
								yCenter + (float) timesVMG[w * 5 + 4] * k, tracePaint);

						// A point at height h on a ray at angle θ from the vertical lies h·tan θ
						// to the side, so each 4 px circle sits where a rotated marker direction
						// meets its bar; h 6 and θ 45° put it 6 units out.
						canvas.drawCircle(
								xCenter + (float) (timesVMG[w * 5 + 2]
										* Math.tan(GeoMath.toRadians(timesVMG[w * 5 + 1])) * k), yCenter
										- (float) timesVMG[w * 5 + 2] * k, 4, tracePaint);

						canvas.drawCircle(
								xCenter - (float) (timesVMG[w * 5 + 2]
										* Math.tan(GeoMath.toRadians(timesVMG[w * 5 + 1])) * k), yCenter
										- (float) timesVMG[w * 5 + 2] * k, 4, tracePaint);

						canvas.drawCircle(
								xCenter + (float) (timesVMG[w * 5 + 4]
										* Math.tan(GeoMath.toRadians(timesVMG[w * 5 + 3])) * k), yCenter
										+ (float) timesVMG[w * 5 + 4] * k, 4, tracePaint);

						canvas.drawCircle(
								xCenter - (float) (timesVMG[w * 5 + 4]
										* Math.tan(GeoMath.toRadians(timesVMG[w * 5 + 3])) * k), yCenter
										+ (float) timesVMG[w * 5 + 4] * k, 4, tracePaint);
					}
					tracePaint.setStrokeWidth(1);
				}
			}

			// Reset after the per-wind recoloring so degree labels use the resource text color.
			textPaint.setColor(getResources().getColor(R.color.polar_text));

			// 36 labels every 10°, reading 0 to 180 and then 170 down to 10 for i from 19 to 35;
			// each rotate lies outside save/restore and accumulates to a full turn.
			for (int i = 0; i < 36; i++) {
				canvas.save();

				// Shifts the label down inside the rim, below the ticks.
				canvas.translate(0, textHeight);

				if (i <= 18) {
					canvas.drawText(String.valueOf(i * 10), xCenter, (int) (yCenter - radius + textHeight),
							textPaint);
				} else {
					canvas.drawText(String.valueOf(360 - i * 10), xCenter, (int) (yCenter - radius + textHeight),
							textPaint);
				}

				canvas.restore();
				canvas.rotate(10, xCenter, yCenter);
			}

			canvas.save();

			// outer
			for (int i = 0; i < 360; i++) {
				if ((i % 10) == 0) {
					canvas.drawLine(xCenter, yCenter - radius, xCenter, yCenter - radius + 15, tickPaint);
				} else if ((i % 5) == 0) {
					canvas.drawLine(xCenter, yCenter - radius, xCenter, yCenter - radius + 10, tickPaint);
				} else {
					canvas.drawLine(xCenter, yCenter - radius, xCenter, yCenter - radius + 5, tickPaint);
				}
				canvas.rotate(1, xCenter, yCenter);
			}

			// Undoes the 360 accumulated rotations.
			canvas.restore();


		}
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.dispatchPopulateAccessibilityEvent(event);
		// While shown, adds the data path, cut to 500 characters, as spoken text.
		if (this.isShown()) {
			String spokenText = polarPath;
			if (spokenText.length() > 500) {
				spokenText = spokenText.substring(0, 500);
			}
			event.getText().add(spokenText);
			return true;
		}
		return false;
	}

	/**
	 * Maps wind over 0..35 onto a gradient of blue, cyan, green, yellow, red, using pos 0..1020 in
	 * four bands of 255. A value of 10 gives pos floor(10·1020/35) = 291, the second band, with
	 * blue 219 and green 255. Values of 35 or more clamp to 1020, which is pure red, and a
	 * negative pos matches no band and yields black.
	 */
	private void setValueColor(Paint p, Double value) {
		final int max = 35; // wind speed at the top of the color scale

		int maxRGB = 255;
		int pos = (int) Math.min(4 * maxRGB, Math.floor(value * 4 * maxRGB / max));
		int red = 0;
		int blue = 0;
		int green = 0;

		if (pos >= 0 && pos < maxRGB) {
			blue = maxRGB;
			green = pos;
		}
		if (pos >= maxRGB && pos < 2 * maxRGB) {
			blue = 2 * maxRGB - pos;
			green = maxRGB;
		}
		if (pos >= 2 * maxRGB && pos < 3 * maxRGB) {
			red = pos - 2 * maxRGB;
			green = maxRGB;
		}
		if (pos >= 3 * maxRGB && pos <= 4 * maxRGB) {
			red = maxRGB;
			green = 4 * maxRGB - pos;
		}

		int rgb = Color.rgb(red, green, blue);
		p.setColor(rgb);
	}
}
