/*
 * Android screen for editing one timing entry received as a serialized TimingChild in the intent
 * extras. The entry carries on/off times as four-digit HHMM strings, on/off switch flags of "1" or
 * "0", and a seven-character repeat mask. onCreate registers this screen's handler as Net.handler,
 * splits the times into hour and minute fields, and binds the views; the switches and time dialogs
 * write into timingChildTemp as the user edits, and the seven day buttons toggle boolArray. Save
 * packs boolArray into the repeat mask and sends the entry through Net. The handler reads an
 * operation code from each reply and either leaves for another screen or shows a failure message.
 */
package cn.meltazo.e5_gprs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltazo.e5_wifi.BaseActivity;
import cn.meltazo.e5_wifi.MainActivity;
import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.entity.TimingChild;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.view.SlipButton;
import cn.meltazo.e5_wifi.view.SlipButton.OnChangedListener;
import cn.meltazo.e5_wifi.view.wheel.ArrayWheelAdapter;
import cn.meltazo.e5_wifi.view.wheel.OnWheelChangedListener;
import cn.meltazo.e5_wifi.view.wheel.WheelView;

public class EditTimingChildActivity extends BaseActivity {

	private ImageView titleImageBack;
	private TextView titleTextTitle, titleTextSave;
	
	private TextView edittimingchildTextTime1, edittimingchildTextTime2;
	private SlipButton edittimingchildSlip1, edittimingchildSlip2;
	private Button edittimingchildBtn1, edittimingchildBtn2, edittimingchildBtn3, edittimingchildBtn4,
	edittimingchildBtn5, edittimingchildBtn6, edittimingchildBtn7;
	
	/**
	 * Both fields refer to the same deserialized object, so setters called on timingChildTemp also
	 * change timingChild.
	 */
	private TimingChild timingChild,timingChildTemp;
	/**
	 * Index i holds day button i+1 and character i of the repeat mask; the array stays at length
	 * 7, which the loops in init and in the Save listener rely on.
	 */
	boolean[] boolArray=new boolean[7];
	/**
	 * Two-digit strings edited by the time dialogs; each is also parsed as a number to pick the
	 * wheel position, so "07" selects item 7.
	 */
	private String hourOn= "00",minOn = "00",hourOff= "00",minOff = "00";
	private WheelView timeHourWheel,timeMinuteWheel;
	
