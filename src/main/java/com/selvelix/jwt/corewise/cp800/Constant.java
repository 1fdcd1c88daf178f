package com.selvelix.jwt.corewise.cp800;

/**
 * ESC/POS commands for the CP800 printer. PrinterAPI overwrites byte [2] of printQrcode_command,
 * printFlashPic_command, setAlignType_command and setUnderLine_command before sending them, so
 * these arrays are shared and not final.
 */
public class Constant {

	/** ESC @: reset the printer. */
	public static byte[] initPrinter_command = new byte[] { 0x1B, 0x40 };

	/** LF: print the buffer and feed one line. */
	public static byte[] print_command = new byte[] { 0x0A };

	/** GS ! 0x11: double height and double width. */
	public static byte[] setTimesHWeight_command = new byte[] { 0x1D, 0x21, 0x11 };

	/** GS ! 0x01: double height. */
	public static byte[] setTimesHeight_command = new byte[] { 0x1D, 0x21, 0x01 };

	/** GS ! 0x10: double width. */
	public static byte[] setTimesWeight_command = new byte[] { 0x1D, 0x21, 0x10 };

	/** GS ! 0x00: normal size. */
	public static byte[] quitTimesHWeight_command = new byte[] { 0x1D, 0x21, 0x00 };

	/** ESC E 1: bold on. */
	public static byte[] setBold_command = new byte[] { 0x1B, 0x45, 0x01 };

	/** ESC E 0: bold off. */
	public static byte[] quitBold_command = new byte[] { 0x1B, 0x45, 0x00 };

	/** ESC a n: alignment of the QR code that follows; [2] is set by the caller (1 = centre). */
	public static byte[] printQrcode_command = new byte[] { 0x1B, 0x61, 0x01 };

	/** FS p n 0: print flash (NV) image n; [2] is set by the caller. */
	public static byte[] printFlashPic_command = new byte[] { 0x1C, 0x70, 0x01, 0x00 };

	/** ESC a n: 0 left, 1 centre, 2 right; [2] is set by the caller. */
	public static byte[] setAlignType_command = new byte[] { 0x1B, 0x61, 0x00 };

	/** ESC - n: underline 0 off, 1 one dot, 2 two dots; [2] is set by the caller. */
	public static byte[] setUnderLine_command = new byte[] { 0x1B, 0x2D, 0x00 };
}
