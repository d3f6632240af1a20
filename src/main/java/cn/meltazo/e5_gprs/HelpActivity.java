/*
 * Shows a help screen whose title bar has a back arrow and whose body has four tappable rows, each
 * opening a fixed web page through an ACTION_VIEW intent so the system picks the app that displays
 * it. All wiring happens once in onCreate, and the class keeps no state beyond the views it looks
 * up. Because it extends BaseActivity, the shared CG.context points at this screen while it is
 * shown.
 */
package cn.meltazo.e5_gprs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltazo.e5_wifi.BaseActivity;

public class HelpActivity extends BaseActivity {
	
	private ImageView titleImageBack;
	private TextView titleTextTitle;
	
	private LinearLayout helpLinear1;
	private LinearLayout helpLinear2;
	private LinearLayout helpLinear3;
	private LinearLayout helpLinear4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		titleImageBack = (ImageView) findViewById(R.id.titleImageBack);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitle);
		helpLinear1 = (LinearLayout) findViewById(R.id.helpLinear1);
		helpLinear2 = (LinearLayout) findViewById(R.id.helpLinear2);
		helpLinear3 = (LinearLayout) findViewById(R.id.helpLinear3);
		helpLinear4 = (LinearLayout) findViewById(R.id.helpLinear4);
		
		titleTextTitle.setText(R.string.bangzhu);
		
		// The back arrow only finishes this activity, returning to whichever screen started it.
		titleImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Rows one, three and four point at different anchors of the same page, and row two at a
		// separate page; each tap builds a fresh intent.
		helpLinear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri u = Uri.parse("http://www.vendor.example/english/e5ins.asp?#m1");
				Intent it = new Intent(Intent.ACTION_VIEW, u);
				startActivity(it);
			}
		});
		
		helpLinear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri u = Uri.parse("http://www.vendor.example/english/e5inspage.asp");
				Intent it = new Intent(Intent.ACTION_VIEW, u);
				startActivity(it);
			}
		});
		
		helpLinear3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri u = Uri.parse("http://www.vendor.example/english/e5ins.asp?#m3");
				Intent it = new Intent(Intent.ACTION_VIEW, u);
				startActivity(it);
			}
		});
		
		helpLinear4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri u = Uri.parse("http://www.vendor.example/english/e5ins.asp?#m4");
				Intent it = new Intent(Intent.ACTION_VIEW, u);
				startActivity(it);
			}
		});
	}
}
