/*
 * Color helpers in HSV space: one darkens a color while raising its saturation, the other averages
 * a sampled bitmap into a theme color and also derives a paler, lighter companion color.
 */
package cn.belrotor.ioslikeui.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorUtils {
	public static int deepenColor(int color){
		float[] hsv=new float[3];
		Color.colorToHSV(color, hsv);
		// Saturation gains a third, 40% or about 43% by band, capped at 1; value drops by 0.18,
		// floored at 0. For example, S 0.5, V 0.9 becomes S 0.7, V 0.72.
		if(hsv[1]< 0.28f){
			hsv[1]*= 1.3333334f;
		}else if(hsv[1]> 0.35f){
			hsv[1]*= 1.4f;
		}else{
			hsv[1]*= 1.4285715f;
		}
		hsv[1]= Math.min(hsv[1], 1.0f);
		hsv[2]= Math.max(hsv[2]-0.18f, 0.0f);
		return Color.HSVToColor(hsv);
	}
	
	public static int [] extractThemeColors(Bitmap bitmap, int maxsize){
		if(bitmap==null)
			return null;
	
		int width =bitmap.getWidth();
		int height=bitmap.getHeight();
		if(width==0||height==0)
			return null;
		
		int step=1;
		if(maxsize>1){
			// The step is 2 to the power floor(ln(maxsize - 1)) + 1. Maxsize 2 gives 2, and
			// maxsize 100 gives floor(4.6) + 1 = 5, so every 32nd pixel is sampled in each
			// direction.
			step=(int)Math.log(maxsize-1);
			step=1<<(step+1);
		}

		float hueSum=0;
		float saturationSum=0;
		float valueSum=0;

		float [] hsv=new float[3];
		for(int x=0; x<width; x+=step){
			for(int y=0; y<height; y+=step){
				int color=bitmap.getPixel(x, y);
				Color.colorToHSV(color, hsv);
				hueSum+=hsv[0];
				saturationSum+=hsv[1];
				valueSum+=hsv[2];
			}
		}
		
		// Equals the loop's sample count, ceil(width/step) × ceil(height/step); a 100×50 bitmap
		// with step 32 gives 4 × 2 = 8.
		int count= ((width+step-1)/step)*((height+step-1)/step);
		hsv[0]= (int)(hueSum / count);
		hsv[1]=saturationSum / count;
		hsv[2]=valueSum / count;
		int color = Color.HSVToColor(hsv);

		if(hsv[1]> 0.3f)
			hsv[1]/= 2.0f;
		else if(0.3f > hsv[1] && hsv[1]> 0.21f)
			hsv[1]*= 0.875f;
		else if(hsv[1]>= 0.20)
			hsv[1]*= 0.60f;
		else if(hsv[1]> 0.16f)
			hsv[1]-= 0.16f;
		else
			hsv[1]=0;
		
		if(hsv[2]< 0.25f)
			hsv[2]*= 1.875f;
		else if(hsv[2]< 0.70f)
			hsv[2]*= 1.3333334f;
		else if(hsv[2]< 0.80f)
			hsv[2]*= 1.25f;	
		int s=(int)(hsv[1]*100);
		int b=(int)(hsv[2]*100);
		if(s<10&&b<30){
			hsv[1]=0.10f;
			hsv[2]=0.35f;
		}

		int lighterColor=Color.HSVToColor(hsv);
		return new int[]{color, lighterColor};
	}
	

}
