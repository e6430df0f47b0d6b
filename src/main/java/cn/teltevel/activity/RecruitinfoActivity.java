/*
 * Shows a recruitment image for the user's city. onCreate shows the progress dialog and calls
 * loadLayout, which asks the server for the city record on a background thread. The handler then
 * reads the cached "city" list and calls setData, which builds the page and forms the image URL
 * from the imgUrl resource plus the first row's cityname. showImage downloads the file if it is
 * not cached, decodes it at reduced cost and shows it. Every exit path dismisses the progress
 * dialog.
 */
package cn.teltevel.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecruitinfoActivity extends CommonActivity{
	private List<Map<String, Object>> dataList = null;	
	private Bitmap bitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The progress dialog is opened before the layout exists. setData and showImage are
		// responsible for dismissing it on each outcome.
		showPD(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadLayout();
	}
	
    /**
     * 设置数据
     */
    private void setData(){
    	setContentView(R.layout.menudetail_page);
    	//头部标题	
       	titleButtonManage(this, false, false, "\u62db\u8058\u4fe1\u606f", "");
       
       	// 显示招聘页面图片
       	ImageView recruitView = (ImageView)findViewById(R.id.menuImageView);
		recruitView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// A null list means no city data arrived, so the no-network dialog is shown instead of an
		// image.
		if(dataList != null){
			Log.d("tt","ttt__" + getResources().getString(R.string.imgUrl) + dataList.get(0).get("cityname"));
			showImage(getResources().getString(R.string.imgUrl) + dataList.get(0).get("cityname"), recruitView);
		}else{
			progress.dismiss();
			showIsNotNetworkDialog(this);
		}
    }
    
    /**
	 * 展示图片
	 * @param imgurl
	 */
	@Override
	public void showImage(String imgurl,ImageView v){
		try{
			//缓存中不存在
			if(filePathName(imgurl)==null){
				//网络检查
				if(!isNetworkAvailable(this)){
					showIsNotNetworkDialog(this);
					progress.dismiss();
					return;
				}else{
				//图片下载
					downLoadImg(imgurl);
				}
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel instead of four. Together with the sample size,
			// this lowers the memory needed for a large image.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			KeyValueBean citybean = getIdcity();
			Log.d("tsts", "tsts" + citybean.getValue());
			// The city id "194" is decoded at full size. Every other city uses inSampleSize 3,
			// which makes the decoded bitmap smaller than the file.
			if("194".equals(citybean.getValue())){
				options.inSampleSize = 1;
			}else{
				options.inSampleSize = 3;
			}
			bitmap = BitmapFactory.decodeFile(filePathName(imgurl),options);
			
			v.setImageBitmap(bitmap);
			progress.dismiss();
		}catch(Throwable e){
			Log.e("gbmp", "MEMORY OVERFLOW");
			e.printStackTrace();
			progress.dismiss();
		}
	}
    
    /**
     * 画面加载
     */
    public void loadLayout(){
    	Handler msgHandle = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// The handler ignores the message content and reads the reply from the cached list
	    		// under the key "city".
	    		dataList = getMinaDataList("city");
	    		setData();
	    		super.handleMessage(msg);
	    	}
	    };
	    new Thread(){
	    	public void run(){
	    		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
	    		
	    		listparam.add(getIdcity());
	    		conMinaServer2("CityList", "viewCityRec", listparam, msgHandle);
	    	};
	    }.start();
    }
}
