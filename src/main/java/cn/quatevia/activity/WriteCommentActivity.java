/*
 * Lets the user write a short team post with up to nine pictures and upload it as one multipart
 * request. findview wires the title buttons and a picture grid whose last tile, the shared bitmap
 * bmp, opens a gallery or camera chooser. Both routes only store a path in picturePath, which
 * onResume turns into a thumbnail and inserts before the tile. The send button removes the tile
 * from aList and starts WriteCommentmsg, which posts every remaining bitmap with the token, teamId
 * and text, closes the page on return code 0000 and otherwise lets onPostExecute restore the
 * button and tile.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.adapter.GridaddViewAdapter;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.util.MultipartPostClient;
import cn.quatevia.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCommentActivity extends Activity implements Protocol.CallBack,View.OnClickListener {
	private EditText text;
	GridView gridView;
	Context context;
	private LinearLayout title_left;
	private TextView title_right;
	private Bitmap bmp;
	/**
	 * Filled with teamId and content on send, though the upload reads teamId and the text box
	 * directly.
	 */
	Map<String, String> mapa = new HashMap<String, String>();
	/**
	 * Grid data: the picked pictures in order, followed by bmp as the add tile while there are
	 * fewer than nine pictures.
	 */
	ArrayList<Bitmap> aList;
	private static final String IMAGE_FILE_LOCATIO = "file:///sdcard/t.jpg"; 
	GridaddViewAdapter adapter;
	public ProgressBar progressBar;
	/**
	 * 拍照或相册得到的图片路径
	 */
	private String picturePath;
	private String teamId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writecommentactivity);
		findview();
	}
	private void findview() {

		if (getIntent() != null) {
			teamId = getIntent().getStringExtra("teamId");
		}
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_right = (TextView) findViewById(R.id.title_right_button);
		title_right.setText("发送");
      title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(this);
		title_left.setOnClickListener(this);
		text = (EditText) findViewById(R.id.text);
		gridView = (GridView) findViewById(R.id.grid);
		// bmp is the add tile; it is removed by object identity, so this same instance must be the
		// one added back each time.
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.qq);
		aList = new ArrayList<Bitmap>();
		aList.add(bmp);
		adapter = new GridaddViewAdapter(this, aList);
		gridView.setAdapter(adapter);
		context = WriteCommentActivity.this;
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last position holds the add tile, so a tap there offers gallery or camera
				// instead of a preview.
				if (position == aList.size() - 1) {

					new AlertDialog.Builder(context)
					.setItems(
							new String[] { "画册添加", "拍照添加" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent;
									switch (which) {
									case 0:
										intent = new Intent(
												Intent.ACTION_PICK,
												android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										// Request code 1 is the one onActivityResult checks for a
										// gallery pick.
										startActivityForResult(intent, 1);
										break;
									case 1:
										
											Intent intent_ph = new Intent();
											intent_ph
													.setAction("android.media.action.IMAGE_CAPTURE");
											intent_ph
													.addCategory("android.intent.category.DEFAULT");
											// The path is stored before the camera starts because
											// startActivity returns no result; onResume loads the
											// file when the page comes back. At 14:30:05 the name
											// is pic143005.jpg in the app's external files
											// directory.
											picturePath = getExternalFilesDir(null) + "/pic"
													+ DateFormat
															.format(
																	"kkmmss",
																	new Date())
															.toString() + ".jpg";
											File file = new File(picturePath);
											// from Android 7 on, a file Uri handed to the camera throws: it gets a content Uri that it may write
											Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, "cn.quatevia.fileprovider", file) : Uri.fromFile(file);
											intent_ph.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
											intent_ph
													.putExtra(
															MediaStore.EXTRA_OUTPUT,
															uri);
											startActivity(intent_ph);
										
										break;
									}
								}
							}).create().show();

				} else {
					ImageView view_img = (ImageView) view
							.findViewById(R.id.iv);
					
					// This local bmp shadows the field; the dialog's delete button removes exactly
					// this bitmap from aList.
					final Bitmap bmp = aList.get(position);
				
					final Dialog dialog = new Dialog(context);
					View contentview = View.inflate(context,
							R.layout.diagloggrid, null);
					ImageView iv = (ImageView) contentview
							.findViewById(R.id.iv_dialog);
					iv.setPadding(8, 8, 8, 8);
					final Button bt = (Button) contentview
							.findViewById(R.id.btnq);
					Button btx = (Button) contentview
							.findViewById(R.id.btnx);
					// The preview is scaled to 1020 x 800 pixels, the same size onResume asks for
					// thumbnails.
					Bitmap bmBitmap = Bitmap.createScaledBitmap(bmp, 17*60, 20*40, true);
					iv.setImageBitmap(bmBitmap);
					dialog.setContentView(contentview);
					bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							dialog.dismiss();
						}
					});
					btx.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							aList.remove(bmp);
							adapter.setDate(aList);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
					Window diaWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = diaWindow.getAttributes();
					// The dialog fills the screen width and all but 100 pixels of its height.
					lp.width = getResources().getDisplayMetrics().widthPixels;
					lp.height = getResources().getDisplayMetrics().heightPixels - 100;
					diaWindow.setAttributes(lp);
					dialog.show();

				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only gallery picks arrive here; camera photos reach onResume through the path set before
		// the camera started.
		if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Log.i("info", "" + filePathColumn[0]);
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// The DATA column yields the file path, kept in picturePath for onResume, which runs
			// after this callback.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			//得到相册的照片路径
			picturePath = cursor.getString(columnIndex);
			cursor.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// picturePath is cleared after use so a later resume does not add the same picture again.
		if (!TextUtils.isEmpty(picturePath)) {
			Bitmap b = Util.getImageThumbnail(picturePath, 17*60, 20*40);
			if (b != null) {
				// Appending, then removing and re-adding bmp keeps the tile last. With 7 pictures
				// plus the tile, a new one gives 8 pictures plus the tile; with 8 pictures, the
				// ninth leaves 9 items and the tile stays out.
				aList.add(b);
				aList.remove(bmp);
				if (aList.size() < 9) {
					aList.add(bmp);
					adapter.setDate(aList);
					adapter.notifyDataSetChanged();
				}
			}
			picturePath = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left_botton:
			finish();
			break;
		case R.id.title_right_button:
					// Texts of 139 characters or fewer are sent; 140 or more show the toast.
					if(text.getText().toString().length()<140){
						// The tile is taken out so it is not uploaded as an attachment;
						// onPostExecute puts it back if the page stays open.
						aList.remove(bmp);
						mapa.put("teamId", teamId);
						mapa.put("content", text.getText().toString());
						title_right.setText("提交中……");
						// Disabling the button until onPostExecute keeps a second tap from
						// starting another upload while one runs.
						title_right.setClickable(false);
						new WriteCommentmsg().execute();
					}else{
						Util.Toast(this,"留言不能大于140个字符！");
					}
			break;
		}
		
	}


	@Override
	public void getMessage(String infomation, String url) {
		if (infomation != null && infomation.length() > 0) {

		}

	}
