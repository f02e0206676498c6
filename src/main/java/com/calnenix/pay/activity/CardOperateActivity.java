/*
 * Hosts the recharge flow as a sequence of fragments in one frame, picked by step number in
 * showFragment: 0 reads the card, 1 and 2 are recharge screens, and 3 writes the card. Intent
 * extras in onCreate or onNewIntent choose the starting step. An order to write jumps straight to
 * step 3, and a completed binding opens step 1. Back presses pop the fragment back stack and
 * update the step indicator, or close the activity when writing for an order.
 */
package com.calnenix.pay.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;

import com.micropay.pay1.R;
import com.calnenix.pay.common.BaseTitleActivity;
import com.calnenix.pay.fragment.ReadCardFragment;
import com.calnenix.pay.fragment.RechargeFragment;
import com.calnenix.pay.fragment.RechargeFragment2;
import com.calnenix.pay.fragment.RechargeWriteFragment;
import com.calnenix.pay.model.CardBaseConsumeInfo;
import com.calnenix.pay.model.CardBaseInfo;
import com.calnenix.pay.orderqury.OrdInfo;
import com.calnenix.pay.utils.json.OrdlistInfo;
import com.calnenix.pay.view.HeadLineView;
import com.calnenix.pay.view.StepIndicatorView;

import java.util.ArrayList;

/**
 * 手环充值操作页面，按步骤切换各子页面
 */
public class CardOperateActivity extends BaseTitleActivity{
	public FragmentManager fragmentManager;
	public CardBaseInfo walletInfo;
	public StepIndicatorView bootView;
	public HeadLineView headLineView;
	/**
	 * When false, back presses do nothing unless otherWriteCard is set.
	 */
	public boolean canPopBack;
	public ArrayList<CardBaseConsumeInfo> consumeList;
	public QuinticDevice quinticDevice;
	public String deviceId;
	public String chargeType;  //充值类型
	public OrdlistInfo ordList; //充值订单
	public OrdInfo order;  //充值订单
	public boolean otherWriteCard;
	public QuinticCallback<Void> quinticCallback = new QuinticCallback<Void>() {
		@Override
		public void onComplete(Void result) {
			super.onComplete(result);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.layout.vfuchong_activity_main, "手环充值");
		canPopBack = true;
		// readIntent runs before initViews; with no extras, no fragment is shown.
		readIntent();
		initViews();
	}
	
	private void initViews(){
		bootView = (StepIndicatorView) findViewById(R.id.ble_pro);
		headLineView = (HeadLineView) findViewById(R.id.Sliding_head);
	}
	
	private void readIntent(){
		deviceId = getIntent().getStringExtra("DEVICE_ID_CALNENIX");
		Bundle bundle = getIntent().getExtras();
			if (bundle != null) {

				otherWriteCard = bundle.getBoolean("otherWriteCard");
				chargeType = bundle.getString("CHARGETYPE");
				
				// The "order" extra is read as OrdInfo here but as OrdlistInfo in onNewIntent.
				order = (OrdInfo) bundle.get("order");
				if (otherWriteCard) {
					showFragment(3);
				}else{
					showFragment(0);
				}
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		// When isbind is true, step 1 is shown and the other extras are not read.
		boolean isBoot = bundle.getBoolean("isbind");
		if(isBoot){
			showFragment(1);
		}else{
			boolean writeCard = bundle.getBoolean("writeCard");
			chargeType = bundle.getString("CHARGETYPE");
			ordList = (OrdlistInfo) bundle.get("order");
			otherWriteCard = bundle.getBoolean("otherWriteCard");
			if (otherWriteCard) {
				showFragment(3);
			}else if(writeCard){
				showFragment(3);
			}else{
				showFragment(0);
			}
		}
		
	}
	
	
	
	

	public void showFragment(int id) {
		fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		 
		Fragment fragment =null; 
		switch(id){
			case 0:
				fragment = new ReadCardFragment();
				break;
			case 1:
				fragment = new RechargeFragment();
				break;
			case 2:
				fragment = new RechargeFragment2();
				break;
			case 3:
				fragment = new RechargeWriteFragment();
				break;
		}
		
		// Step 0 is the base screen. It gets no custom animation and is not put on the back stack,
		// so popping the back stack returns to it.
		if(id != 0){
			transaction.setCustomAnimations(R.anim.slide_left_in_fragment,
					R.anim.slide_left_out_fragment, R.anim.slide_right_in_fragment,
					R.anim.slide_right_out_fragment); 
		}
		
		// For example, showing steps 0, then 1, then 3 leaves two back stack entries.
		if(id > 0){
			transaction.addToBackStack(null);
		} 
		transaction.replace(R.id.layout_frame, fragment);
        transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// The count is read before popping, and that earlier count goes to setBootImage. For
		// example, with 2 entries, one is popped and setBootImage(2) is called.
		int stunm = fragmentManager.getBackStackEntryCount();
		if (otherWriteCard) {
			finish();
		}else{
			if(canPopBack){
				if(stunm > 0){
					fragmentManager.popBackStack();
					bootView.setBootImage(stunm);
				}else{
					finish();
				}
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
