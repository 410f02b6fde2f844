/*
 * Runs one file transfer described by a FileHttpPackage on whatever thread executes it, and
 * reports each outcome to a Handler as FileHttpMessage objects. run builds a fresh client using
 * the package's timeout, then sends either a GET with a url-encoded query or a POST with a
 * url-encoded form. For downloads it passes the response stream to downloadFileForGet or
 * downloadFileForPost, which write it to localDir plus localName and post progress after each
 * chunk. For uploads it posts the response body as text. The client is kept in mHttpClient so
 * cancelHttpTask can shut it down from another thread, and run's finally block also shuts it down.
 */
package com.ixdemex.net.file;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class FileHttpTask implements Runnable {

	// 接收数据的缓存大小
	private final static int mRevBufferSize = 2048;

	// http 方法
	// GET 请求
	private final static int sGET = 0;
	// POST 请求
	private final static int sPOST = 1;

	/**
	 * The package supplies method, host, url, params, timeout, direction and target path, and is
	 * attached to every message sent back.
	 */
	private FileHttpPackage mReqPackage;
	public String mId;
	private DefaultHttpClient mHttpClient;
	// 标示GET和POST
	private int mMethod = sGET;
	/**
	 * Only the GET request passes this context to execute; the POST call uses the client's
	 * default.
	 */
	private HttpContext mHttpContext = null;
	// Declared length of the POST download response, -1 when unknown.
	private long mContentLength = -1;

	/**
	 * Messages go through this handler, so the receiver handles them on the handler's thread
	 * rather than on the worker running run.
	 */
	private Handler receiveHandle;

	/**
	 * Method strings other than exactly "POST" or "GET" leave mMethod at its default, so they are
	 * sent as GET.
	 */
	public FileHttpTask(FileHttpPackage reqPackage, Handler receiveHandler) {
		super();
		this.receiveHandle = receiveHandler;
		mReqPackage = reqPackage;
		if (mReqPackage.getMethod().equals("POST"))
			this.mMethod = sPOST;
		else if (mReqPackage.getMethod().equals("GET"))
			this.mMethod = sGET;

		mHttpContext = new BasicHttpContext();

	}

	// 区分是否是同一个请求包
	public String getIdentifier() {
		return mReqPackage.getId();
	}

	// 关闭链接 请求
	public void cancelHttpTask() {
		// mHttpClient is assigned only inside run, so a call made before run has created the
		// client has no effect.
		if (mHttpClient != null)
			mHttpClient.getConnectionManager().shutdown();
	}

	private DefaultHttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// The package timeout is in seconds; for example 30 becomes 30000 ms, applied both to
		// connecting and to each socket read.
		HttpConnectionParams.setConnectionTimeout(httpParams, mReqPackage.getReqTimeout() * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, mReqPackage.getReqTimeout() * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
		return new DefaultHttpClient(httpParams);
	}

	private void sendResponseMessage(FileHttpMessage msg) {
		// Each message carries the result under "msg" and the request package under "package", so
		// one handler can serve several tasks and tell them apart.
		Message hand_msg = receiveHandle.obtainMessage();
		Bundle b = new Bundle();
		b.putSerializable("msg", msg);
        b.putSerializable("package", mReqPackage);
		hand_msg.setData(b);
		hand_msg.sendToTarget();
	}

	public void run() {

		// Host and url are joined exactly as given, with no separator added.
		String url = mReqPackage.getHost() + mReqPackage.getUrl();

		try {
			mHttpClient = getHttpClient();
			HashMap<String, String> reqParams = mReqPackage.getParams();
			switch (mMethod) {
			// get请求
			case sGET:
				Log.d("NET >>>>>>>>>", "GET URL: " + url);
				Log.d("NET >>>>>>>>>", "PARAMS: " + reqParams.toString());
				// 根据参数封装 get请求串
				if (reqParams != null && reqParams.size() > 0) {
					url += "?";
					Iterator it = reqParams.entrySet().iterator();
					while (it.hasNext()) {
						Entry entry = (Entry) it.next();
						Object key = entry.getKey();
						Object value = entry.getValue();

						if (value instanceof String) {
							url += key + "=" + URLEncoder.encode((String) value, "UTF-8");
							url += "&";
						}
					}
					url = url.substring(0, url.length() - 1); // 删除最后一个 &
				}
				HttpGet req = new HttpGet(url);

				HttpResponse httpResponse = mHttpClient.execute(req, mHttpContext);
				Log.d("NET <<<<<<<<<", "[FILE]");

				int responseCode = httpResponse.getStatusLine().getStatusCode();
				// response code为200，服务器成功响应
				if (responseCode == HttpStatus.SC_OK) {
					// A successful GET posts messages only for a download; for any other direction
					// nothing is sent.
					if (mReqPackage.getUpDown() == FileHttpPackage.UpDown.down) {
						// BufferedHttpEntity 把httpentity 包裹起来，可以重复读取数据
						HttpEntity entity = httpResponse.getEntity();
						// BufferedHttpEntity holds the whole body in memory, so the stream passed
						// on reports its full remaining length through available(), which
						// downloadFileForGet takes as the file size.
						BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
						bufHttpEntity.getContent();
						downloadFileForGet(bufHttpEntity.getContent(), 
								mReqPackage.getLocalDir() + mReqPackage.getLocalName());
					}
				} else {
					// Any status other than 200 gives code -1, and the body is not read.
					FileHttpMessage err_msg = new FileHttpMessage();
					err_msg.setCode(-1);
					err_msg.setMsg("服务器无法响应，请接茬服务器");
					sendResponseMessage(err_msg);
				}
				break;

			case sPOST:

				Log.d("NET >>>>>>>>>", "POST URL: " + url);
				Log.d("NET >>>>>>>>>", "PARAMS: " + reqParams.toString());
				HttpPost httpPost = new HttpPost(url);

				// The params go as a url-encoded form, for a download or an upload alike.
				if (reqParams != null) {
					List<NameValuePair> reqPar = new ArrayList<NameValuePair>();
					Iterator it = reqParams.entrySet().iterator();
					while (it.hasNext()) {
						Entry entry = (Entry) it.next();
						Object key = entry.getKey();
						Object value = entry.getValue();
                            if (((String) key).equals("picId")){
                            }
						reqPar.add(new BasicNameValuePair((String) key, (String) value));
					}
					UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(reqPar, "UTF-8");
					httpPost.setEntity(reqEntity);
				}

				HttpResponse httpResponse1 = mHttpClient.execute(httpPost);
				Log.d("NET <<<<<<<<<", "[FILE]");

				int statusCode = httpResponse1.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					if (mReqPackage.getUpDown() == FileHttpPackage.UpDown.down) {
						// Failures while saving, including running out of memory, are reported
						// here as code -1 instead of reaching the outer catch.
						try {
							mContentLength = httpResponse1.getEntity().getContentLength();
							InputStream input = httpResponse1.getEntity().getContent();
							downloadFileForPost(input, mReqPackage.getLocalDir() + mReqPackage.getLocalName());
						} catch (OutOfMemoryError oom) {
							Log.e("ixdemex", "图片下载:" + oom.getMessage());
							FileHttpMessage err_msg = new FileHttpMessage();
							err_msg.setCode(-1);
							err_msg.setMsg("内存不足，请稍后再试");
							sendResponseMessage(err_msg);
						} catch (Exception e) {
							Log.e("ixdemex", "图片下载:" + e.getMessage());
							FileHttpMessage err_msg = new FileHttpMessage();
							err_msg.setCode(-1);
							err_msg.setMsg("内存不足，请稍后再试");
							sendResponseMessage(err_msg);
						}
					} else {
						// For an upload the response body, decoded with the platform default
						// charset, becomes the message data with code 0; a null byte array
						// switches it to code 1 with no data.
						FileHttpMessage msg = new FileHttpMessage();
						msg.setCode(0);
						msg.setMsg("上传成功");

						// 获取数据
						byte[] recData = EntityUtils.toByteArray(httpResponse1.getEntity());

						if (recData != null) {
							String res_data = new String(recData);
							msg.setData(res_data);
						} else {
							msg.setCode(1);
							msg.setMsg("获取数据为空");
							msg.setData(null);
						}
						sendResponseMessage(msg);
					}
				} else {
					FileHttpMessage err_msg = new FileHttpMessage();
					err_msg.setCode(-1);
					err_msg.setMsg("服务器无法响应，请检查服务器");
					sendResponseMessage(err_msg);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			FileHttpMessage err_msg = new FileHttpMessage();
			err_msg.setCode(-2);
			err_msg.setMsg("网络异常");
			sendResponseMessage(err_msg);
			Log.d("NET <<<<<<<<<", err_msg.getMsg());
		} finally {
			// Shutting down here releases the connections on every path, success or failure.
			if (mHttpClient != null)
				mHttpClient.getConnectionManager().shutdown();
		}

	}
	
	
	/**
	 * Streams the POST response to filePath, overwriting any existing file. It posts a code 1
	 * progress message after each read and code 0 at end of stream, while a failure gives code 2.
	 * It returns true in every case, so only the messages tell the outcome.
	 */
	private boolean downloadFileForPost(InputStream is, String filePath) {
		int readCount = 0;
		int fileSize = 0;

		FileOutputStream out = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {

			out = new FileOutputStream(filePath, false);
			bos = new BufferedOutputStream(out);
			bis = new BufferedInputStream(is);
			// The size in each progress message is the response's declared content length, or -1
			// when the server does not send one.
			fileSize = (int) mContentLength;
			byte[] buf = new byte[4096];
			int bytesRead = 0;
			// Each read returns at most 4096 bytes, so a 10000-byte body produces at least three
			// progress messages, for example at 4096, 8192 and 10000.
			while ((bytesRead = bis.read(buf)) != -1) {
				bos.write(buf, 0, bytesRead);
				readCount += bytesRead;
				FileHttpMessage msg = new FileHttpMessage();
				msg.setCode(1);
				msg.setMsg("文件正在下载中...");
				msg.setProgress(readCount);
				msg.setSize(fileSize);
				sendResponseMessage(msg);
			}
			
			FileHttpMessage msg = new FileHttpMessage();
			msg.setCode(0);
			msg.setMsg("文件下载成功");
			sendResponseMessage(msg);
			
		} catch (Exception e) {
			FileHttpMessage msg = new FileHttpMessage();
			msg.setCode(2);
			msg.setMsg("文件下载失败");
			sendResponseMessage(msg);

		} finally {

			// Closing bos before out lets it flush its buffered bytes into the file; closing out
			// first would make that flush fail silently and lose the last partial buffer.
			if (bis != null) {

				try {
					bis.close();
				} catch (IOException e) {
				}

			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}

			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}

		}
		return true;
	}
	

	// 下载文件并保存到指定路径
	private boolean downloadFileForGet(InputStream is, String filePath) {

		int fileSize = 0;				//文件大小

		try {
			fileSize = is.available();
		} catch ( IOException e) {
		}
		if(fileSize <= 0){
			FileHttpMessage msg = new FileHttpMessage();
			msg.setCode(2);
			msg.setMsg("文件为空");
			sendResponseMessage(msg);
			return false;
		}
		int readCount = 0;

		FileOutputStream out = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {

			out = new FileOutputStream(filePath, false);
			bos = new BufferedOutputStream(out);
			bis = new BufferedInputStream(is);
		
			// 文件读取
			byte[] buf = new byte[4096];
			//读完或出现异常后退出循环
			int flag = 0;
			// The loop stops once readCount reaches fileSize. Example: with fileSize 5000 it reads
			// 4096 then 904, posts progress 4096/5000 and 5000/5000, then breaks.
			while (flag >= 0) {
				flag = bis.read(buf);
				bos.write(buf, 0, flag);

				readCount += flag;

				FileHttpMessage msg = new FileHttpMessage();
				msg.setCode(1);
				msg.setMsg("文件正在下载中...");
				msg.setProgress(readCount);
				msg.setSize(fileSize);
				sendResponseMessage(msg);

				if (readCount == fileSize) {
					break;
				}
			}

			// Success is posted only when the byte count reached the size taken from available().
			if (readCount >= fileSize) {
				FileHttpMessage msg = new FileHttpMessage();
				msg.setCode(0);
				msg.setMsg("文件下载成功");
				sendResponseMessage(msg);
			}
		} catch (Exception e) {
			FileHttpMessage msg = new FileHttpMessage();
			msg.setCode(2);
			msg.setMsg("文件下载失败");
			sendResponseMessage(msg);

		} finally {

			// Close errors are only printed; like the POST variant, the method then returns true
			// whatever happened inside the try.
			if (bis != null) {

				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return true;
	}

}
