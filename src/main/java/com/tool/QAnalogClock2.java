/*
 * Draws two needle images around the point held in the static centerX and centerY. One needle
 * turns to an angle derived from a number parsed from AirFragment's HCHO field, and the other is
 * always drawn at 225 degrees. The constructor decodes both bitmaps and posts one redraw through
 * run(). The number is read again on every onDraw, so the needle moves only when the view is
 * redrawn.
 */
package com.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.syretec.AirFragment;
import com.velterel.ehooxi.R;

import java.util.Calendar;
import java.util.TimeZone;

/** 
 * Gauge view whose needle follows the current HCHO reading.
 */  
public class QAnalogClock2 extends View {  
    BitmapDrawable bmdDial;
    BitmapDrawable bmdMinute;
    BitmapDrawable bmdHour;
    BitmapDrawable bmdSecond;
    Bitmap mBmpDial,mBmpHour,
            mBmpSecond;
    Bitmap mBmpMinute;
      
    private String sTimeZoneString;  
    
    Paint mPaint;  
    int mWidth,mHeight;
    int mTempWidth,mTempHeight;
      
    int availableWidth=500;  
    int availableHeight=500; 
    public static int centerX=0;  
    public static int centerY=0;  
      
    Handler tickHandler;
     
    /** 
     * @param context  
     * @param sTime_Zone time zone name   
     */  
    public QAnalogClock2(Context context,String sTime_Zone){  
        super(context);  
        sTimeZoneString=sTime_Zone;  
        
        mBmpSecond = BitmapFactory.decodeResource(getResources(),R.drawable.miaozhen);
        bmdSecond=new BitmapDrawable(mBmpSecond);  
        
        mBmpMinute = BitmapFactory.decodeResource(getResources(),R.drawable.fenzhen);
        bmdMinute=new BitmapDrawable(mBmpMinute);  
        
      
        mPaint=new Paint();  
        mPaint.setColor(Color.BLUE); 
        
        run();  
    }
    
    /** 
     * Requests a redraw of the view.
     */  
    private Runnable tickRunnable=new Runnable(){  
  
        @Override  
        public void run() {  
            postInvalidate();  
        }  
          
    };  
      
   
    /** 
     * Posts a single redraw request.
     */  
    public void run(){  
        // The no-argument Handler binds to the calling thread's Looper, so run() must be called on
        // a thread that has one, such as the UI thread.
        tickHandler=new Handler();  
        tickHandler.post(tickRunnable);  

    }  
      
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
          
        canvas.save();  
          
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneString));  
        
        int hour=cal.get(Calendar.HOUR);  
        int minute=cal.get(Calendar.MINUTE);  
        int second=cal.get(Calendar.SECOND);  
    
        float mHourAngle=hour*30+minute/60f*30; 
        
        float mMinuteAngle=minute*6;  
        float mSecondAngle=second*6; 
        
	     float newMiaozhen;
	
	     // This is parsed on every draw; a non-numeric string throws NumberFormatException and a
	     // null one throws NullPointerException, which aborts the draw.
	     newMiaozhen = Float.parseFloat(new AirFragment().HCHO);
	     // map the HCHO reading onto the needle angle
	     if(0.0f<=newMiaozhen && newMiaozhen<0.06){
	      	mSecondAngle = (float) (225.0 + (newMiaozhen)*180.0f/0.08);	
	     }else if(0.06<=newMiaozhen && newMiaozhen<0.08){
	      	
	      	mSecondAngle = (float) ((newMiaozhen - 0.06) *180.0/ 0.08 );  
	     }else if(0.08<=newMiaozhen && newMiaozhen<1.0f){
	    	
	       	mSecondAngle = (float) ((45.0 + 45.0* (newMiaozhen - 0.08) /0.92));  
	        	
	     }  else if(1.0f<=newMiaozhen && newMiaozhen<2.0f){
	        	
		       	mSecondAngle = 90.0f + 45.0f* (newMiaozhen - 1.0f) /1.0f;  		        	
		    }

        // The bounds use twice the minimum width and span from centerY minus the minimum height to
        // centerY plus it, so the needle is stretched to double size around the pivot.
        mTempWidth=bmdSecond.getMinimumWidth()*2;  
        mTempHeight=bmdSecond.getMinimumHeight();  
        canvas.rotate(mSecondAngle, centerX, centerY);  
        bmdSecond.setBounds(centerX-mTempWidth/2, centerY-mTempHeight/1, centerX+mTempWidth/2, centerY+mTempHeight/1);  
        bmdSecond.draw(canvas);  
        // Restoring the canvas undoes the first rotation, so the second needle's 225 degrees is
        // absolute rather than added to the first angle.
        canvas.restore();  
            
        
        mTempWidth=bmdMinute.getMinimumWidth()*2;  
        mTempHeight=bmdMinute.getMinimumHeight();  
        canvas.rotate(225, centerX, centerY);  
        bmdMinute.setBounds(centerX-mTempWidth/2, centerY-mTempHeight/1, centerX+mTempWidth/2, centerY+mTempHeight/1);  
        bmdMinute.draw(canvas);  
        
    }  
}
