/*
 * Shows decoded YUV video frames through an OpenGLRender and turns touch input into panning, pinch
 * zoom and single taps. DrawYUV hands each frame to the renderer, marks the view as playing, and
 * on its first call starts a 60 ms timer whose messages return through m_msgHandler to request a
 * repaint, because after Start the view renders only on request. Playing state gates touch
 * handling and the "com.auvilink.playing" event posted on EventBus. Snapshot, capture and
 * recording calls go to the renderer or the P2P SDK, and Stop cancels the timer.
 */
package com.example.yeelens.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.example.yeelens.event.MyEvent;
import com.example.yeelens.other.SDcardUtil;
import com.example.yeelens.other.SharedPrefHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import p2ptran.sdk.p2ptransdk;

public class OpenGLDrawer extends GLSurfaceView implements SurfaceHolder.Callback,View.OnTouchListener, GestureDetector.OnGestureListener 
{
	private String uuid;
	private String mDeviceType;
	private int mWidth, mHeight;

	SharedPrefHelper spfs;

	private int mScreenWidth;
	private int mScreenHeight;

	// 单击
	OnSingleTouchListener onSingleTouchListener;

	/**
	 * downP holds the ACTION_DOWN position and curP the latest event position; ACTION_UP compares
	 * them to detect a tap.
	 */
	PointF downP = new PointF();
	PointF curP = new PointF();

	private boolean m_bCapture = false;

	private boolean isSaveBmp=false;

	private final int MSG_CHECK_IS_PLAYING  = 2;

	private boolean isReconnect =false;


	/**
	 * DrawYUV clears this for each non-null frame and the timer tick sets it after posting, so one
	 * playing event goes out per tick that follows a new frame.
	 */
	private boolean isSendPlayState = false;//是否发送当前是视频播放的状态。
	Timer m_timer = null;
	TimerTask m_task = null;

	/**
	 * Runs on the thread that built the view. What 1 comes from the repaint timer.
	 */
	Handler m_msgHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				HandleTimer();

				if(isPlaying && !isSendPlayState){
					MyEvent event=new MyEvent("com.auvilink.playing");
					EventBus.getDefault().post(event);
					isSendPlayState = true;
				}

				break;

			case MSG_CHECK_IS_PLAYING:
				nowTime = SystemClock.uptimeMillis();
				// The check needs more than 3000 ms since startTime, a non-empty uuid and the
				// playing state, all at once.
				if (nowTime - startTime > 3000 && !TextUtils.isEmpty(uuid)&&isPlaying) {//超过三秒且正在播放中,标记重连
					if(!isReconnect){
					
					}
					isReconnect =true;
				}

