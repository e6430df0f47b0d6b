/*
 * Shows one comment in full. The commenter name, time, star value and text are read from the
 * launching Intent's extras under "name", "time", "rb" and "content", and the views are filled
 * synchronously in onCreate before the progress dialog closes.
 */
package cn.teltevel.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

public class CommentItemActivity extends CommonActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        showPD(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_item_page);
        super.titleButtonManage(this,true,false,"点评明细","");
        this.initview();
    }

    @Override
    public void onDestroy() {
    	// Swaps in an empty layout before the base teardown, dropping this screen's views.
    	setContentView(R.layout.view_null);
    	super.onDestroy();
    }
    private void initview(){
        setData();
        progress.dismiss();
    }
    public void setData(){
        Bundle bundle = getIntent().getExtras();
        TextView nameview = (TextView) findViewById(R.id.detail_comment_person);
        TextView timeview = (TextView) findViewById(R.id.detail_comment_time);
        RatingBar rbview = (RatingBar) findViewById(R.id.detail_comment_rb);
        TextView contentview = (TextView) findViewById(R.id.detail_comment_content);
        nameview.setText(bundle.getString("name"));
        timeview.setText(bundle.getString("time"));
        // The star value arrives as a string, and getRattingBarVal turns it into the value
        // setRating takes.
        rbview.setRating(getRattingBarVal(bundle.getString("rb")));
        contentview.setText(bundle.getString("content"));
    }

}