public	class WriteCommentmsg extends AsyncTask<Void,  Void,  String>{//需要访问网络，所以不能在主线程中进行。
	Protocol.CallBack callBack = new Protocol.CallBack() {
		@Override
		public void getMessage(String infomation, String url) {
			if (infomation != null && infomation.length() > 0) {

			}
		}
	};

		@Override
		protected String doInBackground(Void... arg0) {
			String result = null;
			result = sendPhoto();
			try {
				if(result!=null){
					JSONObject  obj = new JSONObject(result);
					// Only "0000" closes the page; any other code, a body that fails to parse or a
					// null response leaves it to onPostExecute.
					if (obj.getString("returnCode").equals("0000")) {
						WriteCommentActivity.this.finish();
						}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The result is always null, so onPostExecute decides by isFinishing, not by its
			// argument.
			return null;
		}
		
		@Override
		protected void onPostExecute(String string) {
			super.onPostExecute(string);
			// a post that failed leaves the page open: the send button and the add-picture tile come back
			if (!isFinishing()) {
				title_right.setText("发送");
				title_right.setClickable(true);
				if (aList.size() < 9) {
					aList.add(bmp);
				}
				adapter.notifyDataSetChanged();
			}
		}

		public String sendPhoto() {
			String responseText = null;
			try {
				MultipartPostClient http = new MultipartPostClient("http://api001.sportsband.example/sportsband-web/teamPost/publish");
				try {
					Integer i = 1;
					// Parts are named attachment1, attachment2 and so on in aList order, each with
					// the file name image.jpg.
					for (Bitmap b : aList) {
						http.addFile("attachment" + (i++), "image.jpg","image/jpeg", Util.getBitmapByte(b));
					}
					String content = mapa.get("content");
					http.addString("accessToken", Util.getToken(context));
					http.addString("teamId", teamId);
					// The content is read from the text box at upload time.
					http.addString("content", text.getText().toString());
					// responseText stays null if any step above throws; the finally block still
					// closes the client.
					responseText = http.getResponseText();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					http.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return responseText;
		}
	}


}
