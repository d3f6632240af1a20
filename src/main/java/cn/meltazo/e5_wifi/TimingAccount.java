/*
 * Shows six timer slots for the current device, lets the user switch each one on or off, and in
 * edit mode opens a selected timer in EditTimingActivity. onCreate fills the list with default
 * timers, makes this activity's handler the target for Net feedback, and sends a query; a reply
 * with code "0221" then replaces the list. Toggling a switch changes the stored on/off value
 * before the update is sent. It records the row in numTimingSlip and sets kongjianNum to 1. A
 * failed "0214" reply, or a timeout, inverts that row's value again. An error message inverts it
 * only while kongjianNum is still 1.
 */
package cn.meltazo.e5_wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.entity.Timing;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.MeltazoDialogCallback;
import cn.meltazo.e5_wifi.util.GShare;
import cn.meltazo.e5_wifi.view.SlipButton;
import cn.meltazo.e5_wifi.view.SlipButton.OnChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时设置页面
 *
 */
public class TimingAccount extends BaseActivity {

	private ImageView titleImageBack;		//返回键
	private TextView titleTextSave;			//编辑或保存
	
	private ListView timingListView;			//列表
	private MyAdapter myAdapter;				//列表适配器
	
	boolean isEditMode = false;					//是否编辑模式
	/**
	 * Position of the row whose switch was last toggled; it is static, so it is shared by every
	 * instance of this activity. The rollback paths in the handler and the timeout callback read
	 * it.
	 */
	private static int numTimingSlip;		//用于区别列表中不同的开关标记
	
	private List<Timing> listTiming = new ArrayList<Timing>();	//定时器数据List
	/**
	 * 1 only between a user toggle and its reply, error or timeout; clicks on the title, the back
	 * key or a row reset it to 0, so a later error message no longer rolls a switch back.
	 */
	private int kongjianNum = 0;								//区别列表中的开关是用户点击的还是程序调用的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timing_e5wifi);
		
		// Assigned before the query below is sent, so the reply can be routed to this activity's
		// handler.
		Net.handler = handler;		//网络反馈处理
		
		// Must run before the adapter is attached, so the list shows six placeholder rows until
		// the device reply replaces them.
		init();						//初始化数据
		findViews();				//绑定页面控件
		listener();					//注册监听事件
		
		myAdapter = new MyAdapter(this);	//实例化适配器
		timingListView.setAdapter(myAdapter);	//给列表绑定适配器
		myAdapter.notifyDataSetChanged();		//刷新列表
		
