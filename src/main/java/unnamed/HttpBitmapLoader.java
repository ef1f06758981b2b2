/*
 * Fetches an image over HTTP into a per-URL cache file and decodes it from there. load downloads
 * only when the cache file is missing, and when a transformer is set it rewrites the file with the
 * transformed image before decoding. A file that fails to decode is deleted, so the next load
 * downloads it again. onOutOfMemory empties the ImageManager's memory cache.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class HttpBitmapLoader extends HttpRequest2 implements Cancellable {

    private ImageRequest image;
    private ImageManager manager;
    
    public HttpBitmapLoader(ImageRequest image,ImageManager manager) {
        super(image.getUrl());
        this.image = image;
        this.manager = manager;
    }

	/**
	 * Download errors are swallowed, so the caller sees a failure only as a missing or undecodable
	 * file.
	 */
	private void fetchToFile(ImageRequest image, File file) {
		try {
			setUseDefaults(false);
			setUseGet(true);
			download(file);
		} catch (Exception e) {
		}
	}
	
	/**
	 * When input and output are the same file, as in load, the source is fully decoded before
	 * FileOutputStream truncates the file. A failed write deletes the file, which forces a fresh
	 * download on the next load.
	 */
	private void saveScaled(ImageRequest image, File inFile, File outFile) {
		if (inFile == null || !inFile.exists())
			return;
		Bitmap bm = BitmapUtils.decodeFile(inFile.getAbsolutePath(), this);
		if (bm == null)
			return;
		Bitmap bitmap = null;
		if (image.getTransformer() != null) {
			bitmap = image.getTransformer().transform(bm);
		}
		// With no transformer, a null result or the same bitmap back, nothing is written and only
		// the decoded source is recycled.
		if (bitmap == null || bm == bitmap) {
			bm.recycle();
			return;
		} 
		
		BufferedOutputStream bos = null;
		
		try {
			bos = new BufferedOutputStream(new FileOutputStream(outFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		boolean complete = false;
		if (bos != null) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			complete = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			try {
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				complete = false;
			} finally {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!complete) {
			outFile.delete();
		}
		bm.recycle();
		bitmap.recycle();
	}



	@Override
	protected HashMap<String, String> createDefaultParams() {
		return null;
	}
    /**
     * Throws IllegalArgumentException when there is no request and returns null when there is no
     * cache file. Otherwise it blocks on network and disk, which is why ImageManager calls it from
     * its executor threads.
     */
    public Bitmap load() {
        if(image == null)
            throw new IllegalArgumentException("image is null");
        File cacheFile = image.getCacheFile();
        if(cacheFile == null)
            return null;
        AppLog.log("LoadImage:"+image.getUrl());
        if (!cacheFile.exists()) {
			fetchToFile(image, cacheFile);
			if (image.getTransformer() != null) {
				saveScaled(image, cacheFile, cacheFile);
			}
		}
        Bitmap bm = BitmapUtils.decodeFile(cacheFile.getAbsolutePath(), this);
        if(bm == null){
        	AppLog.log("Bitmap is NULL:"+image.getUrl());
            cacheFile.delete();
        }
            
        return bm;
    }

	@Override
	public void onOutOfMemory() {
		manager.clearCache();
	}
}
