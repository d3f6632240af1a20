/*
 * Shows the timing settings screen with two entries: one opens TimingAccount for the host, and the
 * other opens TimingChildActivity for child units, shown only when GShare reports a new device. On
 * creation and whenever it is shown again, it writes itself into the shared statics CG.context,
 * activity and Net.handler. The static handle below then receives network replies until another
 * screen overwrites them. It answers a successful login reply by requesting switch and next-timing
 * data, and a successful delete-device reply by clearing local device data and returning to the
 * login screen.
 */
package cn.meltazo.e5_wifi.fragment;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltazo.e5_wifi.LoginActivity;
import cn.meltazo.e5_wifi.MainActivity;
import cn.meltazo.e5_wifi.R;
import cn.meltazo.e5_wifi.TimingAccount;
import cn.meltazo.e5_wifi.TimingChildActivity;
import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.GShare;

/**
 * 定时布撤防设置
 */
public class ChooseTimingFragment extends Fragment {

	/**
	 * Static so that the static handle can finish the hosting activity; it holds whichever
	 * activity last created or showed this fragment.
	 */
	private static Activity activity;

	private ImageView titleImageBack;
	private TextView titleTextTitle;
	private LinearLayout chooseTimingLinearzhuji;
	private LinearLayout chooseTimingLinearziji;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choosetiming_e5wifi,
				container, false);
		// These three assignments route later network replies to this fragment's handler; they are
		// repeated in onHiddenChanged because another screen may take them over while this one is
		// hidden.
		CG.context = getActivity();
		activity = getActivity();
		Net.handler = handle;
		titleImageBack = (ImageView) view
				.findViewById(R.id.titleImageBackE5wifi);
		titleTextTitle = (TextView) view
				.findViewById(R.id.titleTextTitleE5wifi);
		titleTextTitle.setText(R.string.dingshishezhi);
		chooseTimingLinearzhuji = (LinearLayout) view
				.findViewById(R.id.chooseTimingLinearzhuji);
		chooseTimingLinearziji = (LinearLayout) view
				.findViewById(R.id.chooseTimingLinearziji);
		if (GShare.getNewDevice(getActivity())) {
			// 新设备
			chooseTimingLinearziji.setVisibility(View.VISIBLE);
		} else {
			// 旧设备
			chooseTimingLinearziji.setVisibility(View.GONE);
		}
		titleImageBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon opens the navigation drawer from the left rather than leaving the
				// screen.
				MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		// 点击主机定时
		chooseTimingLinearzhuji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_timing = new Intent(getActivity(),
						TimingAccount.class);
				getActivity().startActivity(intent_timing);
			}
		});
		// 点击子机定时
		chooseTimingLinearziji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						TimingChildActivity.class);
				getActivity().startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only on becoming visible; hiding releases nothing, because the next screen shown
		// overwrites the shared statics itself.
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
			// Only messages with what == 1 are handled, and obj is read as the reply text.
			if (msg.what == 1) {
				String returnCMD = (String) msg.obj;
				// The command code is the four characters at indexes 5 to 8, so a reply shorter
				// than nine characters throws here.
				String cmd = returnCMD.substring(5, 9);
				if (cmd.equals("0001")) {
					// =========登录回执；成功后请求开关和下次定时
					if (AcceptData.getLogin(returnCMD)) {
						// The progress dialog stays open on success; the reply to this request
						// closes it in the branch below.
						Net.getSend(SendData.getSwitchAndNextTiming(CG.ID,
								CG.deviceID));
					} else {
						MeltazoDialog.showUploading.close();
						MeltazoDialog.showMessageDialog(R.string.peizhishibaiqingchongxinpeizhi);
					}
				} else {
					// Closes the progress dialog for any reply other than login, including codes
					// this handler does not otherwise act on.
					MeltazoDialog.showUploading.close();
					// ==========删除设备回执；成功则清除本地设备账号，删除本地缓存图片，然后跳转到登入界面
					if (cmd.equals("0005")) {
						if (AcceptData.getDeleteDevice(returnCMD)) {
							// The connection is closed and the stored device ID and cached photos
							// are removed before the login screen starts, and the recorded
							// activity is finished last.
							Net.getClose();
							GShare.getClearDeviceID(CG.context);
							PhotoTools.getDeleteAll();
							Intent intent = new Intent(CG.context,
									LoginActivity.class);
							CG.context.startActivity(intent);
							activity.finish();
						} else {
							MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
						}
						return;
					}
				}
			}
		}
	};

}
