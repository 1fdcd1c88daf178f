/*
 * Shows the signed-in user's profile fields and lets them change their password from a second
 * panel on the same screen. Profile values come from the user-info map of the application's core
 * Context, and getContext also reapplies any saved service host. A password change is checked
 * locally against the stored login password and a strength rule. It is then sent to the service on
 * a JwtTask, and the stored password is overwritten only when the service returns "1".
 */
package com.selvelix.jwt.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.dalvenia.jwt.core.Context;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.dao.SvcHelper;
import com.selvelix.jwt.util.CommonUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

public class UserInfoActivity extends JWTActivity implements View.OnClickListener {

	
	private TextView m_user_info_update_tv;
	private EditText m_user_info_old_pwd_tv;
	private EditText m_user_info_new_pwd_tv;
	private EditText m_user_info_check_pwd_tv;
	
	private ApplicationEx m_app;
	
	/**
	 * Holds the new password while the request runs, so showResult can save it on success or reset
	 * it to the stored value on failure.
	 */
	private String m_lastPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_info);
		
		InitView();
		InitData();
	}
	
	private void InitView(){
		m_user_info_update_tv = (TextView) findViewById(R.id.user_info_update_tv);
		m_user_info_old_pwd_tv = (EditText) findViewById(R.id.user_info_old_pwd_tv);
		m_user_info_new_pwd_tv = (EditText) findViewById(R.id.user_info_new_pwd_tv);
		m_user_info_check_pwd_tv = (EditText) findViewById(R.id.user_info_check_pwd_tv);
	}
	
	private void InitData(){
		m_app = (ApplicationEx)getApplication(); 
		
		Context context = getContext();
		HashMap<String, String> userInfo = context.getUserInfo();
		
		//phone
		this.setTextView(R.id.user_info_phone_tv, userInfo.get("DHHM"));
		//People
		this.setTextView(R.id.user_info_people_tv, userInfo.get("NAME"));
		//警号
		this.setTextView(R.id.user_info_jh_tv, userInfo.get("JH"));
		//department
		this.setTextView(R.id.user_info_department_tv, userInfo.get("DWMC"));
		//zfdm
		this.setTextView(R.id.user_info_zfdm_tv, userInfo.get("DZDQ"));
		//imei
		this.setTextView(R.id.user_info_imei_tv, userInfo.get("imei"));
		//sim
		this.setTextView(R.id.user_info_sim_tv, userInfo.get("imsi"));
	}
	
	@Override
	public cn.gov.dalvenia.jwt.core.Context getContext()
	{
		ApplicationEx app = (ApplicationEx) getApplication();
		cn.gov.dalvenia.jwt.core.Context context = app.getContext();
		
		SharedPreferences shsrv = getSharedPreferences("share", Activity.MODE_PRIVATE);
		String svcHost = shsrv.getString("SVC_HOST", "");
		
		if (CommonUtil.isnotnull(svcHost))
		{
			context.setServiceURL(svcHost);
		}
		
		return context;
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
			case R.id.user_info_back_iv:
				finish();
				break;
			case R.id.user_info_update_tv://更新密码
				// The screen has two panels, and these cases swap which one is visible instead of
				// opening a new screen.
				setViewVisibile(R.id.user_info_update_layt,View.GONE); 
				setViewVisibile(R.id.user_info_update_pwd_layt,View.VISIBLE);
				break;
			case R.id.user_info_close_tv://关闭用户的信息页面
				finish();
				break;
			case R.id.user_info_pwd_close_tv://关闭更新密码信息
				setViewVisibile(R.id.user_info_update_pwd_layt,View.GONE); 
				setViewVisibile(R.id.user_info_update_layt,View.VISIBLE);
				break;
			case R.id.user_info_pwd_update_tv://保存密码信息
				doSavePwd();
				break;
		}
	}
	
	
	private void doSavePwd(){
		try {
			String oldpassword =
					m_user_info_old_pwd_tv
					.getText().toString();
			String newPassword = m_user_info_new_pwd_tv
					.getText().toString();
			String confirmPassword = m_user_info_check_pwd_tv
					.getText().toString();

			// The checks run in a fixed order: old password not empty, old password equal to the
			// stored login_pwd, new password strong enough, then the confirmation matching. Each
			// failure shows a toast and stops before any request is made.
			if (TextUtils.isEmpty(oldpassword)) {
				Toast.makeText(this, "原始密码不能为空", Toast.LENGTH_LONG).show();
				return ;
			} else {
				String lastPwd = m_app.m_sharedPref.getPrefValue("login_pwd", "");
				
				if(!lastPwd.equals(oldpassword)){
					Toast.makeText(this, "原始密码输入不正确", Toast.LENGTH_LONG).show();
					return ;
				}
				if (!CheckSecurity(newPassword)) {
					Toast.makeText(this, "密码至少需由字母，数字，特殊字符中的两种组成且不得少于8位",
							Toast.LENGTH_LONG).show();
					return ;
				} 
				
				if (!newPassword.equals(confirmPassword)) {
					Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
					return ;
				}
			}
			//保存密码信息
			
			m_lastPassword = newPassword;
			JwtTask task = new JwtTask(this,msgHandler);
			task.setExe(new Executeable() {
				
					@Override
					public Object executeTask(String... params) throws Exception
					{
						// The password fields are read again here instead of using the values
						// validated above, so whatever they hold when the task runs is what gets
						// sent.
						SvcHelper svcHelper = new SvcHelper(getContext().getUserInfo(), getContext().getServiceURL());
						
						String oldpassword =
								m_user_info_old_pwd_tv
								.getText().toString();
						String newpassword = m_user_info_new_pwd_tv.getText().toString();
						
						String rst = svcHelper.changePassWord(oldpassword, newpassword);
						
						return rst;
					}
			
					@Override
					public void showResult(Object rst)
					{
						// The service signals success only with the string "1"; anything else,
						// including null, is a failure and is shown to the user.
						if(!"1".equals(rst)){
							info("密码修改失败!"+rst);
														
							m_lastPassword = m_app.m_sharedPref.getPrefValue("login_pwd", "");
						}else{
							info("密码修改成功");
							
							//修改成功,将修改后的密码保存到本地
							m_app.m_sharedPref.setPrefValue("login_pwd", m_lastPassword);
							
							m_user_info_update_tv.setText("修改密码");
						}
					}
				});
			task.execute();
			 
			
		} catch (Exception e) {
			info(e.getMessage());
		}
	}
	
	public static boolean CheckSecurity(String passWord) {
		// The negative lookaheads reject strings made only of digits, only of letters, or only of
		// _, # and @, and the rest requires at least 8 characters of any kind. For example,
		// "12345678" and "abcdefgh" fail, "abc123" is too short, and "abcd1234" passes.
		String regex = "(?!^\\d+$)(?!^[a-zA-Z]+$)(?!^[_#@]+$).{8,}";
		return Pattern.matches(regex, passWord);
	}
	
	private void setTextView(int vId,String title){
		TextView tv = (TextView) findViewById(vId);
		tv.setText(title);
	}
}
