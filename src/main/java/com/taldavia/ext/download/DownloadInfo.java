/*
 * Builds one download snapshot from either a system DownloadManager query row or a stored
 * LocalDownload record, so both kinds of download can be handled the same way. Both constructors
 * end by turning a numeric reason into user-facing text through describeReason, which the
 * installer also uses for package install result codes.
 */
package com.taldavia.ext.download;

import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.taldavia.ext.db.LocalDownload;

import unnamed.AppLog;

/**
 * Structure storing the information about a download, as retrieved from the
 * system's {@link DownloadManager} or from a {@link LocalDownload} record.
 * 
 */
public class DownloadInfo {
    public long id;
    public long bytesSoFar;
    public long totalSize;
    public int reason;
    public String message;
    public String localUri;
    public DownloadState status;

    /**
     * Expects the cursor to be already positioned on a row; getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the six columns is absent from the result.
     */
    public DownloadInfo(Cursor cursor) {
        int idColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
        int reasonColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
        int bytesSoFarColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        int totalSizeColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        int statusColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
        int uriColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);

        this.id = cursor.getLong(idColumn);
        int systemReason = cursor.getInt(reasonColumn);
        this.bytesSoFar = cursor.getLong(bytesSoFarColumn);
        this.totalSize = cursor.getLong(totalSizeColumn);
        this.localUri = cursor.getString(uriColumn);
        int systemStatus = cursor.getInt(statusColumn);
        // DownloadManager status maps one to one: pending to QUEUE, running to DOWLOADING, paused
        // to PAUSE, failed to ERROR and successful to FINISH.
        if(systemStatus == DownloadManager.STATUS_PENDING){
        	status = DownloadState.QUEUE;
        }else if(systemStatus == DownloadManager.STATUS_RUNNING){
        	status = DownloadState.DOWLOADING;
        }else if(systemStatus == DownloadManager.STATUS_PAUSED){
        	status = DownloadState.PAUSE;
        }else if(systemStatus == DownloadManager.STATUS_FAILED){
        	status = DownloadState.ERROR;
        }else if(systemStatus == DownloadManager.STATUS_SUCCESSFUL){
        	status = DownloadState.FINISH;
        }
        this.message = describeReason(systemReason);
		AppLog.log("msg:" + message);
    }
    
    /**
     * Copies the stored record; the status string goes through DownloadState.parse, and the stored
     * reason is kept both as the field and as its text.
     */
    public DownloadInfo(LocalDownload download){
    	id = download.getId();
        bytesSoFar = download.getRecv();
        totalSize = download.getTotal();
        reason = download.getReason();
        status = DownloadState.parse(download.getStatus());
        localUri = download.getPath();
        message = describeReason(this.reason);
    }
    
    /**
     * Handles two code spaces in one switch: PackageManager install results, which are negative,
     * and DownloadManager pause and error reasons, which are positive. Several codes fall through
     * to share one text.
     */
    public static String describeReason(int reason){
    	String msg = "";
    	switch (reason) {
		case PackageManager.INSTALL_FAILED_INTERNAL_ERROR:
		case PackageManager.INSTALL_FAILED_VERIFICATION_FAILURE:
		case PackageManager.INSTALL_FAILED_INVALID_APK:
			msg = "安装失败";
			break;
		case PackageManager.INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES:
			msg = "签名冲突";
			break;
		case PackageManager.INSTALL_FAILED_INSUFFICIENT_STORAGE:
			msg = "系统存储空间不足";
			break;
		case DownloadManager.PAUSED_WAITING_TO_RETRY:
			msg = "正在等待重试";
			break;
		case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
			msg = "当前没有可用的网络";
			break;
		case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
			msg = "等待WiFi网络再开始下载";
			break;
		case DownloadManager.PAUSED_UNKNOWN:
			msg = "未知的暂停原因";
			break;
		case DownloadManager.ERROR_UNKNOWN:
			msg = "未知错误";
			break;
		case DownloadManager.ERROR_FILE_ERROR:
			msg = "文件读写错误";
			break;
		case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
		case DownloadManager.ERROR_HTTP_DATA_ERROR:
		case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
			msg = "网络错误";
			break;
		case DownloadManager.ERROR_INSUFFICIENT_SPACE:
			msg = "存储空间不够了";
			break;
		case DownloadManager.ERROR_DEVICE_NOT_FOUND:
			msg = "SD卡不正常工作";
			break;
		case DownloadManager.ERROR_CANNOT_RESUME:
			msg = "下载发生异常";
			break;
		case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
			msg = "文件已经存在";
			break;
		// Any other negative code gets the generic install-failure text; zero and unlisted
		// positive values give an empty string, e.g. a reason of 0 returns "".
		default:
			if(reason < 0){
				msg = "安装失败";
			}else {
				msg = "";
			}
			break;
		}
    	return msg;
    }
}
