/*
 * Shows a fixed list of fifteen child rows, each with a stored head photo, an editable name and a
 * switch, and lets the user change a row's photo by camera or gallery followed by cropping.
 * onCreate loads the stored photo records into listHead, builds the rows with linearListView and
 * installs inter, which handles activity results. Photo requests are started through the parent
 * activity, and their results reach inter through the static setResult and result methods. The
 * field position carries the chosen row from the tap to the final crop result. Names and cropped
 * photos are written back through PhotoTools, while the refresh button and each row's switch send
 * requests through Net.
 */
package cn.meltazo.e5_wifi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.entity.ChildData;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.pic.CropImageActivity;
import cn.meltazo.e5_wifi.pic.FormatTools;
import cn.meltazo.e5_wifi.sqlite.HeadPhoto;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.view.SlipButton;
import cn.meltazo.e5_wifi.view.SlipButton.OnChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HostListActivity extends BaseActivity{

	private LinearLayout listLinearZong;
	private ImageView hostlistImageMenu,hostlistImageRefresh;
	private String TAG = "HostListActivity";
	/**
	 * Holders of the rows in build order, so index i is row i and lines up with listHead index i;
	 * public and static, so it outlives this instance.
	 */
	public static List<ViewHolder> list = new ArrayList<ViewHolder>();
	/**
	 * Row whose photo is being changed. It is set when a row's head image, camera or gallery is
	 * tapped and read when the crop result comes back.
	 */
	int position = 0;
	
	//照片功能需要
	private static final int FLAG_CHOOSE_IMG = 5;// 选择系统图片的标记
	/**
	 * Request codes 5, 6 and 7 tell inter which step produced a result: gallery pick, camera shot
	 * or finished crop.
	 */
	private static final int FLAG_TAKE_PHOTO = 6;
	private static final int FLAG_MODIFY_FINISH = 7;// 修改完图片的标记
	/**
	 * Name of the file the camera is asked to write; set on each camera tap and read back when the
	 * camera result arrives. Being static, it keeps its value across instances within the process.
	 */
	private static String localTempImageFileName = "";// 小图的文件名
	public static final String IMAGE_PATH = "e5_wifi";// 本地图片路径
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory(); // 获取 SD卡 根目录
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH); // 获取本地根目录
	/**
	 * Camera output folder under e5_wifi on external storage; it is created on demand before a
	 * shot.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,"images/screenshots"); // 截图目录
	/**
	 * One stored photo record per row, loaded in onCreate; row i reads and updates entry i.
	 */
	public static List<HeadPhoto> listHead = new ArrayList<HeadPhoto>();
	public static List<ChildData> listChild = new ArrayList<ChildData>();
	/**
	 * Zero-based index of the last switch toggled, worked out from that switch's tag.
	 */
	public static int numSlip = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_list_e5wifi);
		findViews();
		listener();
		// Must run before linearListView, which reads listHead.get(i) for i from 0 to 14, so the
		// store must return at least fifteen entries.
		listHead = PhotoTools.getAllPic();
		linearListView();
		// Replaces any earlier handler, so results are applied to this instance's rows.
		inter = new InterResult() {
			
			@Override
			public void result(int requestCode, int resultCode, Intent data) {
				if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
					if (data != null) {
						Uri uri = data.getData();
						// A URI with an authority is resolved through the content resolver to a
						// file path from the DATA column; one without is taken as a plain file URI
						// and its path is used directly.
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							// 查询选择图片
							Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
									null, null, null);
							// 返回 没找到选择图片
							if (null == cursor) {
								// No cursor means the image could not be looked up, so a toast is
								// shown and cropping is not started.
								Toast.makeText(CG.context, R.string.weizhaodaotupian, 1000).show();
								return;
							}
							// 光标移动至开头 获取图片路径
							cursor.moveToFirst();
							String pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
							cursor.close();
							Log.i(TAG, "path=" + pathImage);

							Intent intent = new Intent(HostListActivity.this, CropImageActivity.class);
							intent.putExtra("path", pathImage);
							// Started through the parent activity, so the crop result returns via
							// the parent and inter rather than straight to this activity.
							getParent().startActivityForResult(intent, FLAG_MODIFY_FINISH); // 打开裁图界面
						} else {
							Log.i(TAG, "path=" + uri.getPath());

							Intent intent = new Intent(HostListActivity.this, CropImageActivity.class);
							intent.putExtra("path", uri.getPath());
							getParent().startActivityForResult(intent, FLAG_MODIFY_FINISH); // 打开裁图界面
						}
					}
				} else if (requestCode == FLAG_TAKE_PHOTO && resultCode == RESULT_OK) { // 如果是照相
					// The camera wrote to the file named when the shot was requested, so this
					// relies on localTempImageFileName being unchanged since that tap.
					File temp = new File(FILE_PIC_SCREENSHOT + "/" + localTempImageFileName);
					Intent intent = new Intent(HostListActivity.this, CropImageActivity.class);
					intent.putExtra("path", temp.getAbsolutePath());
					getParent().startActivityForResult(intent, FLAG_MODIFY_FINISH); // 打开裁图界面
				} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) { // 裁图完成，显示头像
					
					if (null != data) {
						String path = data.getStringExtra("path");
						// The crop returns a file path. The decoded bitmap is shown in the chosen
						// row, converted to bytes and saved to its record, and then the chooser is
						// collapsed so the switch shows again.
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						list.get(position).image.setImageBitmap(bitmap);// 打开小图预览
						//Bitmap转byte[]进行写入本地数据库
						listHead.get(position).setPhoto(FormatTools.getInstance().Bitmap2Bytes(bitmap));
						PhotoTools.getUpdate(listHead.get(position));
						// Resets the toggle state to match the collapsed chooser, so the next head
						// tap expands it.
						list.get(position).image.setTag(false);
						list.get(position).itemLinearPhoto.setVisibility(View.GONE);
						list.get(position).slip.setVisibility(View.VISIBLE);
					}
				}
			
			}
		};
	}

	private void findViews() {
		listLinearZong = (LinearLayout)findViewById(R.id.listLinearZong);
		hostlistImageMenu = (ImageView) findViewById(R.id.hostlistImageMenu);
		hostlistImageRefresh = (ImageView) findViewById(R.id.hostlistImageRefresh);
		
	}

	private void listener() {
		hostlistImageMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		hostlistImageRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the waiting dialog for CG.outTime and asks for the child list of this app
				// ID and device.
				MeltazoDialog.showUploading.show(CG.outTime);
				Net.getSend(SendData.getSelectChildList(CG.ID, CG.deviceID));
			}
		});
	}
	private void linearListView(){
		// The list is static; clearing it drops holders from any earlier build so that indexes
		// line up with the new rows.
		list.clear();
		for (int i = 0; i < 15; i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View item = inflater.inflate(R.layout.adapter_item_child_e5wifi, null);
			
			final LinearLayout childLinearVisible = (LinearLayout)item.findViewById(R.id.itemChildLinearVisible);
			final LinearLayout itemLinearPhoto = (LinearLayout)item.findViewById(R.id.itemLinearPhoto);
			final ImageView shotImage = (ImageView)item.findViewById(R.id.itemImageShot);
			final ImageView photoImage = (ImageView)item.findViewById(R.id.itemImagePhoto);
			itemLinearPhoto.setVisibility(View.GONE);
			final ImageView headImage = (ImageView)item.findViewById(R.id.itemImageHead);
			// The tag records whether the photo chooser is open; false here matches the GONE set
			// above.
			headImage.setTag(false);
			// 从本地数据库取头像
			if(listHead.get(i).getPhoto() != null){
				headImage.setImageBitmap(FormatTools.getInstance().Bytes2Bitmap(listHead.get(i).getPhoto()));
			}
			
			final EditText editName = (EditText)item.findViewById(R.id.itemEditName);
			// Hints number the rows from 1; for example, the third row shows its hint text
			// followed by 3.
			editName.setHint(getString(R.string.ziji)+" "+(i+1));
			// The tag keeps the row index for the text watcher.
			editName.setTag(i);
			if(listHead.get(i).getName() != null){
				// The text is set before the watcher is added below, so loading a stored name does
				// not write it back.
				editName.setText(""+listHead.get(i).getName());
			}
			
			final SlipButton slip = (SlipButton)item.findViewById(R.id.itemSlip);
			// The tag is derived from the one-based row number; OnChanged parses it back as a
			// decimal integer, so it must stay parseable.
			slip.setTag(CGF.getErLength(""+(i+1)));
			// Final copy of the loop index, so the click listeners can record which row was
			// tapped.
			final int itemIndex = i;
			headImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.kongjianNum = 0;
					boolean isGone = (Boolean) headImage.getTag();
					// Tapping a head both picks this row for a later photo and toggles between the
					// chooser and the switch, which are never visible together.
					position = itemIndex;
					if (isGone) { // 如果选择栏已展开，收起
						headImage.setTag(false);
						itemLinearPhoto.setVisibility(View.GONE);
						slip.setVisibility(View.VISIBLE);
					} else { // 如果选择栏已收起，展开
						headImage.setTag(true);
						itemLinearPhoto.setVisibility(View.VISIBLE);
						slip.setVisibility(View.GONE);
					}
				}
			});
			shotImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.kongjianNum = 0;
					position = itemIndex;
					// Works only with external storage mounted; otherwise the tap does nothing.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) { // 判断是否存在
						// An ActivityNotFoundException, raised when no camera app handles the
						// intent, is caught and ignored.
						try {
							localTempImageFileName = "";

							// Each shot gets a new name built from the current time in
							// milliseconds.
							localTempImageFileName = String.valueOf((new Date())
									.getTime()) + ".png";
							File filePath = FILE_PIC_SCREENSHOT;
							if (!filePath.exists()) { // 如果目录不存在
								filePath.mkdirs();// 创建目录
							}
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File f = new File(filePath, localTempImageFileName);
							Uri uri = Uri.fromFile(f);
							intent.putExtra("orientation", 0);
							// The camera is told to write the full image to this file, which the
							// FLAG_TAKE_PHOTO branch then sends to cropping.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							getParent().startActivityForResult(intent,FLAG_TAKE_PHOTO); // 转入拍照界面
						} catch (ActivityNotFoundException e) {
						}
					}
				}
			});
			photoImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.kongjianNum = 0;
					position = itemIndex;
					// 激活系统图库，选择一张图片
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/"); // 开始选择
					// The pick result comes back with FLAG_CHOOSE_IMG and is turned into a file
					// path in inter.
					getParent().startActivityForResult(intent, FLAG_CHOOSE_IMG);
				}
			});
			editName.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// 获取输入的内容,进行实时更改名称并更新到数据库。
					String str = s.toString();
					// Each edit saves the whole text as the row's name and persists it at once, so
					// every keystroke causes a database update.
					int bianhao = (Integer)editName.getTag();
					listHead.get(bianhao).setName(str);
					PhotoTools.getUpdate(listHead.get(bianhao));
				}
			});
			
			slip.SetOnChangedListener(new OnChangedListener() {

				@Override
				public void OnChanged(boolean checkState) {
					MainActivity.kongjianNum = 2;
					// Shows the waiting dialog with MainActivity.callback2 and records the toggled
					// row in numSlip before sending.
					MeltazoDialog.showUploading.show(CG.outTime,MainActivity.callback2);
					String t = (String)slip.getTag();
					// For example, a tag that parses to 11 gives numSlip 10, and the value passed
					// on is getErLength of the hex string b.
					numSlip = Integer.parseInt(t)-1;
					// Switching on sends 1 and switching off sends 0 for this row, which is
					// identified by the hex form of its number.
					if (checkState) {
						Net.getSend(SendData.getChildDevice(CG.ID,CG.deviceID,CGF.getErLength(Integer.toHexString(Integer.parseInt(t))),"1"));
					} else {
						Net.getSend(SendData.getChildDevice(CG.ID,CG.deviceID,CGF.getErLength(Integer.toHexString(Integer.parseInt(t))),"0"));
					}
				}
			});
			ViewHolder vh = new ViewHolder();
			vh.itemChildLinearVisible = childLinearVisible;
			vh.image = headImage;
			vh.itemImagePhoto = photoImage;
			vh.itemImageShot = shotImage;
			vh.itemLinearPhoto = itemLinearPhoto;
			vh.slip = slip;
			list.add(vh);
			listLinearZong.addView(item);
		}
	}
	/**
	 * Views of one row, read by inter to update the row selected by position.
	 */
	public class ViewHolder {
		public LinearLayout itemChildLinearVisible, itemLinearPhoto;
		public ImageView image, itemImageShot, itemImagePhoto;
		public EditText edit;
		public SlipButton slip;
	}
	/**
	 * Result handler set by onCreate; it is static so the static forwarding methods can reach it.
	 */
	static InterResult inter;
	public interface InterResult {
		public void result(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Forwards an activity result to inter and does nothing if no instance has set it yet.
	 */
	public static void setResult(int requestCode, int resultCode, Intent data) {
		if (inter != null) {
			inter.result(requestCode, resultCode, data);
		}
	}

	/**
	 * Same forwarding as setResult but without the null check, so it needs inter already set by
	 * onCreate.
	 */
	public static void result(int requestCode, int resultCode, Intent data) {
		inter.result(requestCode, resultCode, data);
	}

}
