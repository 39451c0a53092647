/*
 * Serves one client request for a single page of a PDF stored in a volume. SMS_FetchPdfPage reads
 * a file struct, a page number and a page count from the socket, maps the volume label to a
 * directory and checks that the file lies inside it. It then extracts the page into memory and
 * writes back an int status, followed on success by an int length and the page bytes. Socket read
 * or write failures run cleanup, then abruptTermination, then rethrow; other failures are answered
 * with a nonzero status. Every outcome is timed and recorded through CVolumeMgr.insertIntosmsLog,
 * and unless service is set the connection is marked Idle in the shared Singleton before a normal
 * return.
 */
import com.newgen.niplj.codec.jbig2.PdfUtils;
import com.newgen.niplj.generic.NGIMException;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import org.apache.log4j.Logger;

/**
 * Holds per-connection state used by SMS_FetchPdfPage; the stream fields start null here and must
 * be set before that method runs, since it dereferences them without checks.
 */
class clientThread extends Thread implements SMSConst {
	/**
	 * Every debug call is wrapped in isDebugEnabled, so the long message concatenations are
	 * skipped when debug logging is off.
	 */
	public static final Logger logger = Logger.getLogger(clientThread.class);
	DataOutputStream socketOutputStream = null;

	DataInputStream socketInputStream = null;

	/**
	 * Prefix of every log line; lines are tab-separated as this prefix, a numeric code, the method
	 * name and the text.
	 */
	String IPPortComb = null;

	/**
	 * starttime is set on entry and endtime just before each insertIntosmsLog call, so the
	 * recorded span covers the whole request up to that exit.
	 */
	long starttime,endtime;

	short remotePort = 0;

	String remoteIPAddress = null;

	/**
	 * When false, each normal return marks remoteIPAddress and remotePort as Idle in SingletonObj;
	 * when true the connection table is left alone.
	 */
	boolean service = false;

	/**
	 * Obtained once, when this thread object is constructed.
	 */
	Singleton SingletonObj = Singleton.getSingletonObject();

	/**
	 * The reply is one int status, and only a status of 0 is followed by an int byte count and the
	 * page bytes: 3 means the file's directory is missing, 2 the file is missing or outside the
	 * volume, otherwise errval or -1000 for an extraction failure.
	 */
	public void SMS_FetchPdfPage() throws IOException, Exception {
		if (logger.isDebugEnabled()) {
			logger.debug(IPPortComb
					+ "\t"
					+ 0
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t" + "SMS_FetchPdfPage start");
		}
		 starttime = System.currentTimeMillis();
		// status, errval and pageError stay 0 unless their step fails; the reply reports the first
		// nonzero one in that order.
		int status = 0;
		CSMSFileStruct filestruct = null;
		short totalNoOfPages = 0;
		short pageno = 0;
		int pageError = 0;
		int errval = 0;

		try {
			// An IOException here means the request could not be read, so the connection is torn
			// down (cleanup, then abruptTermination) and the exception is rethrown to the caller.
			filestruct = getFileStruct();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ 0
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "exception in reading file struct from the socket "
					, e);
			cleanup();
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t"+"Cleanup done ");}
			abruptTermination();
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t"+"abruptTermination done. Terminating ");}
			throw e;
		}

		// A null struct is logged with code -10153 and recorded as a Failed request.
		if (filestruct == null) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ -10153
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t" + "file struct equals null");
	endtime =System.currentTimeMillis();
    
	CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
 
		}
		try {
			// readShort takes two big-endian bytes, so the page number is signed and ranges from
			// -32768 to 32767.
			pageno = socketInputStream.readShort();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ -15001
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Exception in reading the page No. from the socket", e);
	endtime = System.currentTimeMillis();
 
	CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
    
cleanup();
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t"+"Cleanup done ");}
			abruptTermination();
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t"+"abruptTermination done. Terminating. ");}
			throw e;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(IPPortComb
					+ "\t"
					+ 0
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage" + "\t"
					+ "Page no to be fetched = " + pageno);
		}
		try {
			// The page count must follow the page number in the stream; here it is only logged,
			// not used to check pageno.
			totalNoOfPages = socketInputStream.readShort();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error( IPPortComb
					+ "\t"
					+ -15001
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Exception in reading the Total no of pages from the socket",e );
	endtime = System.currentTimeMillis();
     
	CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
 
	cleanup();
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage" + "\t" +"Cleanup done ");}
			abruptTermination();
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage" + "\t" +"abruptTermination done. Terminating.");}
			throw e;
		}
		// Appended to later log lines so each one identifies the volume, file, offset and size of
		// the request.
		String logmsg = " : File Struct Volume Name: "
				+ filestruct.m_sVolName + " File Name: "
				+ filestruct.m_sFileName + " Offset: " + filestruct.m_nOffset
				+ " size :" + filestruct.m_nSize;

		if (logger.isDebugEnabled()) {
			logger.debug(IPPortComb + "\t" + 0 + "\t"
					+ "clientThread/SMS_FetchPdfPage" + "\t"
					+ "Total number of pages = " + totalNoOfPages + logmsg);
		}

		// The volume name is replaced by the label from getVolumeLabel before the path lookup, so
		// later logs show the label.
		String volacronym = SMSGeneral.getVolumeLabel(filestruct.m_sVolName);
		filestruct.m_sVolName = volacronym;

		if (logger.isDebugEnabled()) {
			logger.debug(IPPortComb + "\t" + 0 + "\t"
					+ "clientThread/SMS_FetchPdfPage" + "\t" + "Volume name = "
					+ filestruct.m_sVolName + logmsg);
		}

		String smspathsep = System.getProperty("file.separator");
		SMSString smsmspath = new SMSString();

		// A nonzero errval is logged and recorded, but the method goes on; the value is reported
		// later as the status ahead of any pageError.
		errval = CVolumeMgr.getPathForLabel(filestruct.m_sVolName, smsmspath);
		if (errval != 0) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ errval
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Error in getting the SMS Path" + logmsg);
			
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
		
		}

