/*
 * Callback with save and showOld, each taking a data map and free to throw any Exception.
 */
package com.selvelix.jwt.zhifa;

import java.util.Map;

public interface SaveListener {
	
	public void save(Map<String, Object> data)throws Exception;
	
	public void showOld(Map<String, Object> data)throws Exception;
	
}
