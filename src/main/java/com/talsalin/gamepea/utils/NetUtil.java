/*
 * Reports whether an active network exists and is available, and otherwise passes a no-network
 * message to L.i. It needs a Context to reach the connectivity service.
 */
package com.talsalin.gamepea.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	
	
	public static boolean isNetConnected(Context context){
		boolean flag = true;
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = cwjManager.getActiveNetworkInfo(); 
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// first.
		if(info != null && info.isAvailable()){ 
			return true; 
		}else{ 
			flag=false;
			L.i("没有可用网络");
		    } 
		return flag;
	}

}
