/*
 * Stand-in for the store's billing client, which can't be had here: it only keeps the public key
 * that the game sets. The stand-in store sends no signed purchases to verify.
 */
package com.bz.bige.billing;

public class Security {
	public static String base64EncodedPublicKey = null;
}
