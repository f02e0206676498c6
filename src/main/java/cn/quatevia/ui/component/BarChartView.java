/*
 * Draws one horizontal bar of sleep segments, each as wide as its share of the minutes, with a
 * bracket line and start and end time labels underneath. setSleepStatusList supplies the segments
 * and the total minutes used as the scale, and onSizeChanged fixes the bar rectangle. onDraw lays
 * the segments left to right in list order, coloured by status. With no data, the whole bar is
 * drawn in the empty colour with fixed labels.
 */
package cn.quatevia.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import cn.quatevia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠时用的柱状图
 */
public class BarChartView extends View {


    private static String TAG = BarChartView.class.getName();

    /**
     * These paints are static and so shared by every instance; onDraw sets a new shader on them
     * for each segment before drawing.
     */
    private static Paint PaintDeepSleep = new Paint();
    private static Paint PaintLightSleep = new Paint();
    private static Paint PaintOther = new Paint();

    private static Paint PaintLine = new Paint();


    /**
     * Start and end colours of the vertical gradients for light and deep sleep. ColorEmpty is used
     * for both ends of its gradient, giving a flat fill.
     */
    private static int ColorSleepLight1 = 0xffe7d2f7;
    private static int ColorSleepLight2 = 0xffb279e7;
    private static int ColorSleepDeep1 = 0xff9b89de;
    private static int ColorSleepDeep2 = 0xff5c4f99;
    private static int ColorEmpty = 0x60ffffff;


    int height;
    int width;

    int index = 0;

