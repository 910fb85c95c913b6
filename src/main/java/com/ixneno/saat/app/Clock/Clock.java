/*
 * Draws an analogue clock face onto a Canvas from themed bitmaps, with optional text and icon
 * overlays placed from the current time. A ClockControlSettings object given through setSettings
 * holds the display flags and theme number that every other method reads, so it must be set first.
 * loadResources builds the dial, decodes the hand bitmaps for the theme and raises the loaded
 * flag. draw does nothing until that flag is set; after that, each call scales the dial to the
 * view, draws the enabled overlays and turns each hand to its angle. setTheme swaps bitmaps by
 * unloading and reloading, so a load must already have happened.
 */
package com.ixneno.saat.app.Clock;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixneno.saat.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Clock
{
	/**
	 * Hour, minute and second hand images and the piece drawn last over the centre; set by
	 * loadResources and recycled by unloadResources.
	 */
	Bitmap bmp_arrow_h; Bitmap bmp_arrow_m;	Bitmap bmp_arrow_s;	Bitmap bmp_arrow_top;
	/**
	 * Mutable ARGB_8888 copy of the theme dial; its width and height are the reference that every
	 * hand and centre image is scaled against to fit the view.
	 */
	Bitmap bmp_bg;
	Paint _paint;
	Resources resources;
	ClockControlSettings settings;
	/**
	 * Guards draw: true only between loadResources and unloadResources, so draw skips silently
	 * when bitmaps are absent or freed.
	 */
	boolean areResourceLoaded = false;
	
	private Resources getResources ()
	{
		return resources;
	}
	
	/**
	 * Only stores the Resources; settings stay unset here, so setSettings has to be called before
	 * any getter, setter, loadResources or draw.
	 */
	public Clock (Resources _res)
	{
		resources = _res;
	}
	
	public boolean getShowDayOfWeek()
    {
        return settings.ShowDayOfWeek;
    }
    public void setShowDayOfWeek(boolean value)
    {
        // Flags other than the second hand are only stored; draw reads them on every call, so a
        // change shows on the next frame.
        if (settings.ShowDayOfWeek != value)
        {        	
            settings.ShowDayOfWeek = value;
        }
    }

    public boolean getShowAmPm()
    {
        return settings.ShowAmPm; 
    }
    public void setShowAmPm(boolean value)
    {
	        if ( settings.ShowAmPm != value) {
	        
	        	   settings.ShowAmPm = value;
	        }
    }

    public boolean getShowAlarm()
    {
        return settings.ShowAlarm;
    }
    public void setShowAlarm(boolean value)
    {
        if (settings.ShowAlarm != value)
        {
        	settings.ShowAlarm = value;
        }
    }
    
    public boolean getShowCalender()
    {
        return settings.ShowCalender;
    }
    public void setShowCalender(boolean value)
    {
        if (settings.ShowCalender != value)
        {
        	settings.ShowCalender = value;
        }
    }
    
    public boolean getShowDate()
    {
        return settings.ShowDate;
    }
    public void setShowDate(boolean value)
    {
        if (settings.ShowDate != value)
        {
        	settings.ShowDate = value;
        }
    }

    public boolean getShowSecondHand()
    {
        return settings.ShowSecondHand;
    }
    public void setShowSecondHand(boolean value)
    {
        // The only flag setter that rebuilds the dial, and only when the value really changes; the
        // rebuild uses the current ThemeID.
        if (settings.ShowSecondHand != value)
        {
        	settings.ShowSecondHand = value;
            composeBackground();
        }
    }

    public int getTheme()
    {
        return settings.ThemeID;
    }

    public void setTheme(int value)
    {        
        // Unload before load: unloadResources recycles all four hand bitmaps and the dial, so
        // loadResources must have run once before a theme change reaches this line.
        if (settings.ThemeID != value)
        {
        	settings.ThemeID = value;
            unloadResources();
            loadResources();
        }
    }
    
    public ClockControlSettings getSettings()
    {
    	return settings;
    }
    public void setSettings (ClockControlSettings newSettings)
    {	
    	// Only swaps the reference; bitmaps keep the old theme until loadResources or setTheme
    	// runs with the new ThemeID.
    	settings = newSettings;
    }
    /// Loads and initializes the components for the actual theme
    public void loadResources()
    {
        // Theme 1 images are the fallback, so any ThemeID the switch below does not list,
        // including the default 0, draws with theme 1 hands.
        int bmp_arrow_h_id = R.raw.theme_1_h;
        int bmp_arrow_m_id = R.raw.theme_1_m;
        int bmp_arrow_s_id = R.raw.theme_1_s;
        int bmp_arrow_top_id = R.raw.theme_1_top;
        
        // The dial comes first because its size is later used to scale the hands drawn over it.
        composeBackground();

        switch (settings.ThemeID)
        {
        case 1: bmp_arrow_h_id = R.raw.theme_1_h; bmp_arrow_m_id = R.raw.theme_1_m;
        	bmp_arrow_s_id = R.raw.theme_1_s; bmp_arrow_top_id = R.raw.theme_1_top; break;
        case 2: bmp_arrow_h_id = R.raw.theme_2_h; bmp_arrow_m_id = R.raw.theme_2_m;
        	bmp_arrow_s_id = R.raw.empty; bmp_arrow_top_id = R.raw.empty; break;
        case 3: bmp_arrow_h_id = R.raw.theme_3_h; bmp_arrow_m_id = R.raw.theme_3_m;
        	bmp_arrow_s_id = R.raw.theme_3_s; bmp_arrow_top_id = R.raw.theme_3_top; break;
        case 4: bmp_arrow_h_id = R.raw.theme_4_h; bmp_arrow_m_id = R.raw.theme_4_m;
        	bmp_arrow_s_id = R.raw.theme_4_s; bmp_arrow_top_id = R.raw.theme_4_top; break;
        case 5: bmp_arrow_h_id = R.raw.theme_5_h; bmp_arrow_m_id = R.raw.theme_5_m;
        	bmp_arrow_s_id = R.raw.empty; bmp_arrow_top_id = R.raw.theme_5_top; break;
        case 6: bmp_arrow_h_id = R.raw.theme_6_h; bmp_arrow_m_id = R.raw.theme_6_m;
        	bmp_arrow_s_id = R.raw.empty; bmp_arrow_top_id = R.raw.theme_6_top; break;
        case 7: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        // Themes 8 to 18 share the theme 7 hands; only their dials differ, chosen in
        // composeBackground.
        case 8: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        case 9: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        case 10: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        case 11: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        case 12: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        case 13: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        case 14: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        case 15: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        case 16: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        case 17: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        case 18: bmp_arrow_h_id = R.raw.theme_7_h; bmp_arrow_m_id = R.raw.theme_7_m;
        	bmp_arrow_s_id = R.raw.theme_7_s; bmp_arrow_top_id = R.raw.theme_7_top; break;
        }

        // Decoded fresh on every load and assigned over the old references without freeing them,
        // which is why setTheme calls unloadResources first.
        bmp_arrow_h = BitmapFactory.decodeResource(getResources(), bmp_arrow_h_id);
        bmp_arrow_m = BitmapFactory.decodeResource(getResources(), bmp_arrow_m_id);
        bmp_arrow_s = BitmapFactory.decodeResource(getResources(), bmp_arrow_s_id);
        bmp_arrow_top = BitmapFactory.decodeResource(getResources(), bmp_arrow_top_id);
        areResourceLoaded = true;
       
    }

    // Unload the components for the actual theme
    public void unloadResources()
    {
        // Recycling frees the pixel memory at once; clearing the flag afterwards stops draw from
        // touching the recycled bitmaps.
        if (bmp_bg != null)
        	bmp_bg.recycle();
        bmp_arrow_h.recycle();
        bmp_arrow_m.recycle();
        bmp_arrow_s.recycle();
        bmp_arrow_top.recycle();
        areResourceLoaded = false;
    }
    
    public void draw (Canvas _canvas, int _width, int _height)
    {
    	if (areResourceLoaded)
    	{
    	    // Factors that stretch the dial to the view; e.g. a 444 px dial on a 888 px view gives
    	    // 2.0.
    	    float scaleX = (float)_width / bmp_bg.getWidth();
	        float scaleY = (float)_height / bmp_bg.getHeight();
	        // text and overlay positions are given for a 444 x 444 dial
	        float scaleXText = (float)_width / 444;
	        float scaleYText = (float)_height / 444;
		    Matrix mtx = new Matrix();
		    mtx.postScale(scaleX, scaleY);
		    // A new scaled dial is built on every draw rather than cached, so view size changes
		    // need no extra handling.
		    Bitmap scaledBMP = Bitmap.createBitmap(bmp_bg, 0, 0, bmp_bg.getWidth(), bmp_bg.getHeight(), mtx, true);
    		
	
	        /// hour, minute and second of actual time
	        Calendar cl = Calendar.getInstance();
	        // HOUR runs 0 to 11; the hour angle adds the minute fraction, e.g. 3:30 gives 360 *
	        // 3.5 / 12 = 105 degrees, so the hand moves between hour marks.
	        int hour = cl.get(Calendar.HOUR);
	        int minute = cl.get(Calendar.MINUTE);
	        float alphaH = (float) (360.0 * (hour + minute / 60.0f)) / 12.0f;
	        // Integer arithmetic, but exact because 360 / 60 is 6: minute 30 gives 180 degrees,
	        // and both minute and second hands jump in 6 degree steps.
	        float alphaM = minute * 360 / 60;
	        float alphaS = cl.get(Calendar.SECOND) * 360 / 60;
	        
	        int centerX = _width / 2;
	        int centerY = _height / 2;
	        
	        /// Draw background
	        _canvas.drawBitmap(scaledBMP, 0, 0, _paint);
	        Paint paint = new Paint();    
	      
		        paint.setAntiAlias(true);
		        
		    	paint.setStyle(Paint.Style.FILL);  

		        paint.setTextAlign(Paint.Align.CENTER);

		    	// Opaque black, used for every text overlay.
		    	int color = Color.argb(255, 0, 0, 0);
	    		
	    		if (settings.ShowDayOfWeek) {		

	    		// Box on the 444 reference dial; the text is centred between x1 and x2 and x2 uses
	    		// y2 as its baseline. With scale 2 the centre is (288 + 608) / 2 = 448.
	    		int bounds_x1text = (int) (144 * scaleXText);

	    		int bounds_x2text = (int) (304 * scaleXText);

	   			int bounds_y1text = (int) (160 * scaleYText);

	   			int bounds_y2text = (int) (170 * scaleYText); 

						 // Full weekday name in the default locale.
						 String date = new SimpleDateFormat("EEEE").format(cl.getTime());
					
					paint.setTextSize(25 * scaleYText);
					paint.setColor(color);										
				    _canvas.drawText(date,((bounds_x2text+bounds_x1text)/2),(bounds_y2text),paint);		   
	    		}
	    		

	    			if (settings.ShowDate) {

			    	paint.setColor(color);
					
						int bounds_x1text = (int) (160 * scaleXText);
	    				
				   		int bounds_x2text = (int) (284 * scaleXText);
	
						// Day number sits centred at reference x 222 with baseline 290, and the
						// month name goes just below on baseline 310.
						int bounds_y2text = (int) (290 * scaleYText);
						
						paint.setColor(color);                      
	    				paint.setTextSize(45 * scaleYText);
	    				   _canvas.drawText(""+(cl.get(Calendar.DAY_OF_MONTH)),((bounds_x2text+bounds_x1text)/2),(bounds_y2text),paint);

						bounds_x1text = (int) (160 * scaleXText);

						int bounds_y1text = (int) (290 * scaleYText);

				   		bounds_x2text = (int) (284 * scaleXText);

						bounds_y2text = (int) (310 * scaleYText);

				    paint.setStyle(Paint.Style.FILL);

				    paint.setColor(color);

	 				paint.setTextSize(16 * scaleYText);

					 // Full month name in the default locale with its first letter forced to upper
					 // case, for locales that give it in lower case.
					 String date = new SimpleDateFormat("MMMM").format(cl.getTime());
					 
					char firstChar = date.charAt(0);
					firstChar = Character.toUpperCase(firstChar);
					date = firstChar + date.substring(1);

						   _canvas.drawText(date,((bounds_x2text+bounds_x1text)/2),(bounds_y2text),paint);
		    		}

		    		if (settings.ShowAlarm) {

		    			// Decoded and resized on every draw; the icon is always 150 by 150 px
		    			// whatever the view size, while only its position follows the view.
		    			Bitmap alarmBmp = BitmapFactory.decodeResource(getResources(), R.drawable.alarm);
		    			int alarmWidth = alarmBmp.getWidth();
		    			int alarmHeight = alarmBmp.getHeight();
		    			float alarmScaleWidth = 150.0f / alarmWidth;
		    			float alarmScaleHeight = 150.0f / alarmHeight;
		    			Matrix alarmMatrix = new Matrix();
		    			alarmMatrix.postScale(alarmScaleWidth, alarmScaleHeight);
		    			Bitmap alarmResized = Bitmap.createBitmap(alarmBmp, 0, 0, alarmWidth, alarmHeight, alarmMatrix, false);

		    			int bounds_x1bmp = (int) (100 * scaleXText);

		    			int bounds_y1bmp = (int) (290 * scaleYText);

		    			int bounds_x2bmp = (int) (150 * scaleXText);

		    			int bounds_y2bmp = (int) (200 * scaleYText);

		    			// Top-left corner goes at the scaled midpoint of x1 and x2 (reference 125)
		    			// and at y2 (reference 200); x1 and y1 in these boxes do not enter the
		    			// drawing.
		    			_canvas.drawBitmap(alarmResized, ((bounds_x1bmp+bounds_x2bmp)/2), bounds_y2bmp, null);
		    		}

		    		if (settings.ShowCalender) {

		    			Bitmap calenderBmp = BitmapFactory.decodeResource(getResources(), R.drawable.calender);
		    			int calenderWidth = calenderBmp.getWidth();
		    			int calenderHeight = calenderBmp.getHeight();
		    			float calenderScaleWidth = 150.0f / calenderWidth;
		    			float calenderScaleHeight = 150.0f / calenderHeight;
		    			Matrix calenderMatrix = new Matrix();
		    			calenderMatrix.postScale(calenderScaleWidth, calenderScaleHeight);
		    			Bitmap calenderResized = Bitmap.createBitmap(calenderBmp, 0, 0, calenderWidth, calenderHeight, calenderMatrix, false);

		    			int bounds_x1bmp = (int) (240 * scaleXText);

		    			int bounds_y1bmp = (int) (200 * scaleYText);

		    			int bounds_x2bmp = (int) (290 * scaleXText);

		    			int bounds_y2bmp = (int) (240 * scaleYText);

		    			// Same placement rule as the alarm: top-left at reference x 265, y 240.
		    			_canvas.drawBitmap(calenderResized, ((bounds_x1bmp+bounds_x2bmp)/2), bounds_y2bmp, null);
		    		}

		    		if (settings.ShowAmPm) {

		    			int bounds_x1text = (int) (275 * scaleXText);

		    			int bounds_y1text = (int) (207 * scaleYText);

		    			int bounds_x2text = (int) (312 * scaleXText);

		    			int bounds_y2text = (int) (230 * scaleYText);

		    			paint.setStyle(Paint.Style.FILL);
		    			paint.setColor(color);
		    			paint.setTextSize(20 * scaleYText);

		    			String amPm;
		    			// AM_PM is read from the same Calendar snapshot as the hands, so the label
		    			// matches the drawn time.
		    			if (cl.get(Calendar.AM_PM) == Calendar.AM)
		    				amPm = "AM";
		    			else
		    				amPm = "PM";

		    			_canvas.drawText(amPm,((bounds_x2text+bounds_x1text)/2),(bounds_y2text),paint);
		    		}
		    		
			        /// Draw watch arms
			        drawWatchArrow(bmp_arrow_h, alphaH, _canvas, _width, _height);
			        drawWatchArrow(bmp_arrow_m, alphaM, _canvas, _width, _height);
			        
			        // Hands are painted in order hour, minute, then optional second, each over the
			        // one before; the centre piece is painted last, so it covers all of their
			        // pivots.
			        if (settings.ShowSecondHand) 
			        	drawWatchArrow(bmp_arrow_s, alphaS, _canvas, _width, _height); 
			        
		        // The centre piece reuses the dial's scale matrix and is centred on the view.
		        scaledBMP = Bitmap.createBitmap(bmp_arrow_top, 0, 0, bmp_arrow_top.getWidth(), bmp_arrow_top.getHeight(), mtx, true);
                _canvas.drawBitmap(scaledBMP, (centerX - scaledBMP.getWidth() / 2), (centerY - scaledBMP.getHeight()/ 2), _paint);

    	}
    	
    }
    
    
    /// Compose the background of the clock
    protected void composeBackground()
    {
    	// Same fallback as the hands: any theme number not listed gets the theme 1 dial.
    	int bmp_bg_id = R.raw.theme_1_dial;
        switch (settings.ThemeID)
        {
        	case 1:  bmp_bg_id = R.raw.theme_1_dial;  break;
        	case 2:  bmp_bg_id = R.raw.theme_2_dial;  break;
        	case 3:  bmp_bg_id = R.raw.theme_3_dial;  break;
        	case 4:  bmp_bg_id = R.raw.theme_4_dial;  break;
        	case 5:  bmp_bg_id = R.raw.theme_5_dial;  break;
        	case 6:  bmp_bg_id = R.raw.theme_6_dial;  break;
        	case 7:  bmp_bg_id = R.raw.theme_7_dial;  break;
        	case 8:  bmp_bg_id = R.raw.theme_8_dial;  break;
        	case 9:  bmp_bg_id = R.raw.theme_9_dial;  break;
        	case 10: bmp_bg_id = R.raw.theme_10_dial; break;
        	case 11: bmp_bg_id = R.raw.theme_11_dial; break;
        	case 12: bmp_bg_id = R.raw.theme_12_dial; break;
        	case 13: bmp_bg_id = R.raw.theme_13_dial; break;
        	case 14: bmp_bg_id = R.raw.theme_14_dial; break;
        	case 15: bmp_bg_id = R.raw.theme_15_dial; break;
        	case 16: bmp_bg_id = R.raw.theme_16_dial; break;
        	case 17: bmp_bg_id = R.raw.theme_17_dial; break;
        	case 18: bmp_bg_id = R.raw.theme_18_dial; break;
        }
        
        // Frees the previous dial before it is replaced, so repeated rebuilds from
        // setShowSecondHand or loadResources do not keep old pixel buffers.
        if(bmp_bg != null)
        	bmp_bg.recycle();
        Bitmap immutableBitmap = BitmapFactory.decodeResource(getResources(), bmp_bg_id);
        // The mutable copy is kept, and the decoded source is recycled straight away since only
        // the copy is used from here on.
        bmp_bg = immutableBitmap.copy(Bitmap.Config.ARGB_8888 , true);
        immutableBitmap.recycle();
        
    }
  
    	  /**
    	   * Scales a hand like the dial, turns it by the given degrees and centres the result on
    	   * the view.
    	   */
    	  private void drawWatchArrow(Bitmap arrowBitmap, float angle, Canvas _canvas, int _width, int _height)
          
	      {
	        // Scale comes from the dial, not the hand, so a hand keeps its size relative to the
	        // dial on any view.
	        float scaleX = (float)_width / bmp_bg.getWidth();
	        float scaleY = (float)_height / bmp_bg.getHeight();
	        int w = arrowBitmap.getWidth();
	        int h = arrowBitmap.getHeight();
	        
	        
	        /// The matrix parameters for rescale and rotating of the arms
	        Matrix mtx =  new Matrix();
		      
	        
	        // Pivot at the image centre. createBitmap moves the transformed bounds back to the
	        // origin, and the result is then centred on the view, so each hand image must have its
	        // pivot at its own centre; the rotated image grows with the angle, and halving its
	        // width and height keeps that centre on the view centre.
	        int x = w / 2;
	        int y = h / 2;
	        // rescale the original image:
	        mtx.postScale(scaleX, scaleY);
	        // rotate the image about the center:
	        mtx.postRotate(angle, x, y);

	        /// The image of a rotated watch arm
	        Bitmap rotatedBMP = Bitmap.createBitmap(arrowBitmap, 0, 0, w, h, mtx, true);
	    
	        /// Draw the image of the watch arm
	        _canvas.drawBitmap(rotatedBMP, (_width / 2 - rotatedBMP.getWidth() / 2), 
	        							   (_height / 2 - rotatedBMP.getHeight() / 2), _paint);
	        // The rotated copy is made for a single draw and freed at once; the source hand bitmap
	        // stays loaded, and createBitmap hands it back itself when nothing is to be scaled or
	        // turned.
	        if (rotatedBMP != arrowBitmap)
	        	rotatedBMP.recycle();
	        
	          }
		      

}
