/*
 * Shows remote images in Android views through one shared KJBitmap instance, with placeholder
 * drawables for loading, failure or a missing URL. Every overload does nothing when the view is
 * null. The overloads that take a resource id handle an empty URL themselves by setting that
 * resource directly, and otherwise pass the URL to KJBitmap.
 */
package com.torririx.windbell.common.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import org.kymjs.kjframe.KJBitmap;

public class DisplayImageUtils {

	/**
	 * One static loader is shared by every caller, and getKjBitmap hands out this same instance.
	 */
	private static KJBitmap mKjBitmap=new KJBitmap();//获取图片对象
	//若本地有图片显示本地，若没有则联网下载图片
	public static void show(View view, String imgUrl){
		// Unlike the other overloads, this one still passes an empty but non-null URL on to
		// KJBitmap.
		if(imgUrl==null||view==null) return;
		mKjBitmap.display(view, imgUrl);
	}
	
	//加载中显示一张，网络加载不成功显示一张
	public static void show(View view,String imgUrl,int loadBitmap,int errorBitmap){
		if(view!=null){
			if(TextUtils.isEmpty(imgUrl)){
				// setImageResource exists only on ImageView, so any other kind of view gets the
				// drawable as its background instead.
				if(view instanceof ImageView){
					((ImageView)view).setImageResource(errorBitmap);
				}else{
					view.setBackgroundResource(errorBitmap);
				}
			}else{
				mKjBitmap.displayLoadAndErrorBitmap(view, imgUrl, loadBitmap, errorBitmap);
			}
		}
	}
	
	//加载中显示loadBitmap，链接为空时也显示loadBitmap
	public static void show(View view,String imgUrl,int loadBitmap){
		if(view!=null){
			if(TextUtils.isEmpty(imgUrl)){
				if(view instanceof ImageView){
					((ImageView)view).setImageResource(loadBitmap);
				}else{
					view.setBackgroundResource(loadBitmap);
				}
			}else{
				mKjBitmap.displayWithLoadBitmap(view, imgUrl, loadBitmap);
			}
		}
	}
	
	//如果链接失败，显示errorBitmap，如果成功，则忽略errorBitmap
	public static void showWithError(View view,String imgUrl,int errorBitmap){
		if(view!=null){
			if(TextUtils.isEmpty(imgUrl)){
				if(view instanceof ImageView){
					((ImageView)view).setImageResource(errorBitmap);
				}else{
					view.setBackgroundResource(errorBitmap);
				}
			}else{
				mKjBitmap.displayWithErrorBitmap(view, imgUrl, errorBitmap);
			}
		}
	}
	
	//优先加载缓存，如果没有缓存则显示默认图片
	public static void showCacheOrDefault(View view,String imgUrl,int defaultBitmap){
		if(view!=null){
			if(TextUtils.isEmpty(imgUrl)){
				if(view instanceof ImageView){
					((ImageView)view).setImageResource(defaultBitmap);
				}else{
					view.setBackgroundResource(defaultBitmap);
				}
			}else{
				mKjBitmap.displayCacheOrDefult(view, imgUrl, defaultBitmap);
			}
		}
		
	}
	
	public static KJBitmap getKjBitmap(){
		return mKjBitmap;
	}
}
