package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LocalResImage {
	
	private Context context;
	private String path;
	
	public LocalResImage(Context context, String path) {
		this.context = context;
		this.path=path;
	}
	
	private static Bitmap decodeResource(Context context, String resid) { 
	/**
	 * resid 为资源 id 的十进制字符串，解析失败时返回null
	 */
	Bitmap bitmap = null; 
	try { 
		// The text after the prefix must be a decimal resource id. Other text throws
		// NumberFormatException, which is caught below and yields null.
		int resId= Integer.parseInt(resid);
		
	  bitmap = BitmapFactory.decodeResource(context.getResources(), resId); 
    } 
    catch (Exception e) 
    { 
	e.printStackTrace(); 
    } 
    return bitmap; 
  } 
	  
	  public Bitmap load() {
		  Bitmap bmp=null;
			if (path.startsWith("localres://")) {
				String rid=path.substring("localres://".length());
				bmp=decodeResource(context,rid);
			}
		return bmp;
	}
	  
}
