/*
 * Draws a ring split into equal slots, one per list entry, each coloured by its type, and reveals
 * the slots one at a time by redrawing every 10 ms. Geometry comes from the circle width, ring
 * width and centre offset attributes, which setCircleWidth and setRoundWidth turn into a square
 * oval. setSportsTypeList pads the list to 144 slots. onDraw paints slots 0 to counter starting
 * from the top, then posts the next step until the last slot is drawn.
 */
package cn.quatevia.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.quatevia.R;

import java.util.ArrayList;
import java.util.List;

public class CircularRingPercentageView extends View {
    /**
     * These paints are static and shared by every instance, so setRoundWidth on one view changes
     * the stroke width for all of them.
     */
    private static Paint PaintSports = new Paint();
    private static Paint PaintSleep = new Paint();
    private static Paint PaintTravel = new Paint();
    private static Paint PaintEmpty = new Paint();

    private static int ColorSports = 0xff10cdc0;
    private static int ColorSleep = 0xff5c4f99;
    private static int ColorTravel = 0xff17a1fe;



    private static int ColorEmpty = 0x60ffffff;
    /**
     * An angle in degrees cut from each slot to leave a gap between arcs, not a pixel width.
     */
    private float lineWidth = 1;
    private RectF oval;
    private int circleCenter;
    private int circleWidth;
    private int radius;
    private int roundWidth;
    private int centerOffset = 0;

    private boolean isLine;

    int index = 0;

    Handler mHandler = new Handler();
    int counter = 0;
    private List<Integer> sportsTypeList;

    public CircularRingPercentageView(Context context) {
        this(context, null);
    }

    public CircularRingPercentageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularRingPercentageView(Context context, AttributeSet attrs,
                                              int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CircularRing);
        // The defaults are 180, 8 and 10 dp, converted to pixels by getDpValue.
        circleWidth = mTypedArray.getDimensionPixelOffset(R.styleable.CircularRing_main_circle_width, getDpValue(180));
        roundWidth = mTypedArray.getDimensionPixelOffset(R.styleable.CircularRing_round_width, getDpValue(8));
        centerOffset = mTypedArray.getDimensionPixelOffset(R.styleable.CircularRing_center_offset, getDpValue(10));

        initView();

        mTypedArray.recycle();
    }

    public int getCircleWidth(){
        return circleWidth;
    }

    public void setLineWidth(float lineWidth){
        this.lineWidth = lineWidth;
        invalidate();
    }

    private int getDpValue(int w){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, getContext().getResources().getDisplayMetrics());
    }

    public void setRoundWidth(int roundWidth) {
        this.roundWidth = roundWidth;
        // Clamping keeps radius at zero or above.
        if(roundWidth > circleCenter)    //如果超过外部圆圈中心点，则等于中心点
            this.roundWidth = circleCenter;
        // Example: circleWidth 360 px and centerOffset 20 give circleCenter 200, and roundWidth 16
        // then gives radius 184 and an oval from 16 to 384 on both axes. The stroke is centred on
        // that radius.
        radius = circleCenter - this.roundWidth;

        oval = new RectF(circleCenter - radius, circleCenter - radius, circleCenter + radius, circleCenter + radius);

        PaintSports.setStrokeWidth(this.roundWidth);
        PaintSleep.setStrokeWidth(this.roundWidth);
        PaintTravel.setStrokeWidth(this.roundWidth);
        PaintEmpty.setStrokeWidth(this.roundWidth);
    }


    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
        // circleCenter must be set before setRoundWidth, which reads it; calling setRoundWidth
        // directly uses the current centre.
        this.circleCenter = circleWidth / 2 + centerOffset;
        setRoundWidth(roundWidth);
    }

    public void initView() {

        PaintSports.setColor(ColorSports);
        PaintSports.setStyle(Paint.Style.STROKE);
        PaintSports.setStrokeWidth(roundWidth);
        PaintSports.setAntiAlias(true);

        PaintSleep.setColor(ColorSleep);
        PaintSleep.setStyle(Paint.Style.STROKE);
        PaintSleep.setStrokeWidth(roundWidth);
        PaintSleep.setAntiAlias(true);

        PaintTravel.setColor(ColorTravel);
        PaintTravel.setStyle(Paint.Style.STROKE);
        PaintTravel.setStrokeWidth(roundWidth);
        PaintTravel.setAntiAlias(true);

        PaintEmpty.setColor(ColorEmpty);
        PaintEmpty.setStyle(Paint.Style.STROKE);
        PaintEmpty.setStrokeWidth(roundWidth);
        PaintEmpty.setAntiAlias(true);

        // Runs last so the geometry is computed from the widths read in the constructor.
        setCircleWidth(circleWidth);
    }

    public void setIndex(int i){
        this.index = i;
    }

    /**
     * The list must be non-null, and it is padded in place, so the caller's list grows. A shorter
     * list reaches 144 entries, and the added type-4 entries are drawn with PaintEmpty; a longer
     * list is kept whole. counter is not reset, so a new list is revealed from the current step.
     */
    public void setSportsTypeList(ArrayList<Integer> list){
        this.sportsTypeList = list;
        if(sportsTypeList.size() < 144){
            for(int i = sportsTypeList.size();i < 144;i++){
                sportsTypeList.add(4);
            }
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //根据参数绘制圆

        if(sportsTypeList == null)
            return;
        // Clamping keeps get(i) in range when counter is ahead of a shorter list.
        if(counter >= sportsTypeList.size())
            counter = sportsTypeList.size() - 1;
        // drawArc measures angles clockwise from 3 o'clock, so -90 starts at the top.
        float start = -90;
        float sweepAngle = 360f / sportsTypeList.size();
        for(int i = 0;i <= counter;i++){
            int stype = sportsTypeList.get(i);
            Paint paint = null;
            if(stype == 1){
                paint = PaintSports;
            }else if(stype == 2){
                paint = PaintSleep;
            }else if(stype == 3){
                paint = PaintTravel;
            }else paint = PaintEmpty;

            // With 144 slots each sweep is 2.5°. A lineWidth of 1 shifts the start by 1° and draws
            // 1.5°, leaving a 1° gap.
            canvas.drawArc(oval, start + lineWidth, sweepAngle - lineWidth, false, paint);
            start += sweepAngle;
        }
        //逐段绘制的动画，绘制到最后一段后停止
        if(counter < sportsTypeList.size() - 1)
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    counter ++;
                    invalidate();
                }
            },10);
    }


}
