/*
 * Builds two smoothed, filled curves from a list of SyncDataItemInfo records in a horizontally
 * scrollable view: step counts in the lower half and love counts over the full draw area.
 * measureHeight sets drawRect and itemWidth. updateData copies the records into integer series and
 * has buildPath turn each series into Catmull-Rom points and closed fill Paths. onDraw fills the
 * step paths and places a floating circle at the content x under the screen center. It reads the
 * record values there and posts a NewPositionEvent through Util.eventPost. onTouchEvent drags the
 * view, the inner Flinger flings it, and a tap near the circle posts a FloatPointClickEvent.
 */
package cn.quatevia.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import cn.quatevia.event.FloatPointClickEvent;
import cn.quatevia.event.NewPositionEvent;
import cn.quatevia.util.Util;
import cn.symenia.sync.SyncDataItemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChartView extends View {

	static String TAG = ChartView.class.getName();
	/**
	 * Minimum number of slots the content width is divided into; fewer records still get slots
	 * this narrow.
	 */
	static final int defaultSize = 52;
	/**
	 * Static, so every ChartView instance shares it; the constructor sets it to six screen widths,
	 * the width the user scrolls through.
	 */
	static int minViewWidth = 0;
	/**
	 * Static and shared; updateData raises it to the record count when records outnumber it and
	 * otherwise resets it to defaultSize.
	 */
	static int maxItems = defaultSize;
	static int itemWidth;
	private int topMargin = 30;
	private List<SyncDataItemInfo> data = null;

	private boolean isToday = false;
	private boolean isFirstTime = false;
	private int interval = 30;
	private long startTime;
	private Bitmap bitmapPlus = null;

	/**
	 * One Integer per record, with zero for a missing step count; buildPath reads it as the step
	 * series.
	 */
	ArrayList stepData = new ArrayList();
	ArrayList loveData = new ArrayList();
	/**
	 * Distance in pixels from the bottom of each curve's rect to the line that zero or missing
	 * values sit on.
	 */
	int zeroHeightLove;
	int zeroHeightStep;

	private Paint fillPaint = new Paint();
	private Paint circlePaint = new Paint();

	ArrayList<Path> stepPathList = new ArrayList<Path>();
	ArrayList<Path> lovePathList = new ArrayList<Path>();
	Rect drawRect = new Rect();
	Rect stepRect;
	Rect loveRect;

	/**
	 * Interpolated step curve points in content coordinates, filled by catmullRom through
	 * buildPath and read by getCurrentY for the circle's height.
	 */
	private ArrayList<SSPoint> savedPoints = new ArrayList<SSPoint>();
	private ArrayList<SSPoint> savedLovePoints = new ArrayList<SSPoint>();

	/**
	 * Content x of the circle under the screen center; it stays 0 until the first onDraw with
	 * data, and onSingleTapUp treats 0 as nothing drawn yet.
	 */
	private int floatCircleX = 0;
	private float floatCircleStepY = 0;
	private float floatCircleLoveY = 0;

	/**
	 * Tap hit radius in pixels, separate from the 12dp radius that drawFloatingCircle paints.
	 */
	private int floatCircleRadius = 30;
	private Context context;

	private int rightMarginWidth;
	private int leftMarginWidth;

	private GestureDetector gestureDetector;

	public ChartView(Context context, AttributeSet attr) {
		super(context, attr);

		this.context = context;
		minViewWidth = Util.getScreenWidth(context) * 6;
		this.rightMarginWidth = 100;
		this.leftMarginWidth = 100;

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
		fillPaint.setAlpha(30);
		fillPaint.setAntiAlias(true);

		flinger = new Flinger(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();

		// The detector is used only for taps; dragging and flinging are handled in onTouchEvent,
		// so the other callbacks return false or do nothing.
		gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Log.d(TAG, "single tap up " + e.getX() + " " + e.getY());

				if (floatCircleX != 0) {
					// Adding the scroll offset turns the touch into content coordinates, matching
					// floatCircleX and the curve y values. The love circle is tested first, so
					// when both circles cover the tap the love event wins and carries the record's
					// love id.
					double distanceX = getScrollX() + e.getX() - floatCircleX;
					double distanceY1 = getScrollY() + e.getY() - floatCircleStepY;
					double distanceY2 = getScrollY() + e.getY() - floatCircleLoveY;
					double distance1 = Math.sqrt(Math.pow(distanceX, 2)
							+ Math.pow(distanceY1, 2));
					double distance2 = Math.sqrt(Math.pow(distanceX, 2)
							+ Math.pow(distanceY2, 2));
					if (distance2 <= floatCircleRadius) {
						FloatPointClickEvent event = new FloatPointClickEvent(1);
						event.setLoveId(getCurrentLoveId(floatCircleX));
						Util.eventPost(event);
						return true;
					}
					else if(distance1 <= floatCircleRadius){
						FloatPointClickEvent event = new FloatPointClickEvent(0);
						Util.eventPost(event);
						return true;
					}
				}
				
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});

	}

	public void setInterval(int timeInterval) {
		this.interval = timeInterval;
	}

	public void setBitmapPlus(Bitmap bitmapPlus) {
		this.bitmapPlus = bitmapPlus;
	}

	public void updateData(List<SyncDataItemInfo> data, boolean isToday,
			long startTime, int interval) {
		this.data = data;
		this.startTime = startTime;
		this.interval = interval;
		// Item width is the content width minus both margins, split over the slots: 6480 px of
		// content gives 6280 / 52 = 120 px per slot, and 80 records give 6280 / 80 = 78.
		if (data != null && data.size() > maxItems) {
			maxItems = data.size();
			itemWidth = (minViewWidth - leftMarginWidth - rightMarginWidth)
					/ maxItems;
		} else {
			maxItems = defaultSize;
			itemWidth = (minViewWidth - leftMarginWidth - rightMarginWidth)
					/ maxItems;
		}

		stepData.clear();
		loveData.clear();

		int i = 0;
		// With no records the paths are cleared, so onDraw finds no step paths, logs no data and
		// skips the circle.
		if (data == null || data.size() <= 0) {
			stepPathList.clear();
			lovePathList.clear();
			this.invalidate();
			return;
		}

		while (i < data.size()) {
			SyncDataItemInfo d = data.get(i);
			Integer step = d.getStep();
			if (step != null)
				stepData.add(step);
			else {
				stepData.add(0);
			}
			Integer loveNum = d.getLoveNum();
			if (loveNum != null)
				loveData.add(loveNum);
			else
				loveData.add(0);
			i++;
		}

		savedPoints.clear();
		stepPathList.clear();
		int right = 0;
		// The curves span only the slots in use: drawRect.left 100, 30 records and 120 px slots
		// give a right edge of 3700. drawRect comes from measureHeight, so data passed before the
		// first measure is laid out in an empty rect.
		right = drawRect.left + data.size() * itemWidth;

		// The step curve takes the lower half of the draw area, with its zero line a third of that
		// half above the bottom.
		stepRect = new Rect(drawRect.left, drawRect.height() / 2, right,
				drawRect.bottom);
		zeroHeightStep = stepRect.height() / 3;
		buildPath(stepData, stepRect, zeroHeightStep, stepPathList, savedPoints);
		savedLovePoints.clear();
		lovePathList.clear();
		// loveRect is the same object as drawRect, so this also moves drawRect's right edge to the
		// data's end until measureHeight sets it again.
		loveRect = drawRect;
		loveRect.right = right;
		// The love baseline sits half the draw height plus 100 px above the bottom, above the step
		// area.
		zeroHeightLove = drawRect.height() / 2 + 100;
		buildPath(loveData, drawRect, zeroHeightLove, lovePathList,
				savedLovePoints);

		this.isToday = isToday;
		// Makes the next onDraw jump once to the initial scroll position.
		isFirstTime = true;

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int maxWidth;
	private int viewWidth;
	private int viewHeight;

	private int measureWidth(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		viewWidth = specSize;
		// Without an exact size the view asks for the full content width plus padding, capped by
		// the parent under AT_MOST.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = minViewWidth + getPaddingLeft() + getPaddingRight();
			maxWidth = result;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		// The height spec is ignored; the view is always the screen height minus 410dp, and
		// drawRect and itemWidth set here are what updateData lays out against.
		viewHeight = Util.getScreenHeight(context) - Util.dipToPx(context, 410);// 视图高度是全局高度-410
		itemWidth = (minViewWidth - leftMarginWidth - rightMarginWidth)
				/ maxItems;
		drawRect.set(leftMarginWidth, topMargin,
				minViewWidth - rightMarginWidth, viewHeight);
		return viewHeight;
	}

	private void catmullRom(float left, float right,
			ArrayList<SSPoint> sspoint, ArrayList<SSPoint> out_vector) {
		// Each inner segment from p1 to p2 needs one neighbour on each side, so fewer than four
		// points give no output.
		if (sspoint.size() < 4) {
			return;
		}
		int cha = 100;

		for (int i = 1; i < sspoint.size() - 2; i++) {

			SSPoint p0 = sspoint.get(i - 1);
			SSPoint p1 = sspoint.get(i);
			SSPoint p2 = sspoint.get(i + 1);
			SSPoint p3 = sspoint.get(i + 2);

			// Samples each segment at t = 0.01 to 1.00, so a segment's start is skipped and its
			// end equals p2; n control points yield (n - 3) * 100 samples before clipping to
			// left..right.
			for (int j = 1; j <= cha; j++) {
				float t = (float) j * (1.0f / cha);
				float tt = t * t;
				float ttt = tt * t;

				SSPoint pi = new SSPoint(); // intermediate point

				// Uniform Catmull-Rom: 0.5 * (2p1 + (p2 - p0)t + (2p0 - 5p1 + 4p2 - p3)t² + (3p1 -
				// p0 - 3p2 + p3)t³), applied to x and y alike.
				pi.x = (float) 0.5
						* ((2.0f * p1.x) + (p2.x - p0.x) * t
								+ (2.0f * p0.x - 5.0f * p1.x + 4 * p2.x - p3.x)
								* tt + (3.0f * p1.x - p0.x - 3.0f * p2.x + p3.x)
								* ttt);
				pi.y = (float) 0.5
						* ((2.0f * p1.y) + (p2.y - p0.y) * t
								+ (2.0f * p0.y - 5.0f * p1.y + 4 * p2.y - p3.y)
								* tt + (3.0f * p1.y - p0.y - 3.0f * p2.y + p3.y)
								* ttt);

				if ((pi.x >= left) && (pi.x <= right))
					out_vector.add(pi);
			}

		}
	}

	/**
	 * Returns 0 for an empty list or when no value is positive, and callers then apply no scale.
	 */
	int getDataMax(ArrayList<Integer> params) {
		int max = 0;
		for (int i = 0; i < params.size(); i++) {
			if (params.get(i) > max)
				max = params.get(i);
		}
		return max;
	}

	void buildPath(ArrayList<Integer> data, Rect drawRect, float zeroHeight,
			ArrayList<Path> pathArrayList, ArrayList<SSPoint> savedPoints) {

		if (data == null || data.size() == 0)
			return;

		ArrayList<SSPoint> cPoints = new ArrayList<SSPoint>();

		SSPoint pt;
		// Integer division of width by count: 3600 px over 30 values gives 120 px between points.
		float xStep = drawRect.width() / data.size();
		float ratio = 0.1f;
		int max = getDataMax(data);

		if (max > 0)
			ratio = (drawRect.height() - zeroHeight) / max;
		SSPoint p = null;
		for (int i = 0; i < data.size(); i++) {
			Integer value = data.get(i);
			if (value == null || value <= 0)
				pt = new SSPoint(drawRect.left + i * xStep, drawRect.bottom
						- zeroHeight);
			else
				pt = new SSPoint(drawRect.left + i * xStep, drawRect.bottom
						- zeroHeight - value * ratio);
			cPoints.add(pt);
		}

		// A baseline point one step left of the first value and three beyond the data give the
		// spline neighbours at both ends, so the curve starts and ends on the zero line within
		// left..right.
		cPoints.add(0, new SSPoint(drawRect.left - xStep, drawRect.bottom
				- zeroHeight));
		int pointNum = cPoints.size();
		for (int i = 0; i < 3; i++)
			cPoints.add(new SSPoint(drawRect.left + (pointNum + i) * xStep,
					drawRect.bottom - zeroHeight));
		catmullRom(drawRect.left, drawRect.right, cPoints, savedPoints);

		Path path = new Path();
		int pointCount = 0;

		// split the curve into closed fill paths of at most 200 points each
		SSPoint pointTag = new SSPoint();
		// Each closed path holds up to 200 curve points and is walled down to the rect bottom and
		// back to its first point; a full chunk starts the next path at the same point, so the
		// fills join without a gap.
		for (int i = 0; i < savedPoints.size(); i++) {
			p = savedPoints.get(i);
			if (pointCount == 0) {
				path = new Path();
				path.moveTo(p.x, p.y);
				pointTag.setX(p.x);
				pointTag.setY(p.y);
				pointCount += 1;

			} else if (pointCount <= 200) {
				path.lineTo(p.x, p.y);
				pointCount++;
			}
			if (pointCount == 200 || i == savedPoints.size() - 1) {
				path.lineTo(p.x, drawRect.bottom);
				path.lineTo(pointTag.x, drawRect.bottom);
				path.lineTo(pointTag.x, pointTag.y);

				path.close();
				pathArrayList.add(path);
				if (pointCount == 200) {
					pointCount = 0;
					path = new Path();
					path.moveTo(p.x, p.y);
					pointTag.setX(p.x);
					pointTag.setY(p.y);
					pointCount += 1;
				}
			}
		}
		Log.d(TAG, "path size: " + pathArrayList.size());
	}

	void drawPaths(Canvas canvas, ArrayList<Path> paths) {
		int i = 0;
		for (i = 0; i < paths.size(); i++) {
			canvas.drawPath(paths.get(i), fillPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Only the step paths are filled; the love curve supplies the love height and count under
		// the circle but is not painted here.
		long t = System.currentTimeMillis();
		if (stepPathList.size() > 0) {
			fillPaint.setAlpha(30);
			drawPaths(canvas, stepPathList);

			if (isFirstTime) {
				isFirstTime = false;
				// After new data, a chart for today opens near the right end and any other chart
				// at the middle.
				if (isToday == true)
					setScrollX(getMaxScrollX() - 1);
				else
					setScrollX(getMaxScrollX() / 2);
			}

			// Content x under the screen center; both curve heights are read at that x.
			floatCircleX = getScrollX() + Util.getScreenWidth(context) / 2;
			floatCircleStepY = getCurrentY(savedPoints, floatCircleX);
			floatCircleLoveY = getCurrentY(savedLovePoints, floatCircleX);
			// Inside the step data the circle is drawn and a NewPositionEvent with the values
			// under it is posted on every draw; outside, a hidden event with zeros is posted
			// instead.
			if (floatCircleX >= stepRect.left && floatCircleX<= stepRect.right) {
				drawFloatingCircle(floatCircleX, floatCircleStepY, canvas);

				NewPositionEvent newPosition = new NewPositionEvent(true,
						floatCircleStepY, floatCircleLoveY, drawRect.height());
				newPosition.setTime(getCurrentTime(floatCircleX));
				newPosition.setLovedCnt(getCurrentPersonCnt(floatCircleLoveY));
				newPosition.setStepCnt(getCurrentStepCnt(floatCircleX));
				newPosition.setDistance(getCurrentDistance(floatCircleX));
				newPosition.setFatCnt(getCurrentFat(floatCircleX));
				newPosition.setActivityType(getCurrentType(floatCircleX));
				Util.eventPost(newPosition);
			} else {
				NewPositionEvent newPosition = new NewPositionEvent(false, 0, 0, 0);
				Util.eventPost(newPosition);
			}
		} else {
			Log.d(TAG, "no data");
		}

		Log.d(TAG, "draw cost " + (System.currentTimeMillis() - t));
	}

	int getCurrentLoveId(float x) {
		int index = getXposIndex(x);
		if (index != -1) {
			SyncDataItemInfo d = data.get(index);
			if(d != null){
				Integer n = d.getLoveId();
				if (n != null)
					return n;
			}
		}
		return 0;
	}
	
	/**
	 * Maps x to the record whose slot contains it, the floor of the fraction across stepRect times
	 * the count: left 100, width 3600, 30 records and x 1900 give 15. Positions left of the first
	 * slot or past the last give -1.
	 */
	int getXposIndex(float x) {
		int max = data.size();
		float xRatio = (x - stepRect.left) / stepRect.width();
		float posX = max * xRatio;
		for (int index = 0; index < max; index++) {
			if (posX >= index) {
				if (posX < index + 1)
					return index;
			}
		}
		return -1;
	}

	float getCurrentDistance(float x) {
		int index = getXposIndex(x);
		if (index != -1) {
			SyncDataItemInfo d = data.get(index);
			if(d != null){
				Double n = d.getWalkDistance();
				if (n != null)
					return n.floatValue();
			}
		}
		return 0;
	}

	int getCurrentType(float x) {
		// Type strings are parsed as integers; an empty type or no record gives -1, and a
		// non-numeric string throws NumberFormatException.
		int index = getXposIndex(x);
		int res = -1;
		if (index != -1) {
			SyncDataItemInfo d = data.get(index);
			if(d != null){
				String t = d.getType();
				if (!TextUtils.isEmpty(t))
					res = Integer.parseInt(t);
			}
		}
		return res;
	}

	/**
	 * Integer math on the truncated calorie value: 500 gives 500 * 1000 / 7716 = 64.
	 */
	int getCurrentFat(float x) {
		int index = getXposIndex(x);
		if (index != -1) {
			SyncDataItemInfo d = data.get(index);
			if(d != null){
				Double n = d.getCalorie();
				if (n != null)
					return n.intValue() * 1000 / 7716;
			}
		}
		return 0;
	}

	/**
	 * Parses a full timestamp, shifts it by the given minutes and returns month-day hour:minute in
	 * the default time zone.
	 */
	String formateDate(String dateTime, int minitues) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date d = null;
		try {
			d = sdf.parse(dateTime);
		} catch (ParseException e) {
			Log.e(TAG, "date error");
		}
		Calendar ca = Calendar.getInstance();
		ca.setTime(d);
		ca.add(Calendar.MINUTE, minitues);
		SimpleDateFormat dataFomat = new SimpleDateFormat("MM-dd HH:mm");
		return dataFomat.format(ca.getTime());
	}

	String formateDate(long time) {
		SimpleDateFormat dataFomat = new SimpleDateFormat("MM-dd HH:mm");
		return dataFomat.format(time);
	}

	/**
	 * Adds each record's own interval for every slot before posX and only the fraction reached in
	 * the slot containing it: 30-minute intervals and posX 2.5 give startTime plus 75 minutes.
	 * Records without a positive interval add the view's default interval in full. An unchanged
	 * time, as at or left of the first slot, returns an empty string.
	 */
	String getCurrentTime(float x) {
		int max = data.size();
		float xRatio = (x - stepRect.left) / stepRect.width();
		float posX = max * xRatio;
		long time = startTime;
		for (int i = 0; i < max; i++) {
			if (i < posX) {
				SyncDataItemInfo s = data.get(i);
				if (s.getInterval() > 0) {
					time = time + s.getInterval() * 60 * 1000;
					if (posX < i + 1) {
						time = time - s.getInterval() * 60 * 1000;
						time = time
								+ (int) ((posX - (float) i)
										* s.getInterval() * 60f * 1000f);
					}
				} else {
					time = time + interval * 60 * 1000;
				}
			}
		}
		if (time != startTime)
			return formateDate(time);
		else
			return "";
	}

	/**
	 * Takes the y of the last point whose x is strictly left of the target, scanning from the end;
	 * no such point gives 0.
	 */
	float getCurrentY(ArrayList<SSPoint> points, float x) {
		float y = 0;
		for (int i = points.size() - 1; i >= 0; i--) {
			if (x > points.get(i).x) {
				y = points.get(i).y;
				break;
			}
		}
		return y;
	}

	float getCurveValue(float y, ArrayList<Integer> data, Rect rect,
			float zeroHeight) {
		float f = 0;
		int max = getDataMax(data);
		float ratio = 0;
		if (max > 0) {
			ratio = (rect.bottom - zeroHeight - y)
					/ (rect.height() - zeroHeight);
			f = max * ratio;
			if (f > 0)
				return f;
		}
		return 0;
	}

	int getCurrentPersonCnt(float y) {
		// Reads the love count from the curve height, not the record, so between points it is the
		// truncated interpolated value.
		return (int) getCurveValue(y, loveData, loveRect, zeroHeightLove);
	}

	int getCurrentStepCnt(float x) {
		int index = getXposIndex(x);
		if (index != -1) {
			SyncDataItemInfo d = data.get(index);
			if(d != null){
				Integer n = d.getStep();
				if (n != null)
					return n;
			}
		}
		return 0;
	}

	/**
	 * Draws a dashed vertical line from (x, y) to the draw area's bottom in 5 px dashes; the dash
	 * effect stays set on the shared circlePaint afterwards.
	 */
	void drawDashLine(float x, float y, Canvas canvas) {
		Path path = new Path();
		path.moveTo(x, y);
		path.lineTo(x, drawRect.bottom);
		PathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		circlePaint.setPathEffect(effect);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setAlpha(250);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(1);
		canvas.drawPath(path, circlePaint);
	}

	/**
	 * Three stacked translucent white discs of 12dp, 12dp - 2 and 12dp - 5, so the overlapping
	 * alpha makes the center brightest.
	 */
	void drawFloatingCircle(float x, float y, Canvas canvas) {
		circlePaint.setColor(Color.WHITE);
		circlePaint.setAlpha(25);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setStrokeWidth(5);
		int radius = Util.dipToPx(context, 12);
		canvas.drawCircle(x, y, radius, circlePaint);
		canvas.drawCircle(x, y, radius - 2, circlePaint);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setAlpha(50);
		canvas.drawCircle(x, y, radius - 5, circlePaint);

		if (bitmapPlus != null) {
			Paint p = new Paint();
			p.setFlags(Paint.FILTER_BITMAP_FLAG);
			// The bitmap is drawn centered at half size: a 48 px wide image gets a 24 px wide
			// target.
			int w = bitmapPlus.getWidth() / 2;
			int h = bitmapPlus.getHeight() / 2;

			Rect src = new Rect(0, 0, bitmapPlus.getWidth(),
					bitmapPlus.getHeight());
			Rect dst = new Rect((int) (x - w / 2), (int) (y - h / 2),
					(int) (x + w / 2), (int) (y + h / 2));
			canvas.drawBitmap(bitmapPlus, src, dst, p);
		}
	}

	private final Flinger flinger;
	private final int minimumVelocity;
	private final int maximumVelocity;
	private VelocityTracker velocityTracker;
	int lastX;
	
	/**
	 * Drives a fling frame by frame, reposting itself on the view until the Scroller stops.
	 */
	private class Flinger implements Runnable {
		private final Scroller scroller;

		private int lastX = 0;

		private int lastY = 0;

		Flinger(Context context) {
			scroller = new Scroller(context);
		}

		void start(int initX, int initY, int initialVelocityX,
				int initialVelocityY, int maxX, int maxY) {
			// The scroller runs mirrored to the scroll offset because run scrolls by lastX - x, so
			// the bounds 2·initX - maxX to 2·initX map to scroll maxX down to 0. With initX 500
			// and maxX 3000 the range is -2000 to 1000, and -2000 means scroll 3000.
			scroller.fling(initX, initY, initialVelocityX, initialVelocityY,
					2 * initX - maxX, 2 * initX, 0, maxY);
			 lastX = initX;
			 lastY = initY;
			ChartView.this.post(this);
		}

		public void run() {
			if (scroller.isFinished()) {
				return;
			}
			boolean more = scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			int diffX = lastX - x;
			int diffY = lastY - y;
			// Goes through the overridden scrollBy, so steps that would leave the allowed range
			// are dropped.
			if (diffX != 0 || diffY != 0) {
				ChartView.this.scrollBy(diffX, diffY);
				lastX = x;
				lastY = y;
			}
			if (more) {
				ChartView.this.post(this);
			}
		}

		boolean isFinished() {
			return scroller.isFinished();
		}

		void forceFinished() {
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed first so taps on the circle are detected; its return value is ignored and every
		// event is consumed.
		gestureDetector.onTouchEvent(event);

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			if (!flinger.isFinished()) {
				flinger.forceFinished();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			int diffX = (int) (lastX - event.getX());
			lastX = (int) event.getX();
			scrollBy(diffX, 0);
			return true;
		case MotionEvent.ACTION_UP:
			VelocityTracker vt = velocityTracker;
			// Velocity is in px per second, capped at the platform maximum; a fling starts when
			// either axis exceeds the minimum, but only the horizontal velocity is passed on.
			vt.computeCurrentVelocity(1000, maximumVelocity);
			int vX = (int) vt.getXVelocity();
			int vY = (int) vt.getYVelocity();
			if ((Math.abs(vX) > minimumVelocity)
					|| (Math.abs(vY) > minimumVelocity)) {
				flinger.start(getScrollX(), getScrollY(), vX, 0, getMaxScrollX(), 0);
			} else {
				// The tracker is released only when no fling starts.
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}
			break;
		}
		return true;
	}

	@Override
	public void scrollBy(int x, int y) {
		if(stepRect != null){
			int screenWith = Util.getScreenWidth(context);
			// Moves only horizontally, and only when the new offset stays strictly inside the
			// range; a step crossing a bound is dropped, not clamped. The lower bound lets the
			// first point reach the screen center: a 1080 px screen with a 100 px margin allows
			// offsets down to -438. Before any data stepRect is null and nothing scrolls.
			if (getScrollX() + x < getMaxScrollX() && getScrollX() + x > -(screenWith / 2 - this.leftMarginWidth - 1))
				super.scrollBy(x, 0);// 只允许x轴滚动
		}
	}

	public int getMaxScrollX() {
		int result = 0;
		if(stepRect != null){
			int screenWith = Util.getScreenWidth(context);
			// At the maximum, the data's right edge is under the screen center: width 3600 on a
			// 1080 px screen gives 3600 - 440 = 3160, and 3160 + 540 = 3700 = stepRect.right. The
			// result is 0 when the data is narrower.
			if (stepRect.width() > (screenWith / 2 - this.leftMarginWidth))
				result = stepRect.width() - (screenWith / 2- leftMarginWidth);
		}
		return result;
	}

	@Override
	protected void onScrollChanged(int hori, int vert,
			int oldHori,int oldVert) {
		super.onScrollChanged(hori, vert, oldHori, oldVert);
		Log.d(TAG, "onScrollChanged hori: " + hori + " vert: " + vert);
	}

}
