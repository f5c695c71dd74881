/*
 * Shows a short or a long toast, and does nothing when the context or the text is null.
 */
package com.torririx.windbell.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
	public static void show(Context cxt,String text){
		if(cxt==null||text==null){
			return;
		}
		Toast.makeText(cxt, text,Toast.LENGTH_SHORT).show();
	}
	
	public static void showLong(Context cxt,String text){
		if(cxt==null||text==null){
			return;
		}
		Toast.makeText(cxt, text,Toast.LENGTH_LONG).show();
	}
}
