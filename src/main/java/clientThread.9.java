/*
 * Serves a page-fetch request on a client connection, one request per call of SMS_FetchPage. It
 * reads a file structure, a page number and a page count from the socket, then resolves the volume
 * label to a directory and checks that the requested file lies inside that directory. It extracts
 * the page into memory with Tif6.retrieveISPage and writes back an int status; on success it
 * follows the status with an int length and the page bytes. If a socket read or write fails, the
 * method logs it, calls cleanup() and then abruptTermination(), and rethrows; problems locating or
 * reading the file are reported to the client as a status code instead. When service is false,
 * every path that returns normally sets this connection's entry in the shared Singleton connection
 * model back to Idle.
 */
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import org.apache.log4j.Logger;

/**
 * Per-connection worker thread. The instance fields hold the streams, the peer identity and the
 * timing values that SMS_FetchPage reads and overwrites while it serves a request.
 */
class clientThread extends Thread implements SMSConst
{

    /**
     * Class-wide debug logger. Every message begins with IPPortComb and a tab-separated code, so
     * the lines for one connection can be filtered together.
     */
    public static final Logger logger = Logger.getLogger((class$clientThread == null) ? (class$clientThread = class$("clientThread")) : class$clientThread);

    /**
     * Reply channel to the client. The status ints, the page length and the page bytes all go out
     * through it in that order, and each write is flushed at once. It must be set before
     * SMS_FetchPage runs.
     */
    DataOutputStream socketOutputStream = null;

    /**
     * Request channel from the client. The file structure, the page number and the page count are
     * read from it in that fixed order, so the client must send them in the same order.
     */
    DataInputStream socketInputStream = null;

    /**
     * Identifies the connection in every error, debug and transaction log line. It is also the
     * first argument to insertIntosmsLog.
     */
    String IPPortComb = null;

    /**
     * Set when SMS_FetchPage starts. It is the start of the interval recorded in every transaction
     * log entry for that request, whether the request succeeds or fails.
     */
    long starttime;

    /**
     * Set just before the page is extracted. The threshold check measures from here to the moment
     * the page bytes have been flushed, so it covers both retrieval and sending.
     */
    long initialtime;

    /**
     * Overwritten at each point where an outcome is logged. On success it is taken again after the
     * Idle update, so the logged interval includes that update.
     */
    long endtime;

    /**
     * Expected upper bound in milliseconds for the current page. It is recomputed from the page
     * size after each successful send.
     */
    long thresholdtime;

    /**
     * Together with remoteIPAddress this is the key passed to modifyStatusInConModel. It is held
     * as a short, the same width the connection model receives.
     */
    short remotePort = 0;

    String remoteIPAddress = null;

    /**
     * When false, each normal return marks this connection Idle in the shared connection model.
     * When true, the connection model is never touched by this method.
     */
    boolean service = false;

    /**
     * Shared object reached from every client thread. The only use here is modifyStatusInConModel,
     * to update this connection's status.
     */
    Singleton SingletonObj = Singleton.getSingletonObject();


