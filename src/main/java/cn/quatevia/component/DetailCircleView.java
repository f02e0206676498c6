/*
 * Draws a ring split into three arcs for the acting, sitting and sleeping counts, laid end to end
 * clockwise from the right-hand side. update stores the counts, and calcPercent turns them into
 * shares of their total. invalidate then has onDraw read those shares. init runs calcPercent once,
 * so the shares are defined before any update. Each later segment is drawn in the same white with
 * a lower alpha, and round dots are painted at the arc ends as caps.
 */
package cn.quatevia.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.quatevia.util.Util;

public class DetailCircleView extends View {
    static final String TAG = DetailCircleView.class.getSimpleName();

    Context context;
    Paint paint;

    /**
     * Raw counts from the last update. All start at 0, so the calcPercent call in init takes the
     * zero-total branch.
     */
    private int sitting=0;
    private int sleeping=0;
    private int acting=0;
    private float sitPercent;
    private float sleepPercent;
    private float actPercent;
    /**
     * Stroke width in pixels. It is also the diameter of the end-cap dots, and half of it insets
     * the arc bounds so the stroke is not clipped at the view edge.
     */
    private float circleWidth = 25;
    final int fullAngle = 360;

    public DetailCircleView(Context context) {
        super(context);
        init(context);
    }

    public DetailCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	/*
	 * update status, draw activity, sitting and sleeping
	 */

    public void update(int sitting, int sleeping, int acting) {
        this.sitting = sitting;
        this.sleeping = sleeping;
        this.acting = acting;
        calcPercent();
        invalidate();
    }

    void calcPercent(){
        // Summing into a float makes each division below fractional rather than integer. Counts of
        // 1 sitting, 1 sleeping and 2 acting give shares of 0.25, 0.25 and 0.5.
        float sum = this.sitting + this.sleeping + this.acting;
        if(sum>0){
            sitPercent = this.sitting/sum;
            sleepPercent = this.sleeping/sum;
            actPercent = this.acting / sum;
        }else{
            // With a zero total only the sitting share is nonzero, so onDraw gives the acting and
            // sleeping arcs no sweep.
            sitPercent = 100;
            sleepPercent = 0;
            actPercent = 0;
        }


    }

    void init(Context context) {
        this.context = context;
        calcPercent();

        paint = new Paint();
        paint.setStrokeWidth(circleWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs and always reports a 150dp square.
        int width = Util.dipToPx(context, 150);
        setMeasuredDimension(width, width);
    }

    /**
     * Converts an angle in degrees to a point on the stroke's centre line. At 0 degrees it gives
     * (2r + w/2, r + w/2), the right-hand point where drawArc also starts. Larger angles move
     * clockwise because canvas y grows downward.
     */
    SSPoint calcPoint(float radius, float angle) {
        double x = radius * (1.0 + Math.cos(2 * angle * Math.PI / 360)) + circleWidth / 2;
        double y = radius * (1.0 + Math.sin(2 * angle * Math.PI / 360)) + circleWidth / 2;
        SSPoint ssPoint = new SSPoint((float) x, (float) y);
        return ssPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rect = new RectF(circleWidth / 2, circleWidth / 2, getWidth() - circleWidth / 2, getHeight() - circleWidth / 2);
        float radius = getWidth() / 2 - circleWidth / 2;
        SSPoint circle;
        paint.setStrokeWidth(circleWidth);

        float offsetAngle = 0;
        float rotateAngle = 0;

        // Segments are laid end to end: acting starts at 0 degrees, sitting where acting ends, and
        // sleeping where sitting ends. With shares 0.5, 0.25 and 0.25, acting sweeps 0 to 180,
        // sitting 180 to 270 and sleeping 270 to 360.
        rotateAngle = fullAngle*actPercent;
        paint.setAlpha(255);
        canvas.drawArc(rect, offsetAngle, rotateAngle, false, paint);
        // FILL paints solid caps at both ends of the acting arc. The style must return to STROKE
        // before the next drawArc, or that arc would be drawn as a filled segment instead of a
        // ring piece.
        paint.setStyle(Paint.Style.FILL);
        circle = calcPoint(radius, offsetAngle);
        canvas.drawCircle(circle.getX(), circle.getY(), circleWidth / 2, paint);
        circle = calcPoint(radius, offsetAngle + rotateAngle);
        canvas.drawCircle(circle.getX(), circle.getY(), circleWidth / 2, paint);
        paint.setStyle(Paint.Style.STROKE);

        offsetAngle += rotateAngle;
        rotateAngle = fullAngle*sitPercent;
        // Alpha drops from 255 to 102 to 25 so each later segment is dimmer against the same
        // white. The sitting arc gets a cap only at its end, because its start is covered by the
        // acting arc's end cap.
        paint.setAlpha(102);
        canvas.drawArc(rect, offsetAngle, rotateAngle, false, paint);
        paint.setStyle(Paint.Style.FILL);
        circle = calcPoint(radius, offsetAngle + rotateAngle);
        canvas.drawCircle(circle.getX(), circle.getY(), circleWidth / 2, paint);
        paint.setStyle(Paint.Style.STROKE);

        offsetAngle += rotateAngle;
        rotateAngle = fullAngle*sleepPercent;
        paint.setAlpha(25);
        canvas.drawArc(rect, offsetAngle, rotateAngle, false, paint);

    }
}
