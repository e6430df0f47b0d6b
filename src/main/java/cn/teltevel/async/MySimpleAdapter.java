package cn.teltevel.async;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.teltevel.activity.CommonActivity;
import cn.teltevel.activity.DetailActivity;
import cn.teltevel.activity.R;
import cn.teltevel.dialogs.SpecialUserInfoDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An adapter that maps a list of Maps to views defined in an XML file,
 * showing two entries of the list in each row (one when built without to2).
 * 
 * The ViewBinder interface can be used to process data in order to bind it to
 * views.
 */
public class MySimpleAdapter extends SimpleAdapter {
    private AsyncImageLoader imageLoader = new AsyncImageLoader();
    private Map<Integer,View> viewMap = new HashMap<Integer,View>();
    private int mResource;
    private int mDropDownResource;
    private LayoutInflater mInflater;
    private List<? extends Map<String, ?>> mData;
	private Context context;
    private int[] mTo2;
    private ImageView headerimgIv;
    private int screenWidth;
    private SimpleAdapter.ViewBinder mViewBinder;
    
    private String[] mFrom;
    private int[] mTo;
    private CommonActivity saActivity;
    private LinearLayout searchfristlayout;
    private LinearLayout searchsecondlayout;
    private String singleFlg = "false";
    private Activity activitycontext;

