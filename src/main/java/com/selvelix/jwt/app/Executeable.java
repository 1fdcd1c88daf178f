package com.selvelix.jwt.app;

/**
 * The value returned by executeTask is passed to showResult.
 */
public interface Executeable {

	/**
	 * @param params
	 *            后台任务的参数数组
	 * @return 后台任务返回值 作为显示结果的参数
	 */
	Object executeTask(String... params) throws Exception;

	/**
	 * @param result
	 *            后台任务返回的结果
	 */
	void showResult(Object result);
	
	

}
