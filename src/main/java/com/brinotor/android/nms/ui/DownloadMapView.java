/*
 * Full-screen overlay that lets the user pick a rectangular map area with four draggable corner
 * pins. It shades everything outside the area and outlines it in green, or in red in uninstall
 * mode. onTouch passes each touch to getTouched, which picks the nearest pin within mThreshold or
 * records the touch as the origin for moving the whole square when setDragging has enabled that.
 * movePin then either resizes the square through a pin's neighbours or moves all four pins,
 * depending on whether the Mercator area stays within the download limit. In tutorial mode a
 * PinAnimationController drives pin 3, and onDraw advances it every frame.
 */
package com.brinotor.android.nms.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotor.android.nms.R;
import com.brinotor.android.nms.core.JNIHelper;
import com.brinotor.android.nms.core.NavManager;
import com.brinotor.android.nms.model.CGRect;
import com.brinotor.android.nms.model.MercatorPoint;
import com.brinotor.android.nms.model.NavGeoPoint;

public class DownloadMapView extends View implements View.OnTouchListener {

    public static final String IS_DOWNLOAD_MAPS_TUTORIAL_DONE      =   "downloadMapsTutorial";
    public static final String IS_DOWNLOAD_MAPS_TUTORIAL_LATER     =   "downloadMapsTutorialLater";

    private final String TAG = DownloadMapView.class.getSimpleName();
    /**
     * Starting side of the square in dp; the constructor converts it to pixels into minSize, so
     * 170 dp at density 2.0 gives 340 px.
     */
    private final int RECT_SIZE = 170;
    private final int TEXT_PADDING = 25;
    /**
     * Extends the shading bands 10000 px past the view's edges so they still cover the screen when
     * onDraw rotates the canvas.
     */
    private static final int BLUE_PADD = 10000;
    /**
     * Number of completed tutorial cycles after which onDraw stops the animation, provided the
     * area is also within the limit.
     */
    public static final int LATER_COUNT_IN_TUTORIAL = 3;

    /**
     * Largest distance in px between a touch and a pin for getTouched to pick that pin; onLayout
     * replaces this default with a dimension resource.
     */
    private int mThreshold = 50;

    private int mOnDownX, mOnDownY;
    /**
     * mTouched is -1 when no pin is held; ACTION_DOWN sets it and resetPin leaves it as it is.
     */
    private int mHeight, mWidth, mTouched = -1;
    boolean first = true;

    private Point mPointSrc = new Point();
    private Point mPointDst = new Point();
    private Bitmap mHandle, handleHand;
  
    private Paint mPaint,overlayPaint;
    private Paint mPaintExternal;

    private Path mPath;
    private Path mPathExternal;

    private Button mDownloadBtn;

    Pin[] mPin;
    boolean checkForCenter;
    private boolean checkEnabled;

    /**
     * False while the tutorial runs, which makes onDraw draw the hand; a user drag or
     * hideDownloadTutorial sets it back to true.
     */
    private boolean isDragged = true;

    /**
     * Set from outside; while true, movePin keeps resizing through neighbours even when the area
     * exceeds the limit.
     */
    public boolean isAreaSizeDecreasing = false;
    private long lastArea = 0;

    /**
     * Factor by which initialize and onZoomChanged shrink the square on each pass until it fits
     * the limit.
     */
    private final float reduceRatio = 0.8f;

    int minSize;
    int centerX, centerY;

    private final PinAnimationController downloadSquareAnimationController;

    private FrameLayout mAreaHint;

    private View mainView = null;
    /**
     * Evaluated during construction, before layout, when getWidth() and getHeight() return 0;
     * these are the pivot for canvas rotation and touch mapping.
     */
    private float aroundX = getWidth() / 2;
    private float aroundY = getHeight() / 2;
    private float angle;
    /**
     * Result holder returned by rotatePinAbout when the angle is zero; each call overwrites it, so
     * callers read it before the next call.
     */
    Point rotatedPoint = new Point();

    private Point tmpPoint = new Point();

    private FrameLayout downloadMapTutorialHintContainer;
    private TextView downloadMapTutorialHintTextView;
    private LinearLayout downloadMapTutorialTapHereContainer;

