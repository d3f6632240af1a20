/*
 * Edits one on/off timing entry for a device and saves it with a two-step network exchange.
 * onCreate reads the Timing and entryNum extras and splits the HHMM time; then findViews, listener
 * and init build the wheels, buttons and highlights from that entry. Tapping save writes the
 * chosen state, time and weekday bits back into the Timing and sends a time-set request. The
 * handler, registered as Net.handler, answers a 0215 reply by sending the entry and a 0214 reply
 * by returning to MainActivity. The back arrow, the back key and a successful save all leave
 * through the same entryNum-based navigation.
 */
package cn.meltazo.e5_wifi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.entity.Timing;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.view.wheel.ArrayWheelAdapter;
import cn.meltazo.e5_wifi.view.wheel.OnWheelChangedListener;
import cn.meltazo.e5_wifi.view.wheel.WheelView;

public class EditTimingActivity extends BaseActivity {
	private ImageView titleImageBack;
	private TextView titleTextTitle;
	private TextView titleTextSave;
	
	private ImageView edittimingImageOn;
	private ImageView edittimingImageOff;
	
	private Button edittimingBtn1;  // 星期一
	private Button edittimingBtn2;  // 星期二
	private Button edittimingBtn3;  // 星期三
	private Button edittimingBtn4;  // 星期四
	private Button edittimingBtn5;  // 星期五
	private Button edittimingBtn6;  // 星期六
	private Button edittimingBtn7;  // 星期日
	private WheelView timeHourWheel; // 时间选择器
	private WheelView timeMinuteWheel; // 时间选择器
	boolean[] boolArray = new boolean[7];   // boolArray[0]==星期1   boolArray[1]==星期2  boolArray[2]==星期3  boolArray[3]==星期4  boolArray[4]==星期5 boolArray[5]==星期6  boolArray[6]==星期7
	
	/**
	 * The entry being edited; save changes it in place before the device confirms, and the 0215
	 * reply sends this same object.
	 */
	private Timing timing;
	
	/**
	 * Hold the two-digit text last chosen on each wheel and are joined on save, e.g. "07" + "30"
	 * gives time "0730".
	 */
	private String hour = "00";  // 时
	private String min = "00";   // 分
	
	/**
	 * True when the on option is highlighted; it is saved as state "N", and false is saved as "F".
	 */
	boolean boolChoose = true;
	
