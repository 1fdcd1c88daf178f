/*
 * Static array helpers: a byte-range copy and a list builder.
 */
package cn.gov.dalvenia.util;

import java.util.ArrayList;
import java.util.List;

public class Arrays
{
	public static <T> T[] copyOfRange(T[] t, int from, int to)
	{
		T[] tt=null;

		return tt;
	}
	
	public static byte[] copyOfRange(byte[] t, int from, int to)
	{
		 int newLength = to - from;
		    if (newLength < 0) throw new IllegalArgumentException(from + ">" + to);
		    byte[] copy = new  byte[newLength];
		    // Copies only what exists past from and zero-fills the rest: from=2, to=6 on a 4-byte
		    // array gives 4 bytes, the last two zero.
		    System.arraycopy(t, from, copy, 0, Math.min(t.length - from, newLength));
		    return copy;
	}


	 public static <T> List<T> asList(T... a) {
	        List<T> list=new ArrayList<T>();
	        for(int i=0;i<a.length;i++){
	            list.add(a[i]);
	        }
	        return list;
	    }
}
