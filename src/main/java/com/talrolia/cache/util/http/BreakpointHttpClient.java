/*
 * Downloads a URL into a file or byte array and uploads files or byte arrays as multipart POSTs,
 * continuing either side in byte ranges. A download first tries one full GET; when the file is
 * already partly present, the size is unknown or the body came up short, downloadLack asks for the
 * remaining ranges through downloadSegment, which learns the total from Content-Range. A large
 * upload sends a small probe whose reply carries a file id, then posts the remaining pieces to the
 * "/uploadbp.do" form of the action, taking each next offset from the reply's Content-Range. One
 * GET, one POST and the running total are shared by every call.
 */
package com.talrolia.cache.util.http;

import com.talrolia.cache.CacheLogger;
import com.talrolia.cache.factory.CacheLoggerFactory;
import com.talrolia.cache.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BreakpointHttpClient {
	/**
	 * Piece size for ranged downloads and resumed uploads, and the largest upload still sent in a
	 * single plain request.
	 */
	private static final int SEGMENT_SIZE = 64 * 1024;
	/**
	 * Size of the first request of a large upload, whose reply carries the file id; also the
	 * smaller retry size after a failed piece.
	 */
	private static final int SEGMENT_SIZE_PROBE = 4 * 1024;

	/**
	 * Consecutive failed pieces a large upload tolerates; any successful piece resets the count.
	 */
	private static final int REPEAT_TIMES_MAX = 3;
	/**
	 * Milliseconds, applied to both connecting and socket reads.
	 */
	private static final int TIMEOUT = 20000;

	private static final CacheLogger logger = CacheLoggerFactory
			.getLogger(BreakpointHttpClient.class);

	/**
	 * These request objects are reused by every call, so headers one call sets (Range,
	 * CX-BPUpload) stay until a later call removes or replaces them; calls on one instance must
	 * not overlap.
	 */
	private HttpClient httpClient = null;
	private HttpGet httpGet = null;
	private HttpPost httpPost = null;

	/**
	 * Total size of the resource being downloaded, or -1 while unknown. It is set from the full
	 * GET's Content-Length or a 206 reply's Content-Range and reset to -1 when each download
	 * starts.
	 */
	private long sumDownSize = -1;

	private static final String HTTP_HEAD_ACCEPT_REQ = "Accept";
	private static final String HTTP_HEAD_ACCEPTENCOD_REQ = "Accept-Encoding";
	private static final String HTTP_HEAD_RANGE_REQ = "Range";
	private static final String HTTP_HEAD_RANGE_RESP = "Content-Range";
	/**
	 * Marker header, sent with an empty value, that flags a request as a breakpoint upload.
	 */
	private static final String HTTP_HEAD_BPUPFILE_REQ = "CX-BPUpload";

	/**
	 * The first "/upload.do" in the action URL is rewritten to this path for resumed pieces, e.g.
	 * "a/upload.do?x=1" becomes "a/uploadbp.do?x=1".
	 */
	private static final String HTTP_URI_BPUPACTION_REQ = "/uploadbp.do";
	private static final String HTTP_URI_UPACTION_REQ = "/upload.do";

	/**
	 * Multipart field name under which every file body or piece is sent.
	 */
	private static final String HTTP_ENTITY_UPFILE = "efile1";

	/**
	 * A null URL leaves both request URIs unset, so each call must supply one. Failures are only
	 * logged and can leave the fields null.
	 */
	public BreakpointHttpClient(String downURL) {
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
			httpClient = new DefaultHttpClient(params);
			if (downURL == null) {
				httpGet = new HttpGet();
			} else {
				httpGet = new HttpGet(downURL);
			}
			// Set once here and sent with every GET; the POST gets the same pair below.
			httpGet.setHeader(HTTP_HEAD_ACCEPTENCOD_REQ, "utf-8");
			httpGet.setHeader(HTTP_HEAD_ACCEPT_REQ, "*/*");

			if (downURL == null) {
				httpPost = new HttpPost();
			} else {
				httpPost = new HttpPost(downURL);
			}
			httpPost.setHeader(HTTP_HEAD_ACCEPTENCOD_REQ, "utf-8");
			httpPost.setHeader(HTTP_HEAD_ACCEPT_REQ, "*/*");
		} catch (Exception e) {
			logger.error("Inital http client is error! ", e);
		}
	}

	public BreakpointHttpClient() {
		this(null);
	}

	/**
	 * Returns true only when the file ends at least as long as a known total. A missing or empty
	 * file gets one full GET first; a non-empty file skips it and resumes from its current length,
	 * so the total stays -1 until the first 206 reply.
	 */
	public boolean download(String downURL, File storeFile) {
		boolean rtn = false;
		reset();
		if (null == storeFile) {
			logger.warn("Store file is null");
			return rtn;
		}
		HttpEntity httpEntity = null;
		FileOutputStream downFileOut = null;
		try {
			httpGet.setURI(URI.create(downURL));
			// Clears a Range left by an earlier ranged call, so this GET asks for the whole body.
			httpGet.removeHeaders(HTTP_HEAD_RANGE_REQ);
			if (!storeFile.exists()) {
				if (!storeFile.createNewFile()) {
					return rtn;
				}
			}
			if (0 == storeFile.length()) {
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (null == httpResp) {
					return rtn;
				}
				httpEntity = httpResp.getEntity();
				// Any status but 200, including 206, returns before the file is written and before
				// the range step.
				if (200 != httpResp.getStatusLine().getStatusCode()) {
					return rtn;
				}
				sumDownSize = httpEntity.getContentLength();
				// A body without a Content-Length gives -1 here; returning now leaves the total
				// unknown.
				if (sumDownSize < 0) {
					return rtn;
				}
				downFileOut = new FileOutputStream(storeFile);
				StreamUtil.copyReadStream(httpEntity.getContent(), downFileOut,
						sumDownSize);
			}
		} catch (Exception e) {
			logger.error("Download fail!" + downURL, e);
		} finally {
			if (downFileOut != null) {
				try {
					downFileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			consumeEntity(httpEntity);
		}
		// an unknown total size (-1) means the rest is fetched in ranges
		if (sumDownSize == -1 || storeFile.length() < sumDownSize) {
			RandomAccessFile raFile = null;
			try {
				raFile = new RandomAccessFile(storeFile, "rw");
				// Appends after the stored bytes, e.g. a 40000-byte file of a 100000-byte resource
				// resumes at offset 40000.
				raFile.seek(storeFile.length());
				downloadLack(raFile, storeFile.length());
				// whole only when the ranges reached the total; a failed first request leaves it unknown
				rtn = storeFile.length() == sumDownSize;
			} catch (Exception e) {
				logger.error("Download lack fail!" + downURL, e);
			} finally {
				if (raFile != null) {
					try {
						raFile.close();
					} catch (IOException e) {
						logger.error("Close RandomAccessFile fail!", e);
					}
				}
			}
		} else {
			// Reached only with a known total and a file already that long or longer.
			rtn = true;
		}
		return rtn;
	}

	/**
	 * Returns the body only when its final size equals the total. Unlike the file form, it always
	 * needs the full GET to answer 200 with a known length; otherwise it returns null without
	 * trying ranges.
	 */
	public byte[] download(String downURL) {
		byte[] rtn = null;
		reset();
		if (null == downURL || downURL.length() == 0) {
			return rtn;
		}
		HttpEntity httpEntity = null;
		ByteArrayOutputStream dlbt = null;
		try {
			httpGet.setURI(URI.create(downURL));
			httpGet.removeHeaders(HTTP_HEAD_RANGE_REQ);
			HttpResponse httpResp = httpClient.execute(httpGet);
			if (null == httpResp) {
				return rtn;
			}
			httpEntity = httpResp.getEntity();
			if (200 != httpResp.getStatusLine().getStatusCode()) {
				return rtn;
			}
			sumDownSize = httpEntity.getContentLength();
			if (sumDownSize < 0) {
				return rtn;
			}
			dlbt = new ByteArrayOutputStream((int) sumDownSize);
			StreamUtil.copyReadStream(httpEntity.getContent(), dlbt,
					sumDownSize);
		} catch (Exception e) {
			logger.error("Download fail!" + downURL, e);
		} finally {
			consumeEntity(httpEntity);
		}
		// The buffer exists only after a 200 with a known length, so sumDownSize is a real total
		// here.
		if (dlbt != null) {
			if (dlbt.size() < sumDownSize) {
				try {
					downloadLack(dlbt, dlbt.size());
				} catch (Exception e) {
					logger.error("Download lack fail!" + downURL, e);
					return rtn;
				}
			}
			if (dlbt.size() != sumDownSize) {
				return rtn;
			}
			rtn = dlbt.toByteArray();
		}
		return rtn;
	}

	/**
	 * Fetches from offset i piece by piece until i reaches the total; each end is i + SEGMENT_SIZE
	 * or the total, e.g. total 150000 from 0 first asks "bytes=0-65536". With the total unknown,
	 * sumDownSize - i is negative, so the end is -1 and the request is the open range "bytes=i-";
	 * the loop stops after it unless that reply supplied a total.
	 */
	protected void downloadLack(Object out, long i) throws Exception {
		long tmpDownSum = 0;
		while (i < sumDownSize || sumDownSize == -1) {
			long dlTa = 0;
			if ((sumDownSize - i) > SEGMENT_SIZE) {
				dlTa = i + SEGMENT_SIZE;
			} else {
				dlTa = sumDownSize;
			}
			if ((tmpDownSum = downloadSegment(out, i, dlTa)) < 0 || sumDownSize == -1) {
				break;
			} else {
				// Advances by the piece length the server announced rather than by a fixed step.
				i = i + tmpDownSum;
			}
		}
	}

	/**
	 * Requests bytes start to end and returns the reply's Content-Length, or -1 on an exception.
	 * Only a 206 reply updates the total and writes the body: appended to an OutputStream, or else
	 * written to the RandomAccessFile at offset start. Any other status returns the length without
	 * writing.
	 */
	protected long downloadSegment(Object out, long start, long end) {
		long sum = 0;
		httpGet.setHeader(HTTP_HEAD_RANGE_REQ, buildRange(start, end));
		HttpEntity httpEntity = null;
		try {
			HttpResponse httpResp = httpClient.execute(httpGet);
			printRespHeaders(httpResp);
			httpEntity = httpResp.getEntity();
			sum = httpEntity.getContentLength();
			long tmpDownSum = parseRangeResp(httpResp);
			if (206 != httpResp.getStatusLine().getStatusCode()) {
				return sum;
			}
			// Taken even when Content-Range is missing, which sets the total back to -1 and makes
			// downloadLack stop.
			sumDownSize = tmpDownSum;
			if (0 < sum) {
				if (out instanceof OutputStream) {
					StreamUtil.copyReadStream(httpEntity.getContent(),
							(OutputStream) out, sum);
				} else {
					StreamUtil.copyReadRAStream(httpEntity.getContent(), sum,
							(RandomAccessFile) out, start);
				}
			}
		} catch (Exception e) {
			sum = -1;
			logger.error("Download fail!" + e.getLocalizedMessage(), e);
		} finally {
			consumeEntity(httpEntity);
		}
		return sum;
	}

	/**
	 * Returns the server's reply body for a 200, else null; failures are logged, never thrown.
	 */
	public String upload(String uploadAction, Map<String, String> paraMap,
			String fileName, byte[] upbts) {
		String resp = null;
		try {
			ByteArrayBody byteBody = new ByteArrayBody(upbts, fileName);
			resp = uploadByContBody(uploadAction, paraMap, byteBody);
		} catch (Exception e) {
			logger.error("Upload fail!" + e.getLocalizedMessage(), e);
		}
		return resp;
	}

	/**
	 * length is the declared size of the stream body; uploadBp passes SEGMENT_SIZE_PROBE to send
	 * only the start of the data.
	 */
	public String upload(String uploadAction, Map<String, String> paraMap,
			String fileName, InputStream ins, long length) {
		String resp = null;
		try {
			InputStreamBody streamBody = new InputStreamBody(ins, length,
					fileName);
			resp = uploadByContBody(uploadAction, paraMap, streamBody);
		} catch (Exception e) {
			logger.error("Upload fail!" + e.getLocalizedMessage(), e);
		}
		return resp;
	}

	public String upload(String uploadAction, Map<String, String> paraMap,
			File file) {
		String resp = null;
		try {
			FileBody fileBody = new FileBody(file);
			resp = uploadByContBody(uploadAction, paraMap, fileBody);
		} catch (Exception e) {
			logger.error("Upload fail!" + e.getLocalizedMessage(), e);
		}
		return resp;
	}

	/**
	 * Resumes uploading upfile from offset start for an existing id, in pieces of at most
	 * SEGMENT_SIZE, with no retries. Returns true once the server-reported offset reaches the file
	 * length, false on bad arguments, a failed piece or an exception. fileId may be a full reply
	 * such as "id=abc"; only the part after the first '=' is used.
	 */
	public boolean uploadBpRemain(String uploadAction,
			Map<String, String> paraMap, String fileId, File upfile, long start) {
		reset();
		boolean rtn = false;
		if (null == upfile || !upfile.isFile()) {
			return false;
		} else if (fileId == null || start < 0) {
			return false;
		}
		// Stays on the shared POST until uploadBp takes its single-request path.
		httpPost.addHeader(HTTP_HEAD_BPUPFILE_REQ, "");
		try {
			String bpUploadAction = uploadAction.replaceFirst(
					HTTP_URI_UPACTION_REQ, HTTP_URI_BPUPACTION_REQ);
			httpPost.setURI(URI.create(bpUploadAction));
			MultipartEntity reqMultiEntity = new MultipartEntity();
			if (paraMap != null && !paraMap.isEmpty()) {
				Set<String> keySet = paraMap.keySet();
				for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
					String key = it.next();
					reqMultiEntity
							.addPart(key, new StringBody(paraMap.get(key),
									Charset.forName("UTF-8")));
				}
			}
			// uploadBpSegment reuses this entity, calling removeAllPart before adding each piece.
			httpPost.setEntity(reqMultiEntity);

			long uplength = start;
			fileId = parseRespId(fileId);
			long uptimesize;
			while (uplength < upfile.length()) {
				if ((upfile.length() - uplength) > SEGMENT_SIZE) {
					uptimesize = SEGMENT_SIZE;
				} else {
					uptimesize = upfile.length() - uplength;
				}
				RandomAccessFileBody upRAfileBody = new RandomAccessFileBody(
						upfile, fileId, uplength, uptimesize);
				// The next offset is the one the server reports, not uplength + uptimesize. E.g. a
				// 200000-byte file resumed at 131072 sends 131072-196607 (65536 bytes); if the
				// reply says 196608, the last piece is 196608-199999.
				uplength = uploadBpSegment(upRAfileBody, uplength, uplength
						+ uptimesize - 1, upfile.length());
				if (uplength < 0) {
					return false;
				}
			}
			rtn = true;
		} catch (Exception e) {
			rtn = false;
			logger.error("Upload remain file is error!", e);
		}
		return rtn;
	}

	/**
	 * Files up to SEGMENT_SIZE go in one plain upload. Larger ones send their first
	 * SEGMENT_SIZE_PROBE bytes as a normal upload whose reply names the file id, then post the
	 * rest to the breakpoint action. Returns that probe reply on success, else null.
	 */
	public String uploadBp(String uploadAction, Map<String, String> paraMap,
			File upfile) {
		String rtn = null;
		if (null == upfile || !upfile.isFile()) {
			return rtn;
		} else if (upfile.length() <= SEGMENT_SIZE) {
			httpPost.removeHeaders(HTTP_HEAD_BPUPFILE_REQ);
			return upload(uploadAction, paraMap, upfile);
		} else {
			httpPost.addHeader(HTTP_HEAD_BPUPFILE_REQ, "");
		}
		FileInputStream upfis = null;
		try {
			upfis = new FileInputStream(upfile);
			rtn = upload(uploadAction, paraMap, upfile.getName(), upfis,
					SEGMENT_SIZE_PROBE);
		} catch (FileNotFoundException e) {
			logger.error("First upload is error", e);
			return rtn;
		} finally {
			if (upfis != null) {
				try {
					upfis.close();
				} catch (IOException e) {
				}
			}
		}
		if (rtn == null || rtn.length() == 0) {
			rtn = null;
			return rtn;
		}
		try {
			String fileId = parseRespId(rtn);
			String bpUploadAction = uploadAction.replaceFirst(
					HTTP_URI_UPACTION_REQ, HTTP_URI_BPUPACTION_REQ);
			httpPost.setURI(URI.create(bpUploadAction));
			long uplength = SEGMENT_SIZE_PROBE;
			long tmpUplength = 0;
			long uptimesize;
			int tmpRepeat = 0;
			while (uplength < upfile.length()) {
				// After a failed piece the retry sends only SEGMENT_SIZE_PROBE bytes; after a
				// success the whole remainder goes at once. E.g. a 100000-byte file first tries
				// 4096-99999 (95904 bytes); if that fails, the next try is 4096-8191.
				if (tmpUplength < 0) {
					uptimesize = SEGMENT_SIZE_PROBE;
				} else {
					uptimesize = upfile.length() - uplength;
				}
				RandomAccessFileBody upRAfileBody = new RandomAccessFileBody(
						upfile, fileId, uplength, uptimesize);
				tmpUplength = uploadBpSegment(upRAfileBody, uplength, uplength
						+ uptimesize - 1, upfile.length());
				// Three failures in a row give up; a success resets the counter and moves to the
				// server-reported offset.
				if (tmpUplength < 0) {
					tmpRepeat++;
					if (tmpRepeat >= REPEAT_TIMES_MAX) {
						return null;
					}
				}
				if (tmpUplength > -1) {
					uplength = tmpUplength;
					tmpRepeat = 0;
				}
			}
		} catch (Exception e) {
			rtn = null;
			logger.error("Upload fail!" + e.getLocalizedMessage(), e);
		}
		return rtn;
	}

	/**
	 * Same flow as the file form but from memory, with int offsets and each piece sent as a stream
	 * body named with the file id.
	 */
	public String uploadBp(String uploadAction, Map<String, String> paraMap,
			String fileName, byte[] upbts) {
		String rtn = null;
		if (null == upbts) {
			return rtn;
		} else if (upbts.length <= SEGMENT_SIZE) {
			httpPost.removeHeaders(HTTP_HEAD_BPUPFILE_REQ);
			return upload(uploadAction, paraMap, fileName, upbts);
		} else {
			httpPost.addHeader(HTTP_HEAD_BPUPFILE_REQ, "");
		}
		// The array is longer than SEGMENT_SIZE here, so this first slice is in bounds.
		ByteArrayInputStream bain = new ByteArrayInputStream(upbts, 0,
				SEGMENT_SIZE_PROBE);
		rtn = upload(uploadAction, paraMap, fileName, bain, SEGMENT_SIZE_PROBE);
		if (rtn == null || rtn.length() == 0) {
			rtn = null;
			return rtn;
		}
		try {
			String fileId = parseRespId(rtn);
			String bpUploadAction = uploadAction.replaceFirst(
					HTTP_URI_UPACTION_REQ, HTTP_URI_BPUPACTION_REQ);
			httpPost.setURI(URI.create(bpUploadAction));
			int uplength = SEGMENT_SIZE_PROBE;
			int tmpUplength = 0;
			int uptimesize;
			int tmpRepeat = 0;
			while (uplength < upbts.length) {
				if (tmpUplength < 0) {
					uptimesize = SEGMENT_SIZE_PROBE;
				} else {
					uptimesize = upbts.length - uplength;
				}
				ByteArrayInputStream uppInputStream = new ByteArrayInputStream(
						upbts, uplength, uptimesize);
				InputStreamBody upStreamBody = new InputStreamBody(
						uppInputStream, uptimesize, fileId);
				tmpUplength = (int) uploadBpSegment(upStreamBody, uplength,
						uplength + uptimesize - 1, upbts.length);
				if (tmpUplength < 0) {
					tmpRepeat++;
					if (tmpRepeat >= REPEAT_TIMES_MAX) {
						return null;
					}
				}
				if (tmpUplength > -1) {
					uplength = tmpUplength;
					tmpRepeat = 0;
				}
			}
		} catch (Exception e) {
			logger.error("Upload fail!" + e.getLocalizedMessage(), e);
		}
		return rtn;
	}

	/**
	 * Posts one piece with a Range such as "bytes=4096-99999/100000" through the MultipartEntity
	 * already set on httpPost. Returns the number after the last '/' in the reply's Content-Range
	 * as the next offset, or -1 for a non-206 reply, a missing or malformed header, or an
	 * exception.
	 */
	protected long uploadBpSegment(ContentBody upStreamBody, long start,
			long end, long sum) {
		long tmpSum = -1;
		HttpEntity httpEntity = null;
		try {
			httpPost.setHeader(HTTP_HEAD_RANGE_REQ,
					buildUpRange(start, end, sum));
			MultipartEntity reqMultiEntity = (MultipartEntity) httpPost
					.getEntity();
			reqMultiEntity.removeAllPart();
			reqMultiEntity.addPart(HTTP_ENTITY_UPFILE, upStreamBody);

			HttpResponse httpResp = httpClient.execute(httpPost);
			if (null == httpResp) {
				tmpSum = -1;
				return tmpSum;
			}

			printRespHeaders(httpResp);
			httpEntity = httpResp.getEntity();
			if (206 != httpResp.getStatusLine().getStatusCode()) {
				return -1;
			}
			tmpSum = parseRangeResp(httpResp);
		} catch (Exception e) {
			logger.error("Upload Segment fail!" + e.getLocalizedMessage(), e);
		} finally {
			consumeEntity(httpEntity);
		}
		return tmpSum;
	}

	/**
	 * Releases the reply body so the connection can be reused. Every request path calls this in
	 * its finally; null is ignored and IOException only logged.
	 */
	protected void consumeEntity(HttpEntity httpEntity) {
		try {
			if (null != httpEntity) {
				httpEntity.consumeContent();
			}
		} catch (IOException e) {
			logger.error("close content! " + e.getMessage());
		}
	}

	/**
	 * Posts each parameter as a UTF-8 text part, then the file part, without a Range header.
	 * Returns the reply decoded as UTF-8 only for a 200 with a body, else null. The CX-BPUpload
	 * header is left as the caller set it.
	 */
	protected String uploadByContBody(String uploadAction,
			Map<String, String> paraMap, ContentBody upStream) {
		String resp = null;
		HttpEntity httpEntity = null;
		try {
			httpPost.setURI(URI.create(uploadAction));
			httpPost.removeHeaders(HTTP_HEAD_RANGE_REQ);
			MultipartEntity reqMultiEntity = new MultipartEntity();
			if (paraMap != null && !paraMap.isEmpty()) {
				Set<String> keySet = paraMap.keySet();
				for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
					String key = it.next();
					reqMultiEntity
							.addPart(key, new StringBody(paraMap.get(key),
									Charset.forName("UTF-8")));
				}
			}

			reqMultiEntity.addPart(HTTP_ENTITY_UPFILE, upStream);
			httpPost.setEntity(reqMultiEntity);

			HttpResponse httpResp = httpClient.execute(httpPost);
			if (null == httpResp) {
				return resp;
			}
			httpEntity = httpResp.getEntity();
			printRespHeaders(httpResp);
			if (200 != httpResp.getStatusLine().getStatusCode()) {
				return resp;
			}
			if (httpEntity == null) {
				return resp;
			}
			resp = EntityUtils.toString(httpEntity, "UTF-8");
		} catch (Exception e) {
			logger.error("Upload fail!" + e.getLocalizedMessage(), e);
		} finally {
			consumeEntity(httpEntity);
		}
		return resp;
	}

	protected void reset() {
		sumDownSize = -1;
	}

	/**
	 * Keeps the text after the first '=', e.g. "id=abc" gives "abc"; text without '=' is returned
	 * unchanged and null stays null.
	 */
	protected String parseRespId(String tmpfileId) {
		String tmp = null;
		if (tmpfileId == null) {
			tmp = null;
		} else {
			tmp = tmpfileId;
			int m = tmpfileId.indexOf("=");
			if (m != -1) {
				tmp = tmpfileId.substring(m + 1);
			}
		}
		return tmp;
	}

	protected void printRespHeaders(HttpResponse httpResp) {
		Header[] header = httpResp.getAllHeaders();
		logger.debug("STARTHEAD--------------------");
		logger.debug(httpResp.getStatusLine().toString());
		for (Header h : header) {
			logger.debug(h.getName() + " : " + h.getValue());
		}
		logger.debug("ENDHEAD--------------------");
	}

	/**
	 * E.g. "bytes 0-65535/200000" gives 200000. A missing header or one without '/' gives -1, and
	 * an unparsable tail such as "*" is logged and also gives -1.
	 */
	private long parseRangeResp(HttpResponse httpResp) {
		Header range = httpResp.getFirstHeader(HTTP_HEAD_RANGE_RESP);
		if (null == range) {
			return -1;
		}
		int i;
		long tmpDnzSum = -1;
		String tmpsum = range.getValue();
		try {
			i = tmpsum.lastIndexOf('/');
			if (i == -1) {
				return -1;
			}
			tmpDnzSum = Long.parseLong(tmpsum.substring(i + 1));
		} catch (Exception e) {
			logger.error("Parser RangeResp " + tmpsum, e);
		}
		return tmpDnzSum;
	}

	/**
	 * E.g. (0, 65535, 200000) gives "bytes=0-65535/200000", and a negative end gives
	 * "bytes=0-/200000".
	 */
	private String buildUpRange(long start, long end, long sum) {
		StringBuilder headBuilder = new StringBuilder();
		if (end < 0) {
			headBuilder.append("bytes=").append(start).append("-");
		} else {
			headBuilder.append("bytes=").append(start).append("-").append(end);
		}
		headBuilder.append("/").append(sum);
		return headBuilder.toString();
	}

	/**
	 * A negative end makes an open range, e.g. (100, -1) gives "bytes=100-"; otherwise (100, 200)
	 * gives "bytes=100-200".
	 */
	private String buildRange(long start, long end) {
		if (end < 0) {
			return "bytes=" + start + "-";
		}
		return "bytes=" + start + "-" + end;
	}

	/**
	 * Clears the total and shuts down the connection manager, closing its connections; the
	 * instance is not meant for requests afterwards.
	 */
	public void shutdown() {
		reset();
		if (null != httpClient) {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
