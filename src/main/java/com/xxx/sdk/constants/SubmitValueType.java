/*
 * Type tags "1" and "2" that mark a submitted value as text or as an integer.
 */
package com.xxx.sdk.constants;

/**
 * @Description:提交数据 类型
 */
public class SubmitValueType {
	
	public static final String STRING = "1";
	public static final String INT = "2";

}
