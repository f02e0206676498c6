package cn.quatevia.mine;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.AccountPageItem;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.ImproveBasicInfoActivity_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * 我的-个人资料页面
 *
 * Shows the avatar and the fields kept in userPref, opens the screen that edits each of them and
 * shows what they send back. A new avatar is picked (gallery or camera), cropped, and uploaded.
 */
@EActivity(R.layout.activity_my_account)
public class MyAccountActivity extends BaseActivity implements NaviBarCallback {

	static final String TAG = MyAccountActivity.class.getName();

	static final int REQUEST_CODE_SELECT_PIC = 0;
	static final int REQUEST_CODE_CAMERA_PIC = 1;
	static final int REQUEST_CODE_CROP_AVATAR = 2;
	static final int REQUEST_CODE_SELECT_PIC_KITKAT = 3;
	static final int REQUEST_CODE_CHANGE_NICKNAME = 10;
	static final int REQUEST_CODE_CHANGE_REALNAME = 11;
	static final int REQUEST_CODE_CHANGE_GENDER = 12;
	static final int REQUEST_CODE_CHANGE_AREA = 13;
	static final int REQUEST_CODE_CHANGE_AHW = 14;

	/** Side in pixels of the cropped avatar. */
	private static final int AVATAR_SIZE = 200;

	@Pref
	UserPref_ userPref;

	@ViewById(R.id.ll_main_layout)
	LinearLayout mainLayout;

	@ViewById(R.id.scrollView)
	ScrollView scrollView;

	@ViewById(R.id.navi)
	NaviBar naviBar;

	@ViewById(R.id.avatar)
	ImageView avatar;

	@ViewById(R.id.item_nickname)
	AccountPageItem itemNickName;

	@ViewById(R.id.item_name)
	AccountPageItem itemName;

	@ViewById(R.id.item_gender)
	AccountPageItem itemGender;

	@ViewById(R.id.item_area)
	AccountPageItem itemArea;

	@ViewById(R.id.item_corporation)
	AccountPageItem itemCorporation;

	@ViewById(R.id.item_height)
	AccountPageItem itemHeight;

	@ViewById(R.id.item_weight)
	AccountPageItem itemWeight;

	@ViewById(R.id.item_age)
	AccountPageItem itemAge;

	/**
	 * Where the camera writes the photo that is cropped next; kept if the screen is made again
	 * while the camera is open.
	 */
	@InstanceState
	Uri cameraUri;
	/** The cropped avatar being uploaded; kept once the server accepts it. */
	private Bitmap newAvatar;

