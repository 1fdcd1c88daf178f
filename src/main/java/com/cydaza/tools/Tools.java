/*
 * Sends a command string over an Android local socket named rootd in the reserved namespace and
 * turns the 4-byte reply into an int. Each call opens its own socket and closes it before
 * returning.
 */
package com.cydaza.tools;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Tools {
    private static final String TAG = "Tools";
    private static final String SOCKET_NAME_ROOTD = "rootd";

    /**
     * Sends the command to the rootd socket.
     * @param command command to execute
     * @return the 4-byte big-endian value replied by rootd, or -1 on error
     */
    public static int system(String command) {
	int ret = -1; LocalSocket sock = null;

	Log.d(TAG, "system command=" + command);

	 // A null or empty command returns -1 without opening a socket.
	 if (null == command || command.length() == 0)
        return ret;

	try {
		sock = new LocalSocket();
		LocalSocketAddress address = new LocalSocketAddress(SOCKET_NAME_ROOTD,
		LocalSocketAddress.Namespace.RESERVED);
			sock.connect(address);
			OutputStream out = sock.getOutputStream();
			out.write(command.getBytes());
			
			InputStream in = sock.getInputStream();
			byte[] buf = new byte[4];
			int ret_no = in.read(buf, 0, 4);
			// A value is produced only when one read returns all four bytes, combined most
			// significant first, so bytes 00 00 01 02 give 258. A shorter read or an IOException
			// leaves -1.
			if (ret_no == 4) 
				ret = (buf[0] & 0xFF) << 24 | 
		            		 (buf[1] & 0xFF) << 16 |
		            		 (buf[2] & 0xFF) << 8 |
		            		 (buf[3] & 0xFF);

		} catch (IOException e) {
			
		} 

	if (sock != null) {
	try {
		sock.close();
	} catch (IOException e1) {}
    	}

	Log.d(TAG, "system call ret=" + ret);

	return ret;

    }
}
