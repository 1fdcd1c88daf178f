/*
 * Static helpers that print text through the connection service that ConnectActivity stored in
 * ApplicationEx. When the application reports no open connection, serialPrintOutput and print
 * start ConnectActivity for result PRINT_TASK instead of printing, so the text is not sent and the
 * caller has to print again once connected. serialPrintOutput wraps the service in a
 * CommunicateManager and an AsynPrinter on the handler's looper and reports the outcome in toasts.
 * print runs callback.beforPrint and the send inside a JwtTask, then afterPrint in showResult.
 */
package com.selvelix.jwt.printer;

import android.content.Intent;

import com.selvelix.jwt.acty.CommonActivity;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.core.bt.SerialPortService;
import com.selvelix.jwt.corewise.asynctask.AsynPrinter;
import com.selvelix.jwt.corewise.logic.CommunicateManager;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.util.ToastUtil;

public class Print {
	/**
	 * Request code the calling activity receives in its own result handler after ConnectActivity
	 * finishes.
	 */
	public static final int PRINT_TASK = 0;
	/**
	 * 串口打印
	 * */
	public static void serialPrintOutput(final CommonActivity act,
			String printerBuffer, MessageHandler msgHandler) {
		ApplicationEx application = (ApplicationEx) act.getApplication();
		if (!application.isOpen()) {// 没有打开
			Intent intent = new Intent(act, ConnectActivity.class);
			act.startActivityForResult(intent, PRINT_TASK);
		}else {
			// Requires the stored service to be a SerialPortService, the one set up for CP810S;
			// any other service type fails this cast.
			SerialPortService service = (SerialPortService) application.getmChatService();
			CommunicateManager cm = new CommunicateManager();
			cm.setCommunicateService(null,service);
			AsynPrinter printer = new AsynPrinter(msgHandler.getLooper(),cm);
			
			printer.setOnPrinterListener(new AsynPrinter.OnPrinterListener() {
				@Override
				public void onPrinterSuccess() {
					ToastUtil.showToast(act, "打印完成");
				}

				@Override
				public void onPrinterFail(int status) {
					// Only status 2 and status 3 produce a message; any other failure status is
					// silent.
					if(status == 2){
						ToastUtil.showToast(act, "打印机缺纸");
					}else if (status == 3) {
						ToastUtil.showToast(act, "打印超时，失败！");
					}
				}
			});
			printer.Printf(printerBuffer);
		}
	}
	
	public static void PrintOutput(ApplicationEx applicationEx,String printerBuffer,MessageHandler msgHandler) {
			// Sends the whole buffer in a single sendText call on the caller's thread; print calls
			// it from a JwtTask.
			applicationEx.getmChatService().sendText(printerBuffer);
	}
	
	public static void print(final CommonActivity act,final String str,final callback call){
		final ApplicationEx application = (ApplicationEx) act.getApplication();
		if(!application.isOpen()){//没有打开
			Intent intent = new Intent(act, ConnectActivity.class);
			act.startActivityForResult(intent, PRINT_TASK);
		}else {
			JwtTask task = new JwtTask(act, act.msgHandler,new Executeable() {
				@Override
				public void showResult(Object rst) {
					// Exceptions from afterPrint are caught here and reported through
					// msgHandler.info, not thrown.
					try {
						call.afterPrint();
					} catch (Exception e) {
						e.printStackTrace();
						act.msgHandler.info(e.getMessage());
					}
				}
				
				@Override
				public Object executeTask(String... params) throws Exception {
					// Runs before the send, so an exception thrown here stops the text from being
					// sent.
					call.beforPrint();
					Print.PrintOutput(application,str, act.msgHandler);
					return null;
				}
			});
			task.execute();
		}
	}
	
	/**
	 * 打印状态监听
	 * */
	public interface callback{
		/**
		 * 打印之前 
		 * @throws Exception 可以抛出异常，用以中止打印
		 * */
		void beforPrint() throws Exception;
		/**
		 * 打印之后 
		 * */
		void afterPrint() throws Exception;
	}
	
}
