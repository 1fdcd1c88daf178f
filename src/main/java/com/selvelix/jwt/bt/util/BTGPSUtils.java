/*
 * Turns a decimal coordinate string into text-hex frames and writes them over Bluetooth LE.
 * sendLaData and sendLoData pick a pair of leading flags and pass the string to sendChangedData.
 * That method splits the string at the decimal point and turns each digit into its ASCII code
 * written as two hex characters. It appends 0A and a one-byte additive checksum, then hands each
 * frame to sendData. The integer frame goes out first and the six-digit fraction frame second,
 * each followed by a five-second sleep on the calling thread, and the checksum helpers share the
 * static check_last, overwritten whenever a sum is truncated.
 */
package com.selvelix.jwt.bt.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.selvelix.jwt.controrv9f.BluetoothLeService;
import com.selvelix.jwt.controrv9f.BluetoothUtils;

import java.util.List;

/**
 * Static-only helper; API level 18 is where the Bluetooth LE GATT classes used by sendData first
 * appear.
 */
@TargetApi(18)
public final class BTGPSUtils {
    //最近一次校验和的最后两位十六进制数
    private static String check_last = "00";

    /**
     * 函数说明：解析纬度数据（字符串），发送纬度坐标给硬件
     *
     * @argument：be是 BluetoothLeService 类型变量，解析坐标信息后写入数据
     */
    public static void sendLaData(BluetoothLeService be, String data_la) {
        System.out.println("sendLaData==" + data_la);
        Log.e("err", "纬度==" + data_la);
        // Flag 80 leads the integer latitude frame and 81 the fractional one. Each flag is both
        // the first byte of its frame and, through I16Data, the first term of that frame's
        // checksum.
        String gpsLaSign = "80";
        String gpsLosign = "81";
        //发送经纬度数据
        sendChangedData(be, data_la, gpsLaSign, gpsLosign);
    }

    /**
     * 函数说明：解析经度数据，发送经度坐标给硬件
     */
    public static void sendLoData(BluetoothLeService be, String data_lo) {
        System.out.println("sendLoData==" + data_lo);
        Log.e("err", "经度==" + data_lo);
        // Longitude uses 82 for the integer frame and 83 for the fraction, so each of the four
        // frame kinds starts with a different byte.
        String gpsLaSign = "82";
        String gpsLosign = "83";
        sendChangedData(be, data_lo, gpsLaSign, gpsLosign);

    }