				break;
			}
			super.handleMessage(msg);
		}

	};



	private boolean isPlaying = false;
	long startTime = 0;
	long nowTime = 0;
	private Context mContext;

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public int getmScreenHeight() {
		return mScreenHeight;
	}

	public void setmScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}

	public int getmWidth() {
		return mWidth;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public boolean isSendPlayState() {
		return isSendPlayState;
	}

	public void setSendPlayState(boolean isSendPlayState) {
		this.isSendPlayState = isSendPlayState;
	}

	private float m_origDist = 0;
	private PointF m_StartPoint = new PointF();
	/**
	 * onTouch sets 1 on first finger down, 2 when a second finger lands more than 10 px away, and
	 * 0 when a pointer lifts.
	 */
	private int m_pinchedMode = 0; // 0: none; 1: move; 2: scale
	private GestureDetector m_GestureDetector = null;

	private OpenGLRender m_render = null;

	/**
	 * EGL version 2 must be set before setRenderer; nRGBOffset goes to the renderer as its third
	 * argument.
	 */
	public OpenGLDrawer(Context context, int nRGBOffset) 
	{
		super(context);
		System.gc();
		this.mContext=context;
		m_GestureDetector = new GestureDetector(this);
		this.setOnTouchListener(this);
		this.setLongClickable(true);

		this.setEGLContextClientVersion(2);

		m_render = new OpenGLRender(0, context, nRGBOffset);
		this.setRenderer(m_render);		
	}

	public int Start() 
	{
		// Render only when requested
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);


		return 0;
	}

	public int Stop() 
	{
		// Clearing m_timer makes the next DrawYUV create a fresh timer.
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
			m_task = null;
		}

		return 0;
	}

	int HandleTimer()
	{
		// Ticks already queued in the handler after Stop find no timer and do nothing.
		if(m_timer != null)
		{
			this.requestRender();
		}
		return 0;
	}

	public void setDeviceType(String deviceType){
		mDeviceType = deviceType;
	}

	public View GetView()
	{
		return this;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isSaveBmp() {
		return isSaveBmp;
	}

	public void setSaveBmp(boolean issSaveBmp) {
		// The renderer saves one image and the flag is reset, so isSaveBmp reads false after the
		// call.
		isSaveBmp = issSaveBmp;
		if(isSaveBmp){
			m_render.saveImg(uuid);
		}
		isSaveBmp=false;
	}

	public boolean isM_bCapture() {
		return m_bCapture;
	}

	public void setM_bCapture(boolean m_bCapture) {
		this.m_bCapture = m_bCapture;
		// Runs only when fileName and bitName are both set; for example, "shots" and "a" give
		// renderer arguments "/shots/", "a" and ".jpg".
		if(m_bCapture && !TextUtils.isEmpty(fileName)&& !TextUtils.isEmpty(bitName) ){
			m_render.imageShort("/"+fileName+"/",bitName,".jpg");
		}
	}

	public void shortBitName(int num){
		m_render.imageShortNum(num);
	}

	public boolean isShortBmp(){
		return m_render.isShortBmp;
	}

	private String fileName;
	private String bitName;
	public void setFileName(String fileName){
		this.fileName=fileName;
	}
	public String getBitName() {
		return bitName;
	}

	public void setBitName(String bitName) {
		this.bitName = bitName;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int DrawYUV(byte[] pYUVBuffer, int nWidth, int nHeight, int nLength) 
	{
		// A null buffer still reaches the renderer but does not mark playing.
		if(pYUVBuffer != null){
			isPlaying = true;
			setSendPlayState(false);
		}
		if(m_timer == null)
		{
			m_timer = new Timer();
			m_task = new TimerTask() 
			{
				@Override
				public void run() {
					// The TimerTask runs on the timer's thread; sending through the handler moves
					// requestRender and the EventBus post onto the handler's thread.
					Message message = new Message();
					message.what = 1;
					m_msgHandler.sendMessage(message);
				}
			};

			// The first tick comes after 60 ms and then one every 60 ms, about 16 repaints per
			// second.
			m_timer.schedule(m_task, 60, 60);
		}

		m_render.SetYUV(pYUVBuffer, nWidth, nHeight);
		return 0;
	}

	/**
	 * 开始录像
	 */
	public void startVideo(){
		String SavePath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/AuviLink/";
		File path = new File(SavePath);
		if (!path.exists()) {
			path.mkdirs();
		}

		// The file is named by seconds since the epoch, for example SavePath+"1700000000", and
		// AVIOpen receives it without an extension.
		Long tsLong = System.currentTimeMillis()/1000;
		p2ptransdk.AVIOpen(SavePath+tsLong);
	}

	public static Bitmap convertViewToBitmap(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		// Measures unspecified, then lays the view out at a fixed 640x480 before reading its
		// drawing cache.
		view.layout(0, 0, 640, 480);
		view.buildDrawingCache();

		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
	/**截图
	 */
	public void imageShort( String fileName,String bitName,String fileType)
	{
		// Nothing is written without an SD card.
		if(SDcardUtil.isHasSdcard()) {
			String SavePath = Environment.getExternalStorageDirectory().getAbsolutePath()+fileName;


			File path = new File(SavePath);
			// Parts are joined directly, so fileName must start and end with "/", as in
			// "/shots/"+"a"+".jpg".
			String filepath = SavePath + bitName+fileType;
			File file = new File(filepath);

			try {
				if (!path.exists()) {
					path.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				mBitmap = m_render.getBitmap();
				try (FileOutputStream fOut = new FileOutputStream(file)) {
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
				}
				
			    // Broadcast only after the JPEG is written; any exception is printed and no
			    // broadcast is sent.
			    Intent intent=new Intent("com.auvilink.short.success");
				mContext.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private Bitmap mBitmap;

	public int DrawRGB(int[] pRGBBuffer, int nWidth, int nHeight) 
	{

		return 0;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Before the first frame, touches fall to default handling, so no pan, zoom or tap
		// happens.
		if (!isPlaying) {
			return super.onTouchEvent(event);
		}

		curP.x = event.getX();
		curP.y = event.getY();
		boolean ret =true;
		m_GestureDetector.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downP.x = event.getX();
			downP.y = event.getY();
			m_pinchedMode = 1;
			m_StartPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger counts as a pinch only when more than 10 px from the first; if
			// closer, the mode stays at 1.
			float pointDistance = Spacing(event);
			if (!(pointDistance <= 10)) {

				m_pinchedMode = 2;
				m_origDist = pointDistance;
				return ret;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			m_pinchedMode = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			if (m_pinchedMode == 1) {
				PointF currentPoint = new PointF();
				currentPoint.set(event.getX(), event.getY());

				// Offsets are deltas from the previous move because the start point is replaced
				// each time; moving from (100,100) to (110,95) sends (10,-5).
				int offsetX = (int) currentPoint.x - (int) m_StartPoint.x;
				int offsetY = (int) currentPoint.y - (int) m_StartPoint.y;
				m_StartPoint = currentPoint;
				m_render.AddCenterOffset(offsetX, offsetY);

			} else if ( m_pinchedMode == 2) {

				if (event.getPointerCount() == 1) {
					return ret;
				}
				float newDistance = Spacing(event);
				PointF originPoint = Center(event);
				// The factor is relative to the previous move: a spacing change from 200 to 220
				// gives 1.1, and 220 becomes the new base.
				float scaleFactor = newDistance / m_origDist;
				m_origDist = newDistance;

				m_render.AddScale(scaleFactor, originPoint);
			}

			return ret;
			case MotionEvent.ACTION_UP:
				// A lift within 50 px of the down point on both axes counts as a tap, so a short
				// drag also fires onSingleTouch.
				if(java.lang.Math.abs(downP.x - curP.x) < 50
						&& java.lang.Math.abs(downP.y - curP.y) < 50)
				{
					onSingleTouch();
					return ret;
				}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Midpoint of the first two pointers; callers reach it only when a second pointer is present.
	 */
	private PointF Center(MotionEvent event) {
		PointF pt = new PointF();
		pt.x = (event.getX(0) + event.getX(1)) / 2;
		pt.y = (event.getY(0) + event.getY(1)) / 2;
		return pt;

	}

	private float Spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@SuppressLint("NewApi")
	private void changeSurfaceSize(int offsetX, int offsetY) {

		ViewGroup.LayoutParams lp = getLayoutParams();

		lp.width = mWidth;
		lp.height = mHeight;
		currentFirstP.x = currentFirstP.x + offsetX;
		currentFirstP.y = currentFirstP.y + offsetY;

		Log.d("OpenGLDrawer", "offsetY"+offsetY);
		Log.d("OpenGLDrawer", "currentFirstP.y:"+currentFirstP.y);
		Log.d("OpenGLDrawer", "mHeight - mScreenHeight="+(mHeight - mScreenHeight));
		// y is clamped to [mScreenHeight-mHeight, 0]; for mHeight 1000 on an 800 px screen that is
		// [-200, 0]. x is capped at 0, then raised to mWidth-mScreenWidth if below it.
		if (currentFirstP.y < (mScreenHeight-mHeight)) {
			currentFirstP.y = (mScreenHeight-mHeight);
		}

		if (currentFirstP.y > 0) {
			currentFirstP.y = 0;
		}

		if (currentFirstP.x > 0) {
			currentFirstP.x = 0;
		}
		if (currentFirstP.x < (mWidth-mScreenWidth)) {
			currentFirstP.x = (mWidth-mScreenWidth);
		}

		setX(currentFirstP.x);
		setY(currentFirstP.y);
		setLayoutParams(lp);
	}

	/**
	 * 单击
	 */
	public void onSingleTouch(){
		if (onSingleTouchListener!=null){
			onSingleTouchListener.onSingleTouch();
		}
	}
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener){
		this.onSingleTouchListener = onSingleTouchListener;
	}


	   /**
	    * Fired from onSingleTouch when ACTION_UP lands within 50 px of the down point.
	    */
	   public interface OnSingleTouchListener {
	       void onSingleTouch();
	   }

	public void set3Dmode(boolean b) {
		m_render.set3Dmode(b);
	}

	/**
	 * Top-left position of the view, accumulated and clamped by changeSurfaceSize.
	 */
	PointF currentFirstP = new PointF(0, 0);
	PointF currentCenterP = new PointF(0, 0);
}
