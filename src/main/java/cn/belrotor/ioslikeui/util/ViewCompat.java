/*
 * Calls View methods that may be absent on this platform level through reflection. Each Method is
 * looked up once when the class loads and stays null if missing, and the wrapper invokes it only
 * when it is non-null, so on such platforms the call does nothing.
 */
package cn.belrotor.ioslikeui.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.lang.reflect.Method;

public class ViewCompat {
	
	private static Method setLayerTypeMethod = findMethod(View.class, "setLayerType", int.class, Paint.class);
	private static Method isHardwareAcceleratedMethod = findMethod(Canvas.class, "isHardwareAccelerated");
	private static Method setOverScrollModeMethod = findMethod(View.class, "setOverScrollMode", int.class);

	// Looks up a method by reflection; returns null when it is not available on this platform
	private static Method findMethod(Class cls, String name, Class...args){
	
	   Method m = null;
	   try {
	    m = cls.getMethod(name, args);
	   } 
	   catch (NoSuchMethodException nsme) {}
	      
	   return m;
	}
	
	public static void setOverScrollMode(View view, int mode)	{
		try {
			if (setOverScrollModeMethod != null)
			{
				setOverScrollModeMethod.invoke(view, mode);
			}
		}
		catch (Exception ex) {
			// Invocation failures are printed and swallowed, so they never reach the caller.
			ex.printStackTrace();
		}
	}	
}
