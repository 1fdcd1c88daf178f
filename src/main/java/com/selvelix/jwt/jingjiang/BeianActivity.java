/*
 * Shows a form with eight text fields and a two-option radio group, and closes when any of its
 * action buttons is pressed. Choosing an option stores that button's label in type and swaps the
 * two buttons' text colours so that the chosen one uses the highlight colour.
 */
package com.selvelix.jwt.jingjiang;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;

@SuppressLint("ResourceAsColor")
public class BeianActivity extends JWTActivity implements
		RadioGroup.OnCheckedChangeListener {

	EditText et1;
	EditText et2;
	EditText et3;
	EditText et4;
	EditText et5;
	EditText et6;
	EditText et7;
	EditText et8;

	RadioGroup radioGp;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beian);
		et1 = (EditText) findViewById(R.id.editText1);
		et2 = (EditText) findViewById(R.id.editText2);
		et3 = (EditText) findViewById(R.id.editText3);
		et4 = (EditText) findViewById(R.id.editText4);
		et5 = (EditText) findViewById(R.id.editText5);
		et6 = (EditText) findViewById(R.id.editText6);
		et7 = (EditText) findViewById(R.id.editText7);
		et8 = (EditText) findViewById(R.id.editText8);
		radioGp = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGp.setOnCheckedChangeListener(this);

	}

	public void save(View view) {
		finish();
	}

	/**
	 * The back, save and close ids all finish the activity. Any other view id passed here is
	 * ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.xczf_beian_back:
		case R.id.xczf_beian_save_tv:
		case R.id.xczf_beian_close_tv:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button's label becomes type, so type always holds the text of the most
		// recent choice.
		RadioButton rb = (RadioButton) findViewById(checkedId);
		type = rb.getText().toString();
		// Choosing radioButton1 gives it color_new_comm_text_view and gives radioButton2
		// color_new_comm_content. Any other checked id reverses the pair, so exactly one button
		// shows the highlight colour.
		if (checkedId == R.id.radioButton1) {
			setRadioButtonTextColor(R.id.radioButton1,
					R.color.color_new_comm_text_view);
			setRadioButtonTextColor(R.id.radioButton2,
					R.color.color_new_comm_content);
		} else {
			setRadioButtonTextColor(R.id.radioButton1,
					R.color.color_new_comm_content);
			setRadioButtonTextColor(R.id.radioButton2,
					R.color.color_new_comm_text_view);
		}
	}

}
