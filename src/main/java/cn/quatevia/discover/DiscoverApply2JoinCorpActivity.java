/*
 * Lets the user apply to join the corporation passed in the "corpInfo" extra by picking a
 * subsidiary and a department and entering a real name, a mobile number and a corporation
 * verification code. On start it shows the extra's logo and name and asks the server for the
 * corporation's details; the reply fills mApplyCorpInfo, which both wheel pickers read. The
 * pickers write the selected name and id fields, and picking a different subsidiary clears the
 * department. Submitting first runs validateInput, then sends the ids and text to the server. A
 * successful reply opens DiscoverGroupActivity on its corporation-team view and closes this
 * screen.
 */
package cn.quatevia.discover;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSDialogWheel;
import cn.quatevia.filter.EditTextLengthFilter;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.ApplyCorpInfo;
import cn.quatevia.object.BaseResult;
import cn.quatevia.object.Constant;
import cn.quatevia.object.Corporations;
import cn.quatevia.object.Departments;
import cn.quatevia.object.Subsidiaries;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_discover_apply_to_join_corp)
public class DiscoverApply2JoinCorpActivity extends BaseActivity implements NaviBarCallback {
	/**
	 * Also reported as the activity name through initActivityName.
	 */
	private static String TAG = DiscoverApply2JoinCorpActivity.class.getName();
	@ViewById(R.id.discover_apply_main_layout)
	RelativeLayout mainPage;
	@ViewById(R.id.tv_corp_name)
	TextView tvCorpName;
	@ViewById(R.id.navi)
	NaviBar naviBar;
	@Pref
	UserPref_ userPref;
	@Extra("corpInfo")
	Corporations corpInfo;
	@ViewById(R.id.avatar)
	ImageView avatar;
	@ViewById(R.id.tv_corp_team_count)
	TextView tvCorpTeamCount;
	@ViewById(R.id.tv_select_corp)
	TextView tvSelectCorp;
	@ViewById(R.id.tv_select_department)
	TextView tvSelectDepartment;
	@ViewById(R.id.ed_real_name)
	EditText edRealName;
	@ViewById(R.id.ed_phone)
	EditText edPhone;
	@ViewById(R.id.ed_auth_code)
	EditText edAuthCode;
	@ViewById(R.id.btn_submit)
	Button btnSubmit;

	/**
	 * Stays null until the detail reply is parsed, and both pickers do nothing while it is null or
	 * has no subsidiaries. It is assigned from every parsed reply, including one whose returnCode
	 * is not a success.
	 */
	ApplyCorpInfo mApplyCorpInfo;
	
	int tmpSelectedCorpIndex = -1;
	int tmpSelectedDepartIndex = -1;