    /**
     * Handles one request. It reads the structure, then two big-endian shorts, and replies with an
     * int status; only when that status is 0 does it also send an int byte count and that many
     * page bytes. A failure on the socket rethrows after teardown. A missing file or a failed
     * extraction returns normally, leaving the connection usable.
     */
    public void SMS_FetchPage() throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "SMS_FetchPage start ");
        }
        // The transaction log entries written on every failure path and on the success path all
        // use this start time.
        starttime = System.currentTimeMillis();

        short pageno;
        // Three separate result codes are kept: status for protocol and stream failures, rc for
        // label-to-path lookup, and retval for page extraction. The status write later picks one
        // of them by a fixed precedence.
        int status = 0;
        int retval = 0;
        short totpages = 0;
        CSMSFileStruct fileStruct = null;

        try
        {
            // The structure is the first part of the request. If it cannot be read, nothing else
            // can be read reliably, so every failure here tears down the connection.
            fileStruct = getFileStruct();
        }
        catch (IOException e)
        {
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "IOException in reading file struct from the socket", e);
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done ");
            }

            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating.");
            }
            // The exception is rethrown unchanged after cleanup, so the caller sees the original
            // type and its stack trace.
            throw e;
        }
        catch (Exception e)
        {
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in reading file struct from the socket", e);
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done ");
            }
            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. ");
            }
            throw e;
        }
        catch (Error e)
        {
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in reading file struct from the socket", e);
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done ");
            }
            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. ");
            }
            throw e;
        }

        // A null structure is recorded with status -10153 and a Failed entry. That entry uses the
        // shorter insertIntosmsLog form, which takes no structure argument.
        if (fileStruct == null)
        {
            status = -10153;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "file struct equals null");

            endtime = System.currentTimeMillis();
            CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime);
        }

        try
        {
            // readShort takes two bytes in big-endian order, so the page number is a signed 16-bit
            // value from -32768 to 32767. It is passed as is to the extractor, with no range check
            // here.
            pageno = socketInputStream.readShort();
        }
        catch (IOException e)
        {
            // Read failures from this point on also write a transaction entry, but only while the
            // transaction logger is at debug level. The same guard applies to every later Failed
            // and Success entry.
            status = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "IOException in reading the page No. from the socket", e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done ");
            }
            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. ");
            }
            throw e;
        }
        catch (Exception e)
        {
            status = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in reading the page No. from the socket", e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done ");
            }
            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. ");
            }
            throw e;
        }
        catch (Error e)
        {
            status = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in reading the page No. from the socket", e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done ");
            }
            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. ");
            }
            throw e;
        }

        if (logger.isDebugEnabled())
        {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Page number to be fetched " + pageno);
        }

        try
        {
            // The total page count must still be read to consume the client's message. After that
            // it is only logged and plays no part in locating or extracting the page.
            totpages = socketInputStream.readShort();
        }
        catch (IOException e)
        {
            retval = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + retval + "\t" + "clientThread/SMS_FetchPage" + "\t" + "IOException in reading the Total no of pages from the socket", e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done ");
            }
            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. ");
            }
            throw e;
        }
        // Built before the volume name is converted below. Every later log line that appends
        // attrib therefore shows the volume name as the client sent it, not the resolved label.
        String attrib = " : File Struct Volume Name: " + fileStruct.m_sVolName + " File Name: " + fileStruct.m_sFileName + " Offset: " + fileStruct.m_nOffset + " size :" + fileStruct.m_nSize;

        if (logger.isDebugEnabled())
        {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Total number of pages " + totpages + attrib);
        }

        // Replaces the received volume name with its label form. Both the path lookup and later
        // transaction entries use this converted value.
        fileStruct.m_sVolName = SMSGeneral.getVolumeLabel(fileStruct.m_sVolName);

        if (logger.isDebugEnabled())
        {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Volume Name = " + fileStruct.m_sVolName + attrib);
        }

        String fileSeparator = System.getProperty("file.separator");

        SMSString path = new SMSString();
        int rc = 0;

        // On success getPathForLabel fills path with the volume's directory and returns 0. A
        // nonzero rc is kept and reaches the client only if both status and retval are still 0
        // when the reply is written.
        rc = CVolumeMgr.getPathForLabel(fileStruct.m_sVolName, path);
        if (rc != 0)
        {
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + rc + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in getting the SMS Path" + attrib);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
        }

        // The separator is appended after trimming, so a path of "/data/vol1 " and a name of "
        // a.tif" produce dir "/data/vol1/" and sFileName "/data/vol1/a.tif".
        String dir = path.getValue().trim() + fileSeparator;
        String sFileName = dir + fileStruct.m_sFileName.trim();
        File f = new File(sFileName);

        // Containment is checked before existence. A name that resolves outside the volume
        // directory gets the same not-found reply as a file that is absent. For example, "../x"
        // canonicalises to "/data/x", which fails the prefix test against "/data/vol1/".
        if (!isWithinDirectory(new File(dir), f) || !f.exists())
        {
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in accessing File (" + sFileName + "). " + attrib);
            boolean m = false;

            // The parent of the full path decides which code the client gets. For
            // "/data/vol1/../x" the parent "/data/vol1/.." is an existing directory, so the reply
            // is the file-missing code.
            String l_dir = f.getParent();
            if (l_dir != null)
            {
                if (!(new File(l_dir)).isDirectory())
                {
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10100 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in opening the file. Directory (" + sFileName + ") does not exist " + attrib);
                    m = true;
                }
                else
                {
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10100 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in opening the file. File (" + sFileName + ") does not exist " + attrib);
                }
            }
            else
            {
                CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10100 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in opening the file. Directory (" + sFileName + ") does not exist " + attrib);
                m = true;
            }

            // In this branch the reply is that single int and nothing more: no length or page
            // bytes follow. The method then returns normally instead of tearing the connection
            // down, unless this write itself fails.
            try
            {
                // 3: directory missing, 2: file missing
                if (m == true)
                {
                    socketOutputStream.writeInt(3);
                }
                else
                {
                    socketOutputStream.writeInt(2);
                }
                socketOutputStream.flush();
            }
            catch (IOException e)
            {
                status = -15001;
                CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "IOException in writing to socket" + attrib, e);
                cleanup();
                if (logger.isDebugEnabled())
                {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
                }
                abruptTermination();
                if (logger.isDebugEnabled())
                {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
                }
                throw e;
            }
            catch (Exception e)
            {
                status = -15001;
                CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in writing to socket" + attrib, e);
                cleanup();
                if (logger.isDebugEnabled())
                {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
                }
                abruptTermination();
                if (logger.isDebugEnabled())
                {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
                }
                throw e;
            }
            catch (Error e)
            {
                status = -15001;
                CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in writing to socket" + attrib, e);
                cleanup();
                if (logger.isDebugEnabled())
                {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
                }
                abruptTermination();
                if (logger.isDebugEnabled())
                {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
                }
                throw e;
            }
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            // Marking the connection Idle here and at the other two normal returns keeps the
            // connection model consistent, whichever way the request ends without an exception.
            if (service == false)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Modifying status in connection table " + attrib);
                }
                SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
                if (logger.isDebugEnabled())
                {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Modified status in connection table." + attrib);
                }
            }
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Returning because file does not exist. " + attrib);
            }
            return;
        }

        // The whole page is buffered in memory so its exact byte count is known and can be written
        // before the bytes themselves.
        ByteArrayOutputStream pageStream = new ByteArrayOutputStream();

        initialtime = System.currentTimeMillis();

        try
        {
            // Extraction failures do not propagate. Each one sets retval to -15001, which the
            // client receives as the status, and the method then returns normally after marking
            // the connection Idle.
            Tif6.retrieveISPage(sFileName, fileStruct.m_nOffset, pageno, pageStream);
        }
        catch (IOException e)
        {
            retval = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + retval + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in fetching the page. : " + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
        }
        catch (IllegalAccessException e)
        {
            retval = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + retval + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in fetching the page. : " + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
        }
        catch (NGIMException e)
        {
            retval = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + retval + "\t" + "clientThread/SMS_FetchPage" + "\t" + "NGIMException in fetching the page" + attrib, e);
        }
        catch (Exception e)
        {
            retval = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + retval + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in fetching the page." + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
        }

        if (logger.isDebugEnabled())
        {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Fetched page from image file " + attrib);
        }

        try
        {
            // Precedence is status, then rc, then retval; the first branch sends 0 when all three
            // are zero. For example, status 0, rc 0 and retval -15001 fall through to the last
            // branch and send -15001.
            if (status == 0 && rc == 0 && retval == 0)
            {
                socketOutputStream.writeInt(status);
            }
            else if (status != 0)
            {
                socketOutputStream.writeInt(status);
            }
            else if (rc != 0)
            {
                socketOutputStream.writeInt(rc);
            }
            else
            {
                socketOutputStream.writeInt(retval);
            }
            socketOutputStream.flush();

            // On any nonzero code the client receives the status int alone, and the buffered page
            // is dropped without being sent.
            if (status != 0 || rc != 0 || retval != 0)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error. Closing byte outputstream." + attrib);
                }
                try
                {
                    // Closing a ByteArrayOutputStream has no effect on its contents, and the
                    // IOException it declares is ignored throughout this method.
                    pageStream.close();
                }
                catch (IOException e)
                {

                }
                if (service == false)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Modifying status in connection table " + attrib);
                    }
                    SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Modified status in connection table." + attrib);
                    }
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Returning because of error status." + attrib);
                }
                return;
            }
        }
        catch (IOException e)
        {
            // A failed status write replaces whatever code was pending with -15001 for the logs.
            // The socket is unusable at this point, so nothing more is sent.
            status = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "IOException in writing status to socket" + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
            }

            try
            {
                pageStream.close();
            }
            catch (IOException ex)
            {

            }
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Byte outputstream closed." + attrib);
            }

            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
            }
            throw e;
        }
        catch (Exception e)
        {
            status = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in writing status to socket" + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
            }
            try
            {
                pageStream.close();
            }
            catch (IOException ex)
            {

            }
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Byte outputstream closed." + attrib);
            }

            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
            }
            throw e;
        }
        catch (Error e)
        {
            status = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in writing to socket" + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Byte outputstream closed." + attrib);
            }
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
            }
            try
            {
                pageStream.close();
            }
            catch (IOException ex)
            {

            }
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Byte outputstream closed." + attrib);
            }

            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
            }
            throw e;
        }

        if (logger.isDebugEnabled())
        {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Status written to socket stream " + attrib);
        }
        try
        {
            // The length is sent as a 4-byte big-endian int before the data, so the client knows
            // exactly how many bytes to read next. For a 5000-byte page the length sent is 5000.
            socketOutputStream.writeInt(pageStream.size());
            socketOutputStream.flush();
        }
        catch (IOException e)
        {
            status = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "IOException in writing pagesize to socket" + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
            }
            try
            {
                pageStream.close();
            }
            catch (IOException ex)
            {

            }
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Byte outputstream closed." + attrib);
            }

            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
            }
            throw e;
        }
        catch (Exception e)
        {
            status = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in writing pagesize to socket" + attrib, e);
            endtime = System.currentTimeMillis();

            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
            }
            try
            {
                pageStream.close();
            }
            catch (IOException ex)
            {

            }
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Byte outputstream closed." + attrib);
            }

            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
            }
            throw e;
        }
        catch (Error e)
        {
            status = -15001;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in writing pagesize to socket" + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
            }
            try
            {
                pageStream.close();
            }
            catch (IOException ex)
            {

            }
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Byte outputstream closed." + attrib);
            }

            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
            }
            throw e;
        }

        if (logger.isDebugEnabled())
        {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Page size written in socket = " + pageStream.size() + attrib);
        }
        try
        {
            // The full buffer is written in one call from offset 0, so the number of bytes sent
            // equals the length announced just before.
            socketOutputStream.write(pageStream.toByteArray(), 0, pageStream.size());
            socketOutputStream.flush();
        }
        catch (IOException e)
        {
            // This code is used only in the log lines. The client has already been sent a success
            // status and a length, and gets no further status.
            status = -10152;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "write to socket not completed" + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
            }
            try
            {
                pageStream.close();
            }
            catch (IOException ex)
            {

            }
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Byte outputstream closed." + attrib);
            }

            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
            }
            throw e;
        }
        catch (Exception e)
        {
            status = -10152;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "excep: write to socket not completed" + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
            }
            try
            {
                pageStream.close();
            }
            catch (IOException ex)
            {

            }
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Byte outputstream closed." + attrib);
            }

            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
            }
            throw e;
        }
        catch (Error e)
        {
            status = -10152;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + status + "\t" + "clientThread/SMS_FetchPage" + "\t" + "error: write to socket not completed" + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                // Only this branch tags the transaction entry's operation as
                // "error:clientThread/SMS_FetchPage". That keeps Error throwables apart from
                // Exceptions in the transaction log.
                CVolumeMgr.insertIntosmsLog(IPPortComb, "error:clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
            cleanup();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Cleanup done " + attrib);
            }
            try
            {
                pageStream.close();
            }
            catch (IOException ex)
            {

            }

            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Byte outputstream closed." + attrib);
            }

            abruptTermination();
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "abruptTermination done. Terminating. " + attrib);
            }
            throw e;
        }

        endtime = System.currentTimeMillis();

        // Because thresholdtime is a long assigned without a cast, this expression is integral and
        // each division truncates. A 5000-byte page counts as 4 KB, and any page under 1024 bytes
        // gives a threshold of 0, so any measured time above 0 ms is logged.
        thresholdtime = (pageStream.size() / 1024) * (CVolumeMgr.SmsFetchTime / CVolumeMgr.BytesSize);
        long temp = endtime - initialtime;
        // Exceeding the threshold only writes to the threshold log. The request still counts as a
        // success, and the client's reply is unchanged.
        if (temp > thresholdtime)
        {
            CVolumeMgr.SmsThresholdlog.debug(IPPortComb + " clientThread/SMS_FetchPage " + " Threshold Time :: " + thresholdtime + " Actual Time :: " + temp + " Chunk Size :: " + (pageStream.size() / 1024));
        }
        try
        {
            pageStream.close();
        }
        catch (IOException ex)
        {

        }
        if (service == false)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Modifying status in connection table " + attrib);
            }
            SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
            if (logger.isDebugEnabled())
            {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Modified status in connection table " + attrib);
            }
        }

        // endtime is taken again so that the Success entry's interval includes the connection
        // model update above.
        endtime = System.currentTimeMillis();

        if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
        {
            CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Success", starttime, endtime, fileStruct, server.getCountOfThreads());
        }

        if (logger.isDebugEnabled())
        {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Page returned successfully" + attrib);
        }
    }

    /**
     * Returns true only when target's canonical path starts with base's canonical path.
     * Canonicalisation resolves "." and ".." and, where the file system supports them, symbolic
     * links. If either path cannot be resolved, the method returns false, and the caller treats
     * that like a missing file.
     */
    private static boolean isWithinDirectory(File base, File target)
    {
        try
        {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Without the trailing separator, a base of "/data/vol1" would also match a target of
            // "/data/vol10/a.tif". With it, the prefix becomes "/data/vol1/" and only that
            // directory's contents match.
            if (!basePath.endsWith(File.separator))
            {
                basePath = basePath + File.separator;
            }
            return targetPath.startsWith(basePath);
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
