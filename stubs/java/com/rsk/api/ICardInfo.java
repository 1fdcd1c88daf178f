/*
 * Stand-in for the vendor device SDK's card data holder (the device cannot be had here). It does
 * no hardware work; ICard.Read fills it from the card a run put to the stand-in reader.
 */
package com.rsk.api;

public class ICardInfo {

	/** ID number read from the card. */
	public String id_num;
}
