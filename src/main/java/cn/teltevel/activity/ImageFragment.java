package cn.teltevel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

// Instances of this class are fragments representing a single
// object in our collection.
@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment implements View.OnClickListener {
	private int imageId;
	private int count;
	
	/**
	 * The click handler relies on the host being an IndexActivity2; the cast throws for any other
	 * context. Taken again from the host when the view is created.
	 */
	private IndexActivity2 host;
	
	public ImageFragment(int imageId, Context context, int count) {
		super();
		
		this.imageId = imageId;
		this.count = count;
		// kept in the arguments, which the system hands back when it recreates the fragment
		Bundle args = new Bundle();
		args.putInt("imageId", imageId);
		args.putInt("count", count);
		setArguments(args);
		
        host = (IndexActivity2) context;
	}
	
	/**
	 * Used when the system recreates the fragment; imageId and count come back from the
	 * arguments and the host from the activity.
	 */
	public ImageFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageId = getArguments().getInt("imageId");
		count = getArguments().getInt("count");
		host = (IndexActivity2) getActivity();
		// The last two arguments ensure LayoutParams are inflated properly.
		View rootView = inflater.inflate(R.layout.fragment_image, container,
				false);

		ImageView mImageView = (ImageView) rootView
				.findViewById(R.id.imageView1);
		mImageView.setImageResource(imageId);
		// The tag holds the banner position that onClick uses to choose a target.
		mImageView.setTag(count);
		mImageView.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Positions 0 to 2 open their own banner pages; any other count does nothing.
		if(v.getTag().toString().equals("0")) 
        {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			intent.setClass(host, Bannerto01.class);
			startActivity(intent);

        } else if(v.getTag().toString().equals("1")) {
        	Intent intent = new Intent();
  			Bundle bundle = new Bundle();
  			intent.putExtras(bundle);
  			intent.setClass(host, Bannerto02.class);
  			startActivity(intent);
            		
          } else if(v.getTag().toString().equals("2")) {
        	  Intent intent = new Intent();
    			Bundle bundle = new Bundle();
    			intent.putExtras(bundle);
    			intent.setClass(host, Bannerto03.class);
    			startActivity(intent);
            
          }
	}
	
}
