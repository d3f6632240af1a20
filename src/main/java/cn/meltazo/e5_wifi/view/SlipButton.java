/*
 * Draws a two-state slide switch from three bitmaps, an off background, an on background and a
 * thumb, taken from styleable attributes or default drawables. The view listens to its own
 * touches: onTouch records the finger position in NowX and the sliding flag, then invalidate makes
 * onDraw place the thumb. Release or cancel snaps the switch to the half holding the release point
 * or NowX, and the listener hears only real state changes; setCheck changes the state without
 * calling it.
 */
package cn.meltazo.e5_wifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.meltazo.e5_wifi.R;

/**
 * 自定义滑动开关按钮
 */
public class SlipButton extends View implements View.OnTouchListener {
	private static final String  TAG = "SlipButton";
	private boolean NowChoose = false;// 记录当前按钮是否打开,true为打开,false为关闭
	private boolean OnSlip = false;// 记录用户是否在滑动的变量
	private float DownX,  NowX;// 按下时的x，当前的x
	private Rect Btn_On,Btn_Off;// 打开和关闭状态下,游标的Rect

	private boolean isChgLsnOn = false;
	private OnChangedListener ChgLsn;
	private Bitmap bg_on,bg_off,slip_btn;

	private boolean isChecked;
	
	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	    // Attributes are read by index: 0 off background, 1 on background, 2 thumb.
	    TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.qdSlipButton);
	    final int off_resource=typedArray.getResourceId(0, R.drawable.bg_switch_off);
	    final int on_resource=typedArray.getResourceId(1, R.drawable.bg_switch_on);
	    final int btn_resource=typedArray.getResourceId(2, R.drawable.btn_switch);
	    typedArray.recycle();
  		init(off_resource, on_resource, btn_resource);
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.qdSlipButton);
	    final int off_resource=typedArray.getResourceId(0, R.drawable.bg_switch_off);
	    final int on_resource=typedArray.getResourceId(1, R.drawable.bg_switch_on);
	    final int btn_resource=typedArray.getResourceId(2, R.drawable.btn_switch);
	    typedArray.recycle();
  		init(off_resource, on_resource, btn_resource);
	}
	private void init(int off_resource,int on_resource,int btn_resource){
		//载入图片资源
		bg_on = BitmapFactory.decodeResource(getResources(), on_resource);
		bg_off = BitmapFactory.decodeResource(getResources(), off_resource);
		slip_btn = BitmapFactory.decodeResource(getResources(), btn_resource);
		Log.d(TAG, "bg_on="+bg_on.getWidth());
		Log.d(TAG, "bg_off="+bg_off.getWidth());
		Log.d(TAG, "slip_btn="+slip_btn.getWidth());
		// Rest positions of the thumb, left edge when off and right edge when on; with a 100-pixel
		// background and 40-pixel thumb, Btn_On.left is 60.
		Btn_Off=new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		Btn_On=new Rect(bg_off.getWidth()-slip_btn.getWidth(), 0, bg_off.getWidth(), slip_btn.getHeight());
		setOnTouchListener(this);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix=new Matrix();
		Paint paint=new Paint();
		float x=0;
			
			if (NowX < (bg_on.getWidth() / 2)) {
				x= NowX - slip_btn.getWidth() / 2 ;
				canvas.drawBitmap(bg_off, matrix, paint);
			} else {
				x=bg_on.getWidth()-slip_btn.getWidth() / 2;
				canvas.drawBitmap(bg_on, matrix, paint);
			}
			// While sliding, the thumb is centred under the finger; otherwise NowChoose decides
			// and its background is drawn over the one chosen above.
			if(OnSlip){
				if(NowX >=bg_on.getWidth())
					x=bg_on.getWidth()-slip_btn.getWidth() / 2;
				else if(NowX < 0)
					x=0;
				else
					x=NowX - slip_btn.getWidth() / 2;
			}else {
				if(NowChoose)
				{
					x=Btn_On.left;
					canvas.drawBitmap(bg_on, matrix, paint);
				}
				else{
					x=Btn_Off.left;
					canvas.drawBitmap(bg_off, matrix, paint);
				}
			}
			// Keeps the thumb inside the background: with widths 100 and 40, a finger at 90 gives
			// x 70, clamped to 60.
			if(x<0){
				x=0;
			}else if(x > bg_on.getWidth()-slip_btn.getWidth()){
				x=bg_on.getWidth()-slip_btn.getWidth();
			}
				canvas.drawBitmap(slip_btn,x, 0, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			NowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// Touches beyond the background return false, so the rest of that gesture is not
			// delivered here.
			if (event.getX() > bg_on.getWidth()
					|| event.getY() > bg_on.getHeight())
				return false;
			OnSlip = true;
			DownX = event.getX();
			NowX = DownX;
			break;
		case MotionEvent.ACTION_UP: {
			OnSlip = false;
			boolean LastChoose = NowChoose;
			// Decided by the release point: with a 100-pixel background, lifting at 50 or beyond
			// turns the switch on.
			if (event.getX() >= (bg_on.getWidth() / 2)) {
				 NowX =bg_on.getWidth()-slip_btn.getWidth() / 2;
				 NowChoose = true;
			} else {
				NowX -= slip_btn.getWidth() / 2;
				NowChoose = false;
				
			}
			if (isChgLsnOn && LastChoose != NowChoose)
				ChgLsn.OnChanged(NowChoose);
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			// 取消时按最后记录的位置决定开关状态
			OnSlip = false;
			boolean LastChoose = NowChoose;
			if (NowX >= (bg_on.getWidth() / 2)) {
				 NowX =bg_on.getWidth()-slip_btn.getWidth() / 2;
				 NowChoose = true;
			} else {
				NowX -= slip_btn.getWidth() / 2;
				NowChoose = false;
			}
			if (isChgLsnOn && LastChoose != NowChoose)
				ChgLsn.OnChanged(NowChoose);
			break;
		}
		default:break;
		}
		// Every event that gets here redraws the view and is consumed.
		invalidate();
		return true;
	}

	/**
	 * 为 SlipButton 绑定 OnChangedListener 监听器
	 */
	public void SetOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		ChgLsn = l;
	}
	
	public void setCheck(boolean isChecked){
		// The listener is not called; the thumb moves to the matching rest position on the next
		// draw unless a slide is in progress.
		this.isChecked=isChecked;
		 this.NowChoose = isChecked;
		invalidate();
	}
	
	public boolean getCheck(){
		return NowChoose;
	}

	/**
	 * 自定义 OnChangedListener 监听器
	 */
	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
