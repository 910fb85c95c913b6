package com.ixneno.saat.app.Clock;

/**
 * Plain mutable options read by Clock on every draw.
 */
public class ClockControlSettings
{
	/*
	 *  holds the display options of the clock
	 *   - which of the features is displayed: Show... = true/false
	 *   - current Theme ThemeID
	 */
    public boolean ShowAmPm = true;
    public boolean ShowAlarm = true;
    public boolean ShowCalender = true;
    public boolean ShowDate = true;
    public boolean ShowDayOfWeek = true;
    public boolean ShowDigits= true;
    public boolean ShowMarks = true;
    public boolean ShowSecondHand = false;
    
    /**
     * 0 matches no theme case, so Clock falls back to theme 1 bitmaps.
     */
    public int ThemeID = 0;
    	
}