	/**
	 * Read from the extras; 1 and 2 pick which MainActivity extras are sent on leaving, and any
	 * other value leaves the screen open on back or success.
	 */
	private int entryNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittiming);
		
		// Registering the handler first lets replies to requests sent from this screen reach it;
		// the handler field is set by its initialiser, so it is non-null here.
		Net.handler = handler;
		timing = (Timing) getIntent().getExtras().getSerializable("Timing");
		
		entryNum = getIntent().getExtras().getInt("entryNum");

		// The time is read as four digits HHMM, so "0730" yields hour "07" and min "30"; this must
		// run before findViews, which positions the wheels from these strings.
		hour = timing.getTime().substring(0, 2);
		min = timing.getTime().substring(2, 4);

		findViews();
		listener();
		
		init();
	}
	
	private void init() {
		// Only the first seven characters of the repeat string are read, one per weekday;
		// "1000001" marks indexes 0 and 6, and anything other than "1" counts as unset. A shorter
		// string makes substring throw.
		for (int i = 0; i < 7; i++) {
			if (timing.getRepeat().substring(i, i+1).equals("1")) {
				boolArray[i] = true;
			} else {
				boolArray[i] = false;
			}
		}
		
		// Only "N" selects the on option; any other state shows off as selected.
		if(timing.getStateOnoff().equals("N")) {
			boolChoose = true;
			edittimingImageOn.setBackgroundColor(getResources().getColor(R.color.cengse));
			edittimingImageOn.setImageResource(R.drawable.icon_on_choose);
			edittimingImageOff.setBackgroundColor(getResources().getColor(R.color.write));
			edittimingImageOff.setImageResource(R.drawable.icon_off_default);
		}else {
			boolChoose = false;
			edittimingImageOn.setBackgroundColor(getResources().getColor(R.color.write));
			edittimingImageOn.setImageResource(R.drawable.icon_on_default);
			edittimingImageOff.setBackgroundColor(getResources().getColor(R.color.cengse));
			edittimingImageOff.setImageResource(R.drawable.icon_off_choose);
		}
		
		// The focused background marks a selected day and the normal one an unselected day,
		// matching the toggles in listener.
		if(boolArray[0]) {
			edittimingBtn1.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingBtn1.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if(boolArray[1]) {
			edittimingBtn2.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingBtn2.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if(boolArray[2]) {
			edittimingBtn3.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingBtn3.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if(boolArray[3]) {
			edittimingBtn4.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingBtn4.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if(boolArray[4]) {
			edittimingBtn5.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingBtn5.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if(boolArray[5]) {
			edittimingBtn6.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingBtn6.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		if(boolArray[6]) {
			edittimingBtn7.setBackgroundResource(R.drawable.bg_linear_focused);
		}else {
			edittimingBtn7.setBackgroundResource(R.drawable.bg_linear_normal);
		}
		
	}
	
	private void findViews() {
		titleImageBack = (ImageView) findViewById(R.id.titleImageBack);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitle);
		titleTextTitle.setText(R.string.dingshishezhi);
		titleTextSave = (TextView) findViewById(R.id.titleTextSave);
		titleTextSave.setText(R.string.baocun);
		
		edittimingImageOn = (ImageView) findViewById(R.id.edittimingImageOn);
		edittimingImageOff = (ImageView) findViewById(R.id.edittimingImageOff);
		edittimingBtn1 = (Button) findViewById(R.id.edittimingBtn1);   // 星期一
		edittimingBtn2 = (Button) findViewById(R.id.edittimingBtn2);   // 星期二
		edittimingBtn3 = (Button) findViewById(R.id.edittimingBtn3);   // 星期三
		edittimingBtn4 = (Button) findViewById(R.id.edittimingBtn4);   // 星期四
		edittimingBtn5 = (Button) findViewById(R.id.edittimingBtn5);   // 星期五
		edittimingBtn6 = (Button) findViewById(R.id.edittimingBtn6);   // 星期六
		edittimingBtn7 = (Button) findViewById(R.id.edittimingBtn7);   // 星期日
		timeHourWheel = (WheelView) findViewById(R.id.timeHourWheel); // 时间选择器
		timeMinuteWheel = (WheelView) findViewById(R.id.timeMinuteWheel); // 时间选择器
		
		final String[] strHour = getResources().getStringArray(R.array.hour);
		final String[] strMinute = getResources().getStringArray(R.array.minute);
		
		// 设置“时”条目
		timeHourWheel.setAdapter(new ArrayWheelAdapter<String>(strHour));
		// The parsed number is used directly as the item index, so hour "07" puts the wheel on
		// item 7; Integer.parseInt throws if the stored time is not numeric.
		timeHourWheel.setCurrentItem(Integer.parseInt(hour));
		timeHourWheel.setVisibleItems(5); // 设置显示行数
		timeHourWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				final int changeNum1 = newValue;
				// Only a wheel change updates hour; if the user never turns the wheel, the value
				// parsed from the Timing is saved unchanged.
				hour = strHour[changeNum1];
			}
		});
		
		timeMinuteWheel.setAdapter(new ArrayWheelAdapter<String>(strMinute));
		timeMinuteWheel.setCurrentItem(Integer.parseInt(min));
		timeMinuteWheel.setVisibleItems(5); // 设置显示行数
		timeMinuteWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				final int changeNum1 = newValue;
				// As with the hour wheel, min becomes the minute array text at the new index.
				min = strMinute[changeNum1];
			}
		});
	}
	
	private void listener() {
		titleImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// entryNum 1 reopens MainActivity with num 1 and SendLogin 1, and entryNum 2 with
				// num 0 and SendLogin 2; other values do nothing, so the arrow neither navigates
				// nor closes.
				if (entryNum == 1) {
					Intent intent = new Intent(EditTimingActivity.this, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("num", 1);
					bundle.putInt("SendLogin", 1);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					if (entryNum == 2) {
						Intent intent = new Intent(EditTimingActivity.this, MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("num", 0);
						bundle.putInt("SendLogin", 2);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		
		titleTextSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Timing is changed before anything is sent, so a failed request still leaves
				// the edited values in this object.
				if (boolChoose) {
					timing.setStateOnoff("N");
				} else {
					timing.setStateOnoff("F");
				}
				timing.setTime(hour + min);
				String temp = "";
				// Builds one character per day starting at index 0, e.g. Monday and Wednesday
				// selected gives "1010000".
				for (int i = 0; i < boolArray.length; ++i) {
					temp += (boolArray[i] ? "1" : "0");
				}
				timing.setRepeat(temp);
				// Onoff is set to "1" on every save whatever state was chosen; the chosen state
				// itself goes in StateOnoff.
				timing.setOnoff("1");
				
				// 设置时间
				MeltazoDialog.showUploading.show(CG.outTime);
				// This first request carries only the current date for time-set; the edited Timing
				// is sent later from the handler when the 0215 reply arrives. In this class the
				// uploading dialog is closed only by a 0214 reply or an error message, so it stays
				// up across both round trips.
				Net.getSend(SendData.getTimeSet(CG.ID, CG.deviceID, CGF.getCurrDate()));
			}
		});
		
		// The on/off images act as a two-way choice: tapping either one sets boolChoose and swaps
		// the colors and icons of both images.
		edittimingImageOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolChoose = true;
				edittimingImageOn.setBackgroundColor(getResources().getColor(R.color.cengse));
				edittimingImageOn.setImageResource(R.drawable.icon_on_choose);
				edittimingImageOff.setBackgroundColor(getResources().getColor(R.color.write));
				edittimingImageOff.setImageResource(R.drawable.icon_off_default);
			}
		});
		
		edittimingImageOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolChoose = false;
				edittimingImageOn.setBackgroundColor(getResources().getColor(R.color.write));
				edittimingImageOn.setImageResource(R.drawable.icon_on_default);
				edittimingImageOff.setBackgroundColor(getResources().getColor(R.color.cengse));
				edittimingImageOff.setImageResource(R.drawable.icon_off_choose);
			}
		});
		
		// Each weekday button flips its boolArray slot and its background; nothing is sent until
		// save.
		edittimingBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(boolArray[0]) {
					boolArray[0] = false;
					edittimingBtn1.setBackgroundResource(R.drawable.bg_linear_normal);  // 星期一
				}else {
					boolArray[0] = true;
					edittimingBtn1.setBackgroundResource(R.drawable.bg_linear_focused);  // 星期一
				}
			}
		});
		
		edittimingBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(boolArray[1]) {
					boolArray[1] = false;
					edittimingBtn2.setBackgroundResource(R.drawable.bg_linear_normal);  // 星期二
				}else {
					boolArray[1] = true;
					edittimingBtn2.setBackgroundResource(R.drawable.bg_linear_focused);  // 星期二
				}
			}
		});
		
		edittimingBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(boolArray[2]) {
					boolArray[2] = false;
					edittimingBtn3.setBackgroundResource(R.drawable.bg_linear_normal);  // 星期三
				}else {
					boolArray[2] = true;
					edittimingBtn3.setBackgroundResource(R.drawable.bg_linear_focused);  // 星期三
				}
			}
		});
		
		edittimingBtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(boolArray[3]) {
					boolArray[3] = false;
					edittimingBtn4.setBackgroundResource(R.drawable.bg_linear_normal);  // 星期四
				}else {
					boolArray[3] = true;
					edittimingBtn4.setBackgroundResource(R.drawable.bg_linear_focused);  // 星期四
				}
			}
		});
		
		edittimingBtn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(boolArray[4]) {
					boolArray[4] = false;
					edittimingBtn5.setBackgroundResource(R.drawable.bg_linear_normal);  // 星期五
				}else {
					boolArray[4] = true;
					edittimingBtn5.setBackgroundResource(R.drawable.bg_linear_focused);  // 星期五
				}
			}
		});
		
		edittimingBtn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(boolArray[5]) {
					boolArray[5] = false;
					edittimingBtn6.setBackgroundResource(R.drawable.bg_linear_normal);  // 星期六
				}else {
					boolArray[5] = true;
					edittimingBtn6.setBackgroundResource(R.drawable.bg_linear_focused);  // 星期六
				}
			}
		});
		
		edittimingBtn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(boolArray[6]) {
					boolArray[6] = false;
					edittimingBtn7.setBackgroundResource(R.drawable.bg_linear_normal);  // 星期日
				}else {
					boolArray[6] = true;
					edittimingBtn7.setBackgroundResource(R.drawable.bg_linear_focused);  // 星期日
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same entryNum navigation as the back arrow and returns true, so
		// for other entryNum values the key is swallowed and the screen stays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键
			if (entryNum == 1) {
				Intent intent = new Intent(EditTimingActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("num", 1);
				bundle.putInt("SendLogin", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				if (entryNum == 2) {
					Intent intent = new Intent(EditTimingActivity.this, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("num", 0);
					bundle.putInt("SendLogin", 2);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Created by the no-argument constructor during field initialisation, so it runs on the looper
	 * of the main thread where the activity is built; messages with what 1 carry a reply string
	 * and what 2 a text to show.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 解析数据
				String data = (String) msg.obj;
				// Characters 29 to 32 of the reply hold a four-character code that picks the
				// branch; replies shorter than 33 characters make substring throw, and codes other
				// than 0214 and 0215 are ignored.
				String str = data.substring(29, 33);
				if ("0214".equals(str)) {
					// 02当中的每条定时
					MeltazoDialog.showUploading.close();
					// A 0214 reply answers the entry sent after time-set; on success the screen
					// leaves through the entryNum navigation, and on failure it shows an error and
					// stays here.
					if (AcceptData.getTimingOne(data)) {
						if (entryNum == 1) {
							Intent intent = new Intent(EditTimingActivity.this, MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("num", 1);
							bundle.putInt("SendLogin", 1);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							if (entryNum == 2) {
								Intent intent = new Intent(EditTimingActivity.this, MainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("num", 0);
								bundle.putInt("SendLogin", 2);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
						}
					} else {
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}
				} else {
					if ("0215".equals(str)) {
						// 定时设置
						if (AcceptData.getTimeSet(data)) {
							Net.getSend(SendData.getTimingOne(CG.ID, CG.deviceID, timing));
						} else {
							Net.getSend(SendData.getTimingOne(CG.ID, CG.deviceID, timing));
						}
					}
				}
				break;
			case 2:
				// An error message closes the uploading dialog first and then shows the text from
				// msg.obj.
				MeltazoDialog.showUploading.close();
				String result = (String) msg.obj;
				MeltazoDialog.showMessageDialog(result);
				break;
			}
		}
	};
}
