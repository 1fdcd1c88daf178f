/*
 * Serializable base type with no members, pinned to version 1.
 */
package com.selvelix.jwt.bean;

import java.io.Serializable;

public class BaseBean  implements Serializable {
	private static final long serialVersionUID = 1L;

}
