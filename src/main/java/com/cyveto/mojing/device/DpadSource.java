/*
 * Turns two axes into direction keys: upCode is read as x and downCode as y, each new position is
 * classified as center or one of four or eight directions, and dispatchKeyTime turns changes of
 * that class into key up, down, long-press and repeat calls.
 */
package com.cyveto.mojing.device;

import android.util.Log;
import android.view.MotionEvent;

import com.cyveto.mojing.input.InputManagerBase;

public class DpadSource extends AxisSource{
	public int posXCode, posYCode;
	public int negXCode, negYCode;
	public int posXPosYCode, posXNegYCode;
	public int negXPosYCode, negXNegYCode;
	public int centerCode;
	public int downCode, upCode;
    public int repeatMode;
    public float deadZone;
	public float downMax,downMin;
	/**
	 * 2 selects eight sectors including diagonals; any other value gives four.
	 */
	public int directionCount;
	public long repeatDelay = -1;
	public long repeatInterval = -1;
	public boolean repeatEnabled = false;
	
	/**
	 * pendingCode is the direction just classified and activeCode the one held; activeCode -1
	 * means nothing is held, so the first change sends no key up.
	 */
	int pendingCode = -1;
	int activeCode = -1;
	long pressTime = -1;
	long lastEventTime = -1;
	
	protected float lastX = 0;
	protected float lastY = 0;
	
	@Override
	public boolean matchesCode(int axisCode){
		return upCode == axisCode || downCode == axisCode;
	}
	
	@Override
	public void setRange(int axisCode, float max, float min){
		if(upCode == axisCode){
			inMax = max;
			inMin = min;
			// A quarter of the x span, e.g. -1..1 gives 0.5, used as the center bound on both
			// axes.
			deadZone = (max - min) * 0.25f;				
		}
		else if(downCode == axisCode){
			downMax = max;
			downMin = min;
		}
	}
	
	@Override
	public boolean onMotionEvent(MotionEvent event, InputManagerBase manager, String deviceName){
		boolean changed = false;
		
		if (upCode >= 0 || downCode >= 0) {
			float x = event.getAxisValue(upCode);
			float y = event.getAxisValue(downCode);
			changed = handleAxes(upCode, x, y, 0, manager, deviceName);
		}
		
		return changed;
	}
	
	@Override
	public boolean handleAxes(int axis, float x, float y, float z, InputManagerBase manager, String deviceName) {
		boolean changed = false;
		if(axis == upCode || axis == downCode) {
			Log.d("x and y","x="+x+" y="+y+"oldx = "+lastX+"old y = "+lastY);
			if (Math.abs(x - lastX) > EPSILON || Math.abs(y - lastY) > EPSILON)// only dispatch when the position has changed
			{			
				lastX = x;
				lastY = y;
				
				// event on center area?
				// calculate pending activeCode
				if(x > -deadZone && x < deadZone && y > -deadZone && y < deadZone){
					pendingCode = centerCode;
				}
				else if(2 == directionCount){
					float ratio = Math.abs(y/x);
					// The limits are tan 22.5° and tan 67.5°; e.g. x=0.8, y=0.5 gives 0.625, a
					// diagonal, here posXPosYCode.
					if(ratio < 0.41421357f){  //-22.5 -- 22.5  or 157.5 -- 202.5
						// Positive means above EPSILON; zero counts as the negative side.
						if(x - 0.0f > EPSILON){
							pendingCode = posXCode; //right
						}
						else{
							pendingCode = negXCode; //left
						}
					}
					else if(ratio < 2.4142137f){ //22.5 -- 67.5    or 112.5 -- 157.5
						if(x - 0.0f > EPSILON){
							if(y - 0.0f > EPSILON){
								pendingCode = posXPosYCode;  //R+UP
							}
							else{
								pendingCode = posXNegYCode;  //R+DOWN
							}
						}
						else{
							if(y - 0.0f > EPSILON){
								pendingCode = negXPosYCode;  //L+UP
							}
							else{
								pendingCode = negXNegYCode;  //L+DOWN
							}
						}
					}
					else{
						if(y - 0.0f > EPSILON){
							pendingCode = posYCode; //UP
						}
						else{
							pendingCode = negYCode; //DOWN
						}
					}
				}
				else{
					// The larger of |x| and |y| wins, ties going vertical; e.g. x=0.3, y=-0.6
					// gives 2, so negYCode.
					if(Math.abs(y/x) >= 1.0f){  //1.0 = (y/x)
						if(y - 0.0f > EPSILON){
							pendingCode = posYCode;
						}
						else{
							pendingCode = negYCode;
						}
					}
					else{
						if(x - 0.0f > EPSILON){
							pendingCode = posXCode;
						}
						else{
							pendingCode = negXCode;
						}
					}
				}
				
				// Dispatch runs only when the position moved, so long-press and repeat are checked
				// on later motion events, not on a timer.
				dispatchKeyTime(System.currentTimeMillis(), manager, deviceName);
				changed = true;
			}
		}
		return changed;
	}
	
	//dispatches key events for the pending direction, with long-press and repeat handling
	boolean dispatchKeyTime(long eventTime, InputManagerBase manager, String deviceName){
		boolean result = false;
		
		// Keys are reported under device name, a slash and this source's code, not the bare device
		// name.
		String axisArray = deviceName + "/" + code;
		
		if(pendingCode == activeCode){
			// With repeatMode other than 1 the center code is never pressed, released or repeated.
			if(repeatMode == 1 || pendingCode != centerCode){
				// pressTime restarts after each long press, so a held direction reports one per
				// repeatDelay; with the default -1 any later event qualifies.
				if (eventTime - pressTime > repeatDelay) {  
		    		//call onKeyLongPress once "repeatDelay" has passed.
					manager.onKeyLongPress(axisArray, activeCode);
	
					pressTime = eventTime;
			        lastEventTime = eventTime;
			        result = true;
				}
			
				else if(repeatEnabled){
					long time = System.currentTimeMillis();
					
					if(time - lastEventTime >= repeatInterval){  //重复事件的时间间隔大于预设的时间间隔才去做操作
			            manager.onKeyDown(axisArray,activeCode);//调用onkeydown值
				        
			            lastEventTime = time;
			            result = true;
				    }
				}
			}
			else{
				result = true;
			}
		}
		else{
			// release the active key when the direction changes, then press the pending one.
			if(activeCode != -1 && (repeatMode == 1 || activeCode != centerCode)) {
	
				Log.d("onKeyUp", deviceName + " " + activeCode);
				manager.onKeyUp(axisArray, activeCode);
				result = true;
	
			}
			if(repeatMode == 1 || pendingCode != centerCode) {
				Log.d("onKeyDown", deviceName + " " + pendingCode);
		        manager.onKeyDown(axisArray, pendingCode);
		        result = true;
		        
			}
			activeCode = pendingCode;
			pressTime = eventTime;
			lastEventTime = eventTime;
		}
		
		return result;
	}

}
