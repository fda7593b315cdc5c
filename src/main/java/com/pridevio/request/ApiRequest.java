/*
 * Base request type that holds a URL plus a tag, code, count and message set by callers or
 * subclasses. It is Runnable so ThreadPoolManager can execute it, and run does nothing until a
 * subclass overrides it.
 */
package com.pridevio.request;

public class ApiRequest extends BaseTask implements Runnable{

	private String tag = null;

	/**
	 * code and count stay at -1 until their setters run.
	 */
	private int code = -1;
	
	private int count = -1;	
	
	private String message = null;
	
	private String url = null;
	
	public ApiRequest() {
	}
	
	public ApiRequest(String url) {
		this.url = url;		
	}
	
	public void setUrl(String url) {
		this.url = url;
	}	
	
	public String getUrl() {
		return url;
	}
	
	public String setTag(String tag) {
		this.tag = tag;
		return this.tag;
	}
	
	public String getTag() {
		return this.tag;		
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public int getCount(){
		return this.count;		
	}	
	
	public void setCount(int count){
		this.count = count;		
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return this.message;
	}
	@Override
	public void run() {
		
	}
	
}
