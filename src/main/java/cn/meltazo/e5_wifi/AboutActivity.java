/*
 * Shows a static about screen: it sets the title bar text and makes the back arrow finish the
 * activity, while BaseActivity's hooks keep CG.context updated.
 */
package cn.meltazo.e5_wifi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

	private ImageView titleImageBack;
	private TextView titleTextTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		titleImageBack = (ImageView) findViewById(R.id.titleImageBack);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitle);
		
		titleTextTitle.setText(R.string.guanyu);
		
		titleImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
