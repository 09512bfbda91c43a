/*
 * Collects six text values, and lets the user attach a picture from the gallery or the camera to
 * the first of them. The chosen image is re-encoded as a JPEG and posted as multipart data to a
 * snapshot servlet, with rID, the file name and the field number in the query string. The server's
 * reply text is written into the chosen field. Submit joins all six fields with semicolons and
 * returns them to the caller as "returnStr".
 */
package com.talsalin.gamepea.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.utils.CompressImage;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.T;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class SnapshotActivity extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	private static final int PHOTO = 1919;// 拍照
	private static final int GALLERY = 2929;// 从相册中选择
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	private EditText edit4;
	private EditText edit5;
	private EditText edit6;
	private Button button1;
	private Button submit;
	/**
	 * Picks the field that receives the upload reply and is sent as the NO parameter;
	 * buttonListener sets it to 1.
	 */
	private int flag;
	private String filePath;
	private String  rID;
	
	/**
	 * Holds the path the camera app was told to write to, so that onActivityResult can upload that
	 * file.
	 */
	private static String photo_path;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Sent with every upload as the rID query parameter.
		rID = getIntent().getStringExtra("rID");
		
		super.onCreate(savedInstanceState);
		
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Called after requestWindowFeature, which must come before the content view is set.
		setContentView(R.layout.activity_snapshot);
		
		button1 = (Button) findViewById(R.id.button1);
		submit = (Button) findViewById(R.id.submit_btn);
		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);
		edit3 = (EditText) findViewById(R.id.edit3);
		edit4 = (EditText) findViewById(R.id.edit4);
		edit5 = (EditText) findViewById(R.id.edit5);
		edit6 = (EditText) findViewById(R.id.edit6);
		
		buttonListener bl = new buttonListener();
		button1.setOnClickListener(bl);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With "x.jpg" in the first field and the others empty, returnStr becomes
				// "x.jpg;;;;;": six values and five separators.
				String returnStr = edit1.getText().toString()+";"+edit2.getText().toString()+";"+edit3.getText().toString()
						+";"+edit4.getText().toString()+";"+edit5.getText().toString()+";"+edit6.getText().toString();
				Bundle b = new Bundle();
		        b.putString("returnStr", returnStr);
		        setResult(RESULT_OK, new Intent().putExtras(b));
		        SnapshotActivity.this.finish();
			}
		});

	}

	class buttonListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// button1 uploads the picture whose stored name goes into the first field
			flag = 1;
			// Not cancelable, so only an item or the Cancel button closes it; item 0 opens the
			// gallery and item 1 the camera.
			new AlertDialog.Builder(SnapshotActivity.this)
					.setTitle("上传快照").setCancelable(false)
					.setItems(new CharSequence[] { "从相册选择", "拍照" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0)
										takeFromGallery();
									else if (which == 1)
										takeFromCamera();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).create().show();
		}

	}

	public void takeFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		// The chooser lets the user pick an app; the result returns with request code GALLERY.
		Intent wrapperIntent = Intent.createChooser(intent, null);
		startActivityForResult(wrapperIntent, GALLERY);
	}

	private void takeFromCamera() {
		// The camera path writes to external storage, so without mounted media only a toast is
		// shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			File dir = new File(
					Environment.getExternalStorageDirectory()
							+ "/DCIM/Camera");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Names the photo with a timestamp to the second inside DCIM/Camera, which is created
			// if absent.
			photo_path = dir
					+ "/"
					+ new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()) + ".jpg";

			// With EXTRA_OUTPUT the camera writes the full image to that file, so the PHOTO branch
			// uploads photo_path instead of reading the returned intent.
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photo_path)));
			startActivityForResult(intent, PHOTO);
		} else {
			Toast.makeText(SnapshotActivity.this, "SD卡不可用", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.i("on Gallery result : ==== ", "" + (data == null ? null : data.getExtras()));
		L.i("on Gallery result requestCode: ==== ", "" + requestCode);
		// This branch runs whenever data is non-null, whatever the resultCode.
		if (requestCode == GALLERY) {
		L.i("on Gallery result : ==== ", "" + (data == null ? null : data.getExtras()));
			if (data != null) {
				String filePath = "";
				T.showLong(this, ""+requestCode);
				// a gallery answers with the picked image's address; extras are optional
				if (data.getData() != null) {
					ContentResolver cr = this.getContentResolver();
					try {
						Uri originalUri = data.getData();
						// The returned bitmap is not kept, but an unreadable Uri throws here and
						// skips the path lookup.
						MediaStore.Images.Media.getBitmap(cr,
								originalUri);
						String[] proj = { MediaStore.Images.Media.DATA };

						// The DATA column resolves the content Uri to a file path; when that fails
						// (no such image, no DATA column) filePath stays "" and the upload still
						// starts with it.
						Cursor cursor = managedQuery(originalUri, proj, null,
								null, null);

						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();

						filePath = cursor.getString(column_index);
					} catch (Exception e) {
						T.showLong(this, ""+e.getMessage());
						e.printStackTrace();
					}
					T.showLong(this, ""+filePath);
					new UploadPhoto(filePath).execute();
				} else {
					T.showLong(this, "您没有选择需要上传的图片");
				}
			}
		} else if (requestCode == PHOTO && resultCode == RESULT_OK) {
			// The camera photo is uploaded only on RESULT_OK.
			new UploadPhoto(photo_path).execute();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The constructor runs on the calling UI thread and shows the progress dialog shared through
	 * the activity's dialog field.
	 */
	class UploadPhoto extends AsyncTask<String, Integer, String> {

		private String filePath;

		public UploadPhoto(String filePath) {
			this.filePath = filePath;
			dialog = new ProgressDialog(SnapshotActivity.this);
			dialog.setTitle("上传快照");
			dialog.setMessage("正在上传...");
			dialog.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpContext httpContext = new BasicHttpContext();
			// The base address comes from the system property "gamepea.snapshot.url", with the
			// given default; fileName and rID are URL-encoded, and NO carries flag.
			HttpPost httpPost = new HttpPost(
					System.getProperty("gamepea.snapshot.url", "http://192.168.203.51:8080") + "/phoneUpdatePhoto/servlet/GetSnapshot?fileName="
							+ Uri.encode(filePath) + "&rID=" + Uri.encode(rID) + "&NO=" + flag);
			try {
				MultipartEntity mpEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				CompressImage compress = new CompressImage(
						SnapshotActivity.this, filePath);
				Bitmap bitmap = compress.getBitmap();

				// 创建图片流文件
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/"
						+ System.currentTimeMillis()
						+ ".jpg";
				FileOutputStream fileOutputStream = new FileOutputStream(
						new File(path));
				// The compressed bitmap is re-encoded at JPEG quality 50 into a temporary file in
				// the storage root, named by the current milliseconds.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
				fileOutputStream.close();
				File file = new File(path);
				ContentBody cbFile = new FileBody(file);
				mpEntity.addPart("file", cbFile);
				httpPost.setEntity(mpEntity);
				
				HttpClient httpClient = new DefaultHttpClient();
				
				HttpResponse response = httpClient.execute(httpPost,
						httpContext);

				// Only a 200 reply replaces filePath with the response body; any other status
				// returns null, as an exception does.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// On success this task's filePath now holds the server's reply, which
					// onPostExecute writes into the chosen field.
					filePath = EntityUtils.toString(response.getEntity());
				} else {
					filePath = null;
				}
				if (file.exists()) {
					// The temporary JPEG is removed once the server has answered.
					file.delete();
				}
				return filePath;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is closed before either toast is shown.
			dialog.dismiss();
			if (result == null) {
				Toast.makeText(SnapshotActivity.this, "上传快照失败!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SnapshotActivity.this, "上传快照成功!",
						Toast.LENGTH_SHORT).show();
				// flag picks the EditText; the text written is this task's filePath, the same
				// reply text as result.
				if(flag==1)
				{
					edit1.setText(filePath);
				}
				else if(flag==2)
				{
					edit2.setText(filePath);
				}
				else if(flag==3)
				{
					edit3.setText(filePath);
				}
				else if(flag==4)
				{
					edit4.setText(filePath);
				}
				else if(flag==5)
				{
					edit5.setText(filePath);
				}
				else if(flag==6)
				{
					edit6.setText(filePath);
				}
			}
			super.onPostExecute(result);
		}

	}
}
