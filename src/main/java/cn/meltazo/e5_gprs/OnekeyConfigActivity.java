/*
 * Activity that runs only BaseActivity's creation step and sets no layout.
 */
package cn.meltazo.e5_gprs;

import android.os.Bundle;

import cn.meltazo.e5_wifi.BaseActivity;

public class OnekeyConfigActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