		if (logger.isDebugEnabled()) {
			logger.debug(IPPortComb + "\t" + 0 + "\t"
					+ "clientThread/SMS_FetchPdfPage" + "\t" + "Path for label = "
					+ smsmspath.value + logmsg);
		}
		// The trailing separator lets the file name append as a child, e.g. "/data/vol1" + "/" +
		// "docs/a.pdf" gives "/data/vol1/docs/a.pdf"; both parts are trimmed first.
		String smsVolPath = smsmspath.getValue().trim() + smspathsep;
 
		String fullimagepath = smsVolPath + filestruct.m_sFileName.trim();

		File file = new File(fullimagepath);
		// Because of ||, isInsideFolder runs only for a file that exists; a name such as
		// "../other/x.pdf" that escapes the volume directory gets the same error reply as a
		// missing file.
		if (!file.exists() || !isInsideFolder(smsVolPath, file)) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ -15001
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t" + "Error in accessing File ("
					+ fullimagepath
					+ "). "
					+ logmsg);

			// true when the directory of the file is missing as well
			boolean dirMissing = false;

			// getParent returns null when the path has no parent part; that case is treated like a
			// missing directory.
			String dirstr = file.getParent();
			if (dirstr != null) {
				if (!new File(dirstr).isDirectory()) {
					CVolumeMgr.SmsErrorLog.error(IPPortComb
							+ "\t"
							+ -10100
							+ "\t"
							+ "clientThread/SMS_FetchPdfPage"
							+ "\t"
							+ "Error in opening the file. Directory ("
							+ fullimagepath
							+ ") does not exist " + logmsg);
					dirMissing = true;
				} else {
					CVolumeMgr.SmsErrorLog.error(IPPortComb
							+ "\t"
							+ -10100
							+ "\t"
							+ "clientThread/SMS_FetchPdfPage"
							+ "\t"
							+ "Error in opening the file. File ("
							+ fullimagepath
							+ ") does not exist " + logmsg);
				}

			} else {
				CVolumeMgr.SmsErrorLog.error(IPPortComb
						+ "\t"
						+ -10100
						+ "\t"
						+ "clientThread/SMS_FetchPdfPage"
						+ "\t"
						+ "Error in opening the file. Directory ("
						+ fullimagepath
						+ ") does not exist " + logmsg);
				dirMissing = true;
			}

