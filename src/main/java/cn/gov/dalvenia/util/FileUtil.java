/*
 * Stores Serializable objects in the app's private file area using Java serialization, and reads
 * or deletes them by the same file name. writeObject and readObject print and swallow any error,
 * so a failed read shows only as null. copyFdToFile copies a whole file descriptor into a File
 * through NIO channels.
 */
package cn.gov.dalvenia.util;

import android.content.Context;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.channels.FileChannel;

/** 封装文件操作方法的工具类 */

public class FileUtil
{

	/**
	 * 把传递的对象序列化到一个文件
	 */
	public static void writeObject(Context c, Serializable s, String fn)
	{
		ObjectOutputStream out = null;
		try
		{
			// MODE_PRIVATE replaces any existing file of that name.
			FileOutputStream fout = c.openFileOutput(fn, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fout);
			out.writeObject(s);
			out.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != out)
			{
				try
				{
					out.close();
					out = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据指定的文件名读取存储的对象
	 */
	public static Object readObject(Context c, String fn)
	{
		Object o = null;

		// 与 openFileInput 使用同一目录下的文件
		File f = c.getFileStreamPath(fn);
		// A file that does not exist returns null without any attempt to open it.
		if (!f.exists() && !f.canRead())
		{
			return o;
		}
		ObjectInputStream in = null;
		try
		{
			InputStream fin = c.openFileInput(fn);
			in = new ObjectInputStream(fin);
			o = in.readObject();
			System.out.println("读取文件::" + o);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != in)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return o;
	}

	/**
	 * 删除对应的文件
	 */
	public static void delete(Context c, String fn)
	{
		c.deleteFile(fn);
	}

	public static void copyFdToFile(FileDescriptor src, File dst)
			throws IOException
	{
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dst).getChannel();
		try
		{
			// Transfers from position 0 for the source's full size; both channels close in finally
			// even if the transfer throws.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		finally
		{
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

}
