/*
 * Shows a non-negative integer as up to six animated digit views and hides the leading views the
 * number does not need. The XML constructor inflates the digit views and passes the numberText
 * attribute to setNumber. The one-argument constructor does neither and leaves the digit fields
 * null.
 */
package cn.quatevia.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatevia.R;

public class V6NumberLayout extends LinearLayout {
	private Context context;

	/**
	 * Digit views run from the most significant place (testNumber1, hundred-thousands) to the
	 * least (testNumber6, units).
	 */
	V6NumberImageView testNumber1;
	V6NumberImageView testNumber2;
	V6NumberImageView testNumber3;
	V6NumberImageView testNumber4;
	V6NumberImageView testNumber5;
	V6NumberImageView testNumber6;
	
	public V6NumberLayout(Context context) {
		super(context);
	}
	
	public V6NumberLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateViews();
		initAttributes(attrs);
	}
	private void inflateViews() {
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.v6_number_layout, this, true);

		testNumber1 = (V6NumberImageView) root.findViewById(R.id.v6_number1);
		testNumber2 = (V6NumberImageView) root.findViewById(R.id.v6_number2);
		testNumber3 = (V6NumberImageView) root.findViewById(R.id.v6_number3);
		testNumber4 = (V6NumberImageView) root.findViewById(R.id.v6_number4);
		testNumber5 = (V6NumberImageView) root.findViewById(R.id.v6_number5);
		testNumber6 = (V6NumberImageView) root.findViewById(R.id.v6_number6);
	}
	
	private void initAttributes(AttributeSet attributeSet) {
		if (attributeSet != null) {
			int[] attrIds = new int[] { R.attr.numberText};
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, attrIds);
			String textNumber = typedArray.getString(0);
			setNumber(textNumber);
			typedArray.recycle();
		}
	}
	
	public void setNumber(String textNumber){
		// Empty or null text hides the whole layout, and text that is not an integer makes
		// parseInt throw NumberFormatException.
		if(!TextUtils.isEmpty(textNumber)){
			setVisibility(View.VISIBLE);
			int number1 = 0;
			int number2 = 0;
			int number3 = 0;
			int number4 = 0;
			int number5 = 0;
			int number6 = 0;
			
			int num = Integer.parseInt(textNumber);
			// Stays all zeros when num is 0 or negative, the cases that never read it.
			int[] testImg = new int[6];
			if(num > 0){
				// Each digit is the remainder by the next power of ten, divided by its own power:
				// for 12345 this gives 0, 1, 2, 3, 4, 5.
				number1 = num % 1000000/ 100000; // 十万
				number2 = (num % 100000) / 10000; // 万
				number3 = (num % 10000) / 1000; // 千
				number4 = (num % 1000) / 100; // 百
				number5 = (num % 100) / 10; // 十
				number6 = num % 10;
				testImg = new int[] { number1, number2, number3, number4, number5, number6 };
			}

			// All six views are made visible first, so views hidden by an earlier, shorter number
			// reappear before the branches below hide the leading ones again.
			testNumber1.setVisibility(View.VISIBLE);
			testNumber2.setVisibility(View.VISIBLE);
			testNumber3.setVisibility(View.VISIBLE);
			testNumber4.setVisibility(View.VISIBLE);
			testNumber5.setVisibility(View.VISIBLE);
			testNumber6.setVisibility(View.VISIBLE);

			// Values of 999999 and above are capped to all nines. The digit arithmetic alone would
			// turn 1234567 into 234567, since the first view only covers the hundred-thousands
			// place.
			if(num >= 999999){
				testNumber1.showImage(9);
				testNumber2.showImage(9);
				testNumber3.showImage(9);
				testNumber4.showImage(9);
				testNumber5.showImage(9);
				testNumber6.showImage(9);
			}else if(num > 99999){
				testNumber1.showImage(testImg[0]);
				testNumber2.showImage(testImg[1]);
				testNumber3.showImage(testImg[2]);
				testNumber4.showImage(testImg[3]);
				testNumber5.showImage(testImg[4]);
				testNumber6.showImage(testImg[5]);
			}else if(num > 9999){
				testNumber1.setVisibility(View.GONE);
				testNumber2.showImage(testImg[1]);
				testNumber3.showImage(testImg[2]);
				testNumber4.showImage(testImg[3]);
				testNumber5.showImage(testImg[4]);
				testNumber6.showImage(testImg[5]);
			}else if(num > 999){
				testNumber1.setVisibility(View.GONE);
				testNumber2.setVisibility(View.GONE);
				testNumber3.showImage(testImg[2]);
				testNumber4.showImage(testImg[3]);
				testNumber5.showImage(testImg[4]);
				testNumber6.showImage(testImg[5]);
			}else if(num > 99){
				testNumber1.setVisibility(View.GONE);
				testNumber2.setVisibility(View.GONE);
				testNumber3.setVisibility(View.GONE);
				testNumber4.showImage(testImg[3]);
				testNumber5.showImage(testImg[4]);
				testNumber6.showImage(testImg[5]);
			}else if(num > 9){
				testNumber1.setVisibility(View.GONE);
				testNumber2.setVisibility(View.GONE);
				testNumber3.setVisibility(View.GONE);
				testNumber4.setVisibility(View.GONE);
				testNumber5.showImage(testImg[4]);
				testNumber6.showImage(testImg[5]);
			}else if(num > 0){
				testNumber1.setVisibility(View.GONE);
				testNumber2.setVisibility(View.GONE);
				testNumber3.setVisibility(View.GONE);
				testNumber4.setVisibility(View.GONE);
				testNumber5.setVisibility(View.GONE);
				testNumber6.showImage(testImg[5]);
			}else if(num == 0){
				testNumber1.setVisibility(View.GONE);
				testNumber2.setVisibility(View.GONE);
				testNumber3.setVisibility(View.GONE);
				testNumber4.setVisibility(View.GONE);
				testNumber5.setVisibility(View.GONE);
				testNumber6.showImage(0);
			}else{
				// 负数不显示
				setVisibility(View.GONE);
			}

		}else{
			setVisibility(View.GONE);
		}
	}
	
}
