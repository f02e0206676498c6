/*
 * Draws a white, semi-transparent filled curve through a series of values, with a small circle,
 * dashed line and bottom label at each value, and a highlighted band plus value box for the tapped
 * value. Measuring sets drawRect and itemWidth from the screen size. updateData copies the values
 * and calls buildPath, which turns them into crossingPoints, smooths them with Catmull-Rom into
 * savedPoints, and cuts them into fill paths (stepPathList) and one band per value
 * (stepPathListTemp). onDraw paints all of these. onTouchEvent picks a band index into
 * clickTempPath, and the gesture listener posts an event when the floating circle is tapped.
 * updateData reads drawRect as the last measure pass left it.
 */
package cn.quatevia.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.quatevia.R;
import cn.quatevia.event.FloatPointClickEvent;
import cn.quatevia.util.Util;

import java.util.ArrayList;

/**
 * 画周折线图的view
 * <p>
 * updateData 用于更新图上的数据，只是重置数据并重绘
 * <p>
 * 0.添加点击竖线显示图形详细信息功能
 * 1.通过path画周视图
 * 2.支持0点
 * 3.通过手势处理，检测动态点的点击
 */
public class ChartLimitView extends View {


    private Context context;

    static String TAG =
            ChartLimitView.class.getName();
    /**
     * Static, so every instance shares it; (screen width − 10 − 10 − 240) / 6 in integer math,
     * e.g. (1080 − 260) / 6 = 136.
     */
    static int itemWidth;

    private int leftMarginWidth = 10;
    private int rightMarginWidth = 10;
    private int topMargin = 30;
    /**
     * Taken from the usable width; half of it is added to the right edge of stepRect.
     */
    private int outSideMargin = 240;


    /**
     * 特定的数据,包括日，周，月
     * 1. 一维数组
     * 2. 对应的字符串数组
     */
    ArrayList<Float> stepData = new ArrayList<Float>();
    /**
     * Labels read by the same index as crossingPoints in onDraw, so there must be at least as many
     * labels as values.
     */
    ArrayList<String> strData = new ArrayList<String>();


    /**
     * Shared by the fill, labels and value box; onDraw sets its alpha before each use because the
     * draw helpers change alpha and text size.
     */
    private Paint fillPaint = new Paint();
    /**
     * Reconfigured on every call by drawDashLine and drawFloatingCircle.
     */
    private Paint circlePaint = new Paint();

    /**
     * 绘制好的画面区 Path
     */
    ArrayList<Path> stepPathList = new ArrayList<Path>();

    /**
     * 绘制好的画面区 Path 用于显示竖线及默认与点击
     */
    ArrayList<Path> stepPathListTemp = new ArrayList<Path>();

    /**
     * 选中的哪个path;
     */
    int clickTempPath = -1;

    /**
     * 随数据个数变化的绘制区域
     */
    Rect stepRect;

    /**
     * 固定的绘制区域，不管数据有多少，最基本的框
     */
    Rect drawRect = new Rect();

    /**
     * 用于显示的数据以及动态圆圈位置
     */
    private ArrayList<SSPoint> savedPoints = new ArrayList<SSPoint>();

    /**
     * Stays 0 until onDraw has data to draw; while it is 0 the tap hit test is skipped.
     */
    private int floatCircleX = 0;
    private float floatCircleStepY = 0.0f;
    /**
     * Used both as the tap hit radius and for the circle sizes 10, 8 and 5.
     */
    private int floatCircleRadius = 10;
    /**
     * Unit suffix for the value box; the value "m" switches to hour and minute formatting. It must
     * not be null, since onDraw calls equals on it.
     */
    private String partStr;

    /**
     * 放n个point,绘制对应的tempLine,检测点击区域，
     */
    ArrayList<SSPoint> crossingPoints = new ArrayList<SSPoint>();


    private GestureDetector gestureDetector;

    /**
     * 零值对应的基线高度
     */
    int zeroHeightStep;

    private int viewHeight;