    Handler mHandler = new Handler();
    int counter = 0;
    private RectF rectBarChart;
    /**
     * Minutes represented by the full bar width; 0 falls back to 480 in onDraw.
     */
    private int totalTime;
    private List<SleepStatusData> sleepStatusList;

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No attribute from R.styleable.BarChart is read; the array is only obtained and recycled.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.BarChart);

        initView();

        mTypedArray.recycle();
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, then repaints.
     */
    public void setSleepStatusList(ArrayList<SleepStatusData> list, int time) {
        this.sleepStatusList = list;
        totalTime = time;
        initView();
        invalidate();
    }

    private int getDpValue(int w) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, getContext().getResources().getDisplayMetrics());
    }


    public void initView() {

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i(TAG, "OnSizeChanged()");
        // Sizes outside 1 to 9999 are ignored and keep the previous rectangle. onDraw reads
        // rectBarChart, so at least one size must have been accepted before drawing.
        if (w > 0 && h > 0 && w < 10000 && h < 10000) {
            height = h;
            width = w;
            // The bar fills the top 3/5 of the height; for h = 200 with no padding it spans y 0 to
            // 120. Its right edge is the width plus the left padding.
            rectBarChart = new RectF(getPaddingLeft(), getPaddingTop(),
                    width + getPaddingLeft(), height * 3 / 5 + getPaddingTop());
        }


        super.onSizeChanged(w, h, oldw, oldh);
    }


    public void setIndex(int i) {
        this.index = i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String startTime = "00:00";
        String endTime = "8:30";

        if(sleepStatusList == null || sleepStatusList.size() == 0){
            //没有数据，则全部绘制成没有睡眠
            int totalSleepMin = 480;
            int axisXPosition = getPaddingLeft();
            int sleepMin = 480;
            // dataLen equals width here, since both minute counts are 480.
            int dataLen = width * sleepMin / totalSleepMin;

            RectF dataRect = new RectF(axisXPosition
                    , rectBarChart.top , axisXPosition + dataLen , rectBarChart.bottom);

            LinearGradient lgOther = new LinearGradient(dataRect.left, dataRect.top, dataRect.left, dataRect.bottom,
                    ColorEmpty, ColorEmpty, Shader.TileMode.MIRROR);
            PaintOther.setShader(lgOther);
            canvas.drawRect(dataRect, PaintOther);
        }else{
            SleepStatusData ssBegin = sleepStatusList.get(0);
            SleepStatusData ssEnd = sleepStatusList.get(sleepStatusList.size() - 1);
            // Minutes are zero-padded to two digits and hours are not: 7 h 5 min gives 7:05, and
            // 23 h 40 min gives 23:40.
            if(ssBegin.startMin < 10)
                startTime = ssBegin.startHour + ":0" + ssBegin.startMin;
            else
                startTime = ssBegin.startHour + ":" + ssBegin.startMin;


            if(ssEnd.endMin < 10)
                endTime = ssEnd.endHour + ":0" + ssEnd.endMin;
            else
                endTime = ssEnd.endHour + ":" + ssEnd.endMin;

            // The fallback keeps the division below from dividing by zero.
            int totalSleepMin = (totalTime == 0 ? 480 : totalTime);
            int axisXPosition = getPaddingLeft();
            for(SleepStatusData ssData:sleepStatusList){
                //计算长度
                int sleepMin = (ssData.endHour - ssData.startHour) * 60 + ssData.endMin - ssData.startMin;
                int dataLen = width * sleepMin / totalSleepMin;
                RectF dataRect = new RectF(axisXPosition
                        , rectBarChart.top , axisXPosition + dataLen , rectBarChart.bottom);

                LinearGradient lgLight = new LinearGradient(dataRect.left, dataRect.top, dataRect.left, dataRect.bottom,
                        ColorSleepLight1, ColorSleepLight2, Shader.TileMode.MIRROR);
                LinearGradient lgDeep = new LinearGradient(dataRect.left, dataRect.top, dataRect.left, dataRect.bottom,
                        ColorSleepDeep1, ColorSleepDeep2, Shader.TileMode.MIRROR);
                LinearGradient lgOther = new LinearGradient(dataRect.left, dataRect.top, dataRect.left, dataRect.bottom,
                        ColorEmpty, ColorEmpty, Shader.TileMode.MIRROR);

                PaintLightSleep.setShader(lgLight);
                PaintDeepSleep.setShader(lgDeep);
                PaintOther.setShader(lgOther);
                // The rectangle is already built, so advancing the cursor here affects only the
                // next segment.
                axisXPosition += dataLen;
                // Status 0 draws light sleep, 1 deep sleep, and any other value the empty colour.
                if(ssData.status == 0){
                    //浅睡眠
                    canvas.drawRect(dataRect, PaintLightSleep);
                }else if(ssData.status == 1){
                    //深睡眠
                    canvas.drawRect(dataRect, PaintDeepSleep);
                }else{
                    //空闲(醒来的时间)
                    canvas.drawRect(dataRect, PaintOther);
                }
            }
        }


        int stroke = 1;
        // drawLines takes four floats per segment, so the 12 values make three segments: a left
        // tick from bottom+30 to bottom+40, a baseline at bottom+40, and a right tick back up.
        // pts[4..5] and pts[8..9] repeat the previous endpoints to chain them, and stroke insets
        // the ticks 1 px from the bar edges.
        float pts[] = new float[12];
        pts[0] = rectBarChart.left + stroke;
        pts[1] = rectBarChart.bottom + 30.0F;

        pts[2] = rectBarChart.left + stroke;
        pts[3] = rectBarChart.bottom + 40.0F;

        pts[4] = pts[2];
        pts[5] = pts[3];


        pts[6] = rectBarChart.right - stroke;
        pts[7] = rectBarChart.bottom + 40.0F;

        pts[8] = pts[6];
        pts[9] = pts[7];

        pts[10] = rectBarChart.right - stroke;
        pts[11] = rectBarChart.bottom + 30.0F;


        PaintLine.setColor(getResources().getColor(R.color.white_alpha50));
        PaintLine.setStrokeWidth(1);
        PaintLine.setStyle(Paint.Style.STROKE);

        PaintLine.setAntiAlias(true);
        canvas.drawLines(pts, PaintLine);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size and the offsets here are raw pixels, not passed through getDpValue.
        textPaint.setTextSize(24.0F);
        textPaint.setColor(0xffffffff);
        canvas.drawText(startTime,
                rectBarChart.left,
                rectBarChart.bottom + 80.0F,
                textPaint);


        Rect textRect = new Rect();
        textPaint.getTextBounds(endTime, 0, endTime.length(), textRect);

        // Subtracting the right edge of the text bounds right-aligns the end label with the bar.
        canvas.drawText(endTime,
                rectBarChart.right - textRect.right,
                rectBarChart.bottom + 80.0F,
                textPaint);

    }


}
