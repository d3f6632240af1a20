package cn.meltazo.e5_wifi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;

import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.entity.ChildData;
import cn.meltazo.e5_wifi.entity.NextTimingSwitch;
import cn.meltazo.e5_wifi.fragment.ChooseTimingFragment;
import cn.meltazo.e5_wifi.fragment.HostFragment;
import cn.meltazo.e5_wifi.fragment.MoreFragment;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.MeltazoDialogCallback;
import cn.meltazo.e5_wifi.view.SlipButton;

/**
 * 主界面：侧滑菜单里的主机、定时、更多三页，显示一页隐藏另外两页。
 * Extras: num (0 host, 1 timing) picks the page, SendLogin 2 asks for switch and next timing.
 */
public class MainActivity extends BaseFragmentActivity {

	public static DrawerLayout mDrawerLayout;
	/** 等待回复的开关：1 主机总开关，2 子机开关(HostListActivity.numSlip)，0 没有 */
	public static int kongjianNum = 0;

	private Fragment[] fragments;
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_e5wifi);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.mainDrawerLayout);

		// The array order fixes the page numbers: 0 host, 1 timing, 2 more. The num extra and the
		// menu items use the same order.
		fragments = new Fragment[] { new HostFragment(), new ChooseTimingFragment(), new MoreFragment() };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			ft.add(R.id.mainFrame, fragments[i]);
		}
		ft.commit();
		// showFragment also points Net.handler at the chosen page. Replies that arrive before
		// onResume already go to the right place.
		showFragment(getIntent().getIntExtra("num", 0));

		int[] items = { R.id.mainTextHost, R.id.mainTextTiming, R.id.mainTextMore };
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			findViewById(items[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showFragment(index);
					mDrawerLayout.closeDrawers();
				}
			});
		}

		// Only SendLogin 2 triggers this request. EditTimingActivity sends 1 for the timing page,
		// and 1 sends nothing.
		if (getIntent().getIntExtra("SendLogin", 0) == 2) {
			MeltazoDialog.showUploading.show(CG.outTime);
			Net.getSend(SendData.getSwitchAndNextTiming(CG.ID, CG.deviceID));
		}
	}

	/**
	 * An index outside 0 to 2 hides all three pages and routes replies to handle.
	 */
	private void showFragment(int index) {
		num = index;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		setHandler();
	}

	/** 回复交给前面显示的那一页 */
	private void setHandler() {
		CG.context = this;
		if (num == 1) {
			Net.handler = ChooseTimingFragment.handle;
		} else if (num == 2) {
			Net.handler = MoreFragment.handle;
		} else {
			Net.handler = handle;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setHandler();
	}

	/** 嵌入的 HostListActivity 通过 getParent() 启动拍照、图库和裁图，结果从这里转给它 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HostListActivity.setResult(requestCode, resultCode, data);
	}

	private static void revertChild() {
		// This assumes numSlip is a valid index into HostListActivity.list.
		SlipButton slip = HostListActivity.list.get(HostListActivity.numSlip).slip;
		slip.setCheck(!slip.getCheck());
	}

	/** 子机开关超时，恢复开关 */
	public static MeltazoDialogCallback callback2 = new MeltazoDialogCallback() {
		@Override
		public void timeOut() {
			revertChild();
			// Reverted here, so the what 2 that follows the timeout does not revert it again.
			kongjianNum = 0;
		}
	};

	// ==============================================================
	// 接收主机页的网络回执
	// ==============================================================
	public static Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String str = (String) msg.obj;
				// Login replies carry their code at characters 5 to 8, and this check runs before
				// the length guard. A reply under 9 characters throws here.
				if (str.substring(5, 9).equals("0001")) {
					// 登录成功后请求开关和下次定时
					if (AcceptData.getLogin(str)) {
						Net.getSend(SendData.getSwitchAndNextTiming(CG.ID, CG.deviceID));
					} else {
						MeltazoDialog.showUploading.close();
						MeltazoDialog.showMessageDialog(R.string.peizhishibaiqingchongxinpeizhi);
					}
					// After a successful login the dialog stays open until the follow-up reply
					// closes it.
					return;
				}
				MeltazoDialog.showUploading.close();
				// Short replies are dropped after the dialog closes, and kongjianNum keeps its
				// value.
				if (str.length() < 39) {
					return;
				}
				String fun = str.substring(29, 33);
				if ("0224".equals(fun)) {
					NextTimingSwitch next = new NextTimingSwitch();
					AcceptData.getNextStateTiming(str, next);
					HostShowActivity.next = next;
					HostShowActivity.showNext();
				} else if ("0210".equals(fun)) {
					if (!AcceptData.getSwitch(str)) {
						HostShowActivity.revertSwitch();
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}
				} else if ("0222".equals(fun)) {
					AcceptData.getChildSelectData(str, HostListActivity.listChild);
					// The loop counts by list but reads listChild at the same index, so listChild
					// needs at least as many entries as list.
					for (int i = 0; i < HostListActivity.list.size(); i++) {
						ChildData child = HostListActivity.listChild.get(i);
						HostListActivity.list.get(i).slip.setCheck("1".equals(child.getOnoff()));
						HostListActivity.list.get(i).itemChildLinearVisible
								.setVisibility("1".equals(child.getOnLine()) ? View.GONE : View.VISIBLE);
					}
				} else if ("0213".equals(fun)) {
					if (!AcceptData.getChildDevice(str)) {
						revertChild();
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}
				}
				// Any reply other than login clears kongjianNum, including codes not handled
				// above.
				kongjianNum = 0;
			} else if (msg.what == 2) {
				// An error flips back whichever switch is still waiting for its reply: 1 the host
				// switch, 2 the child switch.
				if (kongjianNum == 1) {
					HostShowActivity.revertSwitch();
				} else if (kongjianNum == 2) {
					revertChild();
				}
				kongjianNum = 0;
				MeltazoDialog.showUploading.close();
				MeltazoDialog.showMessageDialog((String) msg.obj);
			}
		}
	};
}
