package com.selvelix.jwt.corewise.cp800;

import com.selvelix.util.DataUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Every command is wrapped in a PacketHeader and written to the shared serial port. Synchronized
 * only orders calls on this instance.
 */
public class PrinterAPI {

	private int maxLen = 0;

	private byte[] buffer = new byte[50 * 1024];

	// max size = 2k
	private byte[] maxPrintData;

	private static final int TASK_DONE_SUCCESS = 1;
	private static final int TASK_DONE_FAILURE = -1;

	private static final int MAXPDLENGTH = 2048;

	public PrinterAPI() {
		maxPrintData = new byte[MAXPDLENGTH];
	}

	public synchronized void initPrint() {
		PacketHeader pHeader = new PacketHeader(Constant.initPrinter_command, 0);
		SerialPortManager.getInstance().write(pHeader.getPacket());
	}

	public synchronized void doPrintPaper() {
		PacketHeader pHeader = new PacketHeader(Constant.print_command, 0);
		SerialPortManager.getInstance().write(pHeader.getPacket());
	}

	/**
	 * print receipt printing
	 * 
	 * @param text
	 *            the string to be printed
	 * @return Return to perform results.
	 */
	public synchronized int printPaper(String text) {
		// Null text throws here; empty text returns -1 and writes nothing.
		if (text.equals(""))
			return TASK_DONE_FAILURE;
		else {
			// Text whose GBK bytes are more than MAXPDLENGTH goes out in chunks of that size.
			int len = text.getBytes(Charset.forName("GBK")).length;
			if (len > MAXPDLENGTH) {
				try {
					procPrint(text.getBytes("GBK"), len);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					PacketHeader pHeader = new PacketHeader(
							text.getBytes("GBK"), 0);
					SerialPortManager.getInstance().write(pHeader.getPacket());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return TASK_DONE_SUCCESS;
	}

	private void procPrint(byte[] data, int len) {
		// Example: len 5000 gives two full 2048-byte chunks, then a 904-byte tail.
		int index = len / MAXPDLENGTH;
		int mod = len % MAXPDLENGTH;
		for (int i = 0; i < index; i++) {
			// maxPrintData is overwritten on each pass, so each packet is written before the next
			// copy.
			System.arraycopy(data, i * MAXPDLENGTH, maxPrintData, 0,
					MAXPDLENGTH);
			PacketHeader pHeader = new PacketHeader(maxPrintData, 0);
			SerialPortManager.getInstance().write(pHeader.getPacket());
		}
		if (mod > 0) {
			// The tail gets an array of exactly mod bytes, so no leftover bytes from maxPrintData
			// are sent.
			byte[] tmpBytes = new byte[mod];
			System.arraycopy(data, index * MAXPDLENGTH, tmpBytes, 0, mod);
			PacketHeader pHeader = new PacketHeader(tmpBytes, 0);
			SerialPortManager.getInstance().write(pHeader.getPacket());
		}
	}

	/**
	 * print barcode
	 * 
	 * @param text
	 *            the string to be printed
	 * @param mBarcodeType
	 *            0x00 = "UPC-A" 0x01 = "UPC-E" 0x02 = "EAN-13" 0x03 = "EAN-8"
	 *            0x04 = "CODE39" 0x05 = "ITF "0x06 = "CODEBAR" 0x07 = "CODE93"
	 *            0x08 = "CODE128" 0x09~0x16 = "NO USE"
	 * @return Return to perform results.
	 */

	public synchronized int printBarcode(String text, int mBarcodeType) {
		int ret = 1;
		try {

			byte[] mTmpBytes = text.getBytes("GBK");
			// Four header bytes, then the payload. Example: "12345" gives 9 bytes with mBytes[3] =
			// 5. Lengths over 255 wrap in the byte cast, e.g. 300 becomes 44.
			byte[] mBytes = new byte[mTmpBytes.length + 4];

			mBytes[0] = 0x1D;
			mBytes[1] = 0x6B;
			mBytes[2] = (byte) mBarcodeType;
			mBytes[3] = (byte) mTmpBytes.length;
			byte[] tmpBytes = DataUtils.hexStringTobyte(DataUtils
					.str2Hexstr(text));
			// Copies exactly mTmpBytes.length bytes, so tmpBytes must be at least that long.
			for (int ii = 0; ii < mTmpBytes.length; ii++) {
				mBytes[ii + 4] = tmpBytes[ii];
			}

			PacketHeader pHeader = new PacketHeader(mBytes, 0);
			SerialPortManager.getInstance().write(pHeader.getPacket());

			// Barcode, QR code and flash image output are each followed by five print commands.
			doPrintPaper();
			doPrintPaper();
			doPrintPaper();
			doPrintPaper();
			doPrintPaper();
		} catch (UnsupportedEncodingException e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Printing QR code
	 * 
	 * @param text
	 *            the content to encode
	 * @param Center
	 *            value written into the QR code command
	 * @return Return to perform results.
	 */

	public synchronized int printQrcode(String text, int Center) {
		int ret = 1;
		// This writes into the shared static command array. The value stays for every later user
		// of printQrcode_command, across all PrinterAPI instances.
		Constant.printQrcode_command[2] = (byte) Center;

		// The QR command is sent before the text is encoded, so it has already gone out if
		// encoding fails.
		PacketHeader pHeader = new PacketHeader(Constant.printQrcode_command, 0);
		SerialPortManager.getInstance().write(pHeader.getPacket());

		try {

			byte[] mTmpBytes = text.getBytes("GBK");
			byte[] mBytes = new byte[mTmpBytes.length + 4];
			mBytes[0] = 0x1B;
			mBytes[1] = 0x5A;
			mBytes[2] = 0x00;
			mBytes[3] = (byte) mTmpBytes.length;
			byte[] tmpBytes = DataUtils.hexStringTobyte(DataUtils
					.str2Hexstr(text));
			for (int ii = 0; ii < mTmpBytes.length; ii++) {
				mBytes[ii + 4] = tmpBytes[ii];
			}

			PacketHeader pHeader1 = new PacketHeader(mBytes, 0);
			SerialPortManager.getInstance().write(pHeader1.getPacket());
			doPrintPaper();
			doPrintPaper();
			doPrintPaper();
			doPrintPaper();
			doPrintPaper();
		} catch (UnsupportedEncodingException e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Extract images
	 * 
	 * @param bmpType
	 *            The first image extracted
	 *            <p>
	 *            Input 0: Extract the first picture in flash to print
	 *            <p>
	 *            to do.
	 *            <p>
	 *            Input 1: Extract the second picture in flash and print
	 *            <p>
	 *            to do.
	 *            <p>
	 * @return Return to perform results.
	 */
	public synchronized int printFlashImage(int bmpType) {

		// Mutates the shared static command array, as in printQrcode.
		Constant.printFlashPic_command[2] = (byte) bmpType;

		PacketHeader header = new PacketHeader(Constant.printFlashPic_command,
				0);
		SerialPortManager.getInstance().write(header.getPacket());

		doPrintPaper();
		doPrintPaper();
		doPrintPaper();
		doPrintPaper();
		doPrintPaper();
		return 1;
	}

	/**
	 * Sub-set word height and word weight coefficient
	 * 
	 * @param HeightTag
	 *            The value TURE or FALSE is passed in, and TURE is taken to
	 *            double the height.
	 * @param WeightTag
	 *            The value TURE or FALSE is passed in, and TRUE is taken to
	 *            double the weight.
	 * @return Return to perform results.
	 */
	public synchronized int setTimesHWeight(boolean HeightTag, boolean WeightTag) {

		// Exactly one of four commands is sent; both flags false sends the quit command.
		if (HeightTag && WeightTag) {
			PacketHeader header = new PacketHeader(
					Constant.setTimesHWeight_command, 0);
			SerialPortManager.getInstance().write(header.getPacket());
		} else if (HeightTag && !WeightTag) {
			PacketHeader header = new PacketHeader(
					Constant.setTimesHeight_command, 0);
			SerialPortManager.getInstance().write(header.getPacket());
		} else if (!HeightTag && WeightTag) {
			PacketHeader header = new PacketHeader(
					Constant.setTimesWeight_command, 0);
			SerialPortManager.getInstance().write(header.getPacket());
		} else if (!HeightTag && !WeightTag) {
			PacketHeader header = new PacketHeader(
					Constant.quitTimesHWeight_command, 0);
			SerialPortManager.getInstance().write(header.getPacket());
		}
		return 1;
	}

	/**
	 * bold command
	 * 
	 * @param tag
	 *            true to turn bold on, false to turn it off
	 * @return Return to perform results.
	 */
	public synchronized int setBold(boolean tag) {

		if (tag) {
			PacketHeader header1 = new PacketHeader(Constant.setBold_command, 0);
			SerialPortManager.getInstance().write(header1.getPacket());
		} else {
			PacketHeader header2 = new PacketHeader(Constant.quitBold_command, 0);
			SerialPortManager.getInstance().write(header2.getPacket());
		}
		return 1;
	}

	/**
	 * set align command
	 * 
	 * @param align
	 *            Is 0x00: left align
	 * <p>
	 *            input 0x01 : Middle
	 *            <p>
	 *            input 0x02 : Right alignment
	 *            <p>
	 * @return Return to perform results.
	 */
	public synchronized int setAlighType(int align) {

		// Mutates the shared static command array; the alignment persists for later callers.
		Constant.setAlignType_command[2] = (byte) align;

		PacketHeader header = new PacketHeader(Constant.setAlignType_command, 0);
		SerialPortManager.getInstance().write(header.getPacket());
		return 1;
	}

	/**
	 * set underline
	 * 
	 * @param underline
	 *            Input 1: the top point width of the characters
	 *            <p>
	 *            input 2 : The top point width of the characters is 2
	 *            <p>
	 *            input 0: cancel the command
	 *            <p>
	 * @return Return to perform results.
	 */
	public synchronized int setUnderLine(int underline) {

		// Mutates the shared static command array, as above.
		Constant.setUnderLine_command[2] = (byte) underline;

		PacketHeader header = new PacketHeader(Constant.setUnderLine_command, 0);
		SerialPortManager.getInstance().write(header.getPacket());
		return 1;
	}

	public synchronized PrinterStatus getPrinterStatus() {

		maxLen = SerialPortManager.getInstance().readFixedLength(buffer, 1000,
				-1);

		PrinterStatus status = new PrinterStatus();

		// Status comes from the last byte received. With nothing read, the index clamps to 0, so
		// buffer[0] from an earlier read (zero at first) is used.
		maxLen = maxLen - 1;

		if (maxLen < 0)
			maxLen = 0;
		// Bits: 0x10 isPrint, 0x04 isHot, 0x01 isPaper. Example: 0x15 sets all three; 0x11 sets
		// isPrint and isPaper.
		if ((buffer[maxLen] & 0x10) == 0x10) {
			status.isPrint = true;
		} else {
			status.isPrint = false;
		}

		if ((buffer[maxLen] & 0x04) == 0x04) {
			status.isHot = true;
		} else {
			status.isHot = false;
		}

		if ((buffer[maxLen] & 0x01) == 0x01) {
			status.isPaper = true;
		} else {
			status.isPaper = false;
		}
		return status;
	}

	/**
	 * Inner, non-static class: each instance needs an enclosing PrinterAPI, as in
	 * getPrinterStatus.
	 */
	public class PrinterStatus {
		public boolean isPaper = false;
		public boolean isHot = false;
		public boolean isPrint = false;
	}
}
