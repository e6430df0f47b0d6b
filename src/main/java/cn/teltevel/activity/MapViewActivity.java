package cn.teltevel.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * 内建地图: no map can be had here, so the place's name, address and position are shown.
 */
public class MapViewActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because the window rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapview_page);
		titleButtonManage(this, true, false, "\u5730\u56fe", "");

		// The name, address and position come unchanged from the opening intent's extras, under
		// the keys strestname, addr and latlng.
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.name)).setText(bundle.getString("strestname"));
		((TextView) findViewById(R.id.address)).setText(bundle.getString("addr"));
		((TextView) findViewById(R.id.text1)).setText(bundle.getString("latlng"));
	}
}
