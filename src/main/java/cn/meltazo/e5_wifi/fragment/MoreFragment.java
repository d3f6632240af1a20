/*
 * Shows the More screen, whose entries open the about, help and feedback activities. A delete
 * button asks for confirmation before sending a delete-device request for CG.ID and CG.deviceID.
 * When created and whenever shown again, the fragment writes itself into the shared statics
 * CG.context, activity and Net.handler, so its static handle receives network replies while it is
 * the current screen. A successful delete reply closes the connection, clears the stored device ID
 * and cached photos, opens the login screen and finishes the hosting activity; a failed one shows
 * an error dialog.
 */
package cn.meltazo.e5_wifi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltazo.e5_wifi.AboutActivity;
import cn.meltazo.e5_wifi.FeedbackActivity;
import cn.meltazo.e5_wifi.HelpActivity1;
import cn.meltazo.e5_wifi.LoginActivity;
import cn.meltazo.e5_wifi.MainActivity;
import cn.meltazo.e5_wifi.R;
import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.GShare;

/**
 * 更多
 */
public class MoreFragment extends Fragment {

	/**
	 * Static so that the static handle can finish the hosting activity after a successful delete;
	 * it holds the activity recorded at the last create or show.
	 */
	private static Activity activity;

	private ImageView titleImageBack;
	private TextView titleTextTitle;
	private LinearLayout moreLinearGuanyu, moreLinearBangzhu,
			moreLinearFankui;
	private Button moreBtnDelete;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more_e5wifi, container, false);
		// Registering here lets the delete reply reach this fragment; the same three assignments
		// in onHiddenChanged take replies back after another screen has held them.
		CG.context = getActivity();
		activity = getActivity();
		Net.handler = handle;
		titleImageBack = (ImageView) view.findViewById(R.id.titleImageBackE5wifi);
		titleTextTitle = (TextView) view.findViewById(R.id.titleTextTitleE5wifi);
		titleTextTitle.setText(R.string.gengduo);

		moreLinearGuanyu = (LinearLayout) view.findViewById(R.id.moreLinearGuanyu);
		moreLinearBangzhu = (LinearLayout) view.findViewById(R.id.moreLinearBangzhu);
		moreLinearFankui = (LinearLayout) view.findViewById(R.id.moreLinearFankui);
		moreBtnDelete = (Button) view.findViewById(R.id.moreBtnDelete);
		
		titleImageBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the left navigation drawer instead of leaving the screen.
				MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		// ---------------------------点击关于-------------------------------------------------------
		moreLinearGuanyu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_about = new Intent(getActivity(), AboutActivity.class);
				getActivity().startActivity(intent_about);
			}
		});
		// ---------------------------点击帮助-------------------------------------------------------
		moreLinearBangzhu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_computer = new Intent(getActivity(), HelpActivity1.class);
				getActivity().startActivity(intent_computer);
			}
		});
		// ---------------------------点击反馈-------------------------------------------------------
		moreLinearFankui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_computer = new Intent(getActivity(), FeedbackActivity.class);
				getActivity().startActivity(intent_computer);
			}
		});

		// 删除当前设备
		moreBtnDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The request is sent only from the positive button; the negative button has no
				// listener, so cancelling, or pressing back since the dialog is cancelable, just
				// dismisses it.
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.tishi)
						.setMessage(R.string.ninquedingyaoshanchushebeima)
						.setPositiveButton(R.string.queding,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// ================= 删除当前设备
										MeltazoDialog.showUploading
												.show(CG.outTime);
										// The progress dialog shown here is closed by the handler
										// when the reply arrives, and the delete result is handled
										// under code 0005.
										Net.getSend(SendData.getDeleteDevice(
												CG.ID, CG.deviceID));
									}
								}).setNegativeButton(R.string.quxiao, null)
						.setCancelable(true).show();
			}
		});
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only re-registers on becoming visible; hiding releases nothing, because the next screen
		// shown overwrites the statics.
		if (!hidden) {
			CG.context = getActivity();
			activity = getActivity();
			Net.handler = handle;
		}
	}
	
	
	// ==============================================================
	// 接收网络回执处理
	// ==============================================================
	public static Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 1 is handled, with obj holding the reply text.
			if (msg.what == 1) {
				String returnCMD = (String) msg.obj;
				// The command code is the characters at indexes 5 to 8 of the reply, so a reply
				// shorter than nine characters throws here.
				String cmd = returnCMD.substring(5, 9);
				if (cmd.equals("0001")) {
					// =========登录回执；成功后请求开关和下次定时
					if (AcceptData.getLogin(returnCMD)) {
						// The progress dialog is left open here; the reply to this request closes
						// it through the branch below.
						Net.getSend(SendData.getSwitchAndNextTiming(CG.ID,
								CG.deviceID));
					} else {
						MeltazoDialog.showUploading.close();
						MeltazoDialog.showMessageDialog(R.string.peizhishibaiqingchongxinpeizhi);
					}
				} else {
					// Runs for every reply except login, so the progress dialog also closes for
					// codes that are not acted on.
					MeltazoDialog.showUploading.close();
					// ==========删除设备回执；成功则清除本地设备账号，删除本地缓存图片，然后跳转到登入界面
					if (cmd.equals("0005")) {
						if (AcceptData.getDeleteDevice(returnCMD)) {
							// The connection, stored device ID and cached photos are cleared
							// before the login screen starts, and the recorded activity is
							// finished last.
							Net.getClose();
							GShare.getClearDeviceID(CG.context);
							PhotoTools.getDeleteAll();
							Intent intent = new Intent(CG.context,
									LoginActivity.class);
							CG.context.startActivity(intent);
							activity.finish();
						} else {
							// On failure, the device stays registered locally and only an error
							// dialog appears.
							MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
						}
						return;
					}
				}
			}
		}
	};

}
