/*
 * Edits one timing entry passed in through the intent: seven day toggles, an on time and an off
 * time picked in wheel dialogs, and an on switch and an off switch. onCreate reads the entity,
 * splits its times into hour and minute fields, then finds views, wires listeners and fills the
 * screen, in that order. Switch and time edits go straight into the entity, while day toggles stay
 * in boolArray until Save builds the repeat string and sends the entity. Replies come back through
 * the Handler registered with Net, which closes the progress dialog and either returns to the
 * timing list or shows an error.
 */
package cn.meltazo.e5_wifi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.entity.TimingChild;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.view.SlipButton;
import cn.meltazo.e5_wifi.view.wheel.ArrayWheelAdapter;
import cn.meltazo.e5_wifi.view.wheel.OnWheelChangedListener;
import cn.meltazo.e5_wifi.view.wheel.WheelView;

public class EditTimingChildActivity extends BaseActivity {
	
	private TextView titleTextTitle;
	private TextView titleTextSave;
	private ImageView titleImageBack;
	
	private Button edittimingchildBtn1;
	private Button edittimingchildBtn2;
	private Button edittimingchildBtn3;
	private Button edittimingchildBtn4;
	private Button edittimingchildBtn5;
	private Button edittimingchildBtn6;
	private Button edittimingchildBtn7;
	private ImageView edittimingchildImage1;
	private ImageView edittimingchildImage2;
	private TextView edittimingchildTextTime1;
	private TextView edittimingchildTextTime2;
	private SlipButton edittimingchildSlip1;
	private SlipButton edittimingchildSlip2;
	private WheelView timeHourWheel;
	private WheelView timeMinuteWheel;
	
	/**
	 * Holds one flag per day button, in button order, and is the only place day toggles live until
	 * Save turns them into the repeat string.
	 */
	boolean[] boolArray = new boolean[7];
	
	/**
	 * Hour and minute fields hold two-digit strings; the wheel listeners overwrite them as the
	 * user scrolls, before any confirm.
	 */
	private String hourOn = "00";
	private String minOn = "00";
	private String hourOff = "00";
	private String minOff = "00";
	
	private TimingChild timingChild;
	/**
	 * Points at the same object as timingChild, because onCreate assigns the reference and makes no
	 * copy. Every edit through timingChildTemp therefore also changes timingChild.
	 */
	private TimingChild timingChildTemp;
	