    private boolean uninstallMode;

    /**
     * Pins are indexed 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right, as initialize
     * places them; the last two Pin arguments give the indices of the pins that share its column
     * and its row.
     */
    public DownloadMapView(Activity activity, FrameLayout downloadMapTutorialHintContainer, TextView downloadMapTutorialHintTextView,
                           FrameLayout mAreaHint, LinearLayout downloadMapTutorialTapHereContainer) {
        super(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        minSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RECT_SIZE, activity.getResources().getDisplayMetrics());

        mHandle = getBitmapFromDrawable(R.drawable.green_circle_shape);
        handleHand = BitmapFactory.decodeResource(JNIHelper.getContext().getResources(), R.drawable.icon_zoom_hand_only);
        handleHand = Bitmap.createScaledBitmap(handleHand, handleHand.getWidth() / 2, handleHand.getHeight() / 2, true);

        mPath = new Path();
        mPathExternal = new Path();
        
        mPin = new Pin[4];
        mPin[0] = new Pin(0, 0, "pin0", 2, 1);
        mPin[1] = new Pin(0, 0, "pin1", 3, 0);
        mPin[2] = new Pin(0, 0, "pin2", 0, 3);
        mPin[3] = new Pin(0, 0, "pin3", 1, 2);

        // The controller animates index 3, the bottom-right corner.
        downloadSquareAnimationController = new PinAnimationController(this, 3);

        mPaintExternal = new Paint();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setARGB(255, 0, 76, 140);

        overlayPaint = new Paint();
        // Half-transparent black used to shade the map outside the selection.
        overlayPaint.setARGB(128, 0, 0, 0);
        
        setOnTouchListener(this);

        this.downloadMapTutorialHintContainer = downloadMapTutorialHintContainer;
        this.downloadMapTutorialHintTextView = downloadMapTutorialHintTextView;
        this.mAreaHint = mAreaHint;
        this.downloadMapTutorialTapHereContainer = downloadMapTutorialTapHereContainer;

        uninstallMode = false;
    }

    /**
     * Rasterises the drawable at its intrinsic size so onDraw can blit it as a bitmap; a drawable
     * with no intrinsic size reports -1, and createBitmap then throws.
     */
    private Bitmap getBitmapFromDrawable(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
        Canvas canvas = new Canvas();
        Bitmap bitmap= Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a real size change re-seeds the pins; without this guard every layout pass would
        // reset the user's selection.
        if (!changed){
            return;
        }
        mThreshold = getResources().getDimensionPixelSize(R.dimen.downloadMapOverlay_pinTouchDistanceThreshold);
        mWidth = right - left;
        mHeight = bottom - top;
        if (first) {
            first = false;
            initialize();
        }
        // Ends any running tutorial with pin 3 returned to its start point, then lets
        // onZoomChanged shrink the square if needed.
        stopHandAnimation(true);

        // On phones in landscape the tutorial hint is dropped.
        if(!Utils.isHDonTablet() && mWidth > mHeight){
            hideDownloadTutorial();
        }

        // The square is re-centred for the new size on every change, so a rotation discards the
        // previous selection.
        initialize();
        checkSelectedAreaSize();
    }

    public void resetLayout(){
        checkSelectedAreaSize();
    }