		// No timeout callback here, unlike the toggle path, because there is no switch state to
		// restore if the initial query times out.
		MeltazoDialog.showUploading.show(CG.outTime);	//显示提示消息,并计时
		Net.getSend(SendData.getSelectTiming(CG.ID, CG.deviceID));	//发送查询定时器请求
	}

	/**
	 * 绑定页面控件id
	 */
	private void findViews() {
		titleImageBack = (ImageView) findViewById(R.id.titleImageBack1);
		titleTextSave = (TextView) findViewById(R.id.titleTextSave1);
		timingListView = (ListView) findViewById(R.id.timingListView);
	}
	
	/**
	 * 注册监听事件
	 */
	private void listener() {
		
		titleImageBack.setOnClickListener(new OnClickListener(){		//返回键

			@Override
			public void onClick(View v) {
				// Clearing the flag before finishing means a late error message will not flip a
				// switch in the closed list.
				kongjianNum = 0;
				isEditMode = false;
				titleTextSave.setText(R.string.bianji);
				finish();
			}
			
		});
		
		titleTextSave.setOnClickListener(new OnClickListener(){			//保存键

			@Override
			public void onClick(View v) {
				kongjianNum = 0;
				if(isEditMode){
					isEditMode = false;
					titleTextSave.setText(R.string.bianji);
				} else {
					isEditMode = true;
					titleTextSave.setText(R.string.baocun);
				}
				myAdapter.notifyDataSetChanged();		//刷新列表
			}
			
		});
		
		timingListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				kongjianNum = 0;
				if(isEditMode){
					Intent in = new Intent(TimingAccount.this,
							EditTimingActivity.class);
					Bundle b = new Bundle();
					// The selected Timing goes to the editor as a Serializable. This activity then
					// finishes, and outside edit mode a tap does nothing.
					b.putSerializable("Timing", listTiming.get(position));
					b.putInt("entryNum", 1);
					in.putExtras(b);
					startActivity(in);
					finish();		//编辑状态支持点击跳转，不编辑不支持
				}
			}
			
		});
		
	}
	
	/**
	 * 初始化页面数据
	 */
	private void init() {
		
		// Defaults: num "1" to "6", switched off, time "0000" (shown as "00:00"), and a
		// seven-character repeat string of zeros.
		for(int index = 0; index < 6; index ++){		//6个定时
			Timing timing = new Timing();
			timing.setNum(index + 1+"");
			timing.setOnoff("0");						//默认关
			timing.setRepeat("0000000");
			timing.setStateOnoff("F");
			timing.setTime("0000");
			listTiming.add(timing);
		}
		
	}
	
	/**
	 * 列表适配器
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listTiming.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Timing; code that needs a timer reads listTiming
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if ( convertView == null ) {
				holder = new ViewHolder();	
				
				convertView = inflater.inflate(R.layout.adapter_item_timing_e5wifi, null);
				
				holder.adaptertimingLinear = (LinearLayout) convertView.findViewById(R.id.adaptertimingLinear);
				holder.adaptertimingImageOnoff = (ImageView) convertView.findViewById(R.id.adaptertimingImageOnoff);
				holder.adaptertimingTextTime = (TextView) convertView.findViewById(R.id.adaptertimingTextTime);
				holder.adaptertimingTextRepeat = (TextView) convertView.findViewById(R.id.adaptertimingTextRepeat);
				holder.adaptertimingSlip = (SlipButton) convertView.findViewById(R.id.adaptertimingSlip);
				holder.adaptertimingImageRight = (ImageView) convertView.findViewById(R.id.adaptertimingImageRight);
				holder.adaptertimingImageRight.setVisibility(View.GONE);	//默认不显示
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Edit mode swaps the switch for the arrow icon, so toggling is only possible outside
			// edit mode.
			if (isEditMode){	//切换编辑模式与开关模式
				holder.adaptertimingImageRight.setVisibility(View.VISIBLE);
				holder.adaptertimingSlip.setVisibility(View.GONE);
			} else {
				holder.adaptertimingImageRight.setVisibility(View.GONE);
				holder.adaptertimingSlip.setVisibility(View.VISIBLE);
			}
			
			if (listTiming.get(position).getOnoff().equals("1")) {	//设置开关状态
				holder.adaptertimingSlip.setCheck(true);
			} else {
				holder.adaptertimingSlip.setCheck(false);
			}

			if (listTiming.get(position).getStateOnoff().equals("N")) {	//设置状态
				holder.adaptertimingImageOnoff.setBackgroundResource(R.drawable.timing_icon_on);
			} else {
				holder.adaptertimingImageOnoff.setBackgroundResource(R.drawable.timing_icon_off);
			}

			String time = listTiming.get(position).getTime();			//设置时间
			// Requires a time of at least four characters, e.g. "0730" becomes "07:30"; a shorter
			// string throws StringIndexOutOfBoundsException.
			holder.adaptertimingTextTime.setText(time.substring(0, 2) + ":" + time.substring(2, 4));
			holder.adaptertimingTextRepeat.setText(CGF.getWeekXingqi(listTiming.get(position).getRepeat()));	//设置周期
			
			// A new listener is set on every bind, so a recycled row reports the position it now
			// shows, not the one it was created for.
			holder.adaptertimingSlip.SetOnChangedListener(new OnChangedListener() {		//处理用户点击开关的事件
				@Override
				public void OnChanged(boolean CheckState) {

					numTimingSlip = position;				//保存用户当前操作的哪个列表下的开关，用于返回消息后处理
					kongjianNum = 1;
					if (CheckState) {						//开
						// The stored value changes before the request is sent; the handler and the
						// timeout callback invert it back if the update fails.
						listTiming.get(position).setOnoff("1");
					} else {								//关
						listTiming.get(position).setOnoff("0");
					}
					
					// Passing the callback gives this request a timeout rollback of the toggled
					// switch.
					MeltazoDialog.showUploading.show(CG.outTime, callback);
					Net.getSend(SendData.getTimingOne(CG.ID, CG.deviceID,
							listTiming.get(position)));		//发送请求，修改定时器
				}
			});

			return convertView;
		}

	}
	
	/**
	 * 用于列表控件的绑定，减少findViewById的次数
	 */
	private class ViewHolder {
		private ImageView adaptertimingImageOnoff;
		private LinearLayout adaptertimingLinear;
		private TextView adaptertimingTextTime;
		private TextView adaptertimingTextRepeat;
		private SlipButton adaptertimingSlip;
		private ImageView adaptertimingImageRight;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case 1:		//接收tcp消息后返回
				
				MeltazoDialog.showUploading.close();
				
				String str = (String) msg.obj;
				// Characters 5 to 8 hold the command code, so the reply must be at least 9
				// characters long.
				String str2 = str.substring(5, 9);	//命令码
				
				if (str2.equals("0001")) {	//登录
					
					if (AcceptData.getLogin(str)) {						//处理
						// After a successful login, the switch and next-timer data are requested
						// again.
						Net.getSend(					//请求定时器
								SendData.getSwitchAndNextTiming(CG.ID,
										CG.deviceID));
					} else {
						MeltazoDialog.showUploading.close();
					}
				} else if (str2.equals("0005")) {						//删除设备
					// After a successful delete, the connection is closed, the stored device id
					// and photos are cleared, and the user is sent back to login.
					if (AcceptData.getDeleteDevice(str)) {
						Net.getClose();
						GShare.getClearDeviceID(TimingAccount.this);
						PhotoTools.getDeleteAll();
						Intent in = new Intent(TimingAccount.this,
								LoginActivity.class);
						startActivity(in);
						finish();
					} else {
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}
				} else {
					
					// Other replies carry their code at characters 29 to 32, so they must be at
					// least 33 characters long.
					str2 = str.substring(29, 33);
					if ("0221".equals(str2)) {			//请求定时器数据
						// Cleared first so the six placeholders are replaced, not added to, by the
						// parsed timers.
						listTiming.clear();
						AcceptData.getTimingSelectData(str, listTiming);	//处理定时器数据
						myAdapter.notifyDataSetChanged();					//刷新列表
					}
					
					if ("0214".equals(str2)) {			//修改一条定时器
						// The flag is cleared whatever the result. On failure the toggled row is
						// inverted back, e.g. a row switched on ("1") returns to "0" and is
						// redrawn off.
						kongjianNum = 0;
						if (AcceptData.getTimingOne(str)) {
						} else {
							MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
							if (
									listTiming.get(numTimingSlip).getOnoff().equals("1")) {
								listTiming.get(numTimingSlip).setOnoff("0");
							} else {
								listTiming.get(numTimingSlip).setOnoff("1");
							}
							myAdapter.notifyDataSetChanged();
						}
					}

				}
				break;
				
			case 2:		//显示错误消息
				
				// The switch is rolled back only when kongjianNum is 1: a toggle still waiting for
				// its reply.
				if(kongjianNum == 1){	//用户点击开关时恢复开关状态
					if (listTiming.get(numTimingSlip).getOnoff()
							.equals("1")) {
						listTiming.get(numTimingSlip).setOnoff("0");
					} else {
						listTiming.get(numTimingSlip).setOnoff(
								"1");
					}
					myAdapter.notifyDataSetChanged();
				}
				// Case 2 expects msg.obj to be the error text as a String, shown after the
				// progress dialog is closed.
				kongjianNum = 0;
				MeltazoDialog.showUploading.close();
				MeltazoDialog.showMessageDialog((String) msg.obj);
				break;
			}
			
		}
		
	};

	/**
	 * 上传超时处理，恢复开关状态
	 */
	private MeltazoDialogCallback callback = new MeltazoDialogCallback() {
		@Override
		public void timeOut() {
			// On timeout the stored value is inverted and the list refreshed, so the row's switch
			// follows it; this undoes the pending toggle identified by numTimingSlip.
			if (listTiming.get(numTimingSlip).getOnoff().equals("1")) {
				listTiming.get(numTimingSlip).setOnoff("0");
			} else {
				listTiming.get(numTimingSlip).setOnoff("1");
			}
			myAdapter.notifyDataSetChanged();
			// Clearing the flag stops a later error message from inverting the same switch a
			// second time.
			kongjianNum = 0;
		}
	};
	
}
