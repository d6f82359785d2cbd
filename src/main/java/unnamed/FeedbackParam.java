/*
 * Wraps an inflated row with a text label, a progress bar, a background area and a divider line.
 * Callers switch the row between not-downloaded, downloading and downloaded looks. Only the
 * downloading look shows the progress bar, and the downloaded look uses a different text colour.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

public class FeedbackParam extends RelativeLayout{

	private TextView tv;
	private ProgressBar pb;
	private RelativeLayout rl;
	private View line;
	public FeedbackParam(Context context) {
		super(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(R.layout.relativelayoutforplugin, null);
		tv = (TextView)v.findViewById(R.id.tv);
		pb = (ProgressBar)v.findViewById(R.id.pb);
		rl = (RelativeLayout)v.findViewById(R.id.rl);
		line = v.findViewById(R.id.line);
		addView(v);
	}
	
	public void setLine(boolean gone){
		// Invisible rather than gone, so the line still takes up its space.
		if(gone){
			line.setVisibility(View.INVISIBLE);
		}else{
			line.setVisibility(View.VISIBLE);
		}
	}
	
	public ProgressBar getProgressBar(){
		return pb;
	}
	
	public void setTV_Padding(){
		// Sets only a right padding of dp_25 and resets the other three sides to zero.
		tv.setPadding(0, 0, ReaderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_25), 0);
	}
	public void setText(String strContent){
		tv.setText(strContent);
	}
	
	public void setBackgroundColors(int color){
		rl.setBackgroundColor(color);
	}
	
	public void setUIForDownloaded(){
		tv.setTextColor(ReaderApplication.getInstance().getResources().getColor(R.color._b4b4b4));
		pb.setVisibility(View.GONE);
	}
	
	public void setUIForDownloading(){
		tv.setTextColor(ReaderApplication.getInstance().getResources().getColor(R.color._fffff2));
		pb.setVisibility(View.VISIBLE);
	}
	
	public void setUIForUnDownload(){
		tv.setTextColor(ReaderApplication.getInstance().getResources().getColor(R.color._fffff2));
		pb.setVisibility(View.GONE);
	}
}