	/**
	 * An empty string means nothing is chosen yet. The name fields drive validateInput, and the id
	 * fields are what onSubmit sends.
	 */
	String selectedCorp = "";
	String selectedCorpId = "";
	String selectedDepartment = "";
	String selectedDepartmentId = "";

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);
		// The request is asynchronous; its reply arrives in handleCorpTeamInfoResp, which may
		// replace the logo shown just below.
		ProtocolUtil.getCorporationInfo(this, corporationInfoHandler, userPref.accessToken().get(), corpInfo.id);
		// Needs the corpInfo extra and its logo to be non-null, because isEmpty is called on it
		// directly.
		if (!corpInfo.logo.isEmpty()) {
			ImageLoader.getInstance().displayImage(corpInfo.logo, avatar, ImageLoaderUtil.getAvatarOptionsInstance());
		}
		tvCorpName.setText(corpInfo.name);
		
		// Caps real-name input with EditTextLengthFilter set to 16.
		edRealName.setFilters(new InputFilter[]{new EditTextLengthFilter(16)});

		// Keeps the soft keyboard closed when the screen opens, even though it has edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Click(R.id.left_btn)
	void onBackBtn() {
		finish();
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {
	}

	@Click(R.id.tv_select_corp)
	void onSelectCorp() {
		// With no detail loaded yet, or no subsidiaries, the tap is ignored silently.
		if (null == mApplyCorpInfo || null == mApplyCorpInfo.subsidiaries || mApplyCorpInfo.subsidiaries.size() == 0) {
			return;
		}

		// Names and ids are filled in the same order, so the wheel index picks the matching id
		// from the parallel list.
		final List<String> subCorpList = new ArrayList<String>();
		final List<String> subCorpIdList = new ArrayList<String>();

		for (Subsidiaries subCorp : mApplyCorpInfo.subsidiaries) {
			subCorpList.add(subCorp.name);
			subCorpIdList.add(subCorp.id);
		}

		SSDialogWheel dialogYesNo = new SSDialogWheel(this, new SSDialogWheel.Callback() {
			@Override
			public void onConfirm(int selectedIndex) {
				// A negative index means no choice was made. Re-picking the current subsidiary
				// returns early, so the chosen department is kept.
				if (selectedIndex < 0 || selectedCorpId.equals(subCorpIdList.get(selectedIndex))) {
					return;
				}
				selectedCorpId = subCorpIdList.get(selectedIndex);
				selectedCorp = subCorpList.get(selectedIndex);
				tvSelectCorp.setText(selectedCorp);
				
				// A department belongs to the previous subsidiary, so it is cleared and its label
				// reset; validateInput will then ask for it again.
				selectedDepartment = "";
				selectedDepartmentId = "";
				tvSelectDepartment.setText(getString(R.string.select_part));
			}
			@Override
			public void onCancel() {
			}
		});
		dialogYesNo.setStringTitle(getString(R.string.select_com));
		dialogYesNo.setWheelItems(subCorpList);
		dialogYesNo.setStringConfirm(getString(R.string.select));
		dialogYesNo.setStringCancel(getString(R.string.cancel));
		// The dialog is not shown if the activity is already finishing.
		if(!isFinishing()) {
			dialogYesNo.show();
		}
	}

	@Click(R.id.tv_select_department)
	void onSelectDepart() {
		if (null == mApplyCorpInfo || null == mApplyCorpInfo.subsidiaries || mApplyCorpInfo.subsidiaries.size() == 0) {
			return;
		}
		// Departments are listed per subsidiary, so a subsidiary has to be chosen first.
		if(selectedCorpId.isEmpty()) {
			Util.showToast(this, getString(R.string.select_com));
			return;
		}
		Subsidiaries foundSub = null;
		// Looks the chosen subsidiary up by id in the current detail. If it is no longer there,
		// nothing is shown.
		for (Subsidiaries subCorp : mApplyCorpInfo.subsidiaries) {
			if (subCorp.id.equals(selectedCorpId)) {
				foundSub = subCorp;
				break;
			}
		}

		if (null == foundSub) {
			return;
		}

		final List<String> departList = new ArrayList<String>();
		final List<String> departIdList = new ArrayList<String>();

		// Expects departments to be non-null for the chosen subsidiary.
		for (Departments department : foundSub.departments) {
			departList.add(department.name);
			departIdList.add(department.id);
		}

		SSDialogWheel dialogYesNo = new SSDialogWheel(this, new SSDialogWheel.Callback() {
			@Override
			public void onConfirm(int selectedIndex) {
				// Same rule as the subsidiary picker: a negative index or the department already
				// chosen changes nothing.
				if (selectedIndex < 0 || selectedDepartmentId.equals(departIdList.get(selectedIndex))) {
					return;
				}
				selectedDepartmentId = departIdList.get(selectedIndex);
				selectedDepartment = departList.get(selectedIndex);
				tvSelectDepartment.setText(selectedDepartment);
			}
			@Override
			public void onCancel() {
			}
		});

		dialogYesNo.setStringTitle(getString(R.string.select_part));
		dialogYesNo.setWheelItems(departList);
		dialogYesNo.setStringConfirm(getString(R.string.select));
		dialogYesNo.setStringCancel(getString(R.string.cancel));
		if(!isFinishing()) {
			dialogYesNo.show();
		}
	}

	@Click(R.id.btn_submit)
	void onSubmit() {
		// On failure validateInput has already shown the reason.
		if ( !validateInput() ) {
			return;
		}
		String corpCode = edAuthCode.getText().toString();
		String mobile = edPhone.getText().toString();
		String name = edRealName.getText().toString();
		// The corporation id comes from the extra, and the subsidiary and department ids come from
		// the pickers; the reply goes to applyCorporationHandler.
		ProtocolUtil.applyCorporation(this, applyCorporationHandler, userPref.accessToken().get(), corpCode, corpInfo.id,
				selectedCorpId, selectedDepartmentId, mobile, name);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows exactly one toast.
	 * The result is true only if every check passes. For example, with all other fields filled, a
	 * code "A" (length 1) or a 9-character code fails the length check.
	 */
	private boolean validateInput() {
		boolean result = false;
		if (selectedCorp.isEmpty()) {
			Util.showToast(this, "请选择公司");
		} else if (selectedDepartment.isEmpty()) {
			Util.showToast(this, "请选择公司");
		} else if (edRealName.getText().toString().isEmpty()) {
			Util.showToast(this, "请填写真实姓名");
		} else if (edPhone.getText().toString().isEmpty()) {
			Util.showToast(this, "请填写手机");
		} else if (!ValidatingUtil.isMobileNO(edPhone.getText().toString())) {
			Util.showToast(this, "请填写正确手机号码");
		} else if (edAuthCode.getText().toString().isEmpty()) {
			Util.showToast(this, "请填写企业验证码");
		} else if (edAuthCode.getText().toString().length() < 2 || edAuthCode.getText().toString().length() > 8) {
			Util.showToast(this, "请填写正确企业验证码");
		} else {
			result = true;
		}
		return result;
	}

	// 申请加入企业验证码的结果
	private ApplyCorporationHandler applyCorporationHandler = new ApplyCorporationHandler();

	/**
	 * Passes the raw reply text to handleApplyCopTeamResp.
	 */
	private class ApplyCorporationHandler extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			handleApplyCopTeamResp(resp);
		}
	}

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	/**
	 * Left empty, so this screen's background is not changed.
	 */
	@Override
	protected void setActivityBg() {
	}

	/**
	 * Success means a non-empty returnCode equal to Constant.RES_SUCCESS. Anything else, including
	 * a null parse, shows the failure toast and keeps the form open so the user can retry.
	 */
	private void handleApplyCopTeamResp(String resp) {
		BaseResult applyResult = new Gson().fromJson(resp, BaseResult.class);
		if (null != applyResult && !TextUtils.isEmpty(applyResult.returnCode)
				&& applyResult.returnCode.equals(Constant.RES_SUCCESS)) {
			Util.showToast(this, getString(R.string.application_successs));
			DiscoverGroupActivity_.intent(this).showCorpTeam(true).start();
			// Static flag read by DiscoverGroupActivity to tell that the user's corporation-team
			// status changed.
			DiscoverGroupActivity.isMyCorpTeamStatusChange = true;
			finish();
		} else {
			Util.showToast(this, getString(R.string.application_failed));
		}
	}

	// 企业详情
	private CorporationInfoHandler corporationInfoHandler = new CorporationInfoHandler();

	private class CorporationInfoHandler extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			handleCorpTeamInfoResp(resp);
		}
	}

	/**
	 * Only a successful reply updates the logo and team count. Pickers still read whatever was
	 * parsed.
	 */
	private void handleCorpTeamInfoResp(String resp) {
		mApplyCorpInfo = new Gson().fromJson(resp, ApplyCorpInfo.class);
		if (null != mApplyCorpInfo && !TextUtils.isEmpty(mApplyCorpInfo.returnCode)
				&& mApplyCorpInfo.returnCode.equals(Constant.RES_SUCCESS)) {
			// Needs the reply's logo to be non-null, because isEmpty is called on it.
			if (!mApplyCorpInfo.logo.isEmpty()) {
				ImageLoader.getInstance().displayImage(mApplyCorpInfo.logo, avatar,
						ImageLoaderUtil.getAvatarOptionsInstance());
			}
			// Fills the R.string.team_num format with the reply's teamCount.
			tvCorpTeamCount.setText(String.format(getString(R.string.team_num), mApplyCorpInfo.teamCount));
		}
	}
}
