/*
 * Serves a byte range of a file as a binary content body. The constructor checks the range against
 * the file's size, and writeTo reopens the file read-only on each call, copies exactly that range
 * to the stream, and closes the file.
 */
package com.talrolia.cache.util.http;

import com.talrolia.cache.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileBody extends AbstractContentBody{

	private File file = null;
    private String charset = null;
    private String filename = null;
    private long startPos = 0;
    private long length = 0;
    
	public RandomAccessFileBody(final File file, final String filename, long start, long length) {
		this(file, filename, start, length, null, "application/octet-stream");
	}
	
	public RandomAccessFileBody(final File file, final String filename, long start,long length, final String charset, final String mimeType) {
		super(mimeType);
		
        if (file == null || !file.isFile()) {
            throw new IllegalArgumentException("File may not be null");
        }
        
        if(start < 0 || start > file.length() ){
        	throw new IllegalArgumentException("Startpos not legal start="+start);
        }
        
        // The range must end within the file: for a 100-byte file, start 90 with length 10 passes,
        // while length 11 throws.
        if( length < 0 || start + length > file.length() ){
        	throw new IllegalArgumentException("Length not legal length="+length);
        }
        
        // A null filename falls back to the file's own name.
        if (filename == null) {
            this.filename = file.getName();
        } else {
            this.filename = filename;
        }
        this.charset = charset;
        this.file = file;
        this.startPos = start;
        this.length = length;
	}

	@Override
	public String getFilename() {
		return this.filename;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		 if (out == null) {
	            throw new IllegalArgumentException("Output stream may not be null");
	     }
		 // A zero length writes nothing and never opens the file. A startPos of 0 needs no seek,
		 // since a freshly opened RandomAccessFile starts at offset 0.
		 if( length != 0){
		        RandomAccessFile instream = new RandomAccessFile(this.file, "r");
		        try {
		            StreamUtil.copyReadRAStream(instream,length, out,this.startPos);
		        } finally { 
		            instream.close();
		        }
		 }
	}

	@Override
	public String getCharset() {
		return this.charset;
	}

	@Override
	public long getContentLength() {
		return this.length;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}  
	
}
