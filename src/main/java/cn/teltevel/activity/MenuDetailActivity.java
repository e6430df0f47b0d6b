/*
 * Shows one menu image fitted to the screen, titled with the menutitle extra. The path comes from
 * the imgpath extra with each "_si." turned into ".", e.g. a/b_si.jpg becomes a/b.jpg, and
 * showImage loads it into the view. The id field is carried across a saved and restored instance
 * state.
 */
package cn.teltevel.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.List;
import java.util.Map;

// 菜单详细
public class MenuDetailActivity extends CommonActivity {

	private String imgpath;
	private String menutitle;
	private List<Map<String, Object>> dataList = null;
	private int id=0;

	private ImageView iv;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.menudetail_page);
    	
    	ImageView iv = (ImageView) findViewById(R.id.menuImageView);
    	iv.setScaleType(ScaleType.FIT_CENTER);
    	Bundle bundle = this.getIntent().getExtras();
    	
    	// Both the extras bundle and imgpath are required; if either is missing this line throws
    	// before anything is shown.
    	this.imgpath =  bundle.getString("imgpath").replace("_si.", ".");
    	this.menutitle =  bundle.getString("menutitle");
    	 
    	titleButtonManage(this, true, false, menutitle, "");
		 
    	showImage( imgpath, iv);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("id", this.id);
    	 
    	// Dismisses the inherited progress dialog if it is still showing when state is saved.
    	if (progress != null && progress.isShowing()) {
    		progress.dismiss();
    	}
    	
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
    	super.onRestoreInstanceState(savedState);
    	this.id = savedState.getInt("id");
    
    }

	 
}
