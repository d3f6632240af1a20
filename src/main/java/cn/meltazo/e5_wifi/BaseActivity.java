/*
 * Points the static CG.context at this activity on create and again on resume, so it follows the
 * screen last brought forward.
 */
package cn.meltazo.e5_wifi;

import android.app.Activity;
import android.os.Bundle;

import cn.meltazo.e5_wifi.util.CG;

public class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CG.context = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CG.context = this;
	}
	
}
