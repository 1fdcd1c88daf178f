/*
 * Dictionary bean with no overrides: it keeps DictBean's SvcHelper calls and the dict.db store.
 */
package com.selvelix.jwt.bean;

import cn.gov.dalvenia.jwt.core.Context;

public class PoliceDispatchBean extends DictBean {

	public PoliceDispatchBean(Context appContext,
			android.content.Context applicationContext) throws Exception {
		super(appContext, applicationContext);
	}

}
