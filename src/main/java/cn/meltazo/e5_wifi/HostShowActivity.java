package cn.meltazo.e5_wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.entity.NextTimingSwitch;
import cn.meltazo.e5_wifi.entity.Timing;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.MeltazoDialogCallback;
import cn.meltazo.e5_wifi.view.SlipButton;

/**
 * 主机页(HostFragment 第0页)：总开关和下次定时。MainActivity.handle 收到 0224 后放进 next 并显示。
 */
public class HostShowActivity extends BaseActivity {

	/** 最近一次收到的总开关和下次定时，页面创建前收到的也会显示 */
	public static NextTimingSwitch next;
	/**
	 * Holds the most recently created instance so the static showNext and revertSwitch can reach
	 * its views. Until onCreate runs it is null, and both methods do nothing.
	 */
	private static HostShowActivity show;

	private ImageView hostshowImageMenu, hostshowImageOnoff;
	private SlipButton hostshowSlip;
	private LinearLayout hostshowLinearNext;
	private TextView hostshowTextTime, hostshowTextWeek;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_show_e5wifi);
		hostshowImageMenu = (ImageView) findViewById(R.id.hostshowImageMenu);
		hostshowImageOnoff = (ImageView) findViewById(R.id.hostshowImageOnoff);
		hostshowSlip = (SlipButton) findViewById(R.id.hostshowSlip);
		hostshowLinearNext = (LinearLayout) findViewById(R.id.hostshowLinearNext);
		hostshowTextTime = (TextView) findViewById(R.id.hostshowTextTime);
		hostshowTextWeek = (TextView) findViewById(R.id.hostshowTextWeek);
		// show is assigned before showNext is called below. A next that arrived before this screen
		// existed is painted as soon as the screen is created.
		show = this;

		hostshowImageMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		hostshowSlip.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// Setting 1 tells MainActivity.handle that an error (what 2) should flip the host
				// switch back.
				MainActivity.kongjianNum = 1;
				MeltazoDialog.showUploading.show(CG.outTime, callback);
				Net.getSend(SendData.getSwitch(CG.ID, CG.deviceID, checkState ? "1" : "0"));
			}
		});
		// 点击下次定时，编辑这个定时
		hostshowLinearNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A nextNum of "0" is treated as having no next timing, so the click does nothing.
				if (next == null || "0".equals(next.getNextNum())) {
					return;
				}
				Timing timing = new Timing();
				timing.setNum(next.getNextNum());
				timing.setOnoff(next.getNextTimingOnoff());
				timing.setRepeat(next.getNextWeek());
				timing.setTime(next.getNextTime());
				timing.setStateOnoff(next.getNextStateOnoff());
				Intent intent = new Intent(HostShowActivity.this, EditTimingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Timing", timing);
				// entryNum 2 makes EditTimingActivity return to MainActivity page 0 with SendLogin
				// 2, which requests the switch and next timing again.
				bundle.putInt("entryNum", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		showNext();
	}

	/** 总开关超时，恢复开关 */
	private MeltazoDialogCallback callback = new MeltazoDialogCallback() {
		@Override
		public void timeOut() {
			// kongjianNum is cleared after reverting, so a later error does not flip the switch a
			// second time.
			revertSwitch();
			MainActivity.kongjianNum = 0;
		}
	};

	/**
	 * Paints the switch, time, weekday and on/off icon from next. It does nothing until both this
	 * screen and a next exist.
	 */
	public static void showNext() {
		if (show == null || next == null) {
			return;
		}
		show.hostshowSlip.setCheck("1".equals(next.getOnoff()));
		String time = next.getNextTime();
		// "HHMM" is shown as "HH:MM"; for example, "0730" becomes "07:30". A time shorter than
		// four characters throws.
		show.hostshowTextTime.setText(time.substring(0, 2) + ":" + time.substring(2, 4));
		show.hostshowTextWeek.setText(CGF.getNextWeek(next.getNextZhouji()));
		if ("N".equals(next.getNextStateOnoff())) {
			show.hostshowImageOnoff.setBackgroundResource(R.drawable.timing_icon_on);
		} else {
			show.hostshowImageOnoff.setBackgroundResource(R.drawable.timing_icon_off);
		}
	}

	public static void revertSwitch() {
		if (show != null) {
			// This flips the switch rather than setting a value, so each call undoes exactly one
			// toggle.
			show.hostshowSlip.setCheck(!show.hostshowSlip.getCheck());
		}
	}
}
