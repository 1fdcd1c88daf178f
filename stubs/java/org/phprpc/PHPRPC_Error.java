/*
 * Small stand-in for the PHPRPC client, written for this project from what its callers need (it is
 * not the PHPRPC library). PHPRPC_Error is the error of a remote call: invoke returns one as its
 * result when the server answers with an error, and throws one when the server cannot be reached.
 */
package org.phprpc;

public class PHPRPC_Error extends Exception {

	private static final long serialVersionUID = 1L;

	private final int number;

	public PHPRPC_Error(int number, String message) {
		super(message);
		this.number = number;
	}

	public PHPRPC_Error(int number, String message, Throwable cause) {
		super(message, cause);
		this.number = number;
	}

	/** The error code: the server's code for an error reply, or 1 for a transport failure. */
	public int getNumber() {
		return number;
	}

	@Override
	public String toString() {
		return "PHPRPC_Error " + number + ": " + getMessage();
	}
}
