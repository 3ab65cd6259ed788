package com.syvodor.push.tool;

/**
 * 常量推广类
 * 
 * 
 */
public class Generalize {

	/** 推广ID */
	public static int SPERADER_ID = 9;

}