    /**
     * Preconditions: data must contain a '.', and every character on either side of it must be a
     * decimal digit. When indexOf returns -1 the first substring throws, and parseInt rejects any
     * other character. Only integer parts of two or three digits and fractional parts of exactly
     * six digits produce a frame. Other lengths skip that frame with no error, but both sleeps
     * still run, so each call blocks for about ten seconds.
     */
    private static void sendChangedData(BluetoothLeService be, String data, String gpsLaSign, String gpsLosign) {
        System.out.println("sendChangedData==" + data);
        // Null or empty input returns at once, without sending or sleeping.
        if (data == null || data.equals("")) {
            System.out.println("没有获取到经纬读数据==" + data);
            return;
        }
        //将整数和小数分离
        String zStr = data.substring(0, data.indexOf("."));
        // Example: "31.230416" gives zStr "31" and xStr "230416". A leading minus sign would stay
        // in zStr and make parseInt throw.
        String xStr = data.substring(data.indexOf(".") + 1);
        //将整数部分转换成 ASCII 码
        int[] changedZ = subStringLaORlo(zStr);
        System.out.println("changedZ的长度=" + zStr.length());
        String sendZ = null;
        // Trace for "31" with flag 80: the digits become 33 and 31, and checkTwo returns "59", so
        // sendZ is "8033310A59". The 0A sits between the digit codes and the checksum.
        if (zStr.length() == 2) {
            String UN_decimal1 = String.valueOf(changedZ[0]);
            String UN_decimal2 = String.valueOf(changedZ[1]);
            //计算起始标志、长度和数据转换后的ASCII 码之和，并转为十六进制
            String LA_check = checkTwo(gpsLaSign, UN_decimal1, UN_decimal2, 2);
            sendZ = gpsLaSign + UN_decimal1 + UN_decimal2 + "0A" + LA_check;
            System.out.println("sendZ===" + sendZ);
            sendData(be, sendZ);
        } else if (zStr.length() == 3) {
            String UN_decimal1 = String.valueOf(changedZ[0]);
            String UN_decimal2 = String.valueOf(changedZ[1]);
            String UN_decimal3 = String.valueOf(changedZ[2]);
            String LA_check = checkThree(gpsLaSign, UN_decimal1, UN_decimal2, UN_decimal3, 3);
            sendZ = gpsLaSign + UN_decimal1 + UN_decimal2 + UN_decimal3 + "0A" + LA_check;
            System.out.println("sendZ===" + sendZ);
            sendData(be, sendZ);
        }
        //暂停5秒，准备发送小数部分
        try {
            System.out.println("进入休眠。。。。。。");
            // The pause spaces the integer frame from the fractional one. An interrupt only prints
            // its stack trace, and the fraction frame is then sent without waiting.
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //将小数部分转换成 ASCII 码
        int[] changedX = subStringLaORlo(xStr);
        System.out.println("changedX的长度=" + changedX.length);
        String sendX = null;
        // Only a fraction of exactly six digits is framed, tagged with the second flag. For
        // "230416" with flag 81 the frame is "81323330343136" followed by "0A" and "2a".
        if (xStr.length() == 6) {
            String UN_decimal1 = String.valueOf(changedX[0]);
            String UN_decimal2 = String.valueOf(changedX[1]);
            String UN_decimal3 = String.valueOf(changedX[2]);
            String UN_decimal4 = String.valueOf(changedX[3]);
            String UN_decimal5 = String.valueOf(changedX[4]);
            String UN_decimal6 = String.valueOf(changedX[5]);
            //计算起始标志、长度和数据转换后的ASCII 码之和，并转为十六进制
            String LA_check = checkSix(gpsLosign, UN_decimal1, UN_decimal2, UN_decimal3, UN_decimal4, UN_decimal5, UN_decimal6, 6);
            sendX = gpsLosign + UN_decimal1 + UN_decimal2 + UN_decimal3 + UN_decimal4 + UN_decimal5 + UN_decimal6 + "0A" + LA_check;
            System.out.println("sendX===" + sendX);
            sendData(be, sendX);
        }
        try {
            System.out.println("进入休眠。。。。。。");
            // A second pause follows the fractional frame, so calls made back to back, such as
            // latitude then longitude, are also spaced by five seconds.
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数说明:  将数字字符串的每一位加 30 后存入数组
     *
     * @param zOrx 整数部分或者小数部分字符串
     * @return
     */
    private static int[] subStringLaORlo(String zOrx) {
        //坐标字符串的长度
        int Zlength = zOrx.length();
        // Adding decimal 30 makes each number's decimal text read as the digit's ASCII code in
        // hex. For example, digit 7 becomes 37, which callers concatenate as "37", that is 0x37
        // for '7'. The array has one entry per input character. An empty string yields an empty
        // array, and any non-digit makes parseInt throw NumberFormatException.
        int[] laOrlaData = new int[Zlength];
        String substring = "";
        int charInt;
        for (int z = 0; z < Zlength; z++) {
            substring = zOrx.substring(z, z + 1);
            charInt = Integer.parseInt(substring);

            //将每一位转换成 ASCII 码,存放在坐标数组中
            laOrlaData[z] = charInt + 30;
            System.out.println("for==" + laOrlaData[z]);
        }
        return laOrlaData;
    }

    /**
     * Sums the flag, both digit codes, the length term and the fixed values 10, 35 and 64, then
     * returns the low byte as lowercase hex. Each decimal string goes through I16Data so its text
     * is read as hex; for example, "80" counts as 128. Trace for flag 80 with codes 33 and 31: 128
     * + 51 + 49 + 10 + 35 + 64 + 8 = 345 = 0x159, so "59" is returned.
     */
    private static String checkTwo(String startMarkZ, String z1, String z2, int char_len) {
        int startmz = Integer.valueOf(startMarkZ);
        int int_z1 = Integer.valueOf(z1);
        int int_z2 = Integer.valueOf(z2);
        int z_start = I16Data(startmz);
        int z_1 = I16Data(int_z1);
        int z_2 = I16Data(int_z2);
        // The length term is the digit count plus 6. I16Data leaves 8 and 9 unchanged, so two
        // digits add 8 here and three digits add 9 in checkThree.
        int len = char_len + 6;
        int z_len = I16Data(len);
        //累加校验
        int c1_sum = z_start + z_1 + z_2 + 10 + 35 + 64 + z_len;
        //转成十六进制
        String I16_sum = Integer.toHexString(c1_sum);
        Log.e("err", "　len=" + len + " c1_sum=" + c1_sum);
        Log.e("err", "　z_start=" + z_start + " z_1=" + z_1 + " z_2=" + z_len + " z_2=" + z_len);
        // Only sums of 0x100 or more are cut to their last two hex digits. A smaller sum is
        // returned unpadded, possibly as a single character.
        if (I16_sum.length() >= 3) {
            //如果转换后的字符串长度超过2则只保留最后两位
            check_last = I16_sum.substring(I16_sum.length() - 2);
            I16_sum = check_last;
        }
        return I16_sum;
    }

    /**
     * Same scheme as checkTwo, with one more digit. Trace for flag 82 with codes 31, 32 and 31:
     * 130 + 49 + 50 + 49 + 10 + 35 + 64 + 9 = 396 = 0x18c, giving "8c".
     */
    private static String checkThree(String startMarkZ, String z1, String z2, String z3, int char_len) {
        int startmz = Integer.valueOf(startMarkZ);
        int int_z1 = Integer.valueOf(z1);
        int int_z2 = Integer.valueOf(z2);
        int int_z3 = Integer.valueOf(z3);
        int z_start = I16Data(startmz);
        int z_1 = I16Data(int_z1);
        int z_2 = I16Data(int_z2);
        int z_3 = I16Data(int_z3);
        int len = char_len + 6;
        int z_len = I16Data(len);
        //累加校验
        int c1_sum = z_start + z_1 + z_2 + z_3 + 10 + 35 + 64 + z_len;
        Log.e("err", "　z_start=" + z_start + " z_1=" + z_1 + " z_2=" + z_2 + " z_3=" + z_3);
        Log.e("err", "　len=" + len + " c1_sum=" + c1_sum);
        String I16_sum = Integer.toHexString(c1_sum);
        if (I16_sum.length() >= 3) {
            //如果转换后的字符串长度超过2则只保留最后两位
            check_last = I16_sum.substring(I16_sum.length() - 2);
            I16_sum = check_last;
        }
        return I16_sum;
    }

    /**
     * Same scheme for the six fraction digits, except the length term is the literal 12 added
     * directly rather than passed through I16Data. Trace for flag 81 with "230416" (codes 32, 33,
     * 30, 34, 31, 36): 129 + 304 + 10 + 35 + 64 + 12 = 554 = 0x22a, giving "2a".
     */
    private static String checkSix(String startMarkZ, String z1, String z2, String z3, String z4, String z5, String z6, int char_len) {
        int startmz = Integer.valueOf(startMarkZ);
        int int_z1 = Integer.valueOf(z1);
        int int_z2 = Integer.valueOf(z2);
        int int_z3 = Integer.valueOf(z3);
        int int_z4 = Integer.valueOf(z4);
        int int_z5 = Integer.valueOf(z5);
        int int_z6 = Integer.valueOf(z6);
        int z_start = I16Data(startmz);
        int z_1 = I16Data(int_z1);
        int z_2 = I16Data(int_z2);
        int z_3 = I16Data(int_z3);
        int z_4 = I16Data(int_z4);
        int z_5 = I16Data(int_z5);
        int z_6 = I16Data(int_z6);
        int len = 12;
        //累加校验
        int c1_sum = z_start + z_1 + z_2 + z_3 + z_4 + z_5 + z_6 + 10 + 35 + 64 + len;
        Log.e("err", "　z_start=" + z_start + " z_1=" + z_1 + " z_2=" + z_2 + " z_3=" + z_3 + " z_4=" + z_4 + " z_5=" + z_5 + " z_6=" + z_6 + " z_len=" + len);
        Log.e("err", "　len=" + len + " c1_sum=" + c1_sum);
        String I16_sum = Integer.toHexString(c1_sum);
        if (I16_sum.length() >= 3) {
            //如果转换后的字符串长度超过2则只保留最后两位
            check_last = I16_sum.substring(I16_sum.length() - 2);
            I16_sum = check_last;
        }
        return I16_sum;
    }

    /**
     * 将十进制数的各位数字按十六进制的位来解读（如 10 -> 0x10 = 16），不在 8~99 范围内的返回 0
     */
    private static int I16Data(int data) {
        int I16 = 0;
        // For 8 to 99 the table equals (data / 10) * 16 + data % 10; for example, 35 gives 0x35 =
        // 53 and 82 gives 0x82 = 130. Callers here pass only flags 80 to 83, digit codes 30 to 39
        // and lengths 8 and 9. Values 0 to 7 and anything above 99 fall to default and add 0 to a
        // checksum.
        switch (data) {
            case 8:
                I16 = 8;
                break;
            case 9:
                I16 = 9;
                break;
            case 10:
                I16 = 16;
                break;
            case 11:
                I16 = 17;
                break;
            case 12:
                I16 = 18;
                break;
            case 13:
                I16 = 19;
                break;
            case 14:
                I16 = 20;
                break;
            case 15:
                I16 = 21;
                break;
            case 16:
                I16 = 22;
                break;
            case 17:
                I16 = 23;
                break;
            case 18:
                I16 = 24;
                break;
            case 19:
                I16 = 25;
                break;
            case 20:
                I16 = 32;
                break;
            case 21:
                I16 = 33;
                break;
            case 22:
                I16 = 34;
                break;
            case 23:
                I16 = 35;
                break;
            case 24:
                I16 = 36;
                break;
            case 25:
                I16 = 37;
                break;
            case 26:
                I16 = 38;
                break;
            case 27:
                I16 = 39;
                break;
            case 28:
                I16 = 40;
                break;
            case 29:
                I16 = 41;
                break;
            case 30:
                I16 = 48;
                break;
            case 31:
                I16 = 49;
                break;
            case 32:
                I16 = 50;
                break;
            case 33:
                I16 = 51;
                break;
            case 34:
                I16 = 52;
                break;
            case 35:
                I16 = 53;
                break;
            case 36:
                I16 = 54;
                break;
            case 37:
                I16 = 55;
                break;
            case 38:
                I16 = 56;
                break;
            case 39:
                I16 = 57;
                break;
            case 40:
                I16 = 64;
                break;
            case 41:
                I16 = 65;
                break;
            case 42:
                I16 = 66;
                break;
            case 43:
                I16 = 67;
                break;
            case 44:
                I16 = 68;
                break;
            case 45:
                I16 = 69;
                break;
            case 46:
                I16 = 70;
                break;
            case 47:
                I16 = 71;
                break;
            case 48:
                I16 = 72;
                break;
            case 49:
                I16 = 73;
                break;
            case 50:
                I16 = 80;
                break;
            case 51:
                I16 = 81;
                break;
            case 52:
                I16 = 82;
                break;
            case 53:
                I16 = 83;
                break;
            case 54:
                I16 = 84;
                break;
            case 55:
                I16 = 85;
                break;
            case 56:
                I16 = 86;
                break;
            case 57:
                I16 = 87;
                break;
            case 58:
                I16 = 88;
                break;
            case 59:
                I16 = 89;
                break;
            case 60:
                I16 = 96;
                break;
            case 61:
                I16 = 97;
                break;
            case 62:
                I16 = 98;
                break;
            case 63:
                I16 = 99;
                break;
            case 64:
                I16 = 100;
                break;
            case 65:
                I16 = 101;
                break;
            case 66:
                I16 = 102;
                break;
            case 67:
                I16 = 103;
                break;
            case 68:
                I16 = 104;
                break;
            case 69:
                I16 = 105;
                break;
            case 70:
                I16 = 112;
                break;
            case 71:
                I16 = 113;
                break;
            case 72:
                I16 = 114;
                break;
            case 73:
                I16 = 115;
                break;
            case 74:
                I16 = 116;
                break;
            case 75:
                I16 = 117;
                break;
            case 76:
                I16 = 118;
                break;
            case 77:
                I16 = 119;
                break;
            case 78:
                I16 = 120;
                break;
            case 79:
                I16 = 121;
                break;
            case 80:
                I16 = 128;
                break;
            case 81:
                I16 = 129;
                break;
            case 82:
                I16 = 130;
                break;
            case 83:
                I16 = 131;
                break;
            case 84:
                I16 = 132;
                break;
            case 85:
                I16 = 133;
                break;
            case 86:
                I16 = 134;
                break;
            case 87:
                I16 = 135;
                break;
            case 88:
                I16 = 136;
                break;
            case 89:
                I16 = 137;
                break;
            case 90:
                I16 = 144;
                break;
            case 91:
                I16 = 145;
                break;
            case 92:
                I16 = 146;
                break;
            case 93:
                I16 = 147;
                break;
            case 94:
                I16 = 148;
                break;
            case 95:
                I16 = 149;
                break;
            case 96:
                I16 = 150;
                break;
            case 97:
                I16 = 151;
                break;
            case 98:
                I16 = 152;
                break;
            case 99:
                I16 = 153;
                break;
            default:
                break;
        }
        return I16;
    }

    /**
     * For a sum of 3 or more, i always works out to 1, so the first decimal character is dropped;
     * for example, 345 becomes "45" and 12 becomes "2". Sums below 3, including negative ones, are
     * returned whole.
     */
    private static String cutSum(long sum) {
        String s_sum = sum + "";
        if (sum >= 3) {
            //累加值不小于3时去掉首位数字
            int s_len = s_sum.length();
            int i = s_len - (s_len - 1);
            s_sum = s_sum.substring(i);
        }
        return s_sum;
    }

    /**
     * 函数说明：向硬件发送数据
     *
     * @param be   蓝牙服务
     * @param data 发送的数据
     */
    public static void sendData(BluetoothLeService be, String data) {
        // Writes to the first characteristic of the last service in the list from
        // getSupportedGattServices. Which characteristic that is depends on the order in which the
        // services are reported. The text-hex frame is handed to BluetoothUtils.hex2byte as its
        // ASCII bytes.
        byte[] value = new byte[20];
        BluetoothGattCharacteristic btgattchar = null;
        // A null service, an empty service list or an empty characteristic list each only log a
        // message. The method returns normally in every case, so the caller gets no sign that a
        // frame was dropped.
        if (be != null) {
            List<BluetoothGattService> btgattservices = be.getSupportedGattServices();
            if (btgattservices.size() > 0) {
                BluetoothGattService btgattservice = btgattservices.get(btgattservices.size() - 1);
                List<BluetoothGattCharacteristic> btgattchars = btgattservice.getCharacteristics();

                if (btgattchars.size() > 0) {
                    btgattchar = btgattchars.get(0);
                    // A single signed byte 0 is stored first. When data is non-empty, it is
                    // replaced by the decoded frame before the write. When data is empty, no write
                    // is issued and the characteristic keeps that 0.
                    value[0] = (byte) (0x00 & 0xFF);
                    btgattchar.setValue(value[0], BluetoothGattCharacteristic.FORMAT_SINT8, 0);
                    if (!data.equals("")) {
                        byte[] valueData = BluetoothUtils.hex2byte(data.getBytes());
                        btgattchar.setValue(valueData);
                        be.writeCharacteristic(btgattchar);
                    }
                } else {
                    Log.e("err", "List<BluetoothGattCharacteristic>的--Characteristic个数<0！！！");
                }
            } else {
                Log.e("err", "List<BluetoothGattService>的--Service个数<0！！！");
            }
        } else {
            Log.e("err", "请重新连接设备！！！");
        }
    }

}
