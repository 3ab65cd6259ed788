package com.miverix;

/**
 * Both handlers do nothing by default, so a subclass overrides only the ones it needs.
 */
public abstract class JKUpdatePoitCallBack {
	
	public void onUpdateSuccess(int pointTotal){
	}
	
	public void onUpdateFailure(String error){
	}
}
