/*
 * General helpers: random integers, PNG and text asset loading, extracting text between markers,
 * rectangle and point tests, rectangle transforms and width-limited line wrapping. The asset and
 * bounds helpers read static state on _Project (appContext, and instance with its gameView scale),
 * which must be set before they are called. The other helpers depend only on their arguments, or
 * on the shared Random.
 */
package com.evnelia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.Log;

import game.ProjectA16.battle._Project;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

public final class GameUtil {
	public static Random random = new Random();

	public static int randomInt(int bound) {
		// Masking the sign bit makes any nextInt value non-negative before the modulo. For
		// positive bound, the result is in 0 to bound-1. For example, -5 becomes 2147483643, which
		// gives 3 for bound 10. A bound of 0 throws ArithmeticException.
		return (0x7FFFFFFF & random.nextInt()) % bound;
	}

	/**
	 * Opens name + ".png" from the assets and decodes it as RGB_565, which has no alpha channel.
	 * Any failure is logged and returns null, so callers must handle a null bitmap.
	 */
	public static Bitmap loadImage(String name) {
		Bitmap bmp = null;
		try {
			InputStream stream = _Project.appContext.getAssets()
					.open(name + ".png");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bmp = BitmapFactory.decodeStream(stream, null,
					options);
			stream.close();
		} catch (Exception e) {
			Log.i("TARG", "CREATE IMAGE ERROR" + name + ".png");
		}
		return bmp;
	}
	
	/**
	 * An empty start means index 0, and an empty end means the end of data. The end marker is
	 * searched for only after the start marker. For "a[b]c" with "[" and "]", startIndex 1 and
	 * endIndex 3 give "b". If either marker is not found, the result is "".
	 */
	public static String substringBetween(String data, String start, String end) {
		String str = "";
		int startIndex = 0;
		int endIndex = data.length();
		if (!start.equals(""))
			startIndex = data.indexOf(start);
		if (!end.equals(""))
			endIndex = data.indexOf(end, startIndex + start.length());

		if ((startIndex != -1) && (endIndex != -1)) {
			str = data.substring(startIndex + start.length(), endIndex + 0);
		}
		return str.trim();
	}

	public static boolean rectsIntersect(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2){
		 // Edges that only touch count as intersecting, because the tests use strict < and >. So
		 // (0,0,10,10) and (10,0,5,5) intersect.
		 return (!(y1 + h1 < y2) && !(y1 > y2 + h2) && !(x1 + w1 < x2) && !(x1 > x2 + w2));
	}
	
	public static boolean isPointOnScreen(int x, int y) {
		// Multiplying by 0 makes the lower bounds 0. The test is therefore 0 <= x <=
		// (int)(480*scaleX) and 0 <= y <= (int)(320*scaleY), with both ends inclusive.
		return x >= (int) (_Project.instance.gameView.scaleX * 0.0F) && x <= 
				(int) (_Project.instance.gameView.scaleX * 0.0F) + (int) (480.0F * _Project.instance.gameView.scaleX) && 
				y >= (int) (_Project.instance.gameView.scaleY * 0.0F) && y <= 
				(int) (_Project.instance.gameView.scaleY * 0.0F) + (int) (320.0F * _Project.instance.gameView.scaleY);
	}
	
	/**
	 * Returns a new array and only reads rect. Case 1 maps (2,3,4,5) to (-8,2,5,4), swapping width
	 * and height. Any transform outside 0 to 7 gives all zeros.
	 */
	public static int[] transformRect(int[] rect, int transform){
		int[] result = new int[4];
		int x = rect[0];
		int y = rect[1];
		int width = rect[2];
		int height = rect[3];
		switch (transform) {
			case 0 : break;
			case 1 :
				int yt = -(y + height);
				int wt = width;
				width = height;
				height = wt;
				y = x;
				x = yt;
				break;
			case 2 : 
				x = -(x + width);
				y = -(y + height);
				break;
			case 3 :
				int xt = -(x + width);
				int wtt = width;
				width = height;
				height = wtt;
				x = y;
				y = xt;
				break;
			case 4 :
				x = -(x + width);
				break;
			case 5 : 
				int yttt = -(y + height);
				y = -(x + width);
				x = yttt;
				int httt = height;
				height = width;
				width = httt;
				break;
			case 6 : 
				y = -(y + height);
				break;
			case 7 :
				int swapWidth = width;
				width = height;
				height = swapWidth;
				int swapX = x;
				x = y;
				y = swapX;
				break;
			default :
				height = 0;
				width = 0;
				y = 0;
				x = 0;
				break;
		}
		result[0] = x;
		result[1] = y;
		result[2] = width;
		result[3] = height;
		return result;
	}
	
	public static String[] wrapText(Paint paint, String data, int limitSize){
		Vector lines = new Vector();
		int n = 1;
		// Each pass cuts one line off the front of data. A newline past index 0 ends the line when
		// the text before it measures under limitSize. Otherwise n, kept from the previous pass as
		// a first guess, shrinks while the prefix is too wide or grows while one more character
		// still fits.
		while(!data.equals("")){
			int i = data.indexOf(10);
			if((i > 0) && (paint.measureText(data.substring(0, i)) < limitSize)){
				lines.addElement(data.substring(0, i - 1));
				data = data.substring(i + 1);
				n = i + 1;
				continue;
			}
			if(n >= data.length()){
				n = data.length();
			}else{
				if(paint.measureText(data.substring(0, n)) > limitSize){
					while((n < data.length()) && (paint.measureText(data.substring(0, n)) > limitSize)){
						n--;
					}
				}else
					while((n < data.length()) && (paint.measureText(data.substring(0, n + 1)) <= limitSize))
						n++;
			}
			lines.addElement(data.substring(0, n));
			data = data.substring(n);
		}
		String[] result = new String[lines.size()];
		for(int i = 0; i < result.length; i++){
			// Lines are trimmed only here, so spaces at a cut still count while measuring.
			result[i] = lines.elementAt(i).toString().trim();
		}
		return result;
	}
	
	public static String readAssetText(String path)
	  {
	    String text = "";
	    try
	    {
	      InputStream stream = _Project.instance.getResources().getAssets().open(path);
	      // Reads as many bytes as available() reports, in a single read call, and decodes them
	      // with the "unicode" charset. On IOException the stack trace is printed and "" is
	      // returned.
	      int size = stream.available();
	      byte[] data = new byte[size];
	      stream.read(data);
	      text = EncodingUtils.getString(data, "unicode");
	    }catch (IOException e){
	      e.printStackTrace();
	    }
	    return text;
	  }
}
