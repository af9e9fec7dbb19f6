/*
 * Copies bounded byte counts between streams and random-access files in 4 KB blocks, and reads a
 * fixed-length byte array. Bad arguments make the copy methods return silently without copying.
 */
package com.talrolia.cache.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class StreamUtil {
	public static final int READED_BLOCK_SIZE = 4 * 1024;
	
	public static void copyReadRAStream(InputStream in,long len,RandomAccessFile out, long jPos) throws IOException{
		if( in == null || out == null || len < 0 ||jPos < 0 ){
			return;
		}
		// A jPos of 0 skips the seek, so writing starts at the file's current position.
		if( jPos > 0 ) out.seek(jPos);
			
		byte []tmpbs = new byte[READED_BLOCK_SIZE];
		// Capping at the block size keeps the int cast in range, so a len of 10000 reads 4096,
		// 4096, then 1808. A len of 0 asks read for zero bytes, which returns 0 and ends the loop
		// at once.
		int tmplen = (int)(len > READED_BLOCK_SIZE ?  READED_BLOCK_SIZE : len);
		int rlen;
		while( (rlen = in.read(tmpbs,0,tmplen)) > 0 ){
			out.write(tmpbs,0,rlen);
			len -= rlen;
			if( len == 0 )break;
			tmplen = (int)(len > READED_BLOCK_SIZE ?  READED_BLOCK_SIZE : len);
		}
	}
	
	public static void copyReadRAStream(RandomAccessFile in,long len,OutputStream out, long jPos) throws IOException{
		if( in == null || out == null || len < 0 ||jPos < 0 ){
			return;
		}
		if( jPos > 0 ) in.seek(jPos);
			
		byte []tmpbs = new byte[READED_BLOCK_SIZE];
		int tmplen = (int)(len > READED_BLOCK_SIZE ?  READED_BLOCK_SIZE : len);
		int rlen;
		while( (rlen = in.read(tmpbs,0,tmplen)) > 0 ){
			out.write(tmpbs,0,rlen);
			len -= rlen;
			if( len == 0 )break;
			tmplen = (int)(len > READED_BLOCK_SIZE ?  READED_BLOCK_SIZE : len);
		}
		// Unlike the RandomAccessFile target, an OutputStream target is flushed after the copy.
		out.flush();
	}
	
	public static void copyReadStream(InputStream in,OutputStream out,long len) throws IOException{
		if( in == null || out == null || len <= 0 ){
			return ;
		}
		byte tmpbs[] = new byte[READED_BLOCK_SIZE];
		int tmplen = (int)(len > READED_BLOCK_SIZE ?  READED_BLOCK_SIZE : len);
		int rlen;
		while( (rlen = in.read(tmpbs,0,tmplen)) > 0 ){
			out.write(tmpbs,0,rlen);
			len -= rlen;
			if( len == 0 )break;
			tmplen = (int)(len > READED_BLOCK_SIZE ?  READED_BLOCK_SIZE : len);
		}
		out.flush();
	}

	public static byte[] readStreamToBytes(InputStream in,int len) throws IOException{
		if( in == null || len <=0 ){
			return null;
		}
		
		byte []tmpbytes = new byte[len];
		int off = 0;
		int rlen;
		do{
			rlen = in.read(tmpbytes, off, len);
			if( rlen <= 0 )break;
			off += rlen;
			len -= rlen;
		}while( len != 0);
		// Reaching end of stream before len bytes arrive makes the result null rather than a
		// partly filled array.
		if( rlen < 0 ){
			tmpbytes = null;
		}
		return tmpbytes;
	}
}