    /**
     * Constructor
     *
     * @param context The context where the View associated with this
     *                SimpleAdapter is running
     * @param data A List of Maps. Each entry in the List corresponds
     *             to one item. The Maps contain the data for
     *             each item, and should include all the entries specified
     *             in "from"
     * @param resource Resource identifier of a view layout that defines
     *                 the views for this list item. The layout file should
     *                 include at least those named views defined in "to"
     * @param from A list of column names that will be added to the Map
     *             associated with each item.
     * @param to The views that should display column in the "from" parameter.
     *           The first N views in this
     *           list are given the values of the first N columns in the
     *           from parameter.
     */
    public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to, int cout) {
        super(context,data,resource,from,to);
        this.context=context;
        mData = data;
        mResource = setmDropDownResource(resource);
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to,int[] to2, int cout,int width,Activity activitycontext) {
		super(context,data,resource,from,to);
		this.context=context;
		mData = data;
		mResource = setmDropDownResource(resource);
		mFrom = from;
		mTo = to;
		
		mTo2 = to2;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screenWidth = width;
		this.activitycontext = activitycontext;
	}
    
    public void setDataList(List<? extends Map<String, ?>> data) {
    	mData = data;
    }

	@Override
	public int getCount() {// 行数，每行显示两条数据
		// Each row shows two items, so an odd count adds one half-empty row. For example, 5 items
		// give 5/2 + 5%2 = 3 rows. Without mTo2 each row shows one item.
		if (mTo2 == null) return mData.size();
		return mData.size() / 2 + mData.size() % 2;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	
    /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
      return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(final int position, View convertView, ViewGroup parent, int resource) {
        // Built rows are cached by row position in viewMap, and convertView is never reused.
        View v = viewMap.get(position);
        // A row is inflated and bound the first time it is requested. Later requests return the
        // cached view without rebinding, so changes to mData after the first build do not reach
        // rows already built.
        if(v == null){
			try{
				v = mInflater.inflate(resource, parent, false);
				if(resource == R.layout.search_list_item){
					
					saActivity = (CommonActivity) this.activitycontext;
                	// Each half-row image is a square of half the screen width minus 7 px. For
                	// example, a width of 720 gives 353 x 353.
                	int headerimgwidth = screenWidth / 2 - 7;
                	int headerimgheight = headerimgwidth;
                	
                	headerimgIv = (ImageView) v.findViewById(R.id.searchheadimg);
        			headerimgIv.setLayoutParams(new LinearLayout.LayoutParams(headerimgwidth, headerimgheight));
        			searchfristlayout = (LinearLayout) v.findViewById(R.id.searchfristlayout);
        			searchsecondlayout = (LinearLayout) v.findViewById(R.id.searchsecondlayout);
        			searchfristlayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// The left half of row n is item 2n and the right half is item 2n+1.
							// For example, row 2 shows items 4 and 5.
							saActivity.onItemClick(mData.get(position * 2));
						}
					});
        			// On the last row with an odd item count the right half is hidden. singleFlg
        			// then stops the right-hand item from being bound below, because index 2n+1
        			// would be past the end of mData.
        			if(this.getCount() == position + 1){
        				if(mData.size() % 2 == 1){
        					searchsecondlayout.setVisibility(View.INVISIBLE);
        					singleFlg = "true";
        				}else{
        					searchsecondlayout.setVisibility(View.VISIBLE);
        					singleFlg = "false";
        					searchsecondlayout.setOnClickListener(new View.OnClickListener() {
    	    					
    							@Override
    							public void onClick(View view) {
    								saActivity.onItemClick(mData.get(position * 2 + 1));
    							}
    	    				});
        				}
        			}else{
        				singleFlg = "false";
        				searchsecondlayout.setOnClickListener(new View.OnClickListener() {
        					
							@Override
							public void onClick(View view) {
								saActivity.onItemClick(mData.get(position * 2 + 1));
							}
        				});
        			}
        			
        			headerimgIv = (ImageView) v.findViewById(R.id.searchheadimg2);
        			headerimgIv.setLayoutParams(new LinearLayout.LayoutParams(headerimgwidth, headerimgheight));
                }
                           
			}catch(Exception e){
				
			}
			
			final int first = mTo2 == null ? position : position * 2;
			final int cnt = mTo.length;
	            final View[] holder = new View[cnt];
	        	for (int i = 0; i < cnt; i++) {
	            	holder[i] = v.findViewById(mTo[i]);
	            	if("usernicename".equals(mFrom[i])){
	            		holder[i].setOnClickListener(new PublicSquareOnClickListener(first));
	            	}
	            	
	            }
				// bindView reads its holder from the view tag, so the tag must hold the left-hand
				// holder before this bind and be replaced by holder2 before the right-hand bind.
				v.setTag(holder);
				bindView(first, v);
				if (mTo2 == null) {
					viewMap.put(position, v);
					return v;
				}
				
				final int cnt2 = mTo2.length;
	            final View[] holder2 = new View[cnt2];
	        	for (int i = 0; i < cnt; i++) {
	            	holder2[i] = v.findViewById(mTo2[i]);
	            	if("usernicename".equals(mFrom[i])){
	            		holder2[i].setOnClickListener(new PublicSquareOnClickListener((position * 2 + 1 )));
	            	}
	            }
				v.setTag(holder2);
				if("false".equals(singleFlg) && position * 2 + 1 < mData.size()){
					// This skips the right-hand bind when the last row holds a single item.
					bindView(position * 2 + 1, v);
				}
				
				viewMap.put(position, v);
		
				return v;
        }else{
        	return v;
        }
        
    }

	/**
     * <p>Stores the layout resource and returns it.</p>
     *
     * @param resource the layout resource
     */
    public int setmDropDownResource(int resource) {
        this.mDropDownResource = resource;
		return this.mDropDownResource;
    }
    
    public int getmDropDownResource() {
        return this.mDropDownResource;
    }

    /**
     * Template method. See {@link #setViewImage(ImageView, String)}.
     *
     * @param v ImageView to receive an image
     * @param value the value retrieved from the data set
     *
     * @see #setViewImage(ImageView, String)
     */
    @Override
    public void setViewImage(ImageView v, int value) {
        // The int value is treated as a drawable resource id.
        v.setImageResource(value);
    }
    
	public void setRatingBar(RatingBar v, float value) {
	    v.setRating(value);
	}
    /**
     * Loads a drawable from the specified url and sets it as the content of imageView.
     * @param v
     * @param url
     */
    @Override
    public void setViewImage(final ImageView v, String url) {
    	 // Loading runs through AsyncImageLoader, and the image is set in the callback rather than
    	 // here.
    	 imageLoader.loadDrawable(url,
                 new AsyncImageLoader.ImageCallback() {
                 public void imageLoaded(final Drawable imageDrawable, String imageUrl ) {
                     // A null or zero-width drawable leaves the view's current image in place.
                     if(imageDrawable != null && imageDrawable.getIntrinsicWidth()>0 ){
                    	 v.setImageDrawable(imageDrawable);
                     }
                 	 
                 }
         });           
    }
    
    public void setViewImageLol(ImageView v, String url){
    	BitmapFactory.Options options = new BitmapFactory.Options();    
    	// A sample size of 2 halves each dimension, so the decoded bitmap has a quarter of the
    	// pixels.
    	options.inSampleSize = 2;
        Bitmap bm = BitmapFactory.decodeFile(url,options);    
        v.setImageBitmap(bm);
    }
    
    /**
     * 下载图片并保存到本地
     * @param urlStr
     */
    public void downLoadImg(String urlStr)
	{
		InputStream inputStream = null;
		FileOutputStream fos = null;
		File imgFile = null;

		String imgUrl = context.getResources().getString(R.string.imgUrl);
		String imgPath = context.getResources().getString(R.string.imgPath);
		try {
			// For urlStr = imgUrl + "a/b/c.jpg", filename is "c.jpg" and filedir is "a/b/", so the
			// target is imgPath + "a/b//c.jpg".
			String filename = urlStr.substring(urlStr.lastIndexOf("/") + 1);
			String filedir = urlStr.replace(imgUrl, "").replace(filename, "");
			// The resolved target is checked before any network access, so a URL whose path climbs
			// out with ".." never causes a file to be written.
			if (!isInsideImgPath(imgPath, new File(imgPath + filedir + "/" + filename))) {
				return;
			}
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			// 使用HttpURLConnection打开连接

			inputStream = urlConn.getInputStream();

			urlConn.connect();
			// Nothing is written unless the server reports a positive content length.
			int fileSize = urlConn.getContentLength();
			if (fileSize > 0 && inputStream != null) {
				File dirfile = new File(imgPath + filedir);
				imgFile = new File(imgPath + filedir + "/" + filename);
				if (!dirfile.exists())
					dirfile.mkdirs();
				if (!imgFile.exists())
					imgFile.createNewFile();

				fos = new FileOutputStream(imgFile);

				// The buffer is a tenth of the reported size, at least one byte. For example, 1000
				// bytes gives a 100-byte buffer, which is refilled until the stream ends.
				byte[] buf = new byte[Math.max(fileSize / 10, 1)];
				int numread = 0;

				while ((numread = inputStream.read(buf, 0, buf.length)) != -1) {
					fos.write(buf, 0, numread);
				}
				fos.flush();

			}
		} catch (IOException e) {
			System.out.println(e.toString());
			// A download cut short leaves no file, so it is not later taken for a cached image.
			if (imgFile != null) imgFile.delete();
		} finally {
			// Both streams are closed here whatever happened above, and any failure while closing
			// is ignored.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}
    
    /**
     * Returns the local cached path for an image URL, or null when the file is not yet downloaded
     * or would fall outside imgPath.
     */
    private String filePathName(String url){
    	String imgUrl = context.getResources().getString(R.string.imgUrl);		
		String imgPath = context.getResources().getString(R.string.imgPath);
    	String filename = url.substring(url.lastIndexOf("/") + 1);
		String filedir = url.replace(imgUrl,"").replace(filename, "");
		File imgFile = new File(imgPath+ filedir + "/" + filename);
		if(isInsideImgPath(imgPath, imgFile) && imgFile.exists()){
    		// filedir already ends with "/", so no separator is added here.
    		return imgPath+ filedir + filename;
    	}else{
    		return null;
    	}
    }

    /**
     * Both paths are canonicalised so that "..", "." and symbolic links are resolved before
     * comparing. If resolution fails the file counts as outside.
     */
    private boolean isInsideImgPath(String imgPath, File file) {
    	try {
    		String base = new File(imgPath).getCanonicalPath();
    		String target = file.getCanonicalPath();
    		// The trailing separator keeps a sibling such as "/img2/x" from matching a base of
    		// "/img".
    		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    		return target.startsWith(prefix);
    	} catch (IOException e) {
    		return false;
    	}
    }

	/**
	 * position here is an index into mData, not a row number. The holder comes from the view tag,
	 * so the caller must set the tag first.
	 */
	private void bindView(int position, View view) {
        final Map dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }

        final ViewBinder binder = mViewBinder;
        final View[] holder = (View[]) view.getTag();
        final String[] from = mFrom;
        final int[] to = mTo;
        final int count = to.length;

        for (int i = 0; i < count; i++) {
            final View v = holder[i];
            if (v != null) {
                final Object data = dataSet.get(from[i]);
                // A missing value is bound as an empty string.
                String text = data == null ? "" : data.toString();
                boolean isOk = false;
                
                if("usernicename".equals(from[i])){
                	// Nickname fields are shown as an underlined "@name" that opens the user
                	// dialog. They bypass the ViewBinder and the type checks below.
                	text = "@" + text;
                	v.setOnClickListener(new PublicSquareOnClickListener((position)));
                	
                	SpannableString content = new SpannableString(text);
                	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                	final TextView tv = (TextView) v;
                	tv.setText(content);
                	continue;
                } else {
                	if (binder != null) {
                		isOk = binder.setViewValue(v, data, text);
                	} else {
                		isOk = false;
                	}
                } 
                
                if (!isOk) { 
                  if (v instanceof Checkable) {
                    if (data instanceof Boolean) {
                      ((Checkable) v).setChecked((Boolean) data);
                    } else {
                      // A Checkable must be bound to a Boolean. Any other value, including null,
                      // fails here.
                      throw new IllegalStateException(v.getClass().getName() +
                            " should be bound to a Boolean, not a "+(data == null ? "<unknown type>" : data.getClass()));
                    }
                  } else if (v instanceof TextView) {
                    // Note: keep the instanceof TextView check at the bottom of these
                    // ifs since a lot of views are TextViews (e.g. CheckBoxes).
                    setViewText((TextView) v, text);
                  } else if (v instanceof ImageView) {
                    if (data instanceof Integer) {
                      setViewImage((ImageView) v, (Integer) data);
                    } else {                       
                      String imgurl = text.toLowerCase();
                      Log.d("loadingimg",imgurl);
                      // Only text ending in one of these image extensions is loaded, compared
                      // case-insensitively. Any other text leaves the ImageView unchanged.
                      if(imgurl.endsWith(".jpg")||imgurl.endsWith(".jpeg")||imgurl.endsWith(".png")||imgurl.endsWith(".gif")||imgurl.endsWith(".bmp")||imgurl.endsWith(".tiff")||imgurl.endsWith(".svg")){
                    	  // When there is no local copy, the image is shown from the network now
                    	  // and saved in the background so that later binds can read the file.
                    	  if(filePathName(text) == null){
                    		  setViewImage((ImageView) v, text);
                    		  final String urlT = text;
                    		  final Handler msgHandle = new Handler() {
                    				public void handleMessage(Message msg) {
                    					super.handleMessage(msg);
                    				}
                    			};
                    			new Thread() {
                    				public void run() {
                    					downLoadImg(urlT); 
                    					Message msg = new Message();
                    					msgHandle.sendMessage(msg);
                    				}
                    			}.start();
                    	  }else{
                    		  // For the search layout the activity displays the cached file; other
                    		  // layouts decode it here at half size.
                    		  if(this.mResource == R.layout.search_list_item){
                        		  saActivity.showImage(text, (ImageView) v);
                        	  }else{
                        		  setViewImageLol((ImageView) v, filePathName(text));
                        	  }
                    	  }                     		                     	  
                      }                      
                    } 
                  } else if (v instanceof RatingBar){
                	  // The rating is always at least 1 and any fraction rounds up. For example,
                	  // 3.2 gives 4, 3 gives 3, and 0.5 or 0 gives 1.
                	  if(data == null || "".equals(data)){
                		  RatingBar ratingBar = (RatingBar) v;
                		  setRatingBar(ratingBar, 1);
                	  }else{
                		  String sdata = data + "";
                		  // A value that is not numeric throws NumberFormatException out of the
                		  // bind.
                		  float value = Float.parseFloat(sdata);
                		  int whole = 0;
                		  if(sdata.indexOf(".") > -1){
                			  whole = Integer.parseInt(sdata.substring(0, sdata.indexOf(".")));
                		  }else{
                			  whole = Integer.parseInt(sdata);
                		  }
                		  float rating = whole;
                		  if(whole == 0){
                			  rating = 1;
                		  }else{
                			  if(value > whole){
                				  rating = whole + 1;
                			  }
                		  }
                		  RatingBar ratingBar = (RatingBar) v;
                		  setRatingBar(ratingBar, rating);
                	  }

                	  
              	  } else { 
                	  throw new IllegalStateException(v.getClass().getName() +
                            " is not a "+
                            " view that can be bounds by this SimpleAdapter");
                  } 
                }
            }
        }		
	}  
	
	/**
	 * Holds a view, its id (-1 when unset) and an arbitrary tag object.
	 */
	public class ViewHolder
	  {
	    public View view;
	    public int viewId = -1;
	    Object data;

	    public ViewHolder()
	    {
	    }

	    public Object getTag()
	    {
	      return this.data;
	    }

	    public void setTag(Object paramObject)
	    {
	      this.data = paramObject;
	    }
	  }
	
	/**
	 * Opens the user info dialog for the item at index. The index counts items in mData, not rows,
	 * and the adapter's context must be a CommonActivity.
	 */
	private class PublicSquareOnClickListener implements View.OnClickListener {
		private int index;
		
    	public PublicSquareOnClickListener(int index) {
    		this.index = index;
    	}
    	
		@Override
		public void onClick(View view) {
			Map<String, Object> data = (Map<String, Object>) mData.get(index);
			CommonActivity ctx = (CommonActivity) context;
			new SpecialUserInfoDialog(DetailActivity.currentActivity, ctx, data).show();

		}

    }
}
