/*
 * Shows the help page in a WebView, picking a bundled HTML asset by the system language: the
 * Chinese page for "zh" and the English page for every other language. The back icon only finishes
 * this activity.
 */
package cn.meltazo.e5_wifi;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class HelpActivity1 extends BaseActivity {
	
	private ImageView titleImageBack;
	private TextView  titleTextTitle;
	
	private  WebView help1WebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help1_e5wifi);
		help1WebView = (WebView)findViewById(R.id.help1WebView);
		
		titleImageBack = (ImageView)findViewById(R.id.titleImageBackE5wifi);
		titleTextTitle = (TextView)findViewById(R.id.titleTextTitleE5wifi);
		titleTextTitle.setText(R.string.bangzhu);
		
		// JavaScript is turned on before any page loads, so the asset page's scripts run.
		help1WebView.getSettings().setJavaScriptEnabled(true);
		
		// Only the language code is compared, so any Chinese locale, whatever its region, gives
		// "zh".
		String systemLanguage = Locale.getDefault().getLanguage();//获取系统语言  
		
		if (systemLanguage.equals("zh")) {
			 // The default encoding applies only when the page does not declare its own charset.
			 help1WebView.getSettings().setDefaultTextEncodingName("gb2312");  
			 help1WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  
			 help1WebView.loadUrl("file:///android_asset/zh.html"); 
		}else if (systemLanguage.equals("en")) {
			help1WebView.getSettings().setDefaultTextEncodingName("utf-8");  
			help1WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  
			help1WebView.loadUrl("file:///android_asset/en.html");
		} else {
			help1WebView.getSettings().setDefaultTextEncodingName("utf-8");  
			help1WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  
			help1WebView.loadUrl("file:///android_asset/en.html");//默认加载英文网页
		} 
		
		titleImageBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing returns to whatever activity lies below in the back stack.
				HelpActivity1.this.finish();
			}
		});
		
	}
	
}
