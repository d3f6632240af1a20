/*
 * Does for FragmentActivity screens what BaseActivity does for plain ones: sets the static
 * CG.context to this activity in onCreate and again in onResume.
 */
package cn.meltazo.e5_wifi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.meltazo.e5_wifi.util.CG;

public class BaseFragmentActivity extends FragmentActivity {
	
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
