/*
 * Drives a built-in printer through the spdev SDK rather than a Bluetooth socket. connect ignores
 * its argument and reports onConnect, then creates the SpDev instance and raises two MiscDevice
 * pins. It then reports success, or on any Throwable releases SpDev and reports failure. sendText
 * re-initialises the printer on every call with this object as the callback, so print outcomes
 * arrive in onPrinterPrint, which only logs them. The byte-level read, write and readCard methods
 * do no I/O.
 */
package com.selvelix.jwt.core.bt;

import android.content.Context;
import android.util.Log;

import com.bw.spdev.Printer;
import com.bw.spdev.SpDev;
import com.bw.spdev.SpDevOpRspCallBack;
import com.bw.spdev.SysCmd;
import com.cydaza.misc.MiscDevice;

/**
 * 840蓝牙串口连接类
 */
public class CFON840ChatServ extends CommonBluetoothChatServ implements
		SpDevOpRspCallBack, CardReadServiceIntf {
	
	private Printer printer;  
    private SpDev spdev;    
    private MiscDevice misPos;    
    private SysCmd sysCmd;
	private Context ctx;

    public CFON840ChatServ(Context context) {
    	ctx = context;
    }

	@Override
	public void sendText(String printerBuffer) {
		
		sysCmd = new SysCmd();
        sysCmd.SysUnLockFunction();
      
        //Printer Init
        printer = Printer.getInstance();
        // Registering this as the SpDevOpRspCallBack is what routes the print status to
        // onPrinterPrint.
        printer.Init(this , ctx);
        printer.SetStep(800);
        printer.SetPrinterPara((short)1250);
        printer.ClearPrintData();
        printer.SetFontSize(18);
        printer.SetLineSpace(24);
        printer.AddString(printerBuffer);
        printer.Print();
	}
	
	@Override
	public int read(byte[] responseData, int timeout) {
		// Always reports zero bytes without touching the buffer.
		return 0;
	}

	@Override
	public void write(byte[] requestData) {
	}

	/** The terminal has no fingerprint module, so no reader answers here (the fingerprint calls fail). */
	@Override
	public int read(byte[] responseData, int offset, int len, int timeout) {
		return -1;
	}

	@Override
	public int readCard(byte[] ret, int mode, int timeout) {
		return -1;
	}

	@Override
	public void connect(Object device) {
		onConnectListener.onConnect();
		try{
			
			spdev = SpDev.getInstance();
			spdev.SpDevCreate();
			spdev.SpDevSetAppContext(ctx);

	        misPos = new MiscDevice("/dev/poss", 80);
	        misPos.setPinHigh(1);
	        misPos.setPinHigh(2);
			
			onConnectListener.onConnectSuccess();
		}  catch (Throwable e) {
			e.printStackTrace();
			// spdev stays null when getInstance itself failed, so release is skipped then.
			if (spdev != null) {
				spdev.SpDevRelease();
			}
			onConnectListener.onConnectFail();
		}
	}

	//--------------------使用Spdev SDK所使用的回调方法-----------------------------------
	@Override
	public int onPrinterPrint(int stat) {
		switch(stat){      
		case 0:{          
			Log.e(null,"print finish");
		}
		break; 
		case -40001:{    
			Log.e(null,"RET_PRINTER_ERR_COMERR");
		}
		break; 
		case -40002:{      
			Log.e(null,"RET_PRINTER_ERR_NOPAPER");
		}
		break;
		case -40003:{       
			Log.e(null,"RET_PRINTER_ERR_HT");
		}
		break;
		case -40004:{       
			Log.e(null,"RET_PRINTER_ERR_BMPLOST");
		}  
		break;
		case -40005:{       
			Log.e(null,"RET_PRINTER_ERR_OTHER");
		}  
		break;
		default:    
			break;
		}   
		// The status is only logged; zero is returned for every code, including the error codes.
		return 0;
	}
	
}
