/*
 * Plain holder of one volume's state; toString prints the path with free/total bytes, or the path
 * with a not-mounted note.
 */
package cn.gov.dalvenia.util;

/**
 * One storage volume: where it is mounted and its sizes in bytes.
 */
public class SDCardInfo {
	public String path;
	public boolean isMounted;
	public long total;
	public long free;

	@Override
	public String toString() {
		return path + (isMounted ? " " + free + "/" + total : " 未挂载");
	}
}
