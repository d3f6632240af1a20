/*
 * Screen for the access-point setup choice. Its single button moves forward to NetActivity. Both
 * the title back icon and the Back key return to LoginActivity instead of the previous screen.
 * Every one of these paths finishes this activity after starting the next one.
 */
package cn.meltazo.e5_wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 无线设置2，选择无线设置的方其一
 */
public class  APDirectionsActivity extends BaseActivity {
	private Button apdirectionBtn;
	//头
	private ImageView titleImageBack;
	private TextView titleTextTitle;
	private TextView titleTextSave;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apdirections_e5wifi);
		apdirectionBtn = (Button) findViewById(R.id.apdirectionBtn);
		//获取头对应的变量
		titleImageBack = (ImageView) findViewById(R.id.titleImageBackE5wifi);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitleE5wifi);
		//修改头的内容
		titleTextTitle.setText(R.string.appeizhi);
		titleTextSave =(TextView) findViewById(R.id.titleTextSaveE5wifi);
		//事件
		apdirectionBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing after the start means pressing Back in NetActivity does not return to
				// this screen.
				Intent intent=new Intent(APDirectionsActivity.this,NetActivity.class);
				startActivity(intent);
				APDirectionsActivity.this.finish();
			}
		});
		
		//返回
		titleImageBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The title icon does the same as Back in onKeyDown: it opens LoginActivity and
				// finishes this screen.
				Intent intent=new Intent(APDirectionsActivity.this,LoginActivity.class);
				startActivity(intent);
				APDirectionsActivity.this.finish();
			}         	
        });    
		
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back leads to LoginActivity rather than the previous screen; other keys get their
    	// default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Intent intent=new Intent(APDirectionsActivity.this,LoginActivity.class);
			startActivity(intent);
			APDirectionsActivity.this.finish();
    		// Returning true consumes the key, so the default Back handling does not also close
    		// the activity.
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
}
