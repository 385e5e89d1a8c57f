/*
 * Downloads a file over HTTP into a folder on external storage and reports progress to a Handler
 * through message codes. doDownload percent-encodes the URL's last segment and makes sure the
 * folder exists. If a matching .pdf is already there it sends message 2; otherwise it starts a
 * downloadTask. That task reads the content length, splits it into blocks and starts
 * FileDownloadThread workers, each writing its byte range into the same file. It then polls them
 * once a second. The mHandler set by doDownload is shared by all these threads. The separate
 * static downLoad uses xUtils and only logs.
 */
package com.velvifen.android.organization.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class DownLoadFile {
	public static final String TAG = "DownLoadFile";
	private Handler mHandler;
	private Context mContext;
	/**
	 * Download folder, built once in the static block below from the external storage directory
	 * plus "mosaicFamily" and a trailing separator, so a file name can be appended directly.
	 */
	public static String path;
	static {
		path = Environment.getExternalStorageDirectory() + File.separator
				+ "mosaicFamily"+File.separator;
	}

	@SuppressLint("SdCardPath")
	public static void downLoad(String uri) {
		// The timeout argument is six seconds expressed in milliseconds; the callbacks below only
		// write to the log and report nothing back to a caller.
		HttpUtils http = new HttpUtils(6 * 1000);
		String target = "/sdcard/AAA";
		http.download(uri, target, true, true,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Log.i("onSuccess", responseInfo.result.getPath());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("onFailure", error.toString());
					}

					@Override
					public void onStart() {
						super.onStart();
						Log.i("onStart", "start");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						Log.i("onLoading", "current=" + current);
					}

				});
	}

	// 下载文件
	public void doDownload(final String downloadUrl, final String fileName,
			Handler handler, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		final String fileNames = fileName;
		String downloadUrls = downloadUrl;
		// Only the part after the last '/' is encoded. URLEncoder turns a space into '+' and a
		// literal '+' into %2B, so the replace touches only spaces: "…/docs/a b.pdf" becomes
		// "…/docs/a%20b.pdf".
		int pathEndIndext = downloadUrls.lastIndexOf("/");
		String httpHead = downloadUrls.substring(0, pathEndIndext + 1);
		String httpTail = downloadUrls.substring(pathEndIndext + 1);
		try {
			httpTail = URLEncoder.encode(httpTail, "UTF-8").replace("+", "%20");
			downloadUrls = httpHead + httpTail;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 存放于sd卡的mosaicFamily目录
		File file = new File(path);
		if (!file.exists()) {
			// mkdir creates only the last level of the folder.
			file.mkdir();
		}
		final String downloadUrlstmp = downloadUrls;
		final int num = 1; // downloadTask线程数
		// The saved name always gets ".pdf" appended, whatever the URL's extension.
		final String filepath = path + fileNames + ".pdf";

		// An existing file with this name (matched case-insensitively) sends message 2 at once and
		// makes no network request.
		if (checkIsFile(fileNames)) {
			mHandler.sendEmptyMessage(2);

		} else {
			Log.d(TAG, "download file  path:" + filepath);
			downloadTask task = new downloadTask(downloadUrlstmp, num, filepath);
			task.start();
		}
	}

	// 判断文件是否已存在
	private boolean checkIsFile(String title) {

		// Compares each entry of the download folder with title + ".pdf", ignoring case, so
		// "Report" matches "report.PDF".
		File mfile = new File(path);
		File[] files = mfile.listFiles();

		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().equalsIgnoreCase(title + ".pdf")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Coordinator thread: fetches the size, starts the workers and waits for them, sending message
	 * 1 on any failure.
	 */
	class downloadTask extends Thread {
		private String downloadUrl; // 要下载文件的路径
		private int threadNum; // 开启的线程数
		private String filePath;
		private int blockSize;

		public downloadTask(String downloadUrl, int threadNum, String fileptah) {
			this.downloadUrl = downloadUrl;
			this.threadNum = threadNum;
			this.filePath = fileptah;
		}

		@Override
		public void run() {

			FileDownloadThread[] threads = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(downloadUrl);
				Log.d(TAG, "download file http path:" + downloadUrl);
				URLConnection conn = url.openConnection();
				// 读取下载文件总大小
				int fileSize = conn.getContentLength();
				conn.getHeaderFieldKey(1);
				conn.getHeaderFields();
				// getContentLength gives -1 when the server sends no length; zero or less sends
				// message 1 before any file is created.
				if (fileSize <= 0) {
					System.out.println("读取文件失败");
					mHandler.sendEmptyMessage(1);
					return;
				}
				// Message 3 carries the total size in both arg1 and arg2.
				mHandler.sendMessage(mHandler.obtainMessage(3, fileSize,
						fileSize));
				// 设置ui中文件大小
				// 每条线程下载大小
				blockSize = fileSize % threadNum == 0 ? fileSize / threadNum
						: fileSize / threadNum + 1;
				Log.d(TAG, "fileSize:" + fileSize + "  blockSize:");

				File file = new File(filePath);
				int downloadedAllSize = 0;
				// Workers get 1-based ids, which FileDownloadThread uses to compute its byte
				// range.
				for (int i = 0; i < threads.length; i++) {
					// 启动线程，分别下载自己需要下载的部分
					threads[i] = new FileDownloadThread(url, file, blockSize,
							(i + 1));
					threads[i].setName("Thread:" + i);
					threads[i].start();
				}
				boolean isfinished = false;

				// The loop exits only after a pass in which every worker is complete or has ended on
				// an error, then sleeps once more.
				while (isfinished == false) {
					isfinished = true;
					// 当前所有线程下载总量
					int temptotal = 0;
					for (int i = 0; i < threads.length; i++) {
						temptotal += threads[i].getDownloadLength();
						// A worker stops holding the loop open once it has completed or its thread
						// has ended, which includes ending after an IOException.
						if (threads[i].isCompleted() == false && threads[i].isAlive()) {
							isfinished = false;
						}
					}
					downloadedAllSize = temptotal;

					Thread.sleep(1000);
				}
				Log.d(TAG, " all of downloadSize:" + downloadedAllSize);

			} catch (MalformedURLException e) {
				// Every failure path sends the same message 1, so the Handler cannot tell which
				// one occurred.
				mHandler.sendEmptyMessage(1);
				e.printStackTrace();
			} catch (IOException e) {
				mHandler.sendEmptyMessage(1);
				e.printStackTrace();
			} catch (InterruptedException e) {
				mHandler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	// 文件下载线程
	public class FileDownloadThread extends Thread {
		private URL downloadUrl; // 线程下载文件路径
		private File file; // 要写的文件
		private int threadId; // 线程id
		private boolean isCompleted = false; // 完成标示
		private int downloadLength = 0; // 线程已下载的长度
		private int blockSize;

		/**
		 * 构造方法。
		 * 
		 * @param downloadUrl
		 *            下载文件路径
		 * @param file
		 *            要写的文件名
		 * @param blocksize
		 *            下载文件块大小
		 * @param threadId
		 *            线程id
		 */
		public FileDownloadThread(URL downloadUrl, File file, int blocksize,
				int threadId) {
			super();
			this.downloadUrl = downloadUrl;
			this.file = file;
			this.threadId = threadId;
			this.blockSize = blocksize;
		}

		@Override
		public void run() {
			try {
				URLConnection conn = downloadUrl
						.openConnection();
				conn.setAllowUserInteraction(true);
				// 每个线程开始读文件的字节位置
				int startPos = blockSize * (threadId - 1);
				// 每个线程结束读文件的字节位置
				int endPos = (blockSize * threadId - 1);
				conn.setRequestProperty("Range", "bytes=" + startPos + "-"
						+ endPos);
				System.out.println(Thread.currentThread().getName()
						+ "  bytes=" + startPos + "-" + endPos);
				byte[] buffer = new byte[1024];
				int len = 0;
				BufferedInputStream bis = new BufferedInputStream(
						conn.getInputStream());
				try {
					// Each worker opens its own "rwd" RandomAccessFile on the shared file and
					// seeks to its start, so the workers' writes land in separate regions.
					RandomAccessFile raf = new RandomAccessFile(file, "rwd");
					try {
						raf.seek(startPos); // 指针移动到写文件的位置开始写
						while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
							raf.write(buffer, 0, len);
							downloadLength += len;
							Log.i("downLoadLength", downloadLength + "");
							// Message 4 reports this worker's own running byte count, not the
							// total across workers.
							mHandler.sendMessage(mHandler.obtainMessage(4,
									downloadLength, downloadLength));
						}
					} finally {
						raf.close();
					}
				} finally {
					bis.close();
				}
				// isCompleted is set before the one-second pause, so the coordinator can finish
				// polling before message 2 is sent.
				isCompleted = true;
				try {
					Thread.sleep(1000);
					mHandler.sendEmptyMessage(2);
					Log.d(TAG, "current thread task has finished,all size:"
							+ downloadLength);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				// On a read or write error the whole file is deleted, including parts written by
				// other workers, and message 1 is sent.
				file.delete();
				mHandler.sendEmptyMessage(1);
				e.printStackTrace();
			}

		}

		// 线程下载完成
		public boolean isCompleted() {
			return isCompleted;
		}

		// 线程下载文件长度
		public int getDownloadLength() {
			return downloadLength;
		}
	}
}
