/*
 * An output sink that writes to a file and can discard everything written so far. reset closes the
 * stream, deletes the file and reopens an empty one in its place. HttpRequest2.doRequest calls it
 * after an I/O error so that no partial download remains.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ResettableFileSink extends WrapperOutputStream {

    private File file;

    public ResettableFileSink(File file) throws FileNotFoundException {
        super(new FileOutputStream(file));
        this.file = file;
    }

    // Discards what was written so far and starts over with an empty file
    @Override
    public void reset() {
        try {
            out.close();
        } catch (IOException e) {
            if(e != null) e.printStackTrace();
        }
        // Deleting before reopening guarantees the new stream starts from zero bytes.
        file.delete();
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
        	if(e != null) e.printStackTrace();
        }
    }

}
