/*
 * Package-private interface with one method, RefTest, mapping a StringBuffer to a String.
 */
package cn.gov.dalvenia.jwt.core;

interface ServiceTest{
	
	
	public String RefTest(StringBuffer test);
}