	/**
	 * Chooses where a successful "0214" reply navigates: 1 goes to TimingAccount, 2 goes to
	 * MainActivity, and any other value leaves the screen open.
	 */
	private int entryNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittimingchild_e5gprs);
		
		// Network replies are delivered to this handler, so it must be registered before the Save
		// listener can send anything.
		Net.handler=handler;
		
		Bundle bundle = getIntent().getExtras();
		timingChild = (TimingChild) bundle.getSerializable("TimingChild");
		timingChildTemp = timingChild;
		
		// getTimeOn and getTimeOff must be at least four characters long; "0730" gives hourOn "07"
		// and minOn "30".
		hourOn = timingChild.getTimeOn().substring(0, 2);
		minOn = timingChild.getTimeOn().substring(2, 4);
		hourOff = timingChild.getTimeOff().substring(0, 2);
		minOff = timingChild.getTimeOff().substring(2, 4);
		
		// findViews must run first, because listener and init dereference the view fields it
		// assigns.
		findViews();
		listener();
		init();
	}
	
	private void init(){
		// The repeat mask must have at least seven characters, or substring throws; for "1000001"
		// only days 0 and 6 are set, which highlights Btn1 and Btn7.
		for (int i = 0; i < 7; i++) {
			String temp = timingChild.getRepeat();
			if (temp.substring(i,i+1).equals("1")) {
				boolArray[i] = true;
			}else {
				boolArray[i] = false;
			}
		}
		if (boolArray[0]) {
			edittimingchildBtn1.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingchildBtn1.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if (boolArray[1]) {
			edittimingchildBtn2.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingchildBtn2.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if (boolArray[2]) {
			edittimingchildBtn3.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingchildBtn3.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if (boolArray[3]) {
			edittimingchildBtn4.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingchildBtn4.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if (boolArray[4]) {
			edittimingchildBtn5.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingchildBtn5.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if (boolArray[5]) {
			edittimingchildBtn6.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingchildBtn6.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if (boolArray[6]) {
			edittimingchildBtn7.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingchildBtn7.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		
		// Labels show HH:MM built from the fields parsed in onCreate, e.g. "07:30".
		edittimingchildTextTime1.setText(hourOn+":"+minOn);
		edittimingchildTextTime2.setText(hourOff+":"+minOff);
		
		// Only the exact string "1" checks a switch; any other value leaves it unchecked.
		if (timingChild.getTimeOnSwitch().equals("1")) {
			edittimingchildSlip1.setCheck(true);
		}else {
			edittimingchildSlip1.setCheck(false);
		}
		if (timingChild.getTimeOffSwitch().equals("1")) {
			edittimingchildSlip2.setCheck(true);
		}else {
			edittimingchildSlip2.setCheck(false);
		}
		
	}
	
	
	private void findViews(){
		titleImageBack=(ImageView) findViewById(R.id.titleImageBack);
		titleTextTitle=(TextView) findViewById(R.id.titleTextTitle);
		titleTextTitle.setText(R.string.dingshishezhi);
		titleTextSave=(TextView) findViewById(R.id.titleTextSave);
		titleTextSave.setText(R.string.baocun);
		
		edittimingchildTextTime1=(TextView) findViewById(R.id.edittimingchildTextTime1);
		edittimingchildTextTime2=(TextView) findViewById(R.id.edittimingchildTextTime2);
		edittimingchildSlip1=(SlipButton) findViewById(R.id.edittimingchildSlip1);
		edittimingchildSlip2=(SlipButton) findViewById(R.id.edittimingchildSlip2);
		edittimingchildBtn1=(Button) findViewById(R.id.edittimingchildBtn1);
		edittimingchildBtn2=(Button) findViewById(R.id.edittimingchildBtn2);
		edittimingchildBtn3=(Button) findViewById(R.id.edittimingchildBtn3);
		edittimingchildBtn4=(Button) findViewById(R.id.edittimingchildBtn4);
		edittimingchildBtn5=(Button) findViewById(R.id.edittimingchildBtn5);
		edittimingchildBtn6=(Button) findViewById(R.id.edittimingchildBtn6);
		edittimingchildBtn7=(Button) findViewById(R.id.edittimingchildBtn7);
	}
	
	private void listener(){
		//返回
		titleImageBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent(EditTimingChildActivity.this,TimingChildActivity.class);
					startActivity(intent);
					finish();
				
			}
		});
		//保存
		titleTextSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				//往服务器发保存的重复数据
				String strTemp="";
				// Rebuilds the mask in day order, e.g. days 0 and 6 selected gives "1000001", the
				// same layout that init reads.
				for (int i = 0; i < boolArray.length; i++) {
					if (boolArray[i]) {
						strTemp+="1";
					}else {
						strTemp+="0";
					}
				}
				// The times and switch flags were already written to timingChildTemp by their own
				// listeners, so the repeat mask is the only field set here.
				timingChildTemp.setRepeat(strTemp);
				// The progress dialog stays open until the handler gets a reply or a message with
				// what == 2; CG.outTime is passed to it.
				MeltazoDialog.showUploading.show(CG.outTime);
				Net.getSend(SendData.getTimeChildSet(CG.ID, CG.deviceID, timingChildTemp));
			}
		});
		
		// 单击事件
		edittimingchildSlip1.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// Writes the flag straight into the entry as "1" or "0", the same form that init
				// reads back.
				if (checkState) {
					timingChildTemp.setTimeOnSwitch("1");
				}else {
					timingChildTemp.setTimeOnSwitch("0");
				}
			}
		});
		
		// 单击事件
		edittimingchildSlip2.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				if (checkState) {
					timingChildTemp.setTimeOffSwitch("1");
				}else {
					timingChildTemp.setTimeOffSwitch("0");
				}
			}
		});
		
		edittimingchildBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each day button flips its own boolArray slot and its background; nothing is sent
				// until Save.
				if (boolArray[0]) {
					boolArray[0] = false;
					edittimingchildBtn1.setBackgroundResource(R.drawable.bg_linear_normal);
				}else {
					boolArray[0] = true;
					edittimingchildBtn1.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (boolArray[1]) {
					boolArray[1] = false;
					edittimingchildBtn2.setBackgroundResource(R.drawable.bg_linear_normal);
				}else {
					boolArray[1] = true;
					edittimingchildBtn2.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (boolArray[2]) {
					boolArray[2] = false;
					edittimingchildBtn3.setBackgroundResource(R.drawable.bg_linear_normal);
				}else {
					boolArray[2] = true;
					edittimingchildBtn3.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (boolArray[3]) {
					boolArray[3] = false;
					edittimingchildBtn4.setBackgroundResource(R.drawable.bg_linear_normal);
				}else {
					boolArray[3] = true;
					edittimingchildBtn4.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (boolArray[4]) {
					boolArray[4] = false;
					edittimingchildBtn5.setBackgroundResource(R.drawable.bg_linear_normal);
				}else {
					boolArray[4] = true;
					edittimingchildBtn5.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (boolArray[5]) {
					boolArray[5] = false;
					edittimingchildBtn6.setBackgroundResource(R.drawable.bg_linear_normal);
				}else {
					boolArray[5] = true;
					edittimingchildBtn6.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (boolArray[6]) {
					boolArray[6] = false;
					edittimingchildBtn7.setBackgroundResource(R.drawable.bg_linear_normal);
				}else {
					boolArray[6] = true;
					edittimingchildBtn7.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		
		
		// Both dialogs are built once here and reused each time a time label is tapped.
		dialogTimeOn();
		dialogTimeOff();
	}
	
	/**
	 * Builds the start-time picker: two wheels over the hour and minute string arrays drive hourOn
	 * and minOn; Save commits them to the label and to timingChildTemp as HHMM, and Cancel reloads
	 * them from timingChildTemp.
	 */
	private void dialogTimeOn(){
		LayoutInflater inflater=getLayoutInflater();
		View layout=inflater.inflate(R.layout.dialog_time, null);
		final WheelView timeHourWheel=(WheelView) layout.findViewById(R.id.dialogtimeHourWheel);
		final WheelView timeMinuteWheel=(WheelView) layout.findViewById(R.id.dialogtimeMinuteWheel);
		TextView timeTextQuxiao=(TextView) layout.findViewById(R.id.timeTextQuxiao);
		TextView timeTextSave=(TextView) layout.findViewById(R.id.timeTextSave);
				
		LinearLayout linear=(LinearLayout) layout.findViewById(R.id.timeLinear);
		
		// 实例化选择框
		final String[] strHour=getResources().getStringArray(R.array.hour);
		final String[] strMinute=getResources().getStringArray(R.array.minute);
		
		timeHourWheel.setAdapter(new ArrayWheelAdapter<String>(strHour));
		// The wheel is seeded from the value parsed in onCreate, using its numeric value as the
		// item index.
		timeHourWheel.setCurrentItem(Integer.parseInt(hourOn));
		timeHourWheel.setVisibleItems(5);
		timeHourWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel updates hourOn while scrolling, before Save. Cancelling the dialog
				// restores it from timingChildTemp, so the label and saved time only change on Save.
				hourOn=strHour[newValue];
			}
		});
		
		timeMinuteWheel.setAdapter(new ArrayWheelAdapter<String>(strMinute));
		timeMinuteWheel.setCurrentItem(Integer.parseInt(minOn));
		timeMinuteWheel.setVisibleItems(5);
		timeMinuteWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minOn=strMinute[newValue];
			}
		});
		
		// Holds a single dialog instance in a final local so the Save, Cancel and label listeners
		// all share it.
		final Dialog alertDialog=new Dialog(this,R.style.my_dialog);
		alertDialog.setContentView(layout);
		
		// 保存
		timeTextSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Joins the picked strings with no separator, e.g. "07" and "30" become "0730",
				// the four-digit form that onCreate and Cancel split.
				edittimingchildTextTime1.setText(hourOn+":"+minOn);
				timingChildTemp.setTimeOn(hourOn+minOn);
			}
		});
		
		// 取消
		timeTextQuxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Reverts the fields to the last committed time, so the next opening starts from
				// the saved value rather than from the abandoned scroll.
				hourOn = timingChildTemp.getTimeOn().substring(0, 2);
				minOn = timingChildTemp.getTimeOn().substring(2, 4);
			}
		});
				
		// 触发
		edittimingchildTextTime1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.show();
				// Re-seeds the wheels on every opening, because the dialog and its wheels are
				// reused across openings.
				timeHourWheel.setCurrentItem(Integer.parseInt(hourOn));
				timeMinuteWheel.setCurrentItem(Integer.parseInt(minOn));
			}
		});
	}
	
	/**
	 * Builds the end-time picker the same way as dialogTimeOn, but for hourOff, minOff, the second
	 * label and setTimeOff.
	 */
	private void dialogTimeOff(){
		LayoutInflater inflater=getLayoutInflater();
		View layout=inflater.inflate(R.layout.dialog_time, null);
		final WheelView timeHourWheel=(WheelView) layout.findViewById(R.id.dialogtimeHourWheel);
		final WheelView timeMinuteWheel=(WheelView) layout.findViewById(R.id.dialogtimeMinuteWheel);
		TextView timeTextQuxiao=(TextView) layout.findViewById(R.id.timeTextQuxiao);
		TextView timeTextSave=(TextView) layout.findViewById(R.id.timeTextSave);
				
		LinearLayout linear=(LinearLayout) layout.findViewById(R.id.timeLinear);
		
		// 实例化选择框
		final String[] strHour=getResources().getStringArray(R.array.hour);
		final String[] strMinute=getResources().getStringArray(R.array.minute);
		
		timeHourWheel.setAdapter(new ArrayWheelAdapter<String>(strHour));
		timeHourWheel.setCurrentItem(Integer.parseInt(hourOff));
		timeHourWheel.setVisibleItems(5);
		timeHourWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Tracks the scroll position live; Save commits the value and Cancel reverts it
				// from timingChildTemp.
				hourOff=strHour[newValue];
			}
		});
		
		timeMinuteWheel.setAdapter(new ArrayWheelAdapter<String>(strMinute));
		timeMinuteWheel.setCurrentItem(Integer.parseInt(minOff));
		timeMinuteWheel.setVisibleItems(5);
		timeMinuteWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minOff=strMinute[newValue];
			}
		});
		
		final Dialog alertDialog=new Dialog(this,R.style.my_dialog);
		alertDialog.setContentView(layout);
		
		// 保存
		timeTextSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Commits the end time in the same HHMM form, e.g. "22" and "05" become "2205".
				edittimingchildTextTime2.setText(hourOff+":"+minOff);
				timingChildTemp.setTimeOff(hourOff+minOff);
			}
		});
		
		// 取消
		timeTextQuxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Restores the off-time fields from the committed entry, mirroring the start-time
				// Cancel.
				hourOff = timingChildTemp.getTimeOff().substring(0, 2);
				minOff = timingChildTemp.getTimeOff().substring(2, 4);
			}
		});
				
		// 触发
		edittimingchildTextTime2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.show();
				timeHourWheel.setCurrentItem(Integer.parseInt(hourOff));
				timeMinuteWheel.setCurrentItem(Integer.parseInt(minOff));
			}
		});
	}
	
	
	/**
	 * Runs on the thread that created the activity and receives replies from Net; what == 1
	 * carries a reply string and what == 2 carries message text to display.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String strMsg=(String) msg.obj;
				// The operation code is the four characters at positions 29 to 32, so a reply
				// shorter than 33 characters makes substring throw.
				String strOperation=strMsg.substring(29, 33);
				// 定时开关 用于置单个定时状态（用于定时布防） 增加或者修改定时开关
				if ("0214".equals(strOperation)) {
					MeltazoDialog.showUploading.close();
					// AcceptData.getTimingOne parses the reply into a success flag; on failure a
					// generic error dialog is shown and the screen stays open.
					boolean boolTemp=AcceptData.getTimingOne(strMsg);
					if (boolTemp) {	
						if (entryNum == 1) {
							Intent intent = new Intent(EditTimingChildActivity.this,TimingAccount.class);
							Bundle bundle = new Bundle();
							bundle.putInt("num", 1);
							bundle.putInt("SendLogin", 1);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
							
						}else if (entryNum == 2) {
							Intent intent = new Intent(EditTimingChildActivity.this,MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("num", 0);
							bundle.putInt("SendLogin", 2);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					}else {
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}
				}
								
				// 是否存在可以保存
				else if ("0217".equals(strOperation)) {
					MeltazoDialog.showUploading.close();
					// This is the reply to the SendData.getTimeChildSet request sent by the Save
					// listener; success returns to the timing list screen.
					boolean boolTemp=AcceptData.getTimeChildSet(strMsg);
					if (boolTemp) {	
						Intent intent = new Intent(EditTimingChildActivity.this,TimingChildActivity.class);
						startActivity(intent);
						finish();
					}else {
						// Reached when the save reply reports failure; the screen stays open so
						// the user can try again.
						timingChildTemp = timingChild;
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}
				}				
				break;
			// 超时提示
			case 2:
				// The progress dialog opened by Save is closed before the text in msg.obj is
				// shown.
				MeltazoDialog.showUploading.close();
				MeltazoDialog.showMessageDialog((String)msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/** 按返回键退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles Back exactly like the title back arrow, and returns true so the default finish
		// does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,TimingChildActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		// Keys other than Back get their default handling.
		return super.onKeyDown(keyCode, event);
	}
	
}
