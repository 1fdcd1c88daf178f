/*
 * Shows the on-site enforcement menu and starts the chosen screen. The back button opens
 * MainWindow, enter starts an Intent whose action string is taken from the clicked view's tag, and
 * goQZCS opens QZCSTabMainActivity directly.
 */
package com.selvelix.jwt.zhifa;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.qzcs.QZCSTabMainActivity;

/**
 * 现场执法
 */
public class XCZFMainActivity extends JWTActivity{

	View xczf_back;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xczf_main);
        // Runs after setContentView, because findViewById needs the inflated layout.
        addListener();
    }
	
	private void addListener(){
        xczf_back = findViewById(R.id.xczf_back);
    	xczf_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts MainWindow as a new activity; this activity is not finished here.
				Intent intent = new Intent(XCZFMainActivity.this, MainWindow.class);
				XCZFMainActivity.this.startActivity(intent);
				
			}
        });
    }
	
	
	/**
	 * 被调用来进入功能界面
	 * @param target
	 */
	public void enter(View target){	
		
		// The tag must be a String holding an action name; any other tag type makes this cast
		// throw.
		String actionName = (String) target.getTag();
		Log.i(getClass().getName(), "going ..." + actionName);
		
		Intent intent = new Intent(actionName);
		startActivity(intent);
	}
	/**
	 * 进入强制措施
	 * @param target
	 */
	public void goQZCS(View target){
		Log.i(getClass().getName(), "going ...");
		
		Intent intent = new Intent(this, QZCSTabMainActivity.class);
		startActivity(intent);
	}
	
	
}
