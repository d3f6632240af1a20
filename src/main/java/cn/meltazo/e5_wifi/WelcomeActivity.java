/*
 * Splash screen that fades its layout in while permissions are requested, then routes on the
 * stored device ID. Without one it opens LoginActivity. With one it restores CG.ID and
 * CG.deviceID, opens MainActivity and starts a login through Net with MainActivity's handler in
 * place.
 */
package cn.meltazo.e5_wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.GShare;
import cn.meltazo.e5_wifi.util.PermissionUtils;

public class WelcomeActivity extends BaseActivity {
	private LinearLayout welcomeLinear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The full-screen flag is set before super.onCreate and setContentView so the splash never
		// shows a status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		PermissionUtils.onRequestPermissions(this);
		
		welcomeLinear=(LinearLayout) findViewById(R.id.welcomeLinear);
		AnimationSet set=new AnimationSet(true);
		// Opacity rises from 0.3 to 1.0 over 3000 ms. Fill-after keeps the layout fully opaque
		// once it ends.
		AlphaAnimation alpha=new AlphaAnimation(0.3f, 1.0f);
		alpha.setDuration(3000);
		set.addAnimation(alpha);
		set.setFillBefore(false);
		set.setFillAfter(true);
		welcomeLinear.setAnimation(set);
		set.setAnimationListener(new Wel());
	}
	class Wel implements Animation.AnimationListener{
		@Override
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationRepeat(Animation animation) {
		}
		/**
		 * The animation's end is the only trigger for leaving the splash.
		 */
		public void onAnimationEnd(Animation animation){
			if(GShare.getDeviceID(WelcomeActivity.this)==null){
				Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
				startActivity(intent);
			}else{
				CG.ID=GShare.getAppID(WelcomeActivity.this);
				CG.deviceID=GShare.getDeviceID(WelcomeActivity.this);
				Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
				startActivity(intent);
				
				// Net.handler now points at MainActivity.handle, so whatever Net posts for this
				// login reaches the main screen. boolAcceptData is reset before Net.getStart.
				Net.handler = MainActivity.handle;
				Net.boolAcceptData = false;
				Net.getStart(SendData.getLogin(CG.ID));
				System.out.println("ID:"+CG.ID);
			}
			// Finishing in both branches keeps back from returning to the splash.
			finish();
		}
	}
}