    /**
     * Screen width, static and overwritten by each new instance.
     */
    static int minViewWidth = 0;

    /**
     * Only the XML constructor exists; the fill starts white at alpha 30.
     */
    public ChartLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        minViewWidth = Util.getScreenWidth(context);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAlpha(30);
        fillPaint.setAntiAlias(true);

        ViewConfiguration.get(context);

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

            // These return values go nowhere, because onTouchEvent ignores the detector's result,
            // so onSingleTapUp still fires.
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }


            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                boolean needRedraw = false;

                Log.d(TAG, "single tap up " + motionEvent.getX() + " " + motionEvent.getY());

                if (floatCircleX != 0) {
                    double dx, dy, r;
                    // Adds the scroll offsets so the touch is in the same content coordinates as
                    // floatCircleX. E.g. a tap at (540, 200) with no scroll and a circle at (540,
                    // 195) gives r = 5 ≤ 10, so the event is posted.
                    dx = (getScrollX() + motionEvent.getX()) - floatCircleX;
                    dy = (getScrollY() + motionEvent.getY()) - floatCircleStepY;
                    r = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                    if (r <= floatCircleRadius) {
                        FloatPointClickEvent fpce = new FloatPointClickEvent(0);
                        Util.eventPost(fpce);
                        needRedraw = true;
                    }
                }
                return needRedraw;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                return false;
            }
        });

    }


    /**
     * 给view填充数据并重绘
     *
     * @param data
     * @param strdata
     */
    public void updateData(ArrayList data, ArrayList<String> strdata, String partStr) {

        // Recomputed here as in measureHeight, so it matches the current screen width.
        itemWidth = (minViewWidth - leftMarginWidth - rightMarginWidth - outSideMargin) / 6;
        this.partStr = partStr;

        stepData.clear();
        strData.clear();

        // A null data list leaves stepData empty; strdata has no null check and must be non-null.
        if (data != null) stepData.addAll(data);
        strData.addAll(strdata);

        // With no values the fill paths are cleared, so onDraw only logs; savedPoints and
        // crossingPoints keep their previous contents.
        if (data == null || data.size() <= 0) {
            stepPathList.clear();

        } else {
            savedPoints.clear();
            stepPathList.clear();

            // The right edge grows with the number of values, e.g. left 10, 7 values, itemWidth
            // 136: 10 + 952 + 120 = 1082.
            int x1 = drawRect.left + data.size() * itemWidth + outSideMargin / 2;
            stepRect = new Rect(drawRect.left, drawRect.height() / 3, x1, drawRect.bottom);
            // Zero values sit on this baseline, one third of stepRect's height above its bottom.
            zeroHeightStep = stepRect.height() / 3;

            // Besides filling stepPathList and savedPoints, this also rebuilds crossingPoints and
            // stepPathListTemp and clears the selection.
            buildPath(stepData, stepRect, zeroHeightStep, stepPathList, savedPoints);
        }

        invalidate();

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width is the spec's size whatever the mode; height comes from the screen size, not the
        // spec.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

    }

    private int measureWidth(int measureSpec) {

        return MeasureSpec.getSize(measureSpec);
    }


    private int measureHeight(int measureSpec) {
        // Screen height minus 420 dp in pixels. This method also sets itemWidth and drawRect, so
        // measuring is what sizes the chart area.
        viewHeight = Util.getScreenHeight(context) - Util.dipToPx(context, 420);
        itemWidth = (minViewWidth - leftMarginWidth - rightMarginWidth - outSideMargin) / 6;

        // Right edge = screen width − 10 − 10 − 240, e.g. 820 on a 1080-pixel screen; bottom is
        // viewHeight.
        drawRect.set(leftMarginWidth, topMargin, minViewWidth - rightMarginWidth - leftMarginWidth - outSideMargin, viewHeight);

        return viewHeight;
    }

    /**
     * 使用catmull-rom算法对控制点插值，x超过maxX的插值点丢弃
     *
     * @param maxX
     * @param sspoint
     * @param save
     */
    private void catmullRom(float maxX, ArrayList<SSPoint> sspoint, ArrayList<SSPoint> save) {

        // Fewer than four control points adds nothing; buildPath pads the list with three extra
        // points, so any non-empty data reaches four.
        if (sspoint.size() >= 4) {
            /*
            这个参数决定在每组控制点之间插入多少个点，以使得线路显示得更平滑。

             */
            int seg = 100;

            /*
            step2：使用catmull-rom算法，插入一系列等距插值
             */


            save.add(sspoint.get(0));
            // Segment i runs from point i to point i + 1, using i − 1 and i + 2 to shape the
            // curve. The last segment therefore ends on the first trailing pad, taking the curve
            // back to the baseline.
            for (int i = 1; i < sspoint.size() - 2; i++) {
                SSPoint v0 = sspoint.get(i - 1);
                SSPoint v2 = sspoint.get(i);
                SSPoint v3 = sspoint.get(i + 1);
                SSPoint v4 = sspoint.get(i + 2);

                // t runs 1..100, so each segment adds 100 points; at t = 100 the formula gives
                // exactly v3, and v2 is not repeated because the previous segment already ended
                // there.
                for (float t = 1; t <= seg; t++) {
                    float tt = t * (1.0f / seg);
                    float ttt = tt * tt;
                    SSPoint temp = new SSPoint();
                    //catmull-rom 计算公式
                    temp.x = (float) (0.5 * ((2 * v2.x + (v3.x - v0.x) * tt + (2 * v0.x - 5 * v2.x + 4 * v3.x - v4.x) * ttt + (3 * v2.x - v0.x - 3 * v3.x + v4.x) * ttt * tt)));
                    temp.y = (float) (0.5 * ((2 * v2.y + (v3.y - v0.y) * tt + (2 * v0.y - 5 * v2.y + 4 * v3.y - v4.y) * ttt + (3 * v2.y - v0.y - 3 * v3.y + v4.y) * ttt * tt)));

                    // Points past maxX (stepRect's right edge) are dropped.
                    if (temp.x <= maxX) {
                        save.add(temp);
                    }
                }
            }
        }
    }


    /**
     * calcuate the max data
     *
     * @param data
     * @return
     */

    float getDataMax(ArrayList<Float> data) {
        // Starting at 0 means all-negative or all-zero data returns 0.
        float maxData = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) > maxData) {
                maxData = data.get(i);
            }
        }
        return maxData;

    }



    /**
     * 步骤一：根据rawpoint 绘制出二维坐标图
     * 步骤二：通过catmull-rom算法，插入一系列等距插值
     * 步骤三：绘制起跑点，为path开启状态，并添加到path中
     * 步骤四：遍历插值，将插值添加到path中，每200个点处新建path
     * 步骤五：添加完最后一个点后，添加终点，并闭合path
     * 步骤六：回到自身，调用onDraw()进行绘制
     *
     * @param data
     * @param drawRect
     * @param zeroHeightStep
     * @param pathArrayList
     * @param savedPoints
     */

    void buildPath(ArrayList<Float> data, Rect drawRect, float zeroHeightStep, ArrayList<Path> pathArrayList, ArrayList<SSPoint> savedPoints) {

        float ratioX, ratioY;
        if (data == null || data.size() == 0) {
            return;
        }
        // Both operands are ints, so this is integer division, e.g. width 1072 over 7 values gives
        // 153.
        ratioX = drawRect.width() / data.size();
        ratioY = 0.1f;

        float maxData = getDataMax(data);

        if (maxData > 0) {
            // Scales the largest value to stepRect's top: bottom − zeroHeightStep − max × ratioY =
            // top.
            ratioY = (drawRect.height() - zeroHeightStep) / maxData;
        }


        /*
        step1：遍历原始数组，将其化成二维数字，并计入数组中。
         */
        crossingPoints.clear();

        //通过二维数组将原始数据转为关键点，存储在crossingPoints中
        for (int i = 0; i < data.size(); i++) {

            Float temp = data.get(i);
            // Null, zero and negative values are all placed on the baseline.
            if (temp != null && temp > 0) {
                crossingPoints.add(new SSPoint(drawRect.left + i * ratioX, drawRect.bottom - zeroHeightStep - temp * ratioY));
            } else {
                crossingPoints.add(new SSPoint(drawRect.left + i * ratioX, drawRect.bottom - zeroHeightStep));
            }

        }

        //catmull-rom 需要在末尾补两个点、在开头补一个点作为控制点，插值后再移除

        int len = crossingPoints.size();
        // Two trailing pads on the baseline, one step apart; one leading pad is inserted just
        // below.
        for (int t = 0; t < 2; t++) {
            crossingPoints.add(new SSPoint(drawRect.left + (len + t) * ratioX, drawRect.bottom - zeroHeightStep));
        }

        /*
        步骤2：使用catmull-rom算法，插入一系列等距插值
         */
        //支持 0
        crossingPoints.add(0, new SSPoint(drawRect.left - ratioX, drawRect.bottom - zeroHeightStep));
        // The pads are removed afterwards, so crossingPoints again holds one point per value for
        // the circles, labels, bands and tap tests.
        catmullRom((float) drawRect.right, crossingPoints, savedPoints);
        crossingPoints.remove(crossingPoints.size() - 1);
        crossingPoints.remove(crossingPoints.size() - 1);
        crossingPoints.remove(0);

        /**
         * 填充画区以及显示时间竖线分界

         */


        //构建path,每200个点一块，分别+bottom形成path
        Path myPath = new Path();

        // First pass: every 200 curve points are closed down to the bottom into one fill path, and
        // each new path starts at the last point of the one before.
        int index = 0;
        SSPoint startPoint = new SSPoint();

        SSPoint temp;
        for (int k = 0; k < savedPoints.size(); k++) {

            temp = savedPoints.get(k);
            if (index == 0) {

                myPath = new Path();
                myPath.moveTo(temp.x, temp.y);
                startPoint.setX(temp.x);
                startPoint.setY(temp.y);
                index++;
            } else if (index <= 200) {
                myPath.lineTo(temp.x, temp.y);
                index++;
            }

            if (index == 200 || k == savedPoints.size() - 1) {

                myPath.lineTo(temp.x, drawRect.bottom);
                myPath.lineTo(startPoint.x, drawRect.bottom);
                myPath.lineTo(startPoint.x, startPoint.y);
                myPath.close();
                pathArrayList.add(myPath);
                if (index == 200) {
                    index = 0;

                    myPath = new Path();
                    myPath.moveTo(temp.x, temp.y);
                    startPoint.setX(temp.x);
                    startPoint.setY(temp.y);
                    index++;
                }
            }
        }


        /**
         * 分类，绘制背景时，根据crossingPoint来绘制
         */
        index = 0;
        // Second pass: a band is cut each time the curve passes the current value's x plus half an
        // itemWidth, and whatever remains forms the final band.
        int tempIndex = 0;
        stepPathListTemp.clear();
        // Bands were just rebuilt, so any earlier selection index is dropped.
        clickTempPath = -1;

        for (int k = 0; k < savedPoints.size(); k++) {

            temp = savedPoints.get(k);
            if (index == 0) {

                myPath = new Path();
                myPath.moveTo(temp.x, temp.y);
                startPoint.setX(temp.x);
                startPoint.setY(temp.y);
                index++;
            } else if (index <= 200) {
                myPath.lineTo(temp.x, temp.y);
                index++;
            }

            if (tempIndex < crossingPoints.size() - 1 && temp.getX() >= crossingPoints.get(tempIndex).getX() + itemWidth / 2) {

                myPath.lineTo(temp.x, drawRect.bottom);
                myPath.lineTo(startPoint.x, drawRect.bottom);
                myPath.lineTo(startPoint.x, startPoint.y);
                myPath.close();
                stepPathListTemp.add(myPath);
                tempIndex++;

                index = 0;

                myPath = new Path();
                myPath.moveTo(temp.x, temp.y);
                startPoint.setX(temp.x);
                startPoint.setY(temp.y);
                index++;
            } else if (k == savedPoints.size() - 1) {

                myPath.lineTo(temp.x, drawRect.bottom);
                myPath.lineTo(startPoint.x, drawRect.bottom);
                myPath.lineTo(startPoint.x, startPoint.y);
                myPath.close();
                stepPathListTemp.add(myPath);
            }
        }


        Log.d(TAG, "path size: " + pathArrayList.size());
    }


    /**
     * 遍历并绘制所有path
     *
     * @param canvas
     */
    void drawPaths(Canvas canvas, ArrayList<Path> pathArrayList) {
        for (int i = 0; i < pathArrayList.size(); i++) {
            canvas.drawPath(pathArrayList.get(i), fillPaint);

        }
    }


    /*
    @param canvas
    用来绘制的画布
    */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        long begin_time = System.currentTimeMillis();
        if (stepPathList.size() > 0) {

            /**
             * 绘制背景色彩区域
             */

            fillPaint.setAlpha(30);
            drawPaths(canvas, stepPathList);

            /**
             * 浮点位置：x轴根据view的scroll来确定，y轴取曲线上对应的位置；并在各数据点画圆
             */
            floatCircleX = getScrollX() + Util.getScreenWidth(context) / 2;
            // The circle's x is the screen centre in content coordinates; its y is the curve
            // height there.
            floatCircleStepY = getCurrentY(savedPoints, floatCircleX);

            fillPaint.setAlpha(255);
            // Circles, dashed lines and labels are drawn only while the screen centre lies inside
            // stepRect.
            if (floatCircleX >= stepRect.left && floatCircleX <= stepRect.right) {
                for (int i = 0; i < crossingPoints.size(); i++) {
                    SSPoint tempSS = crossingPoints.get(i);
                    drawFloatingCircle(tempSS.getX(), tempSS.getY(), canvas);


                    //画出虚线及底部标题，首尾的标题位置单独调整
                    drawDashLine(tempSS.getX(), tempSS.getY(), canvas);
                    // Labels start left of their point: 6 for the first, 12 for middle ones, and
                    // for the last 10, 20 or 40 depending on text length (1, 2–3, more than 3
                    // characters).
                    if (i == crossingPoints.size() - 1) {
                        if (strData.get(i).length() > 3) {
                            drawDasText(tempSS.getX() - 40, canvas, fillPaint, strData.get(i));
                        } else if (strData.get(i).length() > 1) {
                            drawDasText(tempSS.getX() - 20, canvas, fillPaint, strData.get(i));
                        } else {
                            drawDasText(tempSS.getX() - 10, canvas, fillPaint, strData.get(i));
                        }
                    } else if (i == 0) {
                        drawDasText(tempSS.getX() - 6, canvas, fillPaint, strData.get(i));
                    } else {
                        drawDasText(tempSS.getX() - 12, canvas, fillPaint, strData.get(i));
                    }
                }
            }

            /**
             * 绘制半透明区域以及选择区域
             */
            if (stepPathListTemp != null) {
                // The selected band is drawn at alpha 160, then the value box at alpha 100.
                fillPaint.setAlpha(160);
                if (clickTempPath >= 0) {
                    canvas.drawPath(stepPathListTemp.get(clickTempPath), fillPaint);

                    fillPaint.setAlpha(100);

                    // Points before the second-to-last get the box starting at the point. The
                    // second-to-last shifts it 50 left only for hour-minute text with leftover
                    // minutes. The last places it so its right edge, len × 18 + 25 wide, meets the
                    // point.
                    if (clickTempPath < crossingPoints.size() - 2) {
                        if(!partStr.equals("m"))
                        drawRectAndText(crossingPoints.get(clickTempPath).getX(), crossingPoints.get(clickTempPath).getY(), canvas, fillPaint,String.valueOf(stepData.get(clickTempPath))+partStr);
                        else{
                            // Hours are value / 60 cut to an int; the leftover is a float, so 135
                            // gives "2", the hour string, "15.0", then the minute string.
                            String temp = (int) (stepData.get(clickTempPath)/60)+context.getString(R.string.hour);
                            if(stepData.get(clickTempPath)%60 != 0){
                                temp = (int) (stepData.get(clickTempPath)/60)+context.getString(R.string.hour)+stepData.get(clickTempPath)%60+context.getString(R.string.minute);
                            }
                            drawRectAndText(crossingPoints.get(clickTempPath).getX(), crossingPoints.get(clickTempPath).getY(), canvas, fillPaint,temp);
                        }
                    } else if (clickTempPath < crossingPoints.size() - 1) {
                        if(!partStr.equals("m"))
                        drawRectAndText(crossingPoints.get(clickTempPath).getX(), crossingPoints.get(clickTempPath).getY(), canvas, fillPaint,String.valueOf(stepData.get(clickTempPath))+partStr);
                        else{
                            String temp = (int) (stepData.get(clickTempPath)/60)+context.getString(R.string.hour);
                            if(stepData.get(clickTempPath)%60 != 0){
                                temp = (int) (stepData.get(clickTempPath)/60)+context.getString(R.string.hour)+stepData.get(clickTempPath)%60+context.getString(R.string.minute);
                                drawRectAndText(crossingPoints.get(clickTempPath).getX()-50, crossingPoints.get(clickTempPath).getY(), canvas, fillPaint,temp);
                            }else{
                                drawRectAndText(crossingPoints.get(clickTempPath).getX(), crossingPoints.get(clickTempPath).getY(), canvas, fillPaint,temp);
                            }
                        }
                    } else {
                        if(!partStr.equals("m")) {
                            String temp = String.valueOf(stepData.get(clickTempPath))+partStr;
                            drawRectAndText(crossingPoints.get(clickTempPath).getX() - temp.length() * 18 - 25, crossingPoints.get(clickTempPath).getY(), canvas, fillPaint, String.valueOf(stepData.get(clickTempPath))+partStr);
                        }else{
                            String temp = (int) (stepData.get(clickTempPath)/60)+context.getString(R.string.hour);
                            if(stepData.get(clickTempPath)%60 !=0){
                                temp = (int) (stepData.get(clickTempPath)/60)+context.getString(R.string.hour)+stepData.get(clickTempPath)%60+context.getString(R.string.minute);
                            }
                            drawRectAndText(crossingPoints.get(clickTempPath).getX() - temp.length() * 18 - 25, crossingPoints.get(clickTempPath).getY(), canvas, fillPaint, temp);
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "no data");
        }

        long end_time = System.currentTimeMillis();
        Log.d(TAG, "draw cost " + (end_time - begin_time));


    }


    /**
     * 根据x轴的准确位置，寻找y轴的位置
     *
     * @param savedPoints
     * @param x
     * @return
     */

    float getCurrentY(ArrayList<SSPoint> savedPoints, float x) {

        // Scans from the end for the last curve point strictly left of x; returns 0 when there is
        // none.
        float y = 0.0f;

        for (int i = savedPoints.size() - 1; i >= 0; i--) {
            if (x > savedPoints.get(i).x) {
                y = savedPoints.get(i).y;
                break;
            }
        }

        return y;
    }

    /**
     * 画虚线
     *
     * @param x
     * @param y
     * @param canvas
     */
    void drawDashLine(float x, float y, Canvas canvas) {

        Path dashPath = new Path();
        dashPath.moveTo(x, y);
        // Ends 80 above the bottom, clear of the labels drawn at bottom − 50.
        dashPath.lineTo(x, drawRect.bottom - 80);


        // Dashes of 5 on and 5 off, starting 1 into the pattern.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

        circlePaint.setPathEffect(effects);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAlpha(250);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(1);
        canvas.drawPath(dashPath, circlePaint);

    }

    /**
     * 画底部时间
     *
     * @param x
     * @param canvas
     */
    void drawDasText(float x, Canvas canvas, Paint circlePaint, String temp) {
        // Changes the text size of the paint passed in, which is fillPaint in onDraw, and leaves
        // it changed.
        circlePaint.setTextSize(22);
        canvas.drawText(temp, x, drawRect.bottom - 50, circlePaint);
    }

    /**
     * 画圆角矩形及其中的文字
     *
     * @param x
     * @param y
     * @param canvas
     */
    void drawRectAndText(float x, float y, Canvas canvas, Paint circlePaint,String temp) {
        // Box width is len × 18 + 25, from 60 to 20 above the point; the text sits 10 in, with its
        // baseline 30 above. Alpha is left at 255 on the shared paint.
        canvas.drawRoundRect(new RectF(x, y - 60, temp.length() * 18 + x + 25, y - 20), 10, 10, circlePaint);
        circlePaint.setTextSize(25);
        circlePaint.setAlpha(255);
        canvas.drawText(temp, x + 10, y - 30, circlePaint);
    }


    /**
     * 画小圆
     *
     * @param x
     * @param y
     * @param canvas
     */
    void drawFloatingCircle(float x, float y, Canvas canvas) {

        circlePaint.setColor(Color.WHITE);
        circlePaint.setAlpha(60);

        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);

        circlePaint.setStrokeWidth(1);

        // Two outline rings of radius 10 and 8 at low alpha, then a near-opaque dot of radius 5.
        canvas.drawCircle(x, y, floatCircleRadius, circlePaint);
        canvas.drawCircle(x, y, floatCircleRadius - 2, circlePaint);

        circlePaint.setStyle(Paint.Style.FILL);

        circlePaint.setAlpha(250);

        canvas.drawCircle(x, y, floatCircleRadius - 5, circlePaint);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event is passed to the detector for the floating circle tap; its result is
        // ignored.
        gestureDetector.onTouchEvent(event);
        boolean ret = true;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:
                // The tap picks one of seven bands, each ending half an item width past a data
                // point. Anything right of the sixth point selects index 6, or the last index when
                // there are only six points. With fewer than six points a tap changes nothing. The
                // result is shown on the next draw.
                if(crossingPoints.size() < 6){
                    // not enough points for the bands below
                }else if(event.getX() <= crossingPoints.get(0).getX()+itemWidth/2){
                    // Uses the raw touch x without the scroll offset, unlike the circle hit test.
                    clickTempPath = 0;
                }else if(event.getX() > crossingPoints.get(0).getX()+itemWidth/2 && event.getX() <= crossingPoints.get(1).getX()+itemWidth/2){
                    clickTempPath = 1;
                }else if(event.getX() > crossingPoints.get(1).getX()+itemWidth/2 && event.getX() <= crossingPoints.get(2).getX()+itemWidth/2){
                    clickTempPath = 2;
                }else if(event.getX() > crossingPoints.get(2).getX()+itemWidth/2 && event.getX() <= crossingPoints.get(3).getX()+itemWidth/2){
                    clickTempPath = 3;
                }else if(event.getX() > crossingPoints.get(3).getX()+itemWidth/2 && event.getX() <= crossingPoints.get(4).getX()+itemWidth/2){
                    clickTempPath = 4;
                }else if(event.getX() > crossingPoints.get(4).getX()+itemWidth/2 && event.getX() <= crossingPoints.get(5).getX()+itemWidth/2){
                    clickTempPath = 5;
                }else if(event.getX() > crossingPoints.get(5).getX()+itemWidth/2){
                    clickTempPath = Math.min(6, crossingPoints.size() - 1);
                }
                // Every event is consumed, and a redraw is requested even when the selection did
                // not change.
                ret = true;
                invalidate();
                break;
        }

        return ret;

    }


}