			try {
				if (dirMissing) {
					// 3 tells the client the directory is missing, 2 that only the file is; a
					// failure to send either tears the connection down like a read failure.
					socketOutputStream.writeInt(3);
				} else {
					socketOutputStream.writeInt(2);
				}
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb
						+ "\t"
						+ -15001
						+ "\t"
						+ "clientThread/SMS_FetchPdfPage"
						+ "\t"
						+ "Exception in writing to socket"
						+ logmsg, e);
				cleanup();
				if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Cleanup done "+logmsg);}
				abruptTermination();
				if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"abruptTermination done. Terminating. "+logmsg);}
			      throw e;
			}
		    
			endtime=System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
		
			// After this handled error the connection is released to Idle, so the caller sees a
			// normal return rather than an exception.
			if (!(service)) {
				if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Modifying status in connection table "+logmsg);}
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort,
						"Idle");
				if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Modified status in connection table."+logmsg);}
			}

			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t"+"Returning because file does not exist"+logmsg);}
			// Only the status has been sent, so no length or page bytes follow.
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug(IPPortComb + "\t" + 0 + "\t"
					+ "clientThread/SMS_FetchPdfPage" + "\t" + "Complete file path "
					+ fullimagepath + logmsg);
		}

		// The page is built in memory first because the reply needs its exact length before any of
		// its bytes.
		ByteArrayOutputStream pageImage = new ByteArrayOutputStream();
		try {
			// Any exception from the extraction sets pageError to -1000 and is reported as a
			// status instead of propagating; the NGIMException branch only logs and sets the code.
			PdfUtils.RetrieveISPagePDF(fullimagepath, filestruct.m_nOffset,
					filestruct.m_nSize, pageno, pageImage, 1);
		} catch (java.io.IOException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ -1000
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Exception in fetching the page." + ex.getMessage()
					+ " : " + logmsg, ex);
			pageError = -1000;
			 endtime = System.currentTimeMillis();
        
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
		
		} catch (java.lang.IllegalAccessException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ -1000
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Exception in fetching the page." + ex.getMessage()
					+ " : " + logmsg, ex);
			pageError = -1000;
			endtime = System.currentTimeMillis();
	        
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
			
		} catch (NGIMException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ -1000
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "NGIMException in fetching the page"
					+ logmsg, ex);
			pageError = -1000;
		} catch (Exception ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ -1000
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Exception in fetching the page." + ex.getMessage()
					+ " : " + logmsg, ex);
			pageError = -1000;
			endtime = System.currentTimeMillis();
 
		 CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
 
	}

		if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t"+"Writing status to socket"+logmsg);}

		try {
			// Picks one code in priority order status, errval, pageError; e.g. errval -5 with
			// pageError -1000 writes -5.
			if (status == 0
					&& errval == 0
					&& pageError == 0) {
				socketOutputStream.writeInt(status);
			} else if (status != 0) {
				socketOutputStream.writeInt(status);
			} else if (errval != 0) {
				socketOutputStream.writeInt(errval);
			} else {
				socketOutputStream.writeInt(pageError);
			}

			socketOutputStream.flush();

			// Any nonzero code ends the request after the status: the buffer is closed, the
			// connection released and the method returns.
			if (status != 0
					|| errval != 0
					|| pageError != 0) {
				if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Error status written to socket"+logmsg);}

				try {
					// ByteArrayOutputStream.close has no effect, and swallowing its IOException
					// keeps this error path from throwing.
					pageImage.close();
				} catch (java.io.IOException ex) {

				}

				if (!(service)) {
					if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Modifying status in connection table "+logmsg);}

					SingletonObj.modifyStatusInConModel(remoteIPAddress,
							remotePort, "Idle");
					if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Modified status in connection table."+logmsg);}
				}
				if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Returning because of error status. "+logmsg);}

				return;
			}

		} catch (IOException e) {
			// A failed status write is recorded as Failed, then cleanup, buffer close and
			// abruptTermination run in that order before the exception is rethrown.
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ -15001
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Exception in writing status to socket" + logmsg, e);
			endtime =System.currentTimeMillis();
		
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
		cleanup();
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Cleanup done "+logmsg);}

			try {
				pageImage.close();
			} catch (java.io.IOException ex) {

			}

			if (logger.isDebugEnabled()) {
				logger.debug(IPPortComb + "\t" + 0 + "\t"
						+ "clientThread/SMS_FetchPdfPage" + "\t"
						+ "byte output stream closed" + logmsg);
			}
			abruptTermination();
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"abruptTermination done. Terminating. "+logmsg);}
		    throw e;
		}
		
		
		if (logger.isDebugEnabled()) {
			logger.debug(IPPortComb + "\t" + 0 + "\t"
					+ "clientThread/SMS_FetchPdfPage" + "\t"
					+ "Writing page size to socket = " + pageImage.size()
					+ logmsg);
		}
		
		
		try {	      
			// The length goes out as a 4-byte int before the data so the client knows how many
			// bytes to read, e.g. a 48213-byte page sends 48213 and then 48213 bytes.
			socketOutputStream.writeInt(pageImage.size());
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ -15001
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Exception in writing pagesize to socket" + logmsg, e);

	  endtime = System.currentTimeMillis();
	  CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
	  cleanup();
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Cleanup done "+logmsg);}
			try {
				pageImage.close();
			} catch (java.io.IOException ex) {

			}
			if (logger.isDebugEnabled()) {
				logger.debug(IPPortComb + "\t" + 0 + "\t"
						+ "clientThread/SMS_FetchPdfPage" + "\t"
						+ "byte output stream closed" + logmsg);
			}

			abruptTermination();
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"abruptTermination done. Terminating. "+logmsg);}
			throw e;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug(IPPortComb + "\t" + 0 + "\t"
					+ "clientThread/SMS_FetchPdfPage" + "\t"
					+ "Writing page image to socket = " + logmsg);
		}
		
		try {
			// toByteArray returns a copy of the buffer, and the whole page is written in one call.
			socketOutputStream.write(pageImage.toByteArray(), 0, pageImage.size());
			socketOutputStream.flush();
		} catch (IOException e) {
			// Code -10152 marks a failure while sending page data, apart from the -15001 used for
			// status and length writes.
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ -10152
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "write to socket not completed" + logmsg, e);

		      endtime = System.currentTimeMillis();
		    
		    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
		    
		    cleanup();
				if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Cleanup done "+logmsg);}
				try {
					pageImage.close();
				} catch (java.io.IOException ex) {

				}
				if (logger.isDebugEnabled()) {
					logger.debug(IPPortComb + "\t" + 0 + "\t"
							+ "clientThread/SMS_FetchPdfPage" + "\t"
							+ "byte output stream closed" + logmsg);
				}
				abruptTermination();
				if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"abruptTermination done. Terminating. "+logmsg);}
				throw e;
		}

		try {
			pageImage.close();
		} catch (java.io.IOException ex) {

		}

		// On success the connection is released to Idle before the request is recorded.
		if (!(service)) {
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Modifying status in connection table "+logmsg);}
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort,
					"Idle");
			if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Modified status in connection table "+logmsg);}
		}
		
		 endtime = System.currentTimeMillis();
		 // This is the only place a request is recorded as Success.
		 CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Success",starttime,endtime);
		 
		 
		if(logger.isDebugEnabled()){logger.debug(IPPortComb+ "\t" +0+ "\t" +"clientThread/SMS_FetchPdfPage"+ "\t" +"Page returned successfully "+logmsg);}

	} // end SMS_FetchPdfPage method

	/**
	 * Compares canonical paths, which resolve ".", ".." and symbolic links, so "../vol2/x.pdf"
	 * under base "/data/vol1" becomes "/data/vol2/x.pdf" and is rejected; getCanonicalPath may
	 * throw IOException, which propagates out of SMS_FetchPdfPage.
	 */
	private static boolean isInsideFolder(String base, File file) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		// The separator is appended so that base "/data/vol1" does not accept "/data/vol10/x.pdf"
		// by plain prefix match.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

}// end of clientThread class
