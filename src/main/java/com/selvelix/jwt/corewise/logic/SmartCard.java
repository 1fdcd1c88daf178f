/*
 * Declares a Java binding to a native library: every method is a static native call whose work
 * runs in the loaded native code, exchanging byte buffers and small integers and returning an int.
 */
package com.selvelix.jwt.corewise.logic;

public class SmartCard {

    int mFd = 0;

    static {
        // Runs once, when the class is first initialized, so the native library must be loadable
        // before any method below is called; if it cannot be found, loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("SmartCard");
    }

    public static native int UartOpen();

    public static native int UartClose();

    public static native int DeleteFile();

    /**
     * Byte arrays passed here and in the methods below are handed to native code, which may read
     * or fill them, so the caller allocates them at a suitable size.
     */
    public static native int ResetCard(byte[] data);

    public static native int SelectFile(int fid, int length, int type, byte[] data);

    public static native int InitClassName(byte[] data, byte[] data1, byte[] data2);

    public static native int DeInitClassName();

    public static native int InitBEF(char fid, byte Action, char key_id, char key_v);

    public static native int InitREF(char fid, byte Action, char key_id, char key_v);

    public static native int InitADF(char fid, byte DF_Name_length, int Df_name_data_length, byte[] data);

    public static native int InitMF(byte key_m, byte Key_m_id, byte key_m_version, int data_lenth, byte[] data);

    public static native int GetChallenge(int RandomNumSize, byte[] RandomNumData);

    public static native int GetResponse(int RandomNumSize, byte[] RandomNumData);

    public static native int SystemReset(byte[] data);

    public static native int ReadBinary(byte Fid, byte index, int daleng, byte[] data);

    public static native int ReadRecord(byte Flid, int dpg, byte[] data, int DataLen);

    public static native int ReadIBAN(int dataLen, byte[] data);

    public static native int AppendRecord(byte Flid, int DataLen, byte[] data, int RecordNum);

    public static native int UpdateRecord(byte Fid, int DataLen, int RecordNum, byte[] data, int offset);

    public static native int UpdateBinary(byte Flid, byte offset, int DataLen, byte[] data, int RecordNum);
}
