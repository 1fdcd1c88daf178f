/*
 * Stand-in for the vendor device SDK's card data holder (the device cannot be had here). It does
 * no hardware work; ICard.Read would fill it, and the stand-in reader never does.
 */
package com.rsk.api;

public class ICardInfo {

	/** ID number read from the card. */
	public String id_num;
}
