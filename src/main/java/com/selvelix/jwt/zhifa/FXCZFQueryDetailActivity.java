/*
 * Shows a detail text handed over by the launching screen: onCreate loads the layout, reads the
 * "detail" string extra and puts it into one TextView.
 */
package com.selvelix.jwt.zhifa;

import android.os.Bundle;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;

public class FXCZFQueryDetailActivity extends JWTActivity {

    String detailStr = null;
    TextView detailTV = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fxczf_query_detail);
        detailTV = (TextView)findViewById(R.id.fxczf_query_res_text);
        // A missing extra gives null, which setText shows as empty text.
        detailStr = getIntent().getStringExtra("detail");
        detailTV.setText(detailStr);
    }
}