	private UpdateAvatarHandler updateAvatarHandler = new UpdateAvatarHandler();

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);

		if (!userPref.avatar().get().isEmpty()) {
			ImageLoader.getInstance().displayImage(userPref.avatar().get(), avatar, ImageLoaderUtil.getAvatarOptionsInstance());
		}
		itemNickName.setContent(userPref.nickname().get());
		itemName.setContent(userPref.realName().get());
		showGender(userPref.gender().get());
		itemArea.setContent(userPref.district().get());
		itemCorporation.setContent(userPref.corporation().get());
		showHWB();
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {
	}

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
	protected void setActivityBg() {
	}

	@Click(R.id.item_avatar)
	void onClickAvatar() {
		new AlertDialog.Builder(this)
				.setItems(new String[] { getString(R.string.avatar_from_album), getString(R.string.avatar_from_camera) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									selectPic();
								} else {
									takePic();
								}
							}
						}).create().show();
	}

	@Click(R.id.item_nickname)
	void onClickNickName() {
		startActivityForResult(new Intent(this, MyAccountChangeNickNameActivity_.class), REQUEST_CODE_CHANGE_NICKNAME);
	}

	@Click(R.id.item_name)
	void onClickName() {
		startActivityForResult(new Intent(this, MyAccountChangeRealNameActivity_.class), REQUEST_CODE_CHANGE_REALNAME);
	}

	@Click(R.id.item_gender)
	void onClickGender() {
		startActivityForResult(new Intent(this, MyAccountChangeGenderActivity_.class), REQUEST_CODE_CHANGE_GENDER);
	}

	@Click(R.id.item_area)
	void onClickArea() {
		startActivityForResult(new Intent(this, MyAccountChangeDistrictProvinceActivity_.class), REQUEST_CODE_CHANGE_AREA);
	}

	/**
	 * The corporation screen only shows what is stored, so nothing comes back from it.
	 */
	@Click(R.id.item_corporation)
	void onClickCorporation() {
		Util.startActivity(this, MyAccountChangeCorporationActivity_.class);
	}

	// Height, weight and age (from the birthday) are edited together on one screen.
	@Click(R.id.item_height)
	void onClickHeight() {
		changeAHW();
	}

	@Click(R.id.item_weight)
	void onClickWeight() {
		changeAHW();
	}

	@Click(R.id.item_age)
	void onClickAge() {
		changeAHW();
	}

	private void changeAHW() {
		ImproveBasicInfoActivity_.intent(this).changeInfo(true).startForResult(REQUEST_CODE_CHANGE_AHW);
	}

	/**
	 * From KitKat on the system picker returns document URIs, so it is asked for one; both results
	 * go to the crop screen.
	 */
	private void selectPic() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_SELECT_PIC_KITKAT);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
		}
	}

	private void takePic() {
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQUEST_CODE_CAMERA_PIC);
	}

	/**
	 * Square crop; the crop screen returns the small bitmap itself in the "data" extra.
	 */
	private void cropAvatar(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", AVATAR_SIZE);
		intent.putExtra("outputY", AVATAR_SIZE);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_AVATAR);
	}

	@OnActivityResult(REQUEST_CODE_SELECT_PIC)
	void onActivityResultSelectPic(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			cropAvatar(data.getData());
		}
	}

	@OnActivityResult(REQUEST_CODE_SELECT_PIC_KITKAT)
	void onActivityResultSelectPicKitkat(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			cropAvatar(data.getData());
		}
	}

	@OnActivityResult(REQUEST_CODE_CAMERA_PIC)
	void onActivityResultCameraPic(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && cameraUri != null) {
			cropAvatar(cameraUri);
		}
	}

	/**
	 * The cropped picture goes to the server as Base64 JPEG text; it is shown and stored only once
	 * the server accepts it.
	 */
	@OnActivityResult(REQUEST_CODE_CROP_AVATAR)
	void onActivityResultCropAvatar(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = data.getParcelableExtra("data");
		if (bitmap == null) {
			return;
		}
		newAvatar = bitmap;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		ProtocolUtil.updatePersonalAvatar(this, updateAvatarHandler, userPref.accessToken().get(),
				Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
	}

	@OnActivityResult(REQUEST_CODE_CHANGE_NICKNAME)
	void onActivityResultChangeNickName(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			itemNickName.setContent(data.getStringExtra("NewNickName"));
		}
	}

	/**
	 * The real-name screen only sends the new name back, so it is stored here.
	 */
	@OnActivityResult(REQUEST_CODE_CHANGE_REALNAME)
	void onActivityResultChangeRealName(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			String realName = data.getStringExtra("NewRealName");
			userPref.realName().put(realName);
			itemName.setContent(realName);
		}
	}

	@OnActivityResult(REQUEST_CODE_CHANGE_GENDER)
	void onActivityResultChangeGender(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			showGender(data.getIntExtra("NewGender", Constant.GENDER_MALE) + "");
		}
	}

	@OnActivityResult(REQUEST_CODE_CHANGE_AREA)
	void onActivityResultChangeArea(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			itemArea.setContent(data.getStringExtra("NewArea"));
		}
	}

	/**
	 * The basic-info screen has already stored height, weight and birthday.
	 */
	@OnActivityResult(REQUEST_CODE_CHANGE_AHW)
	void onActivityResultChangeAHW(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			showHWB();
		}
	}

	/**
	 * Gender "0" is male, any other stored value female, as the gender screen reads it; nothing is
	 * shown before one is set.
	 */
	private void showGender(String gender) {
		if (TextUtils.isEmpty(gender)) {
			itemGender.setContent("");
		} else if (gender.equals(Constant.GENDER_MALE + "")) {
			itemGender.setContent(getString(R.string.gender_male));
		} else {
			itemGender.setContent(getString(R.string.gender_female));
		}
	}

	/**
	 * Height and weight with their units; the age counts years from the birthday (yyyyMMdd) the
	 * way the basic-info screen does.
	 */
	private void showHWB() {
		String height = userPref.height().get();
		String weight = userPref.weight().get();
		String birthday = userPref.birthday().get();
		itemHeight.setContent(TextUtils.isEmpty(height) ? "" : height + "cm");
		itemWeight.setContent(TextUtils.isEmpty(weight) ? "" : weight + "kg");
		if (birthday.length() >= 4) {
			int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
			itemAge.setContent(age + getString(R.string.age_unit));
		} else {
			itemAge.setContent(userPref.age().get());
		}
	}

	private class UpdateAvatarHandler extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			Log.d(TAG, "recv resp " + resp.toString());
			if (ProtocolUtil.isSuccess(resp)) {
				// A new file name each time, so the image loader's cache shows the new picture.
				File file = new File(getFilesDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
				String oldAvatar = userPref.avatar().get();
				try {
					FileOutputStream out = new FileOutputStream(file);
					newAvatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
					userPref.avatar().put(Uri.fromFile(file).toString());
					if (oldAvatar.startsWith("file:")) {
						new File(Uri.parse(oldAvatar).getPath()).delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				avatar.setImageBitmap(newAvatar);
			} else {
				Util.showToast(MyAccountActivity.this, getString(R.string.update_avatar_failed));
			}
		}
	}

}