    static Bitmap makeBitmap(int w, int h) {
        return Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_4444);
    }

    /**
     * Centres a square at minSize and shrinks it by reduceRatio until getAreaMM fits the limit.
     * With minSize 340 the pins sit at the centre ±170; if that is too large, size becomes 272 and
     * the next pass uses ±136. The compound assignment truncates to int, so size eventually drops
     * to 1 and all pins land on the centre.
     */
    public void initialize() {

        int size = minSize;

        do {
            mPin[0].setXY(mWidth / 2 - size / 2, mHeight / 2 - size / 2);

            mPin[1].setXY(mWidth / 2 + size / 2, mHeight / 2 - size / 2);

            mPin[2].setXY(mWidth / 2 - size / 2, mHeight / 2 + size / 2);

            mPin[3].setXY(mWidth / 2 + size / 2, mHeight / 2 + size / 2);

            size *= reduceRatio;

        } while (!isSelectedAreaDownloadable());

        checkSelectedAreaSize();
    }

    /**
     * A red outline at alpha 150; uninstallMode stops checkSelectedAreaSize from repainting it
     * green.
     */
    public void setUninstallMode() {
        if (mDownloadBtn != null) {
            mDownloadBtn.setTextColor(Color.WHITE);
            mDownloadBtn.setTextScaleX(1.0f);
            mDownloadBtn.setText(R.string.del_store_map_button);
            mDownloadBtn.setEnabled(true);
        }

        uninstallMode = true;
        mPaintExternal.setARGB(150,255,0,0);
    }

    /**
     * Restores the green outline and lets checkSelectedAreaSize recolour the shade again.
     */
    public void setInstallMode() {
        if (mDownloadBtn != null) {
            mDownloadBtn.setTextColor(Color.WHITE);
            mDownloadBtn.setTextScaleX(1.0f);
            mDownloadBtn.setText(R.string.download);
            mDownloadBtn.setEnabled(true);
        }

        uninstallMode = false;
        mPaintExternal.setColor(ContextCompat.getColor(getContext(), R.color.download_square_green));
    }

    @Override
    public void onDraw(Canvas canvas) {

        if(checkEnabled && !isEnabled()){
            return;
        }
        canvas.save();
        canvas.rotate(angle, aroundX, aroundY);

        mPaintExternal.setStrokeWidth(4);
        mPaintExternal.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);

        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);

        mPathExternal.reset();
        mPathExternal.setFillType(Path.FillType.EVEN_ODD);

        // Each edge is a separate open segment, so the FILL_AND_STROKE paint only strokes the four
        // edges and leaves the inside unfilled.
        mPathExternal.moveTo((float)mPin[0].getX(),(float)mPin[0].getY());
        mPathExternal.lineTo((float)mPin[1].getX(),(float)mPin[1].getY());
        mPathExternal.moveTo((float)mPin[1].getX(),(float)mPin[1].getY());
        mPathExternal.lineTo((float)mPin[3].getX(),(float)mPin[3].getY());
        mPathExternal.moveTo((float)mPin[3].getX(),(float)mPin[3].getY());
        mPathExternal.lineTo((float)mPin[2].getX(),(float)mPin[2].getY());
        mPathExternal.moveTo((float)mPin[2].getX(),(float)mPin[2].getY());
        mPathExternal.lineTo((float)mPin[0].getX(),(float)mPin[0].getY());
                
        mPath.moveTo((float)mPin[0].getX(),(float)mPin[0].getY());
        mPath.lineTo((float)mPin[1].getX(),(float)mPin[1].getY());
        mPath.lineTo((float)mPin[3].getX(),(float)mPin[3].getY());
        mPath.lineTo((float)mPin[2].getX(),(float)mPin[2].getY());
        mPath.lineTo((float)mPin[0].getX(),(float)mPin[0].getY());
        mPath.close();

        // Top and bottom come from the left column, and left and right from the top row; taking
        // min and max keeps the bands correct when the user drags pins past each other.
        Pin topPin = mPin[0].getY() <= mPin[2].getY() ? mPin[0] : mPin[2];

        int topY = topPin.getY();
        Pin bottomPin = mPin[0].getY() >= mPin[2].getY() ? mPin[0] : mPin[2];
        int bottomY = bottomPin.getY();

        int leftX = getWidth();
        int rightX = mWidth + leftX;

        Pin leftPin = mPin[0].getX() <= mPin[1].getX() ? mPin[0] : mPin[1];
        Pin rightPin = mPin[0].getX() >= mPin[1].getX() ? mPin[0] : mPin[1];

        // Four bands shade everything above, below, left of and right of the selection.
        canvas.drawRect(leftX - BLUE_PADD, -BLUE_PADD, rightX + BLUE_PADD, topY, overlayPaint);
        canvas.drawRect(leftX - BLUE_PADD, bottomY, leftX + BLUE_PADD, getHeight() + BLUE_PADD, overlayPaint);
        canvas.drawRect(leftX - BLUE_PADD, topY, leftPin.getX(), bottomY, overlayPaint);
        canvas.drawRect(rightPin.getX(), topY, mWidth + BLUE_PADD, bottomY, overlayPaint);

        canvas.drawPath(mPathExternal,mPaintExternal);

        // Offsets centre each handle bitmap on its pin.
        int handleCenterOffsetX = mHandle.getWidth() / 2;
        int handleCenterOffsetY = mHandle.getHeight() / 2;
        for (int i = 0; i < 4; i++) {
            canvas.drawBitmap(mHandle, mPin[i].getX() - handleCenterOffsetX,
                    mPin[i].getY() - handleCenterOffsetY, mPaint);
        }

        if(!isDragged) {
            drawHand(canvas);
        }

        // The area hint is placed by padding measured from pin 0.
        if(mAreaHint.getVisibility() == View.VISIBLE){
            int padding = mPin[0].getX() + TEXT_PADDING;
            mAreaHint.setPadding(padding, mPin[0].getY(), padding, mPin[0].getY());
        }

        canvas.restore();

        // Runs after restore, outside the rotation. fillAnimation moves pin 3 through movePin,
        // which posts another invalidate, so onDraw keeps looping. The loop ends once three cycles
        // have finished and the area is within the limit.
        if(downloadSquareAnimationController.isAnimating()){

            if(downloadSquareAnimationController.getAnimCyclesCompletedCount() < LATER_COUNT_IN_TUTORIAL || !isSelectedAreaDownloadable()) {
                downloadSquareAnimationController.fillAnimation();
            } else {
                stopHandAnimation(false);
            }
        }
    }

    /**
     * endAnimation(true) puts pin 3 back at its start point; onZoomChanged then shrinks the square
     * if it is over the limit.
     */
    private void stopHandAnimation(boolean resetLayout) {
        downloadSquareAnimationController.endAnimation(resetLayout);

        //Update download area size
        onZoomChanged();
    }

    /**
     * The hand is anchored near pin 3: with minSize 340 it is drawn 42 px left of and 10 px above
     * the pin.
     */
    private void drawHand(Canvas canvas) {
        int paddingX = minSize / 8;
        int paddingY = minSize / 8 / 4;

        int handLeft = mPin[3].getX() - paddingX;
        int handTop = mPin[3].getY() - paddingY;

        Bitmap bmp = Bitmap.createBitmap(handleHand, 0, 0, handleHand.getWidth(), handleHand.getHeight());

        canvas.drawBitmap(bmp, handLeft, handTop, mPaint);
    }

    /**
     * Pixel area, with width from pins 0 and 1 and height from pins 0 and 2. Pins at (100,200),
     * (300,200) and (100,350) give 200 × 150 = 30000.
     */
    public int getArea() {
        
        int dX = Math.max(mPin[1].getX(), mPin[0].getX()) - Math.min(mPin[1].getX(), mPin[0].getX());
        int dY = (Math.max(mPin[2].getY(), mPin[0].getY()) - Math.min(mPin[2].getY(), mPin[0].getY()));

        return dX * dY;
    }

    /**
     * Uses the diagonal from pin 0 to pin 3, and abs makes the result independent of which corner
     * lies higher. If either conversion returns null the area is 0, which counts as downloadable.
     */
    private long getAreaMM() {
        MercatorPoint mpoint0 = MercatorPoint.fromPXToMM(mPin[0].getX(), mPin[0].getY());
        MercatorPoint mpoint3 = MercatorPoint.fromPXToMM(mPin[3].getX(), mPin[3].getY());

        if(mpoint0 != null && mpoint3 != null){

            long mdX = mpoint3.x - mpoint0.x;
            long mdY = mpoint3.y - mpoint0.y;

            return Math.abs(mdX * mdY);
        }

        return 0;
    }

    /**
     * The limit is 10^12 square Mercator units, so a 1,000,000 × 1,000,000 box is exactly allowed.
     */
    public boolean isSelectedAreaDownloadable() {
        return getAreaMM() <= 1_000_000_000_000L;
    }

    /**
     * Both branches set the same outline colour; only the shade differs, with alpha 128 within the
     * limit and 188 beyond it.
     */
    protected boolean checkSelectedAreaSize() {

        if(uninstallMode) {
            return true;
        }

        if (isSelectedAreaDownloadable()) {
            mPaintExternal.setColor(ContextCompat.getColor(getContext(), R.color.download_square_green));
            overlayPaint.setARGB(128, 0, 0, 0);
            return true;
        } else {
            mPaintExternal.setColor(ContextCompat.getColor(getContext(), R.color.download_square_green));
            overlayPaint.setARGB(128 + 60, 0, 0, 0);
            return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Hides the area hint for the whole gesture; onDraw repositions it only while it is
            // visible.
            mTouched = getTouched(x, y);
            mAreaHint.setVisibility(View.INVISIBLE);

            // A touch during the tutorial ends it without resetting pin 3, so the user takes over
            // from its current position.
            if(downloadSquareAnimationController.isAnimating()){
                stopHandAnimation(false);
            }

            invalidate();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            
            movePin(mTouched, (int) x, (int) y);

            // With the animation stopped, any move counts as a user drag: the hand is no longer
            // drawn and the hint text is hidden.
            if (!downloadSquareAnimationController.isAnimating()) {
                isDragged = true;

                downloadMapTutorialHintTextView.setVisibility(View.INVISIBLE);
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            resetPin(mTouched);

            if (isDragged){
                downloadMapTutorialTapHereContainer.setVisibility(View.VISIBLE);
            }
        }

        // Consumes the gesture when a pin or the whole square is held; other touches fall through
        // to default handling.
        if (mTouched != -1 || checkForCenter) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Ends a whole-square drag and clears its last touch point; the pin index is not used.
     */
    public void resetPin(int pin) {
        checkForCenter = false;
        mOnDownY = 0;
        mOnDownX = 0;
    }

    /**
     * Moves a held pin, or the whole square when no pin is held and checkForCenter is set, then
     * recolours the shade and schedules a redraw.
     */
    public void movePin(int pin, int x, int y) {

        if(pin != -1){
            if(mainView!=null){
                int border = getHeight() - 0;
                if(y < 0){
                    y = mHandle.getHeight() / 2;
                } else if(y > border - mHandle.getHeight() / 2){
                    y = border - mHandle.getHeight() / 2;
                }
            }

            int tmpX = mPin[pin].getX();
            int tmpY = mPin[pin].getY();

            // Maps the touch back into the unrotated frame in which pins are stored.
            Point p = rotatePinAbout(x, y, getWidth() / 2, getHeight() / 2, true);

            // Deltas are old minus new, so neighbours subtract them to follow the pin.
            int deltaX = tmpX - p.x;
            int deltaY = tmpY - p.y;

            mPin[pin].setXY(p.x, p.y);

            // Checked after the dragged pin moves but before its neighbours follow.
            boolean checkSelectedAreaSize = isSelectedAreaDownloadable();

            // Resize: dragging pin 3 from (400,400) to (420,410) gives deltas (-20,-10). The pin
            // sharing its column gains 20 on x, and the pin sharing its row gains 10 on y, so the
            // box keeps right angles.
            if(downloadSquareAnimationController.isAnimating() || checkSelectedAreaSize || isAreaSizeDecreasing){
                int idXNeighbour = mPin[pin].getNeighbourX();
                int idYNeighbour = mPin[pin].getNeighbourY();

                int neighbourPinX = mPin[idXNeighbour].getX();
                mPin[idXNeighbour].setX(neighbourPinX - deltaX);

                int neighbourPinY = mPin[idYNeighbour].getY();
                mPin[idYNeighbour].setY(neighbourPinY - deltaY);

            } else {

                // Over the limit, the other three pins take the same step, so the drag moves the
                // square instead of enlarging it.
                for (int i = 0; i < 4; i++) {
                    if(i == pin){
                        continue;
                    }

                    int nX = mPin[i].getX() - deltaX;
                    mPin[i].setX(nX);

                    int nY = mPin[i].getY() - deltaY;
                    mPin[i].setY(nY);
                }

            }             
        } else if (checkForCenter){
            // Shifts every pin by the movement since the previous event and stores the new point,
            // so each event adds only its own step.
            Point p = rotatePinAbout(x, y, getWidth() / 2, getHeight() / 2, true);
            int deltaX = p.x - mOnDownX;
            int deltaY = p.y - mOnDownY;
            for (int i = 0; i < 4; i++) {
                mPin[i].setXY(mPin[i].getX() + deltaX, mPin[i].getY() + deltaY);
            }
            mOnDownX = p.x;
            mOnDownY = p.y;
        }

        checkSelectedAreaSize();

        // During the tutorial movePin runs from onDraw through fillAnimation, and postInvalidate
        // queues the next frame.
        if(downloadSquareAnimationController.isAnimating()) {
            postInvalidate();
        } else {
            invalidate();    
        }
    }

    public boolean getDragging() {
        return checkForCenter;
    }
    
    public void setDragging(boolean t) {
        checkForCenter = t;
    }

    public boolean isTouching() {
        return mTouched != -1;
    }

    /**
     * Euclidean distance rounded to a whole pixel: (0,0) to (3,4) gives 5.
     */
    public float getDistance(float xs, float ys, float xe, float ye) {
        float dx = (float) Math.pow(xe - xs, 2);
        float dy = (float) Math.pow(ye - ys, 2);
        return (float) Math.round(Math.sqrt(dx + dy));
    }

    public int getTouched(float x, float y) {
        Log.i(TAG, "gettouc ss");
        int handledPin = -1;
        
        float dis = 0f;
        float ds = 0f;

        for (int pin = 0; pin < 4; pin++) {

            int pinX = mPin[pin].getX();
            int pinY = mPin[pin].getY();

            // Pins are stored unrotated, so each pin is rotated into screen coordinates before
            // comparing it with the touch.
            if(angle != 0){
                Point p = rotatePinAbout(pinX,pinY,getWidth() / 2, getHeight() / 2,false);
                pinX = p.x;
                pinY = p.y;
            }

            if ((dis = getDistance(pinX, pinY, x, y)) <= mThreshold) {
                // The strict comparison keeps the lower-indexed pin when two pins are equally
                // close.
                if (handledPin == -1 || dis < ds) {
                    ds = dis;
                    handledPin = pin;
                }
            }
        }
        // No pin within reach: the touch becomes the starting point for a whole-square drag, and
        // the bounds computed here feed only the log.
        if (handledPin < 0) {
            int xmin, xmax, ymin, ymax;

            mOnDownX = (int) x;
            mOnDownY = (int) y;

            xmax = 0;
            ymax = 0;
            xmin = mPin[0].getX();
            ymin = mPin[0].getY();
            
            for (int i = 0; i < 4; i++) {
                int pinX = mPin[i].getX();
                int pinY = mPin[i].getY();

                xmax = Math.max(xmax, pinX);
                ymax = Math.max(ymax,pinY);
                xmin = Math.min(xmin, pinX);
                ymin = Math.min(ymin, pinY);
            }

            Log.i(TAG, "center X "+x+ " xmax " + xmax + " xmin " + xmin);
            Log.i(TAG, "center Y "+x+ " ymax " + ymax + " umin " + ymin);
            Log.i(TAG, "center "+xmax+" " + ymax + " " + xmin + " "+ ymin);
        } else {
            mPin[handledPin].setEnabled(true);
            Log.i(TAG, "TOUCHED " + mPin[handledPin].getName());
        }
        return handledPin;
    }

    /**
     * Returns the box in screen pixels: p1 holds the smallest x and largest y (lower-left, since y
     * grows downward), and p2 holds the largest x and smallest y.
     */
    public CGRect getSelectedRect() {

        int up = mPin[0].getX();
        int down = mPin[0].getY();

        for (int i = 1; i < 4; i++) {
            up = Math.min(up, mPin[i].getX());
            down = Math.max(down, mPin[i].getY());
        }
        NavGeoPoint p1 = new NavGeoPoint(up,down);

        up = mPin[0].getX();
        down = mPin[0].getY();
        for (int i = 1; i < 4; i++) {
            up = Math.max(up, mPin[i].getX());
            down = Math.min(down, mPin[i].getY());
        }
        NavGeoPoint p2 = new NavGeoPoint(up,down);

        return new CGRect(p1, p2);
    }

    /**
     * Same corner as p1 of getSelectedRect, converted to Mercator through fromPXToMM.
     */
    public NavGeoPoint getLowerLeftCorner() {
        int up = mPin[0].getX();
        int down = mPin[0].getY();
        for (int i = 1; i < 4; i++) {
            up = Math.min(up, mPin[i].getX());
            down = Math.max(down, mPin[i].getY());
        }

        MercatorPoint mpoint = MercatorPoint.fromPXToMM(up, down);
        return new NavGeoPoint(mpoint.x, mpoint.y);
    }

    /**
     * Same corner as p2 of getSelectedRect, converted to Mercator through fromPXToMM.
     */
    public NavGeoPoint getUpperRightCorner() {

        int up = mPin[0].getX();
        int down = mPin[0].getY();
        for (int i = 1; i < 4; i++) {
            up = Math.max(up, mPin[i].getX());
            down = Math.min(down, mPin[i].getY());
        }

        MercatorPoint mpoint = MercatorPoint.fromPXToMM(up, down);
        return new NavGeoPoint(mpoint.x, mpoint.y);
    }

    /**
     * Finds the pins at (xmin, ymax) and (xmax, ymin) and returns their Mercator positions as
     * lower-left and upper-right.
     */
    public Point[] getPointsMM() {
        Point[] res = new Point[2];

        int xmin, xmax, ymin, ymax;
        
        xmax = 0;
        ymax = 0;
        xmin = mPin[0].getX();
        ymin = mPin[0].getY();
        
        for (int i = 0; i < 4; i++) {

            int pinX = mPin[i].getX();
            int pinY = mPin[i].getY();

            xmax = Math.max(xmax, pinX);
            ymax = Math.max(ymax, pinY);
            xmin = Math.min(xmin, pinX);
            ymin = Math.min(ymin, pinY);
        }

        int idX1 = 0, idX2 = 0;

        // If no pin matches a corner exactly, the index stays 0.
        for (int i = 0; i < 4; i++)
            if (mPin[i].getY() == ymax && mPin[i].getX() == xmin) {
                idX1 = i;
            }

        for (int i = 0; i < 4; i++)
            if (mPin[i].getY() == ymin && mPin[i].getX() == xmax) {
                idX2 = i;
            }

        for (int i = 0; i < 4; i++) {

            Log.i(TAG, "LatLon name: " + mPin[i].getName() + " lat "
                    + NavManager.mMtoLatLong(mPointSrc).getLatitude() + " lon "
                    + NavManager.mMtoLatLong(mPointSrc).getLongitude() + "screenX" + mPin[i].getX() + " screenY "
                    + mPin[i].getY());
        }

        MercatorPoint mpoint1 = MercatorPoint.fromPXToMM(mPin[idX1].getX(), mPin[idX1].getY());
        MercatorPoint mpoint2 = MercatorPoint.fromPXToMM(mPin[idX2].getX(), mPin[idX2].getY());
        // The Mercator coordinates are narrowed to int to fit into Point.
        res[0] = new Point((int) mpoint1.x, (int) mpoint1.y);
        res[1] = new Point((int) mpoint2.x, (int) mpoint2.y);

        Log.i(TAG, "XY name: " + mPin[idX1].getName() + "screenX" + mPin[idX1].getX() + " " + res[0].x
                + " screenY " + mPin[idX1].getY() + " " + res[0].y);
        Log.i(TAG, "XY name: " + mPin[idX2].getName() + "screenX" + mPin[idX2].getX() + " " + res[1].x
                + " screenY " + mPin[idX2].getY() + " " + res[1].y);

        return res;
    }

    public Pin[] getPin() {
        return mPin;
    }

    public void scroll(double sx, double sy, double scalebase, float screenwidth, float screenheight, float panelwidth, float panelheight,float angle) {

    }

    /**
     * Translates all four pins by the same offset, keeping the square's shape.
     */
    public void scroll(int dx, int dy) {
        for (int i = 0; i < 4; i++) {
            int nx = mPin[i].getX() + dx;
            int ny = mPin[i].getY() + dy;
            mPin[i].setXY(nx, ny);
        }
    }

    /**
     * Hides the area hint and re-evaluates the shade for the square's current size.
     */
    public void scaleDownloadMapView() {
        mAreaHint.setVisibility(View.INVISIBLE);
        checkSelectedAreaSize();
    }

    // Returns the point unchanged when the view is not rotated; otherwise rotates it around the view's anchor.
    private Point rotatePinAbout(float x, float y, float anchorX, float anchorY, boolean rotateInverse) {
        if(angle == 0) {
            rotatedPoint.x = (int)x;
            rotatedPoint.y = (int)y;

            return rotatedPoint;
        }
        return Utils.getRotatePointAroundAnAnchor(x,y,aroundX,aroundY,angle,rotateInverse);
    }

    public void resetCanvas(){
        scroll(0, 0, 1, getWidth() / 2, getHeight() / 2,
                getWidth() / 2, getHeight() / 2, 0);
        invalidate();
    }

    /**
     * Re-centres the square and starts the hand animation on pin 3. With pin 0 at (100,100) and
     * pin 3 at (440,440), the half-diagonal is 170, so pin 3 swings to (270,270) and back every
     * 2000 ms.
     */
    public void startDownloadTutorialAnimation(){
        initialize();
        postInvalidate();
        isDragged = false;

        PointF startCyclePoint = new PointF(mPin[3].getX(), mPin[3].getY());
        // The difference is halved in int arithmetic before widening, so odd differences lose half
        // a pixel.
        float avgX = (mPin[3].getX() - mPin[0].getX()) / 2;
        float avgY = (mPin[3].getY() - mPin[0].getY()) / 2;
        PointF endCyclePoint = new PointF(mPin[0].getX() + avgX, mPin[0].getY() + avgY);
        long cycleDuration = 2000;

        // The first animated frame is requested 200 ms after start.
        long cycleDiff = 200;
        downloadSquareAnimationController.startAnimation(startCyclePoint, endCyclePoint, cycleDuration);
        postInvalidateDelayed(cycleDiff);

        downloadMapTutorialHintContainer.setVisibility(View.VISIBLE);
        downloadMapTutorialHintTextView.setVisibility(View.VISIBLE);
        downloadMapTutorialTapHereContainer.setVisibility(View.GONE);

        downloadMapTutorialHintContainer.bringToFront();
    }

    /**
     * Stops the animation where it is and hides the tutorial container; the hint text is made
     * visible again for the next start.
     */
    public void hideDownloadTutorial() {
        isDragged = true;

        downloadSquareAnimationController.endAnimation(false);

        downloadMapTutorialHintTextView.setVisibility(View.VISIBLE);
        downloadMapTutorialTapHereContainer.setVisibility(View.GONE);
        downloadMapTutorialHintContainer.setVisibility(View.INVISIBLE);
    }

    private void alignDownloadMapTutorialHintText() {
        Rect bounds = new Rect();

        //Change alignment for the hint text
        Paint textPaint = downloadMapTutorialHintTextView.getPaint();
        String text = downloadMapTutorialHintTextView.getText().toString();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        int x = mPin[0].getX() - (minSize / 4 + TEXT_PADDING);
        int y = mPin[0].getY() - (minSize / 4 + bounds.height() * 5);

        downloadMapTutorialHintTextView.setPadding(x, y, 0, 0);
    }

    /**
     * Like initialize, but acts only when the current area exceeds the limit, so a valid selection
     * survives zoom changes. It redraws only if the pins were moved.
     */
    public void onZoomChanged(){
        int size = minSize;
        boolean isControl = false;

        while (!isSelectedAreaDownloadable()) {
            mPin[0].setXY(mWidth / 2 - size / 2, mHeight / 2 - size / 2);

            mPin[1].setXY(mWidth / 2 + size / 2, mHeight / 2 - size / 2);

            mPin[2].setXY(mWidth / 2 - size / 2, mHeight / 2 + size / 2);

            mPin[3].setXY(mWidth / 2 + size / 2, mHeight / 2 + size / 2);

            size *= reduceRatio;

            isControl = true;
        }
        if(isControl){
            invalidate();
        }
    }
}
