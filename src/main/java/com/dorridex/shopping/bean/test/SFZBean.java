/*
 * Holds a message string and an integer code, starting empty and zero, with package-only access.
 */
package com.dorridex.shopping.bean.test;

public class SFZBean{
	String rmsg ="";
	int rcode = 0;
	
		
}
