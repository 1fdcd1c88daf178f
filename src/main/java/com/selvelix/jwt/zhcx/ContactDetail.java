/*
 * Shows one contact's details from the "person" map sent in the intent extras. It fills text
 * fields, wires call and SMS buttons to the cmcc and chinanet numbers, and loads a photo named
 * after the person. The photo is fetched on a worker thread through Html.fromHtml with a network
 * ImageGetter. The result goes back to the UI thread through showPhoto, which blanks the view if
 * imgErr was set during the fetch.
 */
package com.selvelix.jwt.zhcx;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class ContactDetail extends JWTActivity {
	boolean imgErr = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		Intent intent = getIntent();
		// Without extras, or without a "person" entry, the window is hidden and only an info
		// message is shown.
		if(intent.getExtras() != null) {
			Map<String, String> person = (Map<String,String>)intent.getExtras().getSerializable("person");
			if(person != null) {
				showDetail(person);
				initBtn(person);
				return;
			}
		}
		this.setVisible(false);
		info("无详情");
	}
	
	private void initBtn(Map<String,String> person) {
		ImageButton btn1 = (ImageButton)findViewById(R.id.imageButton1);
		ImageButton btn2 = (ImageButton)findViewById(R.id.imageButton2);
		ImageButton btn3 = (ImageButton)findViewById(R.id.imageButton3);
		ImageButton btn4 = (ImageButton)findViewById(R.id.imageButton4);
		
		// Each button carries its number as its tag, so one shared listener can serve both the
		// cmcc buttons and the chinanet buttons.
		btn1.setTag(person.get("cmcc"));
		btn2.setTag(person.get("cmcc"));
		btn3.setTag(person.get("chinanet"));
		btn4.setTag(person.get("chinanet"));
		
		View.OnClickListener phone = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+(String)view.getTag()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};
		
		View.OnClickListener sms = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The smsto: URI opens a message composer addressed to the tagged number.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+(String)view.getTag()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};
		
		btn1.setOnClickListener(phone);
		btn2.setOnClickListener(sms);
		btn3.setOnClickListener(phone);
		btn4.setOnClickListener(sms);
	}

	void showDetail(Map<String, String> person) {
		TextView person_name = (TextView)findViewById(R.id.person_name);
		TextView person_dept = (TextView)findViewById(R.id.person_dept);
		TextView person_position = (TextView)findViewById(R.id.person_position);
		TextView person_short = (TextView)findViewById(R.id.person_short);
		TextView person_inner = (TextView)findViewById(R.id.person_inner);
		TextView photo = (TextView) findViewById(R.id.person_img);
		
		TextView person_phone_cmcc = (TextView)findViewById(R.id.person_phone_cmcc);
		TextView person_phone_ct = (TextView)findViewById(R.id.person_phone_ct);
		
		LinearLayout cmcc = (LinearLayout)findViewById(R.id.linearLayout1);
		LinearLayout ct = (LinearLayout)findViewById(R.id.linearLayout2);
		
		// A carrier block is hidden when its number is null or empty, and the other fields are
		// still filled.
		if(person.get("cmcc") == null || "".equals(person.get("cmcc"))) {
			cmcc.setVisibility(View.GONE);
		}
		if(person.get("chinanet") == null || "".equals(person.get("chinanet"))) {
			ct.setVisibility(View.GONE);
		}
				
		person_name.setText(person.get("name"));
		person_dept.setText(person.get("department"));
		person_position.setText(person.get("position"));
		person_short.setText(person.get("short_number"));
		person_inner.setText(person.get("inner_number"));
		person_phone_cmcc.setText(person.get("cmcc"));
		person_phone_ct.setText(person.get("chinanet"));
		
		// The photo file is looked up by the display name, so two contacts with the same name
		// resolve to the same image.
		showImage(photo,person.get("name"));
	}

	private void showImage(final TextView photo,final String name) {
		// The getter runs synchronously inside Html.fromHtml, so imgErr is already set when it is
		// checked below. Both run on a worker thread, since the getter reads from the network.
		final Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				String url = "http://"+getContext().getServiceURL() + "/" + source;
				debug("图片地址："+url);
				try {
					URL imageUrl = new URL(url);
					InputStream is = imageUrl.openStream();
					//设置显示宽度,保持纵横比不变
					drawable = Drawable.createFromStream(is, "");
					is.close();
					int wid = 100;
					// The width is fixed at 100 and the height is scaled by integer division; for
					// example, a 300x400 image gives 400*100/300 = 133.
					int hig = drawable.getIntrinsicHeight()*wid/drawable.getIntrinsicWidth();
					drawable.setBounds(0, 0, wid, hig);
				} catch (Exception e) {
					imgErr = true;
					e.printStackTrace();
					drawable = null;
				}
				return drawable;
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uri.encode escapes the name so that spaces or non-ASCII characters form a valid
				// path segment in the src attribute.
				final Spanned ss = Html.fromHtml("<img src=\"jyzp/" + Uri.encode(name)+ ".jpg\"/>", imageGetter, null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPhoto(photo, ss);
					}
				});
			}
		}).start();
	}

	private void showPhoto(TextView photo, Spanned ss) {
		photo.setText(ss);
		
		// On failure the text set just above is cleared, removing whatever fromHtml put in place
		// of the missing picture.
		if(imgErr) {
			photo.setText("");
		}
	}

}
