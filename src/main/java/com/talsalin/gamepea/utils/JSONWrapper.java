/*
 * Carries one network response: its raw bytes, its request type and an error value that starts at
 * -1. The request type decides how the bytes are read. NORMAL gives text and IMAGE gives a decoded
 * bitmap; the other type gets "" or null.
 */
package com.talsalin.gamepea.utils;

import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class JSONWrapper {

	private byte[] content;
	
	private NetRequestType requestType;
	
	private int error=-1;
	public byte[] getJsonContent(){
		return null;
	}
	public NetRequestType getRequestType() {
		return requestType;
	}
	public void setRequestType(NetRequestType requestType) {
		this.requestType = requestType;
	}
	public byte[] getContent() {
		return content;
	}
	
	public String getContentStr() {
		// requestType must be set first, or equals throws NullPointerException. The bytes are
		// decoded with the platform default charset.
		return requestType.equals(NetRequestType.NORMAL)?new String(content):"";
	}
	
	public Bitmap getContentImage(){
		// decodeByteArray returns null when the bytes are not a decodable image.
		return requestType.equals(NetRequestType.IMAGE)?BitmapFactory.decodeByteArray(content, 0,content.length):null;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	public static String error(Exception e){
		String errorCode = "";
		if(e instanceof IOException || e instanceof SQLException){
		}else if (e instanceof ClientProtocolException) {
			
		}
		return errorCode;
	}
	
	/**
     * 判断JSONWrapper里面的http请求是否成功<br/>
     * <br/>
     * 判断条件: <br/>
     * 判断JSONWrapper里面的error code是否大于0
     * 
     */
    public boolean isResponseOK() {
        // The default of -1, like 0, counts as not OK until a positive value is set.
        return error > 0;
    }
}