	/**
	 * Nothing sets it, so it stays 0 and the two navigation branches in the "0214" reply handler never
	 * run.
	 */
	private int entryNum = 0;//进入页面的代码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittimingchild_e5wifi);
		// Registering this activity's handler with Net sends reply and error messages here, so it
		// has to happen before any request is sent.
		Net.handler = handler;
		// The intent must carry a Serializable "TimingChild" extra; without extras, getExtras()
		// returns null and this line throws.
		timingChild = (TimingChild) getIntent().getExtras().getSerializable("TimingChild");
		timingChildTemp = timingChild;
		// Times are read as HHMM with at least four characters, so "0730" gives hourOn "07" and
		// minOn "30". These must be set before listener(), because the dialog builders parse them
		// as wheel indexes.
		hourOn = timingChild.getTimeOn().substring(0, 2);
		minOn = timingChild.getTimeOn().substring(2, 4);
		hourOff = timingChild.getTimeOff().substring(0, 2);
		minOff = timingChild.getTimeOff().substring(2, 4);
		// findViews runs first because listener() and init() both use the view fields it fills.
		findViews();
		listener();
		init();
	}
	
	private void init(){
		// The repeat string needs at least seven characters; character i sets flag i, so "1010000"
		// turns on the first and third buttons.
		for(int i = 0;i<7;i++){
			if(timingChild.getRepeat().substring(i, i+1).equals("1")){
				boolArray[i] = true;
			}else{
				boolArray[i] = false;
			}
		}
		//星期的初始化
		if(boolArray[0]){
			edittimingchildBtn1.setBackgroundResource(R.drawable.bg_linear_focused);
		}else{
			edittimingchildBtn1.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		
		if(boolArray[1]){
			edittimingchildBtn2.setBackgroundResource(R.drawable.bg_linear_focused);
		}else{
			edittimingchildBtn2.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		
		if(boolArray[2]){
			edittimingchildBtn3.setBackgroundResource(R.drawable.bg_linear_focused);
		}else{
			edittimingchildBtn3.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		
		if(boolArray[3]){
			edittimingchildBtn4.setBackgroundResource(R.drawable.bg_linear_focused);
		}else{
			edittimingchildBtn4.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		
		if(boolArray[4]){
			edittimingchildBtn5.setBackgroundResource(R.drawable.bg_linear_focused);
		}else{
			edittimingchildBtn5.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		
		if(boolArray[5]){
			edittimingchildBtn6.setBackgroundResource(R.drawable.bg_linear_focused);
		}else{
			edittimingchildBtn6.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		
		if(boolArray[6]){
			edittimingchildBtn7.setBackgroundResource(R.drawable.bg_linear_focused);
		}else{
			edittimingchildBtn7.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		//时间的初始化
		edittimingchildTextTime1.setText(hourOn+":"+minOn);
		edittimingchildTextTime2.setText(hourOff+":"+minOff);
		
		//开关的初始化
		if(timingChild.getTimeOnSwitch().equals("1")){
			edittimingchildSlip1.setCheck(true);
		}else{
			edittimingchildSlip1.setCheck(false);
		}
		
		if(timingChild.getTimeOffSwitch().equals("1")){
			edittimingchildSlip2.setCheck(true);
		}else{
			edittimingchildSlip2.setCheck(false);
		}
	}
	
	private void findViews(){
		titleImageBack = (ImageView) findViewById(R.id.titleImageBackE5wifi);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitleE5wifi);
		titleTextTitle.setText(R.string.dingshishezhi);
		titleTextSave = (TextView) findViewById(R.id.titleTextSaveE5wifi);
		titleTextSave.setText(R.string.baocun);
		edittimingchildTextTime1 = (TextView) findViewById(R.id.edittimingchildTextTime1);
		edittimingchildTextTime2 = (TextView) findViewById(R.id.edittimingchildTextTime2);
		edittimingchildSlip1 = (SlipButton) findViewById(R.id.edittimingchildSlip1);
		edittimingchildSlip2 = (SlipButton) findViewById(R.id.edittimingchildSlip2);
		edittimingchildBtn1 = (Button) findViewById(R.id.edittimingchildBtn1);
		edittimingchildBtn2 = (Button) findViewById(R.id.edittimingchildBtn2);
		edittimingchildBtn3 = (Button) findViewById(R.id.edittimingchildBtn3);
		edittimingchildBtn4 = (Button) findViewById(R.id.edittimingchildBtn4);
		edittimingchildBtn5 = (Button) findViewById(R.id.edittimingchildBtn5);
		edittimingchildBtn6 = (Button) findViewById(R.id.edittimingchildBtn6);
		edittimingchildBtn7 = (Button) findViewById(R.id.edittimingchildBtn7);
		edittimingchildImage1 = (ImageView) findViewById(R.id.edittimingchildImage1);
		edittimingchildImage2 = (ImageView) findViewById(R.id.edittimingchildImage2);
	}
	
	private void listener(){
		titleImageBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without sending anything; edits already written into the entity object
				// are not sent to the device.
				Intent intent = new Intent(EditTimingChildActivity.this,TimingChildActivity.class);
				startActivity(intent);
				EditTimingChildActivity.this.finish();
			}
		});
		
		titleTextSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds one character per flag, so flags true,false,true,false,false,false,false
				// give "1010000".
				String repeat = "";
				for(int i=0;i<boolArray.length;i++){
					repeat += boolArray[i]?"1":"0";
				}
				timingChildTemp.setRepeat(repeat);
				// Shows a progress dialog that stays up until a reply or an error arrives, or
				// until CG.outTime runs out. The handler closes it in case 2 and in the "0214"
				// and "0217" cases.
				MeltazoDialog.showUploading.show(CG.outTime);
				// The device answers this request with function code "0217", handled in the
				// handler below.
				Net.getSend(SendData.getTimeChildSet(CG.ID, CG.deviceID, timingChildTemp));
			}
		});
		
		edittimingchildSlip1.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				// Switch changes are written to the entity at once, without waiting for Save.
				if(CheckState){
					timingChildTemp.setTimeOnSwitch("1");
				}else{
					timingChildTemp.setTimeOnSwitch("0");
				}
			}
		});
		
		edittimingchildSlip2.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState){
					timingChildTemp.setTimeOffSwitch("1");
				}else{
					timingChildTemp.setTimeOffSwitch("0");
				}
			}
		});
		
		// Each day button flips its own flag and swaps its background to match; the seven
		// listeners differ only in index and button.
		edittimingchildBtn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(boolArray[0]){
					boolArray[0] = false;
					edittimingchildBtn1.setBackgroundResource(R.drawable.bg_linear_normal);
				}else{
					boolArray[0] = true;
					edittimingchildBtn1.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(boolArray[1]){
					boolArray[1] = false;
					edittimingchildBtn2.setBackgroundResource(R.drawable.bg_linear_normal);
				}else{
					boolArray[1] = true;
					edittimingchildBtn2.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(boolArray[2]){
					boolArray[2] = false;
					edittimingchildBtn3.setBackgroundResource(R.drawable.bg_linear_normal);
				}else{
					boolArray[2] = true;
					edittimingchildBtn3.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(boolArray[3]){
					boolArray[3] = false;
					edittimingchildBtn4.setBackgroundResource(R.drawable.bg_linear_normal);
				}else{
					boolArray[3] = true;
					edittimingchildBtn4.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(boolArray[4]){
					boolArray[4] = false;
					edittimingchildBtn5.setBackgroundResource(R.drawable.bg_linear_normal);
				}else{
					boolArray[4] = true;
					edittimingchildBtn5.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(boolArray[5]){
					boolArray[5] = false;
					edittimingchildBtn6.setBackgroundResource(R.drawable.bg_linear_normal);
				}else{
					boolArray[5] = true;
					edittimingchildBtn6.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		edittimingchildBtn7.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(boolArray[6]){
					boolArray[6] = false;
					edittimingchildBtn7.setBackgroundResource(R.drawable.bg_linear_normal);
				}else{
					boolArray[6] = true;
					edittimingchildBtn7.setBackgroundResource(R.drawable.bg_linear_focused);
				}
			}
		});
		
		// Both dialogs are built once here and reused on every tap of the time text.
		dialogTimeOn();
		dialogTimeOff();
	}
	/**
	 * Builds the picker for the on time. The wheels change hourOn and minOn directly; cancelling
	 * sets them back from the entity.
	 */
	private void dialogTimeOn(){
		View view = getLayoutInflater().inflate(R.layout.dialog_time, null);
		final WheelView timeHourWheel = (WheelView) view.findViewById(R.id.dialogtimeHourWheel);
		final WheelView timeMinuteWheel = (WheelView) view.findViewById(R.id.dialogtimeMinuteWheel);
		TextView timeTextQuxiao = (TextView) view.findViewById(R.id.timeTextQuxiao);
		TextView timeTextSave = (TextView) view.findViewById(R.id.timeTextSave);
		LinearLayout timeLinear = (LinearLayout) view.findViewById(R.id.timeLinear);
		final String[] strHour = this.getResources().getStringArray(R.array.hour);
		final String[] strMinute = this.getResources().getStringArray(R.array.minute);
		
		timeHourWheel.setAdapter(new ArrayWheelAdapter<String>(strHour));
		// Using the parsed hour as the wheel index assumes the R.array.hour entries are in order
		// starting at "00". The minute wheel below assumes the same for R.array.minute.
		timeHourWheel.setCurrentItem(Integer.parseInt(hourOn));
		timeHourWheel.setVisibleItems(5);
		timeHourWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hourOn = strHour[newValue];
			}
		});
		
		timeMinuteWheel.setAdapter(new ArrayWheelAdapter<String>(strMinute));
		timeMinuteWheel.setCurrentItem(Integer.parseInt(minOn));
		timeMinuteWheel.setVisibleItems(5);
		timeMinuteWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minOn = strMinute[newValue];
			}
		});
		
		final Dialog alertDialog = new Dialog(EditTimingChildActivity.this, R.style.my_dialog);
		alertDialog.setContentView(view);
		
		timeTextSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming joins the picked strings, e.g. "07" and "30" become the label "07:30"
				// and the stored time "0730".
				alertDialog.cancel();
				edittimingchildTextTime1.setText(hourOn+":"+minOn);
				timingChildTemp.setTimeOn(hourOn+minOn);
			}
		});
		
		timeTextQuxiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// The wheel listeners may already have changed hourOn and minOn, so cancelling
				// reloads them from the entity's stored on time.
				hourOn = timingChildTemp.getTimeOn().substring(0, 2);
				minOn = timingChildTemp.getTimeOn().substring(2, 4);
			}
		});
		
		edittimingchildTextTime1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resetting the wheels after show makes them match hourOn and minOn, which a
				// previous cancel may have restored.
				alertDialog.show();
				timeHourWheel.setCurrentItem(Integer.parseInt(hourOn));
				timeMinuteWheel.setCurrentItem(Integer.parseInt(minOn));
			}
		});
	}
	/**
	 * Works like dialogTimeOn for the off time, using hourOff, minOff, the second time label and
	 * the entity's off time.
	 */
	private void dialogTimeOff(){
		View view = getLayoutInflater().inflate(R.layout.dialog_time, null);
		final WheelView timeHourWheel = (WheelView) view.findViewById(R.id.dialogtimeHourWheel);
		final WheelView timeMinuteWheel = (WheelView) view.findViewById(R.id.dialogtimeMinuteWheel);
		TextView timeTextQuxiao = (TextView) view.findViewById(R.id.timeTextQuxiao);
		TextView timeTextSave = (TextView) view.findViewById(R.id.timeTextSave);
		LinearLayout timeLinear = (LinearLayout) view.findViewById(R.id.timeLinear);
		final String[] strHour = this.getResources().getStringArray(R.array.hour);
		final String[] strMinute = this.getResources().getStringArray(R.array.minute);
		
		timeHourWheel.setAdapter(new ArrayWheelAdapter<String>(strHour));
		timeHourWheel.setCurrentItem(Integer.parseInt(hourOff));
		timeHourWheel.setVisibleItems(5);
		timeHourWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hourOff = strHour[newValue];
			}
		});
		
		timeMinuteWheel.setAdapter(new ArrayWheelAdapter<String>(strMinute));
		timeMinuteWheel.setCurrentItem(Integer.parseInt(minOff));
		timeMinuteWheel.setVisibleItems(5);
		timeMinuteWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minOff = strMinute[newValue];
			}
		});
		
		final Dialog alertDialog = new Dialog(EditTimingChildActivity.this, R.style.my_dialog);
		alertDialog.setContentView(view);
		
		timeTextSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				edittimingchildTextTime2.setText(hourOff+":"+minOff);
				timingChildTemp.setTimeOff(hourOff+minOff);
			}
		});
		
		timeTextQuxiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Cancelling reloads the off hour and minute from the entity, undoing scrolls the
				// listeners already wrote.
				hourOff = timingChildTemp.getTimeOff().substring(0, 2);
				minOff = timingChildTemp.getTimeOff().substring(2, 4);
			}
		});
		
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
	 * Back does the same as the title bar's back button; other keys get their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			Intent intent = new Intent(EditTimingChildActivity.this,TimingChildActivity.class);
			startActivity(intent);
			EditTimingChildActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Created with the no-arg constructor as the activity is built, so messages run on the looper
	 * of the creating thread and may touch views.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// What 1 carries a reply string and what 2 an error text; other values are ignored.
			switch (msg.what){
			case 1://接收信息
				String result1 = (String) msg.obj;
				// The function code sits at characters 29 to 32, so a reply shorter than 33
				// characters throws here. Codes other than "0214" and "0217" are ignored and leave
				// the progress dialog open until its timeout.
				String fun1 = result1.substring(29,33);
				if("0214".equals(fun1)){
					MeltazoDialog.showUploading.close();
					if(AcceptData.getTimingOne(result1)){
						if(entryNum == 1){
							Intent intent = new Intent(EditTimingChildActivity.this,TimingAccount.class);
							Bundle bundle = new Bundle();
							bundle.putInt("num", 1);
							bundle.putInt("SendLogin", 1);
							intent.putExtras(bundle);
							startActivity(intent);
							EditTimingChildActivity.this.finish();
						}else if(entryNum == 2){
							Intent intent = new Intent(EditTimingChildActivity.this,MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("num", 0);
							bundle.putInt("SendLogin", 2);
							intent.putExtras(bundle);
							startActivity(intent);
							EditTimingChildActivity.this.finish();
						}
					}else{
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}
				}else if("0217".equals(fun1)){//保存
					MeltazoDialog.showUploading.close();
					// A successful save returns to the timing list and closes this screen.
					if(AcceptData.getTimeChildSet(result1)){
						Intent intent = new Intent(EditTimingChildActivity.this,TimingChildActivity.class);
						startActivity(intent);
						EditTimingChildActivity.this.finish();
					}else{
						timingChildTemp = timingChild;
						// The screen stays open with the edits still in the entity, so Save can be
						// pressed again.
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}
				}
				break;
			case 2:
				// Errors close the progress dialog too, then show the message text itself rather
				// than a string resource.
				MeltazoDialog.showUploading.close();
				String result2 = (String) msg.obj;
				MeltazoDialog.showMessageDialog(result2);
				break;
			}
		}
	};
	
}
