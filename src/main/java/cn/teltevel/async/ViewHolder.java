/*
 * Groups two TextViews and one ImageView as package-private fields, with no behavior.
 */
package cn.teltevel.async;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder  
{  
    TextView text;   
    TextView sort;   
    ImageView icon;   
}
