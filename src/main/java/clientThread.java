/*
 * Serves one client connection on its own thread: it reads a two-byte function id from the socket,
 * calls the matching SMS_ handler, and repeats until the stream ends, a call fails or the thread
 * is interrupted. The constructor records the peer identity and calls init(), and run() will not
 * enter the loop unless init() returned 1. Every exit tears down shared bookkeeping held outside
 * the thread. The static CVolumeMgr.ISClientIP flag and the per-instance service flag choose
 * which: either the Singleton connection and history models plus MainFrame's user count, or the
 * Singleton client info map plus Service.noOfClients.
 */
import com.newgen.niplj.codec.jbig2.PdfUtils;
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.Vector;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.log4j.Logger;

/**
 * One instance handles one socket for its whole life. The creator passes the socket, the
 * ThreadGroup the thread joins, and the peer's IP and port. Log lines carry the literal text tag
 * "clientThread/<method>", which is separate from the logger category taken from the class object.
 */
class clientThread extends java.lang.Thread implements SMSConst {

    /**
     * Debug and info lines share one tab-separated layout: peer label (IPPortComb), a numeric
     * code, the "clientThread/<method>" tag, then the message. Debug lines carry code 0, and the
     * info line for an ordinary disconnect carries -15000. Errors go to CVolumeMgr.SmsErrorLog
     * instead. Example: "hostA : 4000\t0\tclientThread/run\tStarting execution of thread".
     */
    public static final Logger logger = Logger.getLogger(clientThread.class);

    /**
     * run() reads ids through socketInputStream and writes replies through socketOutputStream, yet
     * the constructor body never assigns either stream. Both must be non-null by the time run()
     * enters the loop. Otherwise the first readShort throws a NullPointerException, which the read
     * step's generic Exception catch turns into a thread exit.
     */
    Socket Clientsocket = null;
    DataOutputStream socketOutputStream = null;
    DataInputStream socketInputStream = null;

    int timeout = 0;
    /**
     * Shared by every instance and only ever incremented, in the constructor, to build the thread
     * name. It is never decremented when a client leaves, so names keep rising: the first thread
     * built is "client 1" and the fifth is "client 5", even if the first four have already ended.
     */
    static int threadno = 0;
    /**
     * Peer label prefixed to every log line. It is built once in the constructor from
     * remoteIPAddress and remotePort joined by " : ".
     */
    String IPPortComb = null;

    long starttime, initialtime, endtime, thresholdtime;
    /**
     * Set by the constructor when init() does not return 1. run() checks it before touching the
     * streams and returns at once, so a thread that failed to initialize can still be started but
     * reads nothing and performs none of the exit bookkeeping.
     */
    boolean failedToInitialize = false;

    ConnectionList currentConList = null;
    HistoryList historyConList = null;
    /**
     * Together with remoteIPAddress, this is the key passed to every Singleton call
     * (modifyStatusInConModel, removeElementFromConModel, removeFromClientInfoMap), so both must
     * match what was registered for this client. As a short it holds -32768 to 32767, and it is
     * used exactly as the caller passed it.
     */
    short remotePort = 0;
    String remoteIPAddress = null;
    /**
     * Chooses how a read-step failure is recorded. When true, run() skips cleanup() and files the
     * history entry as "AdminForced". When false, it calls cleanup() first and files "Normal".
     * Neither run() nor the constructor body ever assigns this field.
     */
    boolean serverClosedForcibly = false;
    /**
     * Copied from the constructor's enablingClientIP argument, and only consulted when
     * CVolumeMgr.ISClientIP is true. False means the client is tracked in the Singleton connection
     * model and counted by MainFrame. True means it is tracked in the Singleton client info map
     * and counted in Service.noOfClients.
     */
    boolean service = false;

    /**
     * Instance initializers run after the super(...) call returns and before the rest of the
     * constructor body, so this reference is already set when the constructor calls init().
     */
    Singleton SingletonObj = Singleton.getSingletonObject();

    /**
     * Stores the caller's values, builds the log label and runs init(). It never throws on an
     * init() failure. Instead it records the outcome in failedToInitialize, so the caller can
     * still start the thread and run() will return immediately.
     */
    clientThread(Socket s, int timeout, ThreadGroup threadGroup, ConnectionList clistTemp, HistoryList histList, boolean enablingClientIP,
            String remoteIP, short remotePort) {
        // The name is computed before the superclass constructor runs, so ++threadno happens on
        // the creating thread. With threadno at 2, this thread is named "client 3".
        super(threadGroup, "client " + (++threadno));
        Clientsocket = s;
        service = enablingClientIP;
        this.timeout = timeout;
        currentConList = clistTemp;
        historyConList = histList;

        // adding IP address for client
        remoteIPAddress = remoteIP;
        // Both peer fields come from the constructor arguments, not from Clientsocket, so they
        // must describe the same connection as s for the log label and the Singleton keys to refer
        // to the right client.
        this.remotePort = remotePort;

        // Example: remoteIP "hostA" and port 4000 give "hostA : 4000". A null remoteIP is not
        // rejected; Java string concatenation turns it into "null : 4000".
        IPPortComb = remoteIPAddress + " : " + this.remotePort;
        // The isDebugEnabled guard keeps the string concatenation from running when debug logging
        // is off. Every debug call in this class follows the same pattern, so new log lines should
        // keep the guard.
        if (logger.isDebugEnabled()) {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/clientThread" + "\t" + "New thread for client");
        }
        // Only a return value of exactly 1 counts as success. Any other value, including 0 or a
        // negative code, marks the thread as failed, and the constructor then returns without
        // further setup.
        if (init() != 1) {
            failedToInitialize = true;
            if (logger.isDebugEnabled()) {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/clientThread" + "\t" + "Failed to initialize. Returning");
            }
            return;
        }
    }

    /**
     * Request loop, and the one place where the thread's lifetime ends. Each pass reads one
     * function id, marks the connection Running when it is tracked in the connection model, then
     * calls the handler chosen by the id. A failure while reading ends the thread after removing
     * the client from the shared tables. A failure inside a handler ends it after adjusting the
     * client count. Handlers run synchronously on this thread, so the next id is read only after
     * the previous handler returns.
     */
    public void run() {
        if (logger.isDebugEnabled()) {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Starting execution of thread");
        }
        // Return before the loop when init() did not report 1. No table, map or counter is touched
        // on this path.
        if (failedToInitialize) {
            if (logger.isDebugEnabled()) {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Failed to intialize. Returning.");
            }
            return;
        }
        // Every inner try below catches Exception and Error itself, so this outer try only
        // receives throwables raised from inside those catch blocks. A throw inside a catch clause
        // is never handled by a sibling catch of the same try. For example, a failing cast of
        // hlistVector.elementAt(2) inside an inner handler lands in the handlers at the end of
        // run().
        try {

            // isInterrupted() reads the interrupt flag without clearing it, and the flag is
            // checked only between requests. A thread busy in readShort or a handler keeps going
            // until that call returns or fails. Leaving the loop this way is the only route to the
            // shutdown code after the loop, since every other exit returns from run().
            while (!this.isInterrupted()) {
                // The -1 never reaches the switch. Every catch of the read step returns, so the
                // switch only ever sees a value produced by readShort.
                int functionNo = -1;
                try {
                    // readShort takes two bytes, high byte first, and the short is sign-extended
                    // into the int. Bytes 0x00 0x08 give 8 and select SMS_FetchPage, while 0xFF
                    // 0xFF give -1 and fall to the default case. If the stream ends before both
                    // bytes arrive, including after just one, EOFException is thrown.
                    functionNo = socketInputStream.readShort();
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "FunctionId for client " + " = " + functionNo
                                );
                    }
                    // Runs after every successful read, not just the first, and only when
                    // ISClientIP is on and the client belongs to the connection model (service
                    // false). A RuntimeException from this call is caught by the read step's
                    // generic Exception handler and ends the thread like a read failure.
                    if (CVolumeMgr.ISClientIP && !service) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Modifying status to running in connection table"
                                    );
                        }
                        SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Running");
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Modified status to running in connection table"
                                    );
                        }
                    }

                } catch (EOFException e) {
                    // The EOFException catch has to precede the IOException catch, because
                    // EOFException is its subclass and Java rejects a subclass catch placed after
                    // its superclass. When serverClosedForcibly is set, the end of stream is
                    // recorded as a forced close: cleanup() is not called and history gets
                    // "AdminForced".
                    if (serverClosedForcibly) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : Forcibly closing client."
                                    );
                        }

                        // With ISClientIP off, none of the shared tables or counters are touched,
                        // and the thread just logs and returns.
                        if (CVolumeMgr.ISClientIP) {
                            if (!service) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                            + "Removing from connection table"
                                            );
                                }

                                // Removal has to come first because its result feeds the history
                                // entry below. The element at index 2 of the returned Vector is
                                // cast to String and becomes the third argument of
                                // AddElementToHistModel.
                                Vector hlisteVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                            + "Removed from connection table" );
                                }
                                // remotePort + "" turns the short into its decimal text, so port
                                // 4000 is stored as "4000". The reason string is the last
                                // argument; here it is "AdminForced".
                                SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlisteVector.elementAt(2),
                                        "AdminForced");
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                            + "Added to connection history table");
                                }
                                // Paired with the Singleton removal above. In the service variant,
                                // Service.noOfClients is decremented instead.
                                MainFrame.decreaseUserCount();
                            } else {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                            + "Removing client from client info table " );
                                }
                                // The service variant removes the client from the Singleton client
                                // info map by the same IP and port key, and writes no history
                                // entry.
                                SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                            + "Removed client from client info table " );
                                }
                                // noOfClients is a plain field of the object returned by
                                // Service.getService(). It is decremented in place with -- and
                                // read back only for the log line below.
                                Service svc = Service.getService();
                                svc.noOfClients--;
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                            + "Number of clients = " + svc.noOfClients + " after removing client "
                                            );
                                }
                            }
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                    + "Forcibly closing client. Returning"
                                    );
                        }
                        // The forced path returns without calling cleanup(). The ordinary
                        // end-of-stream path below, by contrast, calls cleanup() before touching
                        // the tables.
                        return;
                    }
                    // Ordinary disconnect: the peer's stream ended between requests. It is logged
                    // at info level with code -15000 rather than as an error.
                    if (logger.isInfoEnabled()) {
                        logger.info(IPPortComb + "\t" + SMS_CLIENT_DISCONNECTED + "\t" + "clientThread/run" + "\t" + "The client has disconnected"
                                );
                    }
                    // cleanup() runs before the bookkeeping, so it has already happened even if a
                    // later Singleton call throws.
                    cleanup();
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                + "Cleanup called for client " );
                    }
                    // Same bookkeeping as the forced branch above, except that the history reason
                    // is "Normal".
                    if (CVolumeMgr.ISClientIP) {
                        if (!service) {
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                        + "Removing from connection table client " );
                            }
                            // elementAt(2) requires at least three elements. With fewer, it throws
                            // ArrayIndexOutOfBoundsException, which escapes this catch clause to
                            // the outer handlers at the end of run().
                            Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                        + "Removed from connection table client " );
                            }
                            SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2), "Normal");
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                        + "Added to connection history table client " );
                            }
                            MainFrame.decreaseUserCount();
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                        + "Removing client from client info table " );
                            }
                            SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                        + "Removed client from client info table " );
                            }
                            Service svc = Service.getService();
                            svc.noOfClients--;
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOFException : "
                                        + "Number of clients = " + svc.noOfClients + " after removing client "
                                        );
                            }

                        }
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "EOF. The client has disconnected. Returning"
                                );
                    }
                    // Returning from run() ends the thread. The loop is never re-entered after any
                    // read failure.
                    return;
                } catch (java.io.IOException e) {
                    // Any other I/O failure while reading the id lands here. An example is a
                    // SocketException, a subclass of IOException, raised when the connection is
                    // reset or the socket is closed by another thread. The forced/ordinary split
                    // and the two bookkeeping variants are the same as for end of stream.
                    if (serverClosedForcibly) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                    + "Forcibly closing client", e);
                        }

                        // Same bookkeeping as for a forced end of stream, except that
                        // MainFrame.decreaseUserCount() runs before the history entry is added
                        // rather than after it.
                        if (CVolumeMgr.ISClientIP) {
                            if (!service) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                            + "Removing from connection table client " );
                                }
                                Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                            + "Removed from connection table client " );
                                }
                                MainFrame.decreaseUserCount();
                                SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2),
                                        "AdminForced");
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                            + "Added to connection history table client "  
                                            );
                                }
                            } else {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                            + "Removing client from client info table " );
                                }
                                SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                            + "Removed client from client info table " );
                                }
                                Service svc = Service.getService();
                                svc.noOfClients--;
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                            + "Number of clients = " + svc.noOfClients + " after removing client "
                                            );
                                }
                            }
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                    + "Forcibly closing client. Returning"
                                    );
                        }
                        return;
                    }
                    // Unlike a clean end of stream, an I/O failure is written to
                    // CVolumeMgr.SmsErrorLog at error level, with code -15001 and the exception
                    // attached.
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/run" + "\t"
                            + "IOException occured while reading function Id. The client has been disconnected", e);
                    // As in the end-of-stream path, cleanup() precedes the table updates, and the
                    // history reason is "Normal".
                    cleanup();
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                + "Cleanup called for client " );
                    }
                    if (CVolumeMgr.ISClientIP) {
                        if (!service) {
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                        + "Removing from connection table client " );
                            }
                            Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                        + "Removed from connection table client " );
                            }
                            SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2), "Normal");
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                        + "Added to connection history table client "  
                                        );
                            }
                            MainFrame.decreaseUserCount();
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                        + "Removing client from client info table "  );
                            }
                            SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                        + "Removed client from client info table " );
                            }
                            Service svc = Service.getService();
                            svc.noOfClients--;
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                        + "Number of clients = " + svc.noOfClients + " after removing client "
                                        );
                            }
                        }
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException : "
                                + "The client has been disconnected. Returning"
                                );
                    }
                    return;
                } catch (Exception e) {
                    // Takes the remaining Exceptions of the read step, which are unchecked ones,
                    // since checked I/O failures go to the two handlers above. The only calls
                    // inside that try besides logging are readShort and modifyStatusInConModel.
                    if (serverClosedForcibly) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                    + "Forcibly closing client", e);
                        }
                        // The same removal, history and counter sequence appears in all four
                        // read-step handlers, in the two outer handlers and after the loop. Those
                        // copies stay consistent only if they are changed together.
                        if (CVolumeMgr.ISClientIP) {
                            if (!service) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                            + "Removing from connection table client "
                                            );
                                }
                                Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                            + "Removed from connection table client "
                                            );
                                }
                                SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2),
                                        "AdminForced");
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                            + "Added to connection history table client "
                                            );
                                }
                                MainFrame.decreaseUserCount();
                            } else {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                            + "Removing client from client info table "
                                            );
                                }
                                SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                            + "Removed client from client info table " );
                                }
                                Service svc = Service.getService();
                                svc.noOfClients--;
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                            + "Number of clients = " + svc.noOfClients + " after removing client "
                                            );
                                }
                            }
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                    + "Forcibly closing client. Returning", e);
                        }
                        return;
                    }
                    // Error-level record with code -15001 and the exception attached, the same
                    // code the I/O handler uses.
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\tclientThread/run" + "\t"
                            + "Exception occured while reading function Id. The client has been disconnected : ", e);
                    cleanup();
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                + "Cleanup called for client " );
                    }
                    if (CVolumeMgr.ISClientIP) {
                        if (!service) {
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                        + "Removing from connection table client " );
                            }
                            Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                        + "Removed from connection table client " );
                            }
                            SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2), "Normal");
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                        + "Added to connection history table client "  
                                        );
                            }
                            MainFrame.decreaseUserCount();
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                        + "Removing client from client info table "  );
                            }
                            SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                        + "Removed client from client info table "  );
                            }
                            Service svc = Service.getService();
                            svc.noOfClients--;
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                        + "Number of clients = " + svc.noOfClients + " after removing client "
                                        );
                            }
                        }
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception : "
                                + "closing client. Returning" );
                    }

                    return;
                } catch (java.lang.Error e) {
                    // Errors such as OutOfMemoryError or StackOverflowError, raised while reading
                    // or marking the status, are handled here instead of propagating out of run().
                    // The thread still removes its bookkeeping before returning.
                    if (serverClosedForcibly) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : " + "Forcibly closing client"
                                    );
                        }
                        if (CVolumeMgr.ISClientIP) {
                            if (!service) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                            + "Removing from connection table client "
                                            );
                                }
                                Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Removed from connection table client "
                                            );
                                }
                                SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2),
                                        "AdminForced");
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                            + "Added to connection history table client "
                                            );
                                }
                                MainFrame.decreaseUserCount();
                            } else {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                            + "Removing client from client info table " );
                                }
                                SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Removed client from client info table " );
                                }
                                Service svc = Service.getService();
                                svc.noOfClients--;
                                if (logger.isDebugEnabled()) {
                                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                            + "Number of clients = " + svc.noOfClients + " after removing client "
                                            );
                                }
                            }
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                    + "Forcibly closing client. Returning." );
                        }
                        return;
                    }
                    // The Error is logged with its stack trace before cleanup(), so the record
                    // exists even if cleanup() itself fails.
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/run" + "\t"
                            + "Error occured while reading function Id. The client has been disconnected", e);
                    cleanup();
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                + "Cleanup called for client " );
                    }
                    if (CVolumeMgr.ISClientIP) {
                        if (!service) {
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                        + "Removing from connection table client "
                                        );
                            }
                            Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                        + "Removed from connection table client " );
                            }

                            SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2), "Normal");
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                        + "Added to connection history table client " );
                            }
                            MainFrame.decreaseUserCount();
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                        + "Removing client from client info table "
                                        );
                            }
                            SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                        + "Removed client from client info table " );
                            }
                            Service svc = Service.getService();
                            svc.noOfClients--;
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                        + "Number of clients = " + svc.noOfClients + " after removing client "
                                        );
                            }

                        }
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error : "
                                + "closing client. Returning." );
                    }
                    return;
                }

                // Dispatch step: 1 SMS_ReadFile, 2 SMS_WriteFile, 4 SMS_GetFileSize, 5
                // SMS_CopyFileChunk, 6 SMS_DeleteFile, 7 SMS_MoveFile, 8 SMS_FetchPage, 9
                // SMS_GetVolumeList, 10 SMS_GetVolumeInfo, 11 SMS_SetSiteRecoveryInfo, 12
                // SMS_GetSiteRecoveryInfo, 13 SMS_GetErrorInfo, 14 SMS_FetchPageRange, 15
                // SMS_AddLabel, 16 SMS_GetCompleteVolumeInfo, 17 SMS_GetPNList, 18
                // SMS_GetServerIni, 19 SMS_FetchPdfPage. Every other value, including 0, 3,
                // negatives and anything above 19, reaches default. The cases are written out of
                // numeric order, so scan the whole switch before adding an id.
                try {
                    // dispatch the request by its function id
                    switch (functionNo) {
                        // Each case calls its handler and breaks, so control returns to the loop
                        // test and the next readShort. A handler that throws ends the thread
                        // through the catches after the switch.
                        case SMS_FILE_READ:

                        SMS_ReadFile();
                        break;

                        case SMS_FILE_WRITE:

                        SMS_WriteFile();
                        break;

                        case SMS_FILE_DELETE:

                        SMS_DeleteFile();
                        break;

                        case SMS_FILE_MOVE:

                        SMS_MoveFile();
                        break;


                        case SMS_FILE_GET_PAGE:

                        SMS_FetchPage();
                        break;

                        case SMS_FILE_GET_PAGE_RANGE:

                        SMS_FetchPageRange();
                        break;

                        case SMS_GET_VOLUME_LIST:

                        SMS_GetVolumeList();
                        break;

                        case SMS_GET_VOLUME_INFO:

                        SMS_GetVolumeInfo();
                        break;

                        case SMS_GET_COMPLETE_VOLUME_INFO:

                        SMS_GetCompleteVolumeInfo();
                        break;

                        case SMS_SET_RECOVERY_INFO:

                        SMS_SetSiteRecoveryInfo();
                        break;

                        case SMS_GET_RECOVERY_INFO:

                        SMS_GetSiteRecoveryInfo();
                        break;


                        case SMS_LABEL_ADD:

                        SMS_AddLabel();
                        break;

                        case SMS_FILE_GET_SIZE:

                        SMS_GetFileSize();
                        break;

                        case SMS_FILE_COPY_CHUNK:

                        SMS_CopyFileChunk();
                        break;


                        case SMS_FILE_GET_PDFPAGE:

                        SMS_FetchPdfPage();
                        break;

                        case SMS_GET_LAST_ERROR_INFO:

                        SMS_GetErrorInfo();
                        break;

                        case SMS_GET_PN_LIST:
                        SMS_GetPNList();
                        break;

                        case SMS_GET_SERVER_INI:
                        SMS_GetServerIni();
                        break;


                        // An unknown id does not end the session. The error is logged, -10549 is
                        // sent back as a four-byte int, and the loop goes on to read the next id.
                        default:
                            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_INVALID_FUNCTION_ID + "\t" + "clientThread/run" + "\t"
                                    + "Invalid function Id");

                        try {

                            socketOutputStream.writeInt(SMS_INVALID_FUNCTION_ID);
                            // flush() pushes the reply through any buffering beneath the
                            // DataOutputStream, so the client receives it before this thread
                            // blocks in the next readShort.
                            socketOutputStream.flush();
                        } catch (IOException e) {
                            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t"
                                    + "clientThread/run" + "\t"
                                    + "IOException in returning 'Invalid function Id' to the client", e);
                            // If the reply cannot be written, the thread gives up: cleanup() runs
                            // first, then abruptTermination().
                            cleanup();
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException in returning : "
                                        + "Cleanup called for client " );
                            }
                            abruptTermination();
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException in returning : "
                                        + "abruptTermination called for client " );
                            }

                            // This path only adjusts the counter, either MainFrame's user count or
                            // Service.noOfClients. It makes no Singleton removal call and writes
                            // no history entry.
                            if (CVolumeMgr.ISClientIP) {
                                if (!service) {
                                    MainFrame.decreaseUserCount();
                                } else {
                                    Service svc = Service.getService();
                                    svc.noOfClients--;
                                    if (logger.isDebugEnabled()) {
                                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException in returning : "
                                                + "Number of clients = " + svc.noOfClients + " after removing client "
                                                );
                                    }

                                }
                            }
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException in returning : "
                                        + "again returning");
                            }
                            // Returning from inside this nested catch leaves run() directly. The
                            // catches after the switch never see this IOException, because it has
                            // already been handled here.
                            return;
                        }
                    } // switch ends here

                } catch (IOException e) {
                    // An IOException from any SMS_ handler is logged at error level with code
                    // -15001 and ends the thread. This handler does not check
                    // serverClosedForcibly; it closes the connection if the handler did not.
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/run" + "\t"
                            + "IOException while processing client request. The client thread is returning\t", e);
                    // A handler that failed before closing the connection leaves it to this
                    // thread, which ends here.
                    if (Clientsocket != null) {
                        cleanup();
                        abruptTermination();
                    }
                    if (CVolumeMgr.ISClientIP) {
                        if (!service) {
                            MainFrame.decreaseUserCount();
                        } else {
                            Service svc = Service.getService();
                            svc.noOfClients--;
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException while processing client request. "
                                        + "Number of clients = " + svc.noOfClients + " after removing client "
                                        );
                            }
                        }
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException while processing client request. "
                                + ": returning" );
                    }
                    return;
                } catch (Exception e) {
                    // Takes RuntimeExceptions from a handler, including any thrown while the
                    // default branch handles its own failed write. They are treated like a handler
                    // I/O failure.
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/run" + "\t"
                            + "Exception while processing client request. The client thread is returning", e);
                    // A handler that failed before closing the connection leaves it to this
                    // thread, which ends here.
                    if (Clientsocket != null) {
                        cleanup();
                        abruptTermination();
                    }
                    if (CVolumeMgr.ISClientIP) {
                        if (!service) {
                            MainFrame.decreaseUserCount();
                        } else {
                            Service svc = Service.getService();
                            svc.noOfClients--;
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "IOException while processing client request. "
                                        + "Number of clients = " + svc.noOfClients + " after removing client "
                                        );
                            }
                        }
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Exception while processing client request. "
                                + ": returning" );
                    }
                    return;
                } catch (java.lang.Error e) {
                    // Errors from a handler are contained here too. The thread returns normally
                    // after the counter is adjusted, rather than letting the Error reach the
                    // thread group's uncaught-exception handling.
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/run" + "\t"
                            + "Error while processing client request. The client thread is returning", e);
                    // A handler that failed before closing the connection leaves it to this
                    // thread, which ends here.
                    if (Clientsocket != null) {
                        cleanup();
                        abruptTermination();
                    }
                    if (CVolumeMgr.ISClientIP) {
                        if (!service) {
                            MainFrame.decreaseUserCount();
                        } else {
                            Service svc = Service.getService();
                            svc.noOfClients--;
                            if (logger.isDebugEnabled()) {
                                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error while processing client request. "
                                        + "Number of clients = " + svc.noOfClients + " after removing client "
                                        );
                            }
                        }
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "Error while processing client request. "
                                + ": returning" );
                    }
                    return;
                }
            } // while ends here
        } catch (Exception e) {
            // Outer handler for exceptions thrown while an inner handler was already winding down.
            // It repeats the table and counter bookkeeping and picks the history reason from
            // serverClosedForcibly, but calls cleanup() in neither branch.
            if (serverClosedForcibly) {
                if (logger.isDebugEnabled()) {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                            + "Forcibly closing client", e);
                }
                if (CVolumeMgr.ISClientIP) {
                    if (!service) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                    + "Removing from connection table client " );
                        }
                        Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                    + "Removed from connection table client " );
                        }
                        SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2), "AdminForced");
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                    + "Added to connection history table client " );
                        }
                        MainFrame.decreaseUserCount();
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                    + "Removing client from client info table ");
                        }
                        // Here removeFromClientInfoMap is wrapped, unlike in the inner handlers. A
                        // failure in it is printed to standard error, and the decrement of
                        // Service.noOfClients still runs.
                        try {
                            SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                    + "Removed client from client info table " );
                        }
                        Service svc = Service.getService();
                        svc.noOfClients--;
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                    + "Number of clients = " + svc.noOfClients + " after removing client "
                                    );
                        }
                    }
                }

                if (logger.isDebugEnabled()) {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                            + "Forcibly closing client. Returning"
                            );
                }
                return;
            }
            // Ordinary outer exit: logged at error level with -15001, with the history reason
            // "Normal".
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/run" + "\t"
                    + "General exception. The client thread is returning", e);
            if (CVolumeMgr.ISClientIP) {
                if (!service) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                + "Removing from connection table client ");
                    }
                    Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                + "Removed from connection table client " );
                    }
                    SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2), "Normal");
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                + "Added to connection history table client " );
                    }
                    MainFrame.decreaseUserCount();
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                + "Removing client from client info table "  );
                    }
                    try {
                        SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (logger.isDebugEnabled()) {
                         logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                + "Removed client from client info table "  );
                    }
                    Service svc = Service.getService();
                    svc.noOfClients--;
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                                + "Number of clients = " + svc.noOfClients + " after removing client "
                                );
                    }
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Exception : "
                        + "Closing client. Returning"
                        );
            }
            return;
        } catch (java.lang.Error e) {
            // Same structure for an Error thrown from inside an inner handler. It is logged, the
            // bookkeeping is repeated, and run() returns instead of rethrowing.
            if (serverClosedForcibly) {
                if (logger.isDebugEnabled()) {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                            + "Forcibly closing client", e);
                }
                if (CVolumeMgr.ISClientIP) {
                    if (!service) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                    + "Removing from connection table client " );
                        }
                        Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                    + "Removed from connection table client " );
                        }
                        SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2), "AdminForced");
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                    + "Added to connection history table client " );
                        }
                        MainFrame.decreaseUserCount();
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                    + "Removing client from client info table "  );
                        }
                        try {
                            SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                    + "Removed client from client info table ");
                        }
                        Service svc = Service.getService();
                        svc.noOfClients--;
                        if (logger.isDebugEnabled()) {
                            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                    + "Number of clients = " + svc.noOfClients + " after removing client "
                                    );
                        }
                    }
                }

                if (logger.isDebugEnabled()) {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                            + "Forcibly closing client. Returning."
                            );
                }
                return;
            }
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/run" + "\t"
                    + "General error. The client thread is returning", e);
            if (CVolumeMgr.ISClientIP) {
                if (!service) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                + "Removing from connection table client ");
                    }
                    Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                + "Removed from connection table client " );
                    }
                    SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2), "Normal");
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                + "Added to connection history table client " );
                    }
                    MainFrame.decreaseUserCount();
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                + "Removing client from client info table "  );
                    }
                    try {
                        SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                + "Removed client from client info table " );
                    }
                    Service svc = Service.getService();
                    svc.noOfClients--;
                    if (logger.isDebugEnabled()) {
                        logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                                + "Number of clients = " + svc.noOfClients + " after removing client "
                                );
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General Error : "
                        + "closing client. Returning."
                        );
            }
            return;
        }

        // Reached only when the loop test sees the interrupt flag; every other path returns
        // earlier. The exit is logged at error level with code -10549. The history entry is always
        // filed as "AdminForced", whatever serverClosedForcibly holds.
        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_INVALID_FUNCTION_ID + "\t" + "clientThread/run" + "\t"
                + "Client terminating");
        // cleanup() runs before the bookkeeping, as in the ordinary read-failure paths.
        cleanup();
        if (logger.isDebugEnabled()) {
            logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General : "
                    + "Cleanup called for client ");
        }
        if (CVolumeMgr.ISClientIP) {
            if (!service) {
                if (logger.isDebugEnabled()) {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General : "
                            + "Removing from connection table client ");
                }
                // Same removal-then-history order as elsewhere, because the removed Vector
                // supplies element 2 for the history entry.
                Vector hlistVector = SingletonObj.removeElementFromConModel(remoteIPAddress, remotePort);
                if (logger.isDebugEnabled()) {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General : "
                            + "Removed from connection table client ");
                }
                SingletonObj.AddElementToHistModel(remotePort + "", remoteIPAddress, (String) hlistVector.elementAt(2), "AdminForced");
                if (logger.isDebugEnabled()) {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General : "
                            + "Added to connection history table client ");
                }
                MainFrame.decreaseUserCount();
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General : "
                            + "Removing client from client info table ");
                }
                // As in the outer handlers, a failure to remove the client from the info map is
                // printed and does not stop the Service.noOfClients decrement.
                try {
                    SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                if (logger.isDebugEnabled()) {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General : "
                            + "Removed client from client info table ");
                }
                Service svc = Service.getService();
                svc.noOfClients--;
                if (logger.isDebugEnabled()) {
                    logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/run" + "\t" + "General : "
                            + "Number of clients = " + svc.noOfClients + " after removing client ");
                }
            }
        }
    }

/*
 * Wraps one client socket in buffered data streams and, when the connection ends, closes those
 * streams and the socket and updates the shared Singleton registry. init needs Clientsocket to be
 * assigned first. If stream setup throws an IOException, init logs code -15001, sets
 * failedToInitialize, closes everything and records the connection as abruptly ended.
 * abruptTermination and normalTermination differ only in the status string written to the history
 * model, and both do nothing unless CVolumeMgr.ISClientIP is true.
 */
	public int init()
	{
        
		// The result is 1 when both streams are built, and -1 after a failed setup has already
		// been torn down.
		int retFlag=1;
        try {     
            socketInputStream = new DataInputStream(new BufferedInputStream(
                    Clientsocket.getInputStream()));

            socketOutputStream = new DataOutputStream(
                    new BufferedOutputStream(Clientsocket.getOutputStream()));

            retFlag = 1;

        } catch (IOException ioe) {
            CVolumeMgr.SmsErrorLog.error(
                    IPPortComb + "\t" + SMS_IO_EXCEPTION
                            + "\t" + "clientThread/init" + "\t"
                            + "IO Exception in initializing the socket streams",ioe);
            this.failedToInitialize = true;

            retFlag = -1;
            // Cleanup runs before abruptTermination, so the socket is closed before the connection
            // leaves the registry.
            cleanup();
            if (logger.isDebugEnabled()){
				logger.debug(IPPortComb +"\t"+ 0 + "\t" + "clientThread/init" + "\t"+"Cleanup called for client ");
            }

            abruptTermination();
            if (logger.isDebugEnabled()){
				logger.debug(IPPortComb +"\t"+ 0 + "\t" + "clientThread/init" + "\t"+"abruptTermination called for client ");
            }
    }
        return retFlag;
	}

	public void cleanup()
	{
		cleanupStreams();
		cleanupSocket();
	}
	
	public void abruptTermination()
	{
		if(CVolumeMgr.ISClientIP == false) return;
		if (service == false){
			// The removed record must hold a String at index 2, which is copied into the history
			// entry.
			Vector connectionInfo = SingletonObj.removeElementFromConModel(remoteIPAddress,remotePort);
			SingletonObj.AddElementToHistModel(remotePort+"", remoteIPAddress, (String)connectionInfo.elementAt(2), "Abrupt");
		}
		else{
			SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
		}
	}
	
	public void normalTermination()
	{
		if(CVolumeMgr.ISClientIP == false) return;
		if (service == false){
			Vector connectionInfo = SingletonObj.removeElementFromConModel(remoteIPAddress,remotePort);
			SingletonObj.AddElementToHistModel(remotePort+"", remoteIPAddress, (String)connectionInfo.elementAt(2), "Normal");
		}
		else{
			SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
		} 
	}
	
/***********************************************************************************
 * This method closes the socket
 */
	
	public void cleanupSocket()
	{		
		try {
			// Close errors are swallowed so that teardown always reaches the line that nulls the
			// field.
			Clientsocket.close();
		}
		catch(IOException ioe) {
		}
		
		Clientsocket = null;
	}
	/********************************************************************************
	 * This method closes the streams 
	 */
	public void cleanupStreams()
	{
		//close the Output Stream
		try { 
			// The null checks let this run even when init failed before creating a stream. Output
			// is closed first, so its buffered bytes are flushed before input closes.
			if (socketOutputStream != null)
				socketOutputStream.close();
		}
		catch(IOException ioe) { }
		//close the Input Stream	
		try {
			if (socketInputStream != null)
				socketInputStream.close();
		}
		catch(IOException ioe) { }

		// With the fields nulled, a repeated call skips both closes.
		socketOutputStream = null;
		socketInputStream = null;
	}

/*
 * Receives one file upload from a client over a socket and writes it into a file on a storage
 * volume. SMS_WriteFile gets a file description (volume, file name, offset, size, open mode) from
 * getFileStruct and maps the volume label to a directory. It checks the target with isWithinFolder
 * and the offset rules, opens the file, and sends the client an int status. When that status is 0
 * it reads exactly the declared byte count from the socket in chunks, writes them at the offset,
 * and sends a second int status. Failures in validation or file access are reported to the client
 * and the method returns normally. When the socket itself fails, the method calls cleanup, then
 * abruptTermination, and rethrows; unless service is true, every reported outcome also marks the
 * connection Idle in the shared Singleton model.
 */
	/**
	 * Returns normally whenever a status int has been sent to the client, including failures such
	 * as a missing file or a short write. It throws only when the socket read or write fails, and
	 * then only after cleanup() and abruptTermination() have run. Possible first statuses are
	 * -10153, a nonzero code from getPathForLabel, 2, 3, -10156, -10100, -10550 or 0; only after 0
	 * does data flow, followed by a final 0 or -10548.
	 */
	public void SMS_WriteFile() throws Exception
	{
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "SMS_WriteFile started ");
		}
		// Start of the request; every Failed or Success log entry measures from here.
		starttime = System.currentTimeMillis();
		CSMSFileStruct fileStruct = null;
		RandomAccessFile ImageFile = null;
		try
		{
			// An IOException here means nothing can be told to the client, so it follows the
			// socket-failure path rather than sending a status.
			fileStruct = getFileStruct();
		}
		catch(IOException exception)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "IOexception in reading file struct from the socket", exception);
			// On every socket failure the order is the same: log, cleanup(), abruptTermination(),
			// then rethrow the original throwable so the caller sees the real cause.
			cleanup();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done ");
			}
			abruptTermination();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating ");
			}
			throw exception;
		}
		// No description means there is no volume, name or size to act on, so the request is
		// refused with -10153 before any file work.
		if(fileStruct == null)
		{
	        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_INVALID_PARAMETERS + "\t" + "clientThread/SMS_WriteFile" + "\t" + "File struct equals null");
	        try
			{
				socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
				socketOutputStream.flush();
			}
			catch(IOException exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "IOException in writing to socket", exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done ");
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating ");
				}
				throw exec;
			}
			catch(Exception exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Exception in writing to socket", exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done ");
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating ");
				}
				throw exec;
			}
			catch(Error error)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Error in writing to socket", error);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done ");
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating ");
				}
				throw error;
			}
			endtime = System.currentTimeMillis();
			// This is the only Failed record written unconditionally and without the struct,
			// because no struct exists. Later records use the overload that also takes fileStruct
			// and the thread count, and are written only when the transaction log has debug
			// enabled.
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime);
	        // The request has been answered, so the connection is put back to Idle for its next
	        // request.
	        if(service == false)
	        {
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table ");
				}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table. Returning. ");
				}
	        }
	        // Normal return after a reported failure; the caller cannot tell this apart from
	        // success except through what was sent to the client.
	        return;
		}
		// Built once and appended to every later message. It is computed before m_sVolName is
		// replaced below, so logs keep the volume name as the client sent it.
		String detail = " : File Struct Volume Name: " + fileStruct.m_sVolName + " File Name: " + fileStruct.m_sFileName + " Offset: " + fileStruct.m_nOffset + " size :" + fileStruct.m_nSize;
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "File struct fetched " + detail);
		}
		// The resolved label overwrites m_sVolName, so the fileStruct later passed to
		// insertIntosmsLog carries the label rather than the raw name.
		String volName = SMSGeneral.getVolumeLabel(fileStruct.m_sVolName);
		fileStruct.m_sVolName = volName; 
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Volume name = " + volName + detail);
		}
		String fsep = System.getProperty("file.separator");
   		SMSString path = new SMSString();
   		// Fills path as an out-parameter and returns 0 on success. Any nonzero result is sent to
   		// the client unchanged as its status code.
   		int error = CVolumeMgr.getPathForLabel(volName, path);
   		if(error != 0)
   		{
	        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + error + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Error in getting the SMS Path" + detail);
	        try
			{
				socketOutputStream.writeInt(error);
				socketOutputStream.flush();
			}
			catch(IOException exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "IOException in writing to socket" + detail, exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			catch(Exception exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Exception in writing to socket" + detail, exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Error in writing to socket" + detail, error1);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw error1;
			}
			endtime = System.currentTimeMillis();
			// From here on, Failed records need the transaction log's debug level; without it,
			// failures appear only in SmsErrorLog.
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			
	        if(service == false)
	        {
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
	        	}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);	        		
	        	}
	        }
	        if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning as error after calling CVolumeMgr.getPathForLabel" + detail);
	        }
			return;
   		}
   		else
   		{
   			if( logger.isDebugEnabled() ){
	   			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Path for label = " + path.value + detail);   				
   			}
   		}
   		// Both the volume path and the client's file name are trimmed before joining. For example,
   		// path " /data/vol1 " and name "img.bin" give "/data/vol1/img.bin".
   		String spec = path.getValue().trim() + fsep;
   		spec = spec + fileStruct.m_sFileName.trim();
		try
		{
			File f = new File(spec);
			// The client's file name may contain ".." or absolute parts, so the joined path is
			// checked after canonical resolution. The IOException thrown here is caught by the
			// IOException handler below, so the client gets status 2 or 3 and the connection stays
			// open.
			if(isWithinFolder(path.getValue().trim() + fsep, f) == false)
			{
				throw new IOException("File (" + spec + ") is outside the volume path");
			}
			// Offset 0 starts a new image; a nonzero offset continues one that must already exist.
			if(fileStruct.m_nOffset == 0)
			{
				try
				   {
				 		// Refuses to overwrite a non-empty regular file unless m_nOpenMode has
				 		// some bit set other than 0x10000. For example, mode 0x10000 masks to 0
				 		// and is refused with -10156, while mode 0x1 masks to 1 and the existing
				 		// file is reopened.
				 		if(f.exists() == true && f.isFile() == true && f.length() > 0 && (fileStruct.m_nOpenMode & ~0x10000) == 0)
						{
		    				// error is still 0 from getPathForLabel at this point and is reused as
		    				// the status to send; a nonzero value stops the file from being opened
		    				// below.
		    				error = SMS_FILE_ALREADY_EXISTS;
					        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "The specified Image file already exists." + detail);
							endtime = System.currentTimeMillis();
							if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
								CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
							}
				   		}
				 	}
				catch(SecurityException exception)
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Error in accessing the file." + detail, exception);
					error = SMS_FILE_ALREADY_EXISTS;
					endtime = System.currentTimeMillis();
					if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){					
						CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
					}
				}
			}
			else
	        {
	        	try{    		    
	   				// A continuation write must land in an existing file. Status 2 is sent if it
	   				// is missing, so the partial upload is not silently started in a new, empty
	   				// file.
	   				if(f.exists() == false)
	        		{
						error = FILE_NOT_FOUND;
				        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "The specified Image file does not exist." + detail);
						endtime = System.currentTimeMillis();
						if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){						
							CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
						}
				   	}
	        	}
	        	catch(SecurityException exception)
	        	{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "The specified Image file does not exist." + detail, exception);
	        		error = FILE_NOT_FOUND;
					endtime = System.currentTimeMillis();
					if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){					
						CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
					}
	        	}        		
	        }
	         // Opens the file only when both checks passed; otherwise ImageFile stays null and the
	         // error branch below reports error without touching it.
	         if(error == 0)
	         {
	         	if( logger.isDebugEnabled() ){
	         		logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Accessing file " + spec + detail);
	         	}
	         	// Mode "rw" creates the file if it is absent. If the parent directory is missing
	         	// or the file cannot be opened, the resulting FileNotFoundException is an
	         	// IOException and lands in the handler below.
	         	ImageFile = new RandomAccessFile(spec,"rw");
	         }
		}
		catch(IOException exception)
		{
			// catchFlag picks the status sent to the client: true gives 3 (the directory is
			// missing or unresolvable), false gives 2 (the directory exists but the file could not
			// be opened). For example, "/data/vol1/sub/img.bin" with no "sub" directory gives 3.
			boolean catchFlag = true;
	        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Error in accessing File (" + spec + "). " + detail, exception);
			File tFile = new File(spec);
			String sFilePar = tFile.getParent();
			// getParent returns null when spec has no parent component, which is treated the same
			// as a missing directory.
			if(sFilePar != null)
			{
				File tFileTmp = new File(sFilePar);
				if(tFileTmp.isDirectory() == false)
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);
					catchFlag = true;
				}
				else
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. File (" + spec + ") does not exist" + detail);						
					catchFlag = false;
				}
			}
			else
			{
		        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);					
				catchFlag = true;
			}
			try
			{
				// This single int is the whole response for this request; no data is read, because
				// the client only sends data after a 0.
				if(catchFlag == true)
					socketOutputStream.writeInt(PATH_NOT_FOUND);
				else
					socketOutputStream.writeInt(FILE_NOT_FOUND);
				socketOutputStream.flush();
			}
			catch(IOException exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			// The file was never opened in this branch, so there is nothing to close before
			// logging and returning.
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			if(service == false)
	        {
				if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
				}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);		        		
	        	}
	        }
			if( logger.isDebugEnabled() ){
	        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning after IOException" + detail);							
			}
   			return;
		}
		catch(Exception exception)
		{
			boolean catchFlag = true;
	        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "excep::. Error in accessing File (" + spec + "). " + detail, exception);
			File tFile = new File(spec);
			String sFilePar = tFile.getParent();
			if(sFilePar != null)
			{
				File tFileTmp = new File(sFilePar);
				if(tFileTmp.isDirectory() == false)
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);
					catchFlag = true;
				}
				else
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. File (" + spec + ") does not exist" + detail);						
					catchFlag = false;
				}
			}
			else
			{
		        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);					
				catchFlag = true;
			}
			try
			{
				if(catchFlag == true)
					socketOutputStream.writeInt(PATH_NOT_FOUND);
				else
					socketOutputStream.writeInt(FILE_NOT_FOUND);
				socketOutputStream.flush();
			}
			catch(IOException exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			if(service == false)
	        {
				if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
				}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);		        		
	        	}
	        }
			if( logger.isDebugEnabled() ){
	        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning after Exception" + detail);							
			}
   			return;
		}
		catch(Error error1)
		{
			boolean catchFlag = true;
	        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "eror:: . Error in accessing File (" + spec + "). " + detail, error1);
			File tFile = new File(spec);
			String sFilePar = tFile.getParent();
			if(sFilePar != null)
			{
				File tFileTmp = new File(sFilePar);
				if(tFileTmp.isDirectory() == false)
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);
					catchFlag = true;
				}
				else
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. File (" + spec + ") does not exist" + detail);						
					catchFlag = false;
				}
			}
			else
			{
		        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);					
				catchFlag = true;
			}
			try
			{
				if(catchFlag == true)
					socketOutputStream.writeInt(PATH_NOT_FOUND);
				else
					socketOutputStream.writeInt(FILE_NOT_FOUND);
				socketOutputStream.flush();
			}
			catch(IOException exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			if(service == false)
	        {
				if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
				}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);		        		
	        	}
	        }
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning after error. " + detail);
			}
			return;
		}
   		// Here error is -10156 or 2 from the existence checks and ImageFile is null, so only the
   		// code is sent before returning.
   		if(error != 0)
   		{
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Writing error status to socket " + error + detail);
			}
    		try
    		{
     			socketOutputStream.writeInt(error);
				socketOutputStream.flush();
     		}
     		catch(IOException exception)
     		{
     			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exception);
				// In these handlers the Failed record is written before cleanup, so the entry
				// exists even if cleanup or abruptTermination throws.
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
     			cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
     			abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
     			throw exception;
     		}
			catch(Exception exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exec);
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in writing to socket" + detail, error1);
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw error1;
			}
    		if(service == false)
            {
    			if( logger.isDebugEnabled() ){
    				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
    			}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		   			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);	        		
	        	}
	        }
			if( logger.isDebugEnabled() ){
    			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning with error status. " + detail);
			}
   			return;
    	}
   		else
   		{
   			if( logger.isDebugEnabled() ){
   				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Going to the file offset " + detail);
   			}
   			try
   			{
   				// Positions the first write at the client's offset. RandomAccessFile allows
   				// seeking past the end, so a gap is left and filled on write, while a negative
   				// offset throws IOException and is reported as -10100.
   				ImageFile.seek(fileStruct.m_nOffset);
   			}
   			catch(IOException exception)
   			{
   				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_INVALID_HANDLE + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Exception in seeking to the offset specified" + detail, exception);
   				try
   				{
   					socketOutputStream.writeInt(SMS_INVALID_HANDLE);
   					socketOutputStream.flush();
   				}
   				catch(IOException exc)
				{
   					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exc);
   					cleanup();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
					}
					// ImageFile is open in this branch, so it is closed quietly and cleared before
					// the thread is torn down; a close failure must not hide the socket exception
					// being rethrown.
					try{
   						ImageFile.close();
   					}
   					catch(IOException exec) {}
   					ImageFile = null;
   					abruptTermination();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
					}
   					throw exc;
				}
   				catch(Exception exc)
				{
   					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " excep :Exception in writing to socket" + detail, exc);
   					cleanup();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
					}
					try{
   						ImageFile.close();
   					}
   					catch(IOException exec) {}
   					ImageFile = null;
   					abruptTermination();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
					}
   					throw exc;
				}
				catch(Error err)
				{
	   				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in writing to socket" + detail, err);
	   				cleanup();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
					}
					try{
	   					ImageFile.close();
	   				}
	   				catch(IOException exc) {}
	   				ImageFile = null;
	   				abruptTermination();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
					}
	   				throw err;
				}
				// The seek failure has already been reported, so the file is closed without
				// reading any payload.
				try
				{
	   				ImageFile.close();
	   			}
	   			catch(IOException exc)
	   			{}
	   			ImageFile = null;
	   			endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				if(service == false)
		        {
					if( logger.isDebugEnabled() ){
			        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
					}
		        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		        	if( logger.isDebugEnabled() ){
			        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);		        		
		        	}
		        }
				if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning after IOException in seeking. " + detail);							
				}
		    	return;
   			}
   		}
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Allocating byte array " + detail);
		}
		byte chunck[] = null;
		try
		{
			// The buffer holds at most one chunk. For example, with a chunk size of 4096, m_nSize
			// 300 allocates 300 bytes and m_nSize 10000 allocates 4096. A size of 0 allocates an
			// empty array, which is valid.
			if(fileStruct.m_nSize < CVolumeMgr.ChunckSize)
				chunck = new byte[fileStruct.m_nSize];
			else
				chunck = new byte[CVolumeMgr.ChunckSize];
		}
		catch(Exception exception)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_MEMORY_ALLOCATION_FAILED + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Exception in memory allocation" + detail, exception);
            try
			{
     			socketOutputStream.writeInt(SMS_MEMORY_ALLOCATION_FAILED);
				socketOutputStream.flush();
     		}
     		catch(IOException exc)
     		{
     			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exc);
   				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
   					ImageFile.close();
   				}
   				catch(IOException exec) {}
   				ImageFile = null;
   				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw exc;
     		}
     		catch(Exception exception1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "excep:: Exception in writing to socket" + detail, exception1);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
					ImageFile.close();
				}
				catch(IOException execp) {}
				ImageFile = null;
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exception1;
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in writing to socket" + detail, error1);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
					ImageFile.close();
   				}
   				catch(IOException exc) {}
   				ImageFile = null;
   				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw error1;
			}
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Closing file object" + detail);
			}
			// Allocation failed after the file was opened, so it is closed here before the status
			// and Idle updates.
			try{
				ImageFile.close();
			}
			catch(IOException exc) {}
			ImageFile = null;
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			if(service == false)
	        {
				if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
				}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);
	        	}
	        }
			if( logger.isDebugEnabled() ){
	        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning after exception in byte allocation. " + detail);
			}
			return;
		}
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Writing success status to socket" + detail);
		}
		try
		{
			// Status 0 is the signal for the client to start sending file data. It must follow
			// every check above and come before the first read, or both ends would wait for each
			// other.
			socketOutputStream.writeInt(0);
			socketOutputStream.flush();
		}
		catch(IOException exception)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in sending the present status" + detail, exception);
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			try{
				// An open file is released before the thread is torn down, because nothing else
				// holds a reference to it.
				ImageFile.close();
			}
			catch(IOException exception1){}
			cleanup();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
			}
			ImageFile = null;
			abruptTermination();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
			}
			throw exception;
		}
		catch(Exception exexception)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " excep::Exception in sending the present status" + detail, exexception);
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			try{
				ImageFile.close();
			}
			catch(IOException exception1){}
			cleanup();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
			}
			ImageFile = null;
			abruptTermination();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
			}
			throw exexception;
		}
		catch(Error error1)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in sending the present status" + detail, error1);
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			try{
				ImageFile.close();
			}
			catch(IOException exception1){}
			cleanup();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
			}
			ImageFile = null;
			abruptTermination();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
			}
			throw error1;
		}
		int numRead = -1;
		int totalWritten = 0;
		// nBytes counts down what is still expected from the socket, while totalWritten counts up
		// what actually reached the file. For m_nSize 0 the loop never runs, 0 equals 0, and the
		// request succeeds with nothing written.
		int nBytes = fileStruct.m_nSize;
		// Once a file write fails, writeOK stays false. Later chunks are still read so the
		// remaining payload is consumed before the final status, but they are discarded.
		boolean writeOK = true;
		// Starts at the full chunk size and only ever shrinks, once the remaining count falls
		// below it.
		int place = CVolumeMgr.ChunckSize;
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Bytes to be written = " + nBytes + detail);
		}
		while(nBytes > 0)
		{
			initialtime = System.currentTimeMillis();
			// Example with chunk size 4 and m_nSize 10: reads ask for 4, 4, then 2 bytes, so the
			// last read never takes bytes that belong to the next message.
			if(CVolumeMgr.ChunckSize  > nBytes)
				place = nBytes;
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Writing chunk size of " + place + detail);
			}
			numRead = 0;
			try
			{
				// A read may return fewer bytes than place; the shortfall stays in nBytes and is
				// requested again on the next pass, so partial reads are safe.
				numRead = socketInputStream.read(chunck,0,place);
				// End of stream before the declared size leaves totalWritten short, which the size
				// check after the loop reports as -10548.
				if(numRead == -1)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_SOCK_READ_NOT_COMPLTED + "\t" + "clientThread/SMS_WriteFile" + "\t" + " SMS read not completed" + detail);
					endtime = System.currentTimeMillis();
					if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
						CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
					}
					break;
				}
				else if(numRead == 0)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_WARNING + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Socket Read returned 0 bytes " + detail);
					// Skips the decrement and the timing log and simply reads again; nothing is
					// written for an empty read.
					continue;
				}
				else
				{
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Bytes read from socket " + numRead + detail);
					}
				}
			}
			catch(IOException exception)
			{
				// A broken socket during the payload cannot be reported to the client, so the file
				// is closed and the thread takes the socket-failure path.
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in reading file data from socket" + detail, exception);
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				try{
					ImageFile.close();
				}
				catch(IOException exception1){}
				ImageFile = null;
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exception;
			}
			catch(Exception exception)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " excep::Exception in reading file data from socket" + detail, exception);
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				try{
					ImageFile.close();
				}
				catch(IOException expp){}
				ImageFile = null;
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exception;
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "error in reading file data from socket" + detail, error1);
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				try{
					ImageFile.close();
				}
				catch(IOException exexc){}
				ImageFile = null;
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw error1;
			}
			try
			{
				if(writeOK == true)
				{
					// Writes exactly the bytes read, at the current file position, which advances
					// after each write so chunks land back to back from the seek offset.
					ImageFile.write(chunck,0,numRead);
					totalWritten += numRead;
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Bytes written to file " + totalWritten + detail);
					}
				}
			}
			catch(IOException exception)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing data to file" + detail, exception);
				// The failure is recorded but the loop goes on draining the socket; totalWritten
				// stops growing, so the final check fails and reports -10548.
				writeOK = false;
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
			}
			catch(Exception exexception)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " excep:::Exception in writing data to file" + detail, exexception);
				writeOK = false;
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in writing data to file" + detail, error1);
				writeOK = false;
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
			}
			// Decremented even when the file write failed, so the loop always ends after the
			// declared byte count has been read.
			nBytes -= numRead;
									   
			endtime = System.currentTimeMillis();
			// The allowed time grows with the chunk size in whole KiB, using integer division on
			// place. For example, place 65536 gives 64 times the per-unit factor, while place 1000
			// gives 0, so any chunk under 1024 bytes that takes at least 1 ms is logged.
			thresholdtime =(place/1024) * (CVolumeMgr.SmsWriteTime/CVolumeMgr.BytesSize);	
		    
		    // Only slow chunks are logged, to the separate SmsThresholdlog; a slow chunk never
		    // fails the transfer.
		    if((endtime - initialtime) > thresholdtime) 
			{
				CVolumeMgr.SmsThresholdlog.debug(IPPortComb + " clientThread/SMS_WriteFile " +" Threshold Time :: "+ thresholdtime +" Actual Time :: "+ (endtime - initialtime) +" Chunk Size :: " +(place /1024));
			}	
			
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Actual Time :: "+ (endtime - initialtime) +" Chunk Size :: " +(place ) + detail);
			}			
		}
		// The count differs after an early end of stream or a failed file write; in either case
		// the client gets -10548 instead of 0.
		if(totalWritten != fileStruct.m_nSize)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_ERROR_WRITE_NOT_COMPLTED + "\t" + "clientThread/SMS_WriteFile" + "\t" + "write not completed" + detail);
			try
			{
				// Second and last status of the exchange, sent after the payload has been
				// consumed.
				socketOutputStream.writeInt(SMS_ERROR_WRITE_NOT_COMPLTED);
				socketOutputStream.flush();
     		}
     		catch(IOException exception)
     		{
     			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in sending the final error status" + detail, exception);
   				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
   					ImageFile.close();
   				}
   				catch(IOException exception1){}
   				ImageFile = null;
   				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw exception;
     		}
			catch(Exception exexc)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " exception :Exception in sending the final error status" + detail, exexc);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
					ImageFile.close();
				}
				catch(IOException exexception1){}
				ImageFile = null;
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exexc;
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "error in sending the final error status" + detail, error1);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
					ImageFile.close();
				}
				catch(IOException exc){}
				ImageFile = null;
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw error1;
			}
			// The file is closed after the status is sent. Bytes already written stay in the file,
			// because nothing here truncates or deletes it.
			try{
				ImageFile.close();
			}
			catch(IOException exception1){}
			ImageFile = null;
			
			endtime = System.currentTimeMillis();
			
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			
            if(service == false)
            {
            	if( logger.isDebugEnabled() ){
            		logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
            	}
            	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
            	if( logger.isDebugEnabled() ){
	            	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);            		
            	}
            }
			if( logger.isDebugEnabled() ){
            	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning as mismatch between bytes written and actual size " + detail);
			}
			return;
			
		}
		else
		{
			if( logger.isDebugEnabled() ){
    			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Writing success to socket " + detail);
    		}
			try
    		{
    			// Final 0 confirms that all m_nSize bytes were written at the requested offset.
    			socketOutputStream.writeInt(0);
    			socketOutputStream.flush();
    		}
    		catch(IOException exception)
    		{
				// In these handlers the file is closed before logging, so it is released even if
				// the later logging or cleanup throws.
				try{
					ImageFile.close();
   				}
   				catch(IOException exception1){}
   				ImageFile = null;
    			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in sending the final status" + detail, exception);					
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
   				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw exception;
    		}
    		catch(Exception exexception)
    		{
				try{
					ImageFile.close();
   				}
   				catch(IOException exception1){}
   				ImageFile = null;
    			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + "excep: Exception in sending the final status" + detail, exexception);					
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw exexception;
    		}
			catch(Error error1)
			{
				try{
					ImageFile.close();
   				}
   				catch(IOException exception1){}
   				ImageFile = null;
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in sending the final status" + detail, error1);					
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw error1;
			}
			// Normal close; a close failure is ignored because success has already been sent to
			// the client.
			try{
				ImageFile.close();
			}
			catch(IOException exception){}
			ImageFile = null;
			if(service == false)
            {
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
				}
            	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table " + detail);
				}
            }
			// The Success record is timed after the close and the Idle update, so its duration
			// covers the whole request.
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Success", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "File added successfully. Returning with success." + detail);
			}
   			return;
		}
	}

/*
 * Serves one file-read request on a client connection. It obtains a CSMSFileStruct naming a
 * volume, file, offset and size, maps the volume to a directory, opens the file read-only and
 * streams the requested byte range to socketOutputStream. Every reply starts with a 4-byte int
 * status, and only status 0 is followed by data: m_nSize bytes sent in chunks of at most
 * CVolumeMgr.ChunckSize. Request errors write a nonzero status, close the file, record "Failed"
 * and return with the connection kept. Socket and transfer failures call cleanup() and then
 * abruptTermination() and rethrow.
 */
	/**
	 * Decides whether fileName lies under baseDir after both are made absolute and their "." and
	 * ".." elements are removed. The comparison is by whole path elements, not by characters.
	 * Example: base "/data/v1/" and file "/data/v1/../v2/f" normalize to "/data/v1" and
	 * "/data/v2/f", so the result is false. "/data/v10/f" is also false, because "v10" is not the
	 * element "v1". Relative inputs are resolved against the process working directory first.
	 */
	private static boolean isInsideDirectory(String baseDir, String fileName)
	{
		try
		{
			Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			Path target = Paths.get(fileName).toAbsolutePath().normalize();
			return target.startsWith(base);
		}catch(InvalidPathException ipe)
		{
			// A string that cannot be parsed as a path counts as outside the directory, so the
			// caller reports it as an unopenable file instead of throwing.
			return false;
		}
	}

	/**
	 * Handles exactly one request. It returns normally on success and on request errors already
	 * reported to the client with a nonzero status. Each catch block that rethrows first calls
	 * cleanup() and then abruptTermination(), in that order.
	 */
	public void SMS_ReadFile() throws Exception
	{
            String methodName="clientThread/SMS_ReadFile";
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"SMS_ReadFile start ");
		}
		
		// Start time of the whole request. Every later transaction record uses it, so the logged
		// durations include the time spent in getFileStruct.
		starttime=System.currentTimeMillis();
		RandomAccessFile fptr=null;
		CSMSFileStruct filestruct=null;
		
		try
		{ 
      		     // If obtaining the request fails in any way, Errors included, no status is sent.
      		     // The handlers log, call cleanup() and then abruptTermination(), and rethrow the
      		     // original throwable.
      		     filestruct= getFileStruct();
		}catch(IOException ioe) 
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"IOException in reading file struct from socket",ioe);
			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
			}
			abruptTermination();	
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating");
			}
			throw ioe;
		}catch(Exception e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Exception in reading file struct from socket",e);
			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
			}
			abruptTermination();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating");
			}
			throw e;
		}catch(Error e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Error in reading file struct from socket",e);
			cleanup();	
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
			}
			abruptTermination();	
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.");
			}
			throw e;
			
		}
		// A null request with no exception gets status -10153 and the connection stays open.
		// Unlike later failures, this "Failed" record is written whatever the transaction log
		// level is, through the overload that takes no file struct.
		if(filestruct==null)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_INVALID_PARAMETERS+"\t"+methodName+"\t"+"file struct equals null ");
			try
			{
				// DataOutputStream.writeInt sends the status as 4 bytes, high byte first; flush
				// pushes them out before the method returns.
				socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
				socketOutputStream.flush();
			}catch(IOException ioe){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"IOException in writing to socket ",ioe);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.");
				}
				throw ioe;
			}catch(Exception e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Exception in writing to socket ",e);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.");
				}
				throw e;
			}catch(Error err)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Error in writing to socket ",err);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.");
				}
				throw err;
				
			}

			endtime=System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime);
				
			// The peer goes back to "Idle" only after the failure has been recorded, and only for
			// non-service connections.
			if(!service)
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table");
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table.");
				}
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Returning as file struct is null.");
			}
			return;
		}
		
                // Built once for the log lines. It shows the volume name as received, before
                // getVolumeLabel replaces it in the struct.
                String message = " : File Struct Volume Name: "+filestruct.m_sVolName+" File Name: "+filestruct.m_sFileName+" Offset: "+filestruct.m_nOffset+" size :"+filestruct.m_nSize;
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File struct fetched "+message);
		}
		// Overwrites the struct's volume name, so getPathForLabel and the later transaction
		// records see the converted label, while message keeps the original text.
		filestruct.m_sVolName = SMSGeneral.getVolumeLabel(filestruct.m_sVolName);

		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Volume lable is  "+filestruct.m_sVolName +" : "+message);
		}
		String fileChar = System.getProperty("file.separator");
		
                SMSString sVolLabelPath = new SMSString();
		// Fills sVolLabelPath through the out-parameter and returns 0 on success. Any nonzero
		// value is passed to the client unchanged as the status code.
		int retVal=CVolumeMgr.getPathForLabel(filestruct.m_sVolName,sVolLabelPath);
		if(retVal!=0)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+retVal+"\t"+methodName+"\t"+"Error in getting the SMS Path"+message);
			try
			{
				// The label failure is not fatal: once this status is flushed, the method records
				// the failure and returns, and the connection stays in use.
				socketOutputStream.writeInt(retVal);
				socketOutputStream.flush();
			}catch(IOException ioe){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"IOException in writing to socket"+message,ioe);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw ioe;
			}catch(Exception e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Exception in writing to socket"+message,e);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw e;
			}catch(Error err){

				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Error in writing to socket"+message,err);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw err;
			}
			endtime=System.currentTimeMillis();
			// Here and on every later failure path, the transaction record is written only when
			// the transaction log has debug enabled.
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
		        if(!service)	
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table "+message);
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table."+message);
				}
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Returning as error in getPathForLabel"+message);
			}
			return;
		}
		else
		{
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Path for label is "+sVolLabelPath.value +" : "+message);
			}
		}
		// The separator is appended so that baseDir plus the name forms a child path. Both the
		// directory text and the requested name are trimmed of surrounding whitespace first.
		// Example on a Unix-like system: path "/mnt/v1 " and name " a/b.dat" give
		// "/mnt/v1/a/b.dat".
		String baseDir = sVolLabelPath.getValue().trim() + fileChar;
		String tempfn = baseDir +filestruct.m_sFileName.trim();
		
		try
		{ 
			// The containment check runs before the file is opened. A name such as "../x" that
			// normalizes outside baseDir becomes a FileNotFoundException, so it takes the same
			// reply path as a missing file.
			if(!isInsideDirectory(baseDir, tempfn))
			{
				throw new FileNotFoundException(tempfn);
			}
			// Opens the file read-only. A missing or unopenable file throws FileNotFoundException,
			// which is an IOException and is handled just below.
			fptr=new RandomAccessFile(tempfn, "r");
		}catch(IOException ioe){
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Error in accessing File ("+tempfn+"). "+ message,ioe);
			
			// Picks the client status by checking the parent directory of the full path. The
			// status is 3 when there is no parent or the parent is not an existing directory, and
			// 2 otherwise. For "/mnt/v1/a/b.dat" with "/mnt/v1/a" missing, the client gets 3; with
			// "a" present but no "b.dat", it gets 2.
			File file = new File(tempfn);
			String path = file.getParent();
			boolean bDirError=false;
                        if(path==null)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Error in opening the file. Directory ("+tempfn+") does not exist "+message,ioe);
				bDirError=true;	
			}
			else if (!((new File(path)).isDirectory()))
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Error in opening the file. Directory ("+tempfn+") does not exist "+message,ioe);
				bDirError=true;
			}else
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Error in opening the file. File ("+tempfn+") does not exist "+message,ioe);
				
			}
			
			// The open failure itself is not fatal: after this status is flushed, the method
			// records the failure, sets the peer to "Idle" if needed and returns.
			try
			{
				if(bDirError)
					socketOutputStream.writeInt(PATH_NOT_FOUND);
				else
					socketOutputStream.writeInt(FILE_NOT_FOUND);
				socketOutputStream.flush();
			}catch(IOException e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Exception in writing to socket "+message,e);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw e;
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Written error status to socket "+message);
			}
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());

			if(!service)	
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table "+message);
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table."+message);
				}
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Returning as IOException in accessing file"+message);
			}
			return;
		}
		
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Opened random access file for reading "+" : "+message);
		}
		try
		{
			// Moves to the requested byte offset. RandomAccessFile allows seeking past the end of
			// the file, so an offset beyond the file's length does not fail here and shows up
			// later as an end-of-file read. A negative offset throws IOException and gets status
			// -10100.
			fptr.seek(filestruct.m_nOffset);
		}catch(IOException ioe)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"unable to seek to the offset specified "+message,ioe);
			try
			{
				// The file is already open on this path, so every exit from here closes it. Close
				// errors are ignored because the reply has already been decided.
				socketOutputStream.writeInt(SMS_INVALID_HANDLE);
				socketOutputStream.flush();
			}catch(IOException e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"IOException in writing to socket"+message,e);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw e;
			}catch(Exception excep){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Exception in writing to socket "+message,excep);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep1){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();	
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw excep;
			}catch(Error excep){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Error in writing to socket "+message,excep);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep2){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw excep;
			}
				
			// The seek status reached the client, so the file is closed and the method returns
			// with the connection kept.
			try
			{
				fptr.close();	
			}catch(IOException excep){
                       	}
			fptr=null;
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
		        if(!service)	
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table "+message);
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table."+message);
				}
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Returning as IOException in seeking file offset. "+message);
			}
			return;
		}
		
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File pointer pointing to offset "+ " : " + message);
		}
		byte buf[]=null;
		try{
			// The buffer is the smaller of the requested size and the chunk size, so a small
			// request does not allocate a full chunk. Example: with ChunckSize 4096, size 1000
			// allocates 1000 bytes and size 10000 allocates 4096. A size of 0 gives an empty
			// buffer; the copy loop then never runs, and the request succeeds with only status 0
			// sent.
			if (filestruct.m_nSize<CVolumeMgr.ChunckSize)
			{	
     	    	    	    buf=new byte[filestruct.m_nSize];
			}
			else
			{
	     	    	    buf=new byte[CVolumeMgr.ChunckSize];
			}
		}catch(Exception e)
		{
			// A negative m_nSize makes the array allocation throw NegativeArraySizeException,
			// which lands here and is answered with status -10550, so negative sizes never reach
			// the copy loop.
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" +SMS_MEMORY_ALLOCATION_FAILED+ "\t"+"clientThread/unable to allocate memory " + message,e);
			try
			{
				socketOutputStream.writeInt(SMS_MEMORY_ALLOCATION_FAILED);
				socketOutputStream.flush();
			}catch(IOException ioe){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"IOException in writing to socket"+message,ioe);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep1){
					
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw ioe;
			}catch(Exception excep){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Exception in writing to socket"+message,excep);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep1){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw excep;
			}catch(Error excep){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Error in writing to socket"+message,excep);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep1){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw excep;
			}
				
			try
			{
				fptr.close();	
			}catch(IOException excep){
                      	}
			fptr=null;
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
		        if(!service)	
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table "+message);
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table. "+message);
				}
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Returning as exception in memory allocation. "+message);
			}
			return;
		
		}//if bytearray fails
		
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Memory allocated to byte array "+ " : " + message);
		}

		try
		{
			// Status 0 tells the client that file data follows. No further status is sent after
			// it, so every later failure is handled by ending the connection.
			socketOutputStream.writeInt(0);
			socketOutputStream.flush();
		}catch(IOException e){
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"unable to send the present status"+message,e);
			
			// On this path the file is closed and the transaction is recorded before cleanup() and
			// abruptTermination() run.
			try
			{
				fptr.close();	
			}catch(IOException excep){
                      	}
			fptr=null;
			
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
			}
			abruptTermination();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.  "+message);
			}
			throw e;
		}catch(Exception excep){
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"excep:unable to send the present status"+message,excep);
			
			try
			{
				fptr.close();	
			}catch(IOException excep1){
                        }
			fptr=null;
			
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
			}
			abruptTermination();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.  "+message);
			}
			throw excep;
		}catch(Error err){

			try
			{
				fptr.close();	
			}catch(IOException excep1){
                        }
			fptr=null;
			
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"error:unable to send the present status"+message,err);
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
			}
			abruptTermination();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done.Terminating. "+message);
			}
			throw err;
		}
		
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Status written to socket "+ " : " + message);
		}
                
		// remainingbytes counts down from the requested size and totalbytes counts up, and the two
		// always add up to m_nSize. totalbytes can therefore fall short only when the loop is left
		// by break.
		int remainingbytes = filestruct.m_nSize;
		// Starts at the full chunk size and is lowered to remainingbytes once fewer than
		// ChunckSize bytes remain. It never exceeds remainingbytes, so the loop ends exactly at 0.
		// Example: m_nSize 10000 and ChunckSize 4096, with full reads, give chunks of 4096, 4096
		// and 1808.
		int notoread=CVolumeMgr.ChunckSize;
		int bytesread=0;
		int totalbytes=0;
		while(remainingbytes>0)
		{
			initialtime=System.currentTimeMillis();
			if(CVolumeMgr.ChunckSize>remainingbytes)
			{
				notoread=remainingbytes;
			}
             		
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Reading in chunks of "+notoread +" . Bytes to read = "+remainingbytes+ " : "+message);
			}
			try
			{
				// read may return fewer bytes than requested. Only the count actually read is sent
				// and subtracted, so the next pass asks for the rest.
				bytesread = fptr.read(buf,0,notoread);
				// -1 means the file ended before m_nSize bytes were sent, for example when offset
				// plus size runs past the file's end. The loop is left, and the size check after
				// it ends the connection.
				if(bytesread==-1)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_ERROR_READ_NOT_COMPLTED+"\t"+methodName+"\t"+"unable to read data from the file"+message);
					endtime=System.currentTimeMillis();
					if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
						CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
					break;
				}
				// A zero-byte read retries the same chunk without changing either counter.
				if(bytesread==0)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_WARNING+"\t"+methodName+"\t"+"File Read returned 0 bytes "+message);
					continue;
				}
			}catch(IOException ioe){
				// Read failures only record the failure and break out. The size check after the
				// loop then closes the file and ends the connection, so that work is not repeated
				// here.
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"IOException in reading data from the file"+message,ioe);
				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				break;
			}catch(Exception e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Exception in reading data from the file"+message,e);
				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				break;
			}catch(Error e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+methodName+"\t"+"Error in reading data from the file"+message,e);
				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				break;
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Bytes read from file = "+bytesread + " : "+message);
			}
			try
			{
				// Sends exactly the bytes just read. A failure here ends the connection at once,
				// because the client has already been told to expect data.
				socketOutputStream.write(buf,0,bytesread);
				socketOutputStream.flush();
			}catch(IOException ioe)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" +SMS_SOCK_WRITE_NOT_COMPLTED+ "\t" +methodName + "\t" + "Write to socket not completed "+message,ioe);

				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep){
	                        }
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();	
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.  "+message);
				}
				throw ioe;
			}catch(Exception e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" +SMS_SOCK_WRITE_NOT_COMPLTED+ "\t" +methodName + "\t" + "Exception : Write to socket not completed "+message,e);

				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();	
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done.Terminating. "+message);
				}
				throw e;
			}catch(Error err){
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" +SMS_SOCK_WRITE_NOT_COMPLTED+ "\t" +methodName + "\t" + "Error : Write to socket not completed "+message,err);

				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep){
	                        }
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw err;
				
			}

			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Bytes written to socket = "+bytesread + " : " +message);
			}
			
			// Both counters move by the bytes actually sent, which keeps their sum at m_nSize.
			remainingbytes -= bytesread;
			totalbytes +=bytesread;
			// write threshold calculation		
			endtime=System.currentTimeMillis();
			// Per-chunk allowance in milliseconds. notoread/1024 is integer division, so a chunk
			// under 1024 bytes gets an allowance of 0 and is logged whenever it takes any
			// measurable time. The quotient SmsReadTime/BytesSize is computed before the multiply.
			// Example: a 4096-byte chunk with that quotient at 5 gives 4 × 5 = 20 ms. The measured
			// time covers both the file read and the socket write.
			thresholdtime= (notoread/1024) *(CVolumeMgr.SmsReadTime /CVolumeMgr.BytesSize);
			// Going over the allowance only writes to SmsThresholdlog; the transfer carries on.
			if((endtime-initialtime)>thresholdtime)
			{
				CVolumeMgr.SmsThresholdlog.debug(IPPortComb+" "+methodName+" " +" Threshold Time :: "+thresholdtime+" Actual Time :: "+(endtime-initialtime) + " Chunk Size :: "+notoread/1024);
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+" Actual Time :: "+(endtime-initialtime) + " Chunk Size :: "+notoread/1024+" : " + message);
			}
		}
		
		// A mismatch means the loop broke early after status 0 and part of the data had been sent.
		// The client still expects m_nSize bytes, so no status is written: the file is closed, the
		// connection is torn down and an IOException is thrown.
		if(totalbytes!=filestruct.m_nSize)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_SOCK_WRITE_NOT_COMPLTED+"\t"+methodName+"\t"+"write to socket not completed"+message);
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
			try
			{
				fptr.close();	
			}catch(IOException ioe){
                        }
			fptr=null;
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}

			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
			}
			abruptTermination();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
			}
			// A new exception is thrown because the read error that caused the break was only
			// logged inside the loop.
			throw new IOException(" write to socket not completed"+message);
		}
		else
		{
			// Success path: the file is closed and, for non-service connections, the peer goes
			// back to "Idle" before the "Success" record is written.
			try
			{
				fptr.close();	
			}catch(IOException ioe){
                        }
			fptr=null;
			if(!service)
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table "+ " : " + message);
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table "+" : "+message);
				}
			}
			
		}
		// The success record covers the time from starttime to here: reading the request, the
		// label and path lookups, and every chunk.
		endtime=System.currentTimeMillis();
		if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
			CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Success",starttime,endtime,filestruct,server.getCountOfThreads());
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"SMS_ReadFile finished "+message);
		}
	
	}// SMS_ReadFile()

/*
 * Handles a client request to delete one file from a named volume and answers with a single int
 * status on socketOutputStream. SMS_DeleteFile obtains the request through getFileStruct, resolves
 * the volume label to a directory through CVolumeMgr, and rejects targets that fall outside that
 * directory. It then checks that the file exists and tries the delete up to the configured retry
 * count. Every path out of the method logs timing from starttime and endtime to the sms log and,
 * unless service is set, marks the connection Idle in the shared Singleton. If writing a status
 * fails, the method calls cleanup and abruptTermination and then rethrows the IOException.
 */
	/**
	  *
	  * SMS_DeleteFile function
	  *
	  **/
	public void SMS_DeleteFile() throws Exception
	{
		starttime = System.currentTimeMillis();
		int nVolLab = 0;
		CSMSFileStruct CSMSFileStructObj = null;
		SMSString SMSPath = null;

		try
		{
			CSMSFileStructObj = getFileStruct();
		}
		catch(IOException ex)
		{
			cleanup();
			abruptTermination();
			throw ex;
		}

		if(CSMSFileStructObj == null)
		{
			// A null struct is answered with -10153, and the method never reaches the volume
			// lookup.
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_INVALID_PARAMETERS+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"file struct equals null");
			try
			{

				socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
				socketOutputStream.flush();
			}
			catch(IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"IOException in writing to socket",e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			return;

		}

		// Built before m_sVolName is replaced below, so log lines show the volume label exactly as
		// the client sent it.
		String Debuggable = "File Struct Volume Name: "+CSMSFileStructObj.m_sVolName+" File Name: "+CSMSFileStructObj.m_sFileName+" Offset: "+CSMSFileStructObj.m_nOffset+ " size :"+CSMSFileStructObj.m_nSize;

		CSMSFileStructObj.m_sVolName = SMSGeneral.getVolumeLabel(CSMSFileStructObj.m_sVolName);

		/*setting the file separator*/

		String sFileSep = System.getProperty("file.separator");

		SMSPath = new SMSString();

		/*getting the path to the volume*/

		nVolLab = CVolumeMgr.getPathForLabel(CSMSFileStructObj.m_sVolName,SMSPath);

		// A non-zero result from getPathForLabel is passed unchanged to the client as the status.
		if(nVolLab != 0)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+nVolLab+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Error in getting the SMS Path"+Debuggable);
			try
			{
				socketOutputStream.writeInt(nVolLab);
				socketOutputStream.flush();
			}
			catch (IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Exception in writing to socket"+Debuggable,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			return;
		}

		// Trimmed so trailing blanks in the stored path do not end up in the joined file path.
		String sPath = SMSPath.getValue().trim();
		/*creating the path of the file specified*/

		sPath = sPath + sFileSep;

		File volumeDir = new File(sPath);

		String sFileNameTrim = CSMSFileStructObj.m_sFileName.trim();

		sPath = sPath + sFileNameTrim;

		File DelFile = new File(sPath);

		/*Checking whether the file lies within the volume*/

		if (!isWithinVolume(volumeDir, DelFile))
		{
			// The client gets -1, the same code used when the delete itself fails.
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-1)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"File specified ("+sPath+") is outside the volume"+Debuggable);
			try
			{
				socketOutputStream.writeInt(-1);
				socketOutputStream.flush();
			}
			catch (IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Exception in writing error status to socket"+Debuggable,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			return;
		}

		/*Checking whether the file actually exists*/

		if (!DelFile.exists())
		{
			// true when the directory of the file is missing, false when only the file is missing
			boolean fileexists = false;
			/*
			**
			**Checking whether the directory of the file exists
			**
			*/

			String parent = DelFile.getParent();
			// Both missing-directory cases send status 3. Status 2 is sent only when the parent
			// directory exists but the file does not.
			if(parent != null)
			{
				File parentfile = new File(parent);
				if(!parentfile.isDirectory())
				{
					fileexists = true;
					CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Specified directory ("+sPath+") does not exist"+Debuggable);
				}
				else
					CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"File specified ("+sPath+") does not exist"+Debuggable);

			}
			else
			{
				fileexists = true;
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Directory specified ("+sPath+") does not exist"+Debuggable);
			}
			try
			{
				if(fileexists == true)
					socketOutputStream.writeInt(PATH_NOT_FOUND);
				else
					socketOutputStream.writeInt(FILE_NOT_FOUND);

				socketOutputStream.flush();
			}
			catch (IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Exception in writing error status to socket"+Debuggable,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");

			return;

		}

		// If the retry count is zero or negative, the loop never runs, delete stays false, and the
		// client receives -1.
		int loopCount = CVolumeMgr.getRetryCount();
	  	boolean delete = false;

	  	/*Trying to delete the file as many times as specified */
	  	for(int index=0;index<loopCount;index++)
	  	{
			// File.delete returns false instead of throwing, so each failed attempt simply moves
			// on to the next try.
			delete = DelFile.delete();
			if(delete)
				break;
	  	}//end of for

		if(delete == false)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+nVolLab+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"failed to delete the file specified"+Debuggable);

			try
			{
				socketOutputStream.writeInt(-1);
				socketOutputStream.flush();
			}
			catch (IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Exception in writing error status to socket"+Debuggable,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			return;

		}

		try
		{
			// Status 0 is sent only after one of the delete attempts has returned true.
			socketOutputStream.writeInt(0);
			socketOutputStream.flush();
		}
		catch(IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Exception in sending the final status"+Debuggable,e);
			// The failure is logged with timing before cleanup, because the method exits by
			// rethrowing and skips the Idle reset.
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw(e);
		}
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Success",starttime,endtime);

	 }//end of DeleteFile()

	 public void SMS_ChangeFileSize() throws IOException
	 {
	 }

	 /**
	  * Decides whether target lies strictly inside volumeDir. Both paths are made absolute and
	  * normalized, so ".." segments are resolved first. For example, with base "/data/v1", the
	  * name "../x" becomes "/data/x", which fails startsWith. Path.startsWith compares whole name
	  * elements, so "/data/v1x" is not inside "/data/v1". The volume root itself is rejected by
	  * the equals check. A path string the platform cannot parse makes the method return false.
	  */
	 private static boolean isWithinVolume(File volumeDir, File target)
	 {
		try
		{
			java.nio.file.Path base = volumeDir.toPath().toAbsolutePath().normalize();
			java.nio.file.Path path = target.toPath().toAbsolutePath().normalize();
			return path.startsWith(base) && !path.equals(base);
		}
		catch (java.nio.file.InvalidPathException e)
		{
			return false;
		}
	 }

/*
 * Serves one move-file request on a client connection and answers with a single int status on the
 * socket. SMS_MoveFile reads a source and a destination file struct and turns each volume name
 * into a directory path. It checks that both files stay inside their volumes, spots when both
 * volumes share one directory, and refuses to overwrite in open mode 8. It then either uploads the
 * source with an HTTP PUT when CVolumeMgr.ISHCAP is set, or copies it in chunks and deletes the
 * source unless the mode is 8. Every exit logs timing through insertIntosmsLog and, unless service
 * is set, marks the connection Idle; a failed socket write instead calls cleanup and
 * abruptTermination and rethrows.
 */
	/**
	 * Any return means a status was sent or an error was logged; a thrown exception means the
	 * connection was ended through cleanup and abruptTermination.
	 */
	public void SMS_MoveFile() throws Exception{

		int ErrorCode=0;
		// Taken first so every logged duration, success or failure, covers the whole request.
		starttime=System.currentTimeMillis();
		String FuncName="clientThread/SMS_MoveFile";
		// One shared marker file name, created in the source directory and then looked for in the
		// destination directory.
		String tmpSMSFileName=CVolumeMgr.tmpSMSFileName;
		String separator= null;
		String srcPath=null;
		String destPath=null;
		String srcTmpPath=null;
		String srcDir = null;
		SMSString smsPath=null;
		String destTmpPath=null;
		String destDir=null;
		RandomAccessFile destRaf=null;
		RandomAccessFile srcRaf=null;
		boolean delSucc = true;
		String sTmpBuf=null;
		String StrErrMsg=null;
		CSMSFileStruct tmpfileStruct=null;
		CSMSFileStruct destfileStruct=null;

			//read the source and destination file structs

			try{
				// The first struct read is treated as the source and the second as the
				// destination, so the read order must match what the client sends. A read failure
				// ends the connection without sending a status.
				tmpfileStruct=getFileStruct();
			}catch (IOException e){
				cleanup();
				abruptTermination();
				throw e;
			}
			// A missing source struct is answered with -10153, and the request ends without
			// touching any file.
			if(tmpfileStruct==null){
				sTmpBuf=IPPortComb+"\t"+SMS_INVALID_PARAMETERS+"\t"+FuncName+"\t"+"src File struct equals null";
				CVolumeMgr.SmsErrorLog.error(sTmpBuf);
				try{
					socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket";
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime=System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }
				return;
			}

			try{
				// Read only after the source struct has passed its null check.
				destfileStruct=getFileStruct();
			}catch (IOException e){
				cleanup();
				abruptTermination();
				throw e;
			}
			// Same handling as a missing source struct, with the same code -10153.
			if(destfileStruct==null){
				sTmpBuf=IPPortComb+"\t"+SMS_INVALID_PARAMETERS+"\t"+FuncName+"\t"+"dest File struct equals null";
				CVolumeMgr.SmsErrorLog.error(sTmpBuf);
				try{
					socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket";
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime=System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }
				return;
			}
			// Built before the volume name is replaced below, so logs show the name as the client
			// sent it.
			String srcFileStructInfo=("Src File Struct Volume Name: " + tmpfileStruct.m_sVolName +" File Name: " + tmpfileStruct.m_sFileName + " Offset: " + tmpfileStruct.m_nOffset +" size :" + (tmpfileStruct.m_nSize));
			// The volume name is turned into a label, and getPathForLabel fills smsPath with that
			// label's directory. A nonzero ErrorCode is passed on to the client unchanged.
			tmpfileStruct.m_sVolName=SMSGeneral.getVolumeLabel(tmpfileStruct.m_sVolName);
			separator = System.getProperty("file.separator");
			smsPath=new SMSString();
			ErrorCode= CVolumeMgr.getPathForLabel(tmpfileStruct.m_sVolName,smsPath);
			if(ErrorCode!=0){
				sTmpBuf=IPPortComb+"\t"+ErrorCode+"\t"+FuncName+"\t"+"Error in getting the source SMS Path"+srcFileStructInfo;
				CVolumeMgr.SmsErrorLog.error(sTmpBuf);
				try{
					socketOutputStream.writeInt(ErrorCode);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket"+srcFileStructInfo;
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime=System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }
				return;
			}

			// Names are trimmed and joined with the platform separator; a path " D:\vol1 " and
			// name "a.txt " give srcDir "D:\vol1\" and srcPath "D:\vol1\a.txt".
			srcDir =smsPath.getValue().trim()+separator;
			srcPath = srcDir + ((tmpfileStruct.m_sFileName).trim());
			srcTmpPath =smsPath.getValue().trim() + separator + tmpSMSFileName ;

			String destFileStructInfo="Dest File Struct Volume Name: " + destfileStruct.m_sVolName +" File Name: " + destfileStruct.m_sFileName + " Offset: " + destfileStruct.m_nOffset +" size :" + (destfileStruct.m_nSize);
			destfileStruct.m_sVolName=SMSGeneral.getVolumeLabel(destfileStruct.m_sVolName);

			// smsPath is reused and overwritten here; the source strings were already built from
			// its earlier value, so they stay valid.
			ErrorCode= CVolumeMgr.getPathForLabel(destfileStruct.m_sVolName,smsPath);
			String transferFileInfo= srcFileStructInfo+destFileStructInfo;
			if(ErrorCode!=0){
				sTmpBuf=IPPortComb+"\t"+ErrorCode+"\t"+FuncName+"\t"+"Error in getting the dest SMS Path"+transferFileInfo;
				CVolumeMgr.SmsErrorLog.error(sTmpBuf);
				try{
					socketOutputStream.writeInt(ErrorCode);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime=System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }
				return;
			}

			// Built the same way as the source paths, using the destination volume's directory.
			destDir= smsPath.getValue().trim() + separator ;
			destPath = destDir + ((destfileStruct.m_sFileName).trim());
			destTmpPath =smsPath.getValue().trim() + separator + tmpSMSFileName ;
			srcRaf=null;
			destRaf=null;

			// Rejects names that escape their volume after canonical resolution, such as
			// "..\other\x", with -10153 before any file is opened.
			if(!isWithinDir(srcDir, srcPath) || !isWithinDir(destDir, destPath)){
				sTmpBuf=IPPortComb+"\t"+SMS_INVALID_PARAMETERS+"\t"+FuncName+"\t"+"File name resolves outside its volume "+transferFileInfo;
				CVolumeMgr.SmsErrorLog.error(sTmpBuf);
				try{
					socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime=System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }
				return;
			}

			File srcFile = new File(srcPath);

			// File.length gives 0 for a file that does not exist, so the test below treats a
			// missing file and an empty file alike and sends both to the final else branch.
			long srcfilelength=srcFile.length();

			if(srcFile.exists() && (srcfilelength != 0)){

					File srcTmpFile = new File(srcTmpPath);
					// Stale markers from earlier requests are removed first; if either cannot be
					// deleted, delSucc turns false and the same-directory test is skipped, because
					// a leftover marker would give a false match.
					if(srcTmpFile.exists())
					{
						if(!srcTmpFile.delete())
							delSucc = false;
					}

					File destTmpFile = new File(destTmpPath);
					if(destTmpFile.exists())
					{
						if(!destTmpFile.delete())
							delSucc = false;
					}

					//a temp file written in the source directory that shows up in the destination directory means both are the same
					if(delSucc && ((destfileStruct.m_sFileName).trim()).equalsIgnoreCase((tmpfileStruct.m_sFileName).trim())){
						// Only runs when both names match ignoring case. A marker is written in
						// the source directory, and if it then appears under the destination path,
						// both volumes resolve to one directory and the client gets -10155.
						try{
							srcRaf = new RandomAccessFile(srcTmpPath,"rw");
							srcRaf.write(srcTmpPath.getBytes());
							srcRaf.close();

							File checkDestFile = new File(destTmpPath);
							if(checkDestFile.exists()){
								StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"The source and the destination paths are the same "+transferFileInfo ;
								CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								// The marker is removed before replying so it doesn't affect the
								// next request.
								checkDestFile.delete();

								try{
									socketOutputStream.writeInt(SMS_SAME_MOVE_PATH_SPECIFIED);
									socketOutputStream.flush();
								}catch (IOException e){
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
									cleanup();
									abruptTermination();
									throw e;
								}
								endtime=System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
								}
								return;
							}
						}
						catch(IOException e){
							// Without the marker the directories are compared by their paths: each
							// one holding the other's marker path means both are one directory.
							if(isWithinDir(srcDir, destTmpPath) && isWithinDir(destDir, srcTmpPath)){
								StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"The source and the destination paths are the same "+transferFileInfo ;
								CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								try{
									socketOutputStream.writeInt(SMS_SAME_MOVE_PATH_SPECIFIED);
									socketOutputStream.flush();
								}catch (IOException e2){
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg, e2);
									cleanup();
									abruptTermination();
									throw e2;
								}
								endtime=System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
								}
								return;
							}
						}
					}

					//delete the temp file(s) if they exist
					if(destTmpFile.exists())
						destTmpFile.delete();
					// Removes the markers on the normal path; the IOException above is ignored,
					// and the request goes on without the same-directory test.
					if(srcTmpFile.exists())
						srcTmpFile.delete();
					// Open mode 8 will not replace a non-empty regular file at the destination
					// (-10156), and in this mode the local copy keeps its source afterwards.
					if(tmpfileStruct.m_nOpenMode== 8){
						File destFile=new File(destPath);
						if(destFile.exists()){
							 if(destFile.length()> 0l ){
								 if(destFile.isFile()){
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"File "+destPath+" already exists at destination. " + transferFileInfo;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									try{
										socketOutputStream.writeInt(SMS_FILE_ALREADY_EXISTS);
										socketOutputStream.flush();
									}catch (IOException e){
										StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
										CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
										cleanup();
										abruptTermination();
										throw e;
									}
									endtime=System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
									if(!service){
									    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
								    }
									return;
							   }
					        }
				        }
			        }

					// Upload branch: the source is sent to the destination with an HTTP PUT and is
					// never deleted here.
					if(CVolumeMgr.ISHCAP){
						//upload the source file to the destination with an HTTP PUT
						HttpClient client = new HttpClient();
						PutMethod filePut = new PutMethod();
						String sourceFileName=srcPath;
						String destinationFileURL= "http:"+destPath.replace('\\','/');
						String filename = "octet-stream";
						int result=0;
						try
						{
							filePut.setURI(new URI(destinationFileURL, true));
							// The second argument is the content type of the request body, not a
							// file name.
							filePut.setRequestEntity(new FileRequestEntity(new File(sourceFileName),filename));
							// execute

							result = client.executeMethod(filePut);
							System.out.println("HTTP response : " + result);
						}
						catch(HttpException e){
								 // HttpException is caught before IOException because it is a
								 // subclass of it; this branch logs, sends a code and returns
								 // without ending the connection.
								 StrErrMsg=IPPortComb+"\t"+SMS_NETWORK_ERROR+"\t"+FuncName+"\t"+"Httpexception "  ;
								 CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
								 try{
									socketOutputStream.writeInt(SMS_NETWORK_ERROR);
									socketOutputStream.flush();
								 }catch (IOException ex){
										StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in sending the final error status";
										CVolumeMgr.SmsErrorLog.error(StrErrMsg, ex);
										endtime=System.currentTimeMillis();
										CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
										cleanup();
										abruptTermination();
										throw ex;
								}
								endtime=System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							    }
								return;
						}
						catch(IOException e){
								 // An upload I/O failure is answered with -10157; only a failed
								 // socket write here ends the connection and rethrows.
								 StrErrMsg=IPPortComb+"\t"+SMS_NETWORK_ERROR+"\t"+FuncName+"\t"+"IOexception";
								 CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
								 try{
									socketOutputStream.writeInt(SMS_NETWORK_ERROR);
									socketOutputStream.flush();
								 }catch (IOException ex){
										StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in sending the final error status";
										CVolumeMgr.SmsErrorLog.error(StrErrMsg, ex);
										endtime=System.currentTimeMillis();
										CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
										cleanup();
										abruptTermination();
										throw ex;
								}
								endtime=System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							    }
								return;
						}
						catch(Exception e){
								 StrErrMsg=IPPortComb+"\t"+SMS_NETWORK_ERROR+"\t"+FuncName+"\t"+"Exception "  ;
								 CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
								 try{
									socketOutputStream.writeInt(SMS_NETWORK_ERROR);
									socketOutputStream.flush();
								 }catch (IOException ex){
										StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in sending the final error status";
										CVolumeMgr.SmsErrorLog.error(StrErrMsg, ex);
										endtime=System.currentTimeMillis();
										CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
										cleanup();
										abruptTermination();
										throw ex;
								}
								endtime=System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							    }
								return;
						}finally{
							// Runs on every path out of the try, including the returns in the
							// catch blocks, so the connection is always released.
							filePut.releaseConnection();
						}
						// Only 201 counts as a successful upload; any other status, such as 200 or
						// 204, is answered with -10157. A 201 goes on to the shared success status
						// 0 below.
						if(result!=201){
								StrErrMsg=IPPortComb+"\t"+SMS_NETWORK_ERROR+"\t"+FuncName+"\t"+"result not equal to 201 ";
								CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								try{
									socketOutputStream.writeInt(SMS_NETWORK_ERROR);
									socketOutputStream.flush();
								}catch (IOException ex){
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in sending the final error status";
									CVolumeMgr.SmsErrorLog.error(StrErrMsg, ex);
									endtime=System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
									cleanup();
									abruptTermination();
									throw ex;
								}
								endtime=System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							    }
								return;
						}

					}
					else
					{
						try{
							// Local copy branch. The source is opened read-only; on failure the
							// reply is 3 when its parent directory is missing and 2 when the
							// directory exists.
							srcRaf=new RandomAccessFile(srcPath,"r");
						}catch (IOException e)
						{
							StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Error in accessing File ("+srcPath+"). " + transferFileInfo ;
							CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
							// getParent is null for a bare name without a separator, and that case
							// is also reported as a missing directory (3).
							File srcdir = new File(srcPath);
							String srcdirparent = srcdir.getParent();
							boolean dirNonExistent = false;

							if(srcdirparent!=null){
								File destdir=new File(srcdirparent);
								if (!destdir.isDirectory()){
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"The source directory ("+srcPath+") does not exist "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
								}
								else{
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"The source file ("+srcPath+") does not exist "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								}

							}
							else{
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"The source Directory ("+srcPath+") does not exist "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
							}
							try {
								if (dirNonExistent){
									socketOutputStream.writeInt(PATH_NOT_FOUND);
								} else{
									socketOutputStream.writeInt(FILE_NOT_FOUND);
								}
								socketOutputStream.flush();
							} catch (IOException e3) {
							  StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
							  CVolumeMgr.SmsErrorLog.error(StrErrMsg, e3);
							  cleanup();
							  abruptTermination();
							  throw e3;
							}

							endtime=System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
							if(!service){
							    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						    }
							return;
						}

						try{
							// "rw" creates the destination if it is absent. Any failure uses the
							// same 2 or 3 rule, and the source file opened above is closed before
							// returning.
							destRaf=new RandomAccessFile(destPath,"rw");
						}catch (IOException e){
							StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Error in accessing File ("+destPath+"). " +transferFileInfo ;
							CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
							File destdir = new File(destPath);
							String destdirparent = destdir.getParent();
							boolean dirNonExistent = false;

							if(destdirparent!=null){
								File destparentdir=new File(destdirparent);
								if (!destparentdir.isDirectory()){
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"The destination directory ("+destPath+") does not exist" +transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
								}
								else{
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in opening the destination ("+destPath+") file" +transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								}
							}
							else{
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"The destination directory ("+destPath+") does not exist" +transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
							}
							try {
								if (dirNonExistent){
									socketOutputStream.writeInt(PATH_NOT_FOUND);
								} else{
									socketOutputStream.writeInt(FILE_NOT_FOUND);
								}
								socketOutputStream.flush();
							} catch (IOException e3) {
							  StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
							  CVolumeMgr.SmsErrorLog.error(StrErrMsg, e3);
							  try{
								  srcRaf.close();
							  }catch(IOException e2){
							  	}
							  srcRaf=null;
							  cleanup();
							  abruptTermination();
							  throw e3;
							}

							try{
								srcRaf.close();
							}catch(IOException e1){
							}
							srcRaf=null;
							endtime=System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
							if(!service){
							    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						    }
							return;
						}

						// The buffer holds at most one chunk and is no bigger than the file; a
						// 300-byte file with ChunckSize 65536 gets a 300-byte buffer.
						byte[] wrtBuf=null;
						try{
							if(srcfilelength<CVolumeMgr.ChunckSize)
								wrtBuf=new byte[(int)srcfilelength];
							else
								wrtBuf=new byte[CVolumeMgr.ChunckSize];
						}catch (Exception e){
							// Both open files are closed before replying -10550, whether or not
							// that reply reaches the client.
							StrErrMsg=IPPortComb+"\t"+SMS_MEMORY_ALLOCATION_FAILED+"\t"+FuncName+"\t"+"Exception in memory allocation"+transferFileInfo ;
							CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
							try{
							socketOutputStream.writeInt(SMS_MEMORY_ALLOCATION_FAILED);
							socketOutputStream.flush();
							}catch (IOException e2){
							  StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
							  CVolumeMgr.SmsErrorLog.error(StrErrMsg, e2);
							  try{
							  srcRaf.close();
					    	   }catch(IOException e4){
					    	  }
							  srcRaf=null;

							  try{
							  destRaf.close();
						       }catch(IOException f5){
						       }
						       destRaf=null;

							  cleanup();
							  abruptTermination();

							  throw e2;
							}

						try{
							srcRaf.close();
						}catch(IOException e1){
						}
						srcRaf=null;
						try{
							destRaf.close();
						}catch(IOException f1){
						}
						destRaf=null;

							endtime=System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
							if(!service){
							    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						    }
							return;
						}
						//wrtBuf contains the data to be writen to the file
							long bytesLeft2Read=srcfilelength;
							// Starts at the full chunk size and drops to the remainder for the
							// last read, so it never exceeds the buffer. With length 150000 and
							// chunk 65536, the reads are 65536, 65536 and 18928.
							int numberOfBytes2Read=CVolumeMgr.ChunckSize;
							long totalNumOfBytesWritten=0;

							// The loop stops when all bytes are written, or through break on early
							// end of file, a read error or a write error; any break leaves
							// totalNumOfBytesWritten short of srcfilelength.
							while(bytesLeft2Read>0){
								if(CVolumeMgr.ChunckSize>bytesLeft2Read)
									numberOfBytes2Read=(int)bytesLeft2Read;
					            int tmpNumOfBytesRead;

								try{
					                tmpNumOfBytesRead=srcRaf.read(wrtBuf,0,numberOfBytes2Read);
									// End of file before srcfilelength bytes were read means the
									// file shrank after its length was taken; the shortfall is
									// reported after the loop.
									if(tmpNumOfBytesRead==-1 ){
										StrErrMsg=IPPortComb+"\t"+SMS_ERROR_READ_NOT_COMPLTED+"\t"+FuncName+"\t"+"SMS read not completed" + transferFileInfo ;
										CVolumeMgr.SmsErrorLog.error(StrErrMsg);
										endtime=System.currentTimeMillis();
										CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
										break;
									}
									// A zero-byte read changes no counters and the same read is
									// tried again.
									if(tmpNumOfBytesRead==0){
										StrErrMsg=IPPortComb+"\t"+SMS_WARNING+"\t"+FuncName+"\t"+"File Read returned 0 bytes "+transferFileInfo;
										CVolumeMgr.SmsErrorLog.error(StrErrMsg);
										continue;
									}
					            }
								catch(IOException e){
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in reading file data from src file" + transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
									endtime=System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
									break;
								}

								try{
				                	destRaf.write(wrtBuf,0,tmpNumOfBytesRead);
									// Counters advance by the bytes actually read, not by the size
									// requested.
									bytesLeft2Read-=tmpNumOfBytesRead;
									totalNumOfBytesWritten+=tmpNumOfBytesRead;
									continue;
					            }
								catch(IOException e){
									StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing data to file" +transferFileInfo;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
									endtime=System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								}
								// Reached only after a write failure, since a successful write
								// continues the loop.
								break;
			    				}//while
								// Any shortfall gives -10548 and closes both files, and the source
								// is not deleted.
								if(srcfilelength!=totalNumOfBytesWritten){
									StrErrMsg=IPPortComb+"\t"+SMS_ERROR_WRITE_NOT_COMPLTED+"\t"+FuncName+"\t"+"write not completed" +transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									try{
									socketOutputStream.writeInt(SMS_ERROR_WRITE_NOT_COMPLTED);
									socketOutputStream.flush();
								}catch (IOException e1){
										StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in sending the final error status"+transferFileInfo ;
										CVolumeMgr.SmsErrorLog.error(StrErrMsg, e1);
										try{
											srcRaf.close();
										}catch(IOException f1){
										}
										srcRaf=null;
										try{
											destRaf.close();
										}catch(IOException f1){
										}
										destRaf=null;
										cleanup();
										abruptTermination();
										throw e1;
							}
							try{
										srcRaf.close();
									}catch(IOException f1){
									}
									srcRaf=null;
									try{
										destRaf.close();
				}catch(IOException f1){
								}
									destRaf=null;
									endtime=System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							    }
      						    return;
      						}//if

							try{
								srcRaf.close();
							}catch(IOException e1){
							}
							srcRaf=null;

							try{
								destRaf.close();
							}catch(IOException f1){
							}
							destRaf=null;

							// The source is deleted only after a complete copy, and never in mode
							// 8, which makes mode 8 a copy and every other mode a move.
							if(tmpfileStruct.m_nOpenMode!=8)
								srcFile.delete();

					}//else

				try{
					// Status 0 is sent for both a complete local copy and an upload answered with
					// 201.
					socketOutputStream.writeInt(0);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in sending the final status"+transferFileInfo ;
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					endtime=System.currentTimeMillis();
				    CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
			        cleanup();
				    abruptTermination();
				    throw e;
				}

				// The connection is marked Idle before the success entry is logged.
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }

				endtime=System.currentTimeMillis();
			    CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Success", starttime, endtime);
		    }else{
		// Source missing or empty: same reply rule as a failed open, 3 when the parent directory
		// is missing and 2 otherwise, logged with code -10100.
		File srcdir = new File(srcPath);
							String srcdirparent = srcdir.getParent();
							boolean dirNonExistent = false;

							if(srcdirparent!=null){
								File destdir=new File(srcdirparent);
								if (!destdir.isDirectory()){
									StrErrMsg=IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+FuncName+"\t"+"Source Directory ("+srcPath+") does not exist "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
								}
								else{
									StrErrMsg=IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+FuncName+"\t"+"Source file ("+srcPath+") does not exist or its size equals zero "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								}
							}
							else{
									StrErrMsg=IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+FuncName+"\t"+"Source directory ("+srcPath+") does not exist "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
							}
							try {
								if (dirNonExistent){
									socketOutputStream.writeInt(PATH_NOT_FOUND);
								} else{
									socketOutputStream.writeInt(FILE_NOT_FOUND);
								}
								socketOutputStream.flush();
							} catch (IOException e3) {
							  StrErrMsg=IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
							  CVolumeMgr.SmsErrorLog.error(StrErrMsg, e3);
							  cleanup();
							  abruptTermination();
							  throw e3;
							}
							endtime=System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
							if(!service){
							    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						    }

							return;
		    }

		return;
		}

	/**
	 * Both paths are made canonical, which resolves ".." and links, and the target must start with
	 * the base plus a separator. So "/vol/a" does not admit "/vol/ab/x", and "/vol/a/../b/x"
	 * resolves to "/vol/b/x" and is rejected. A resolution error also counts as outside.
	 */
	private static boolean isWithinDir(String dir, String path){
		try{
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}catch (IOException e){
			return false;
		}
	}

/*
 * Copies a byte range from one file into another for a remote client and reports the outcome as a
 * single int status on the client socket. SMS_CopyFileChunk reads two file structs in turn (source
 * first, then destination) and maps each volume label to a base folder. It keeps both resolved
 * paths inside their folders, then opens, seeks and copies the data in chunks of at most
 * CVolumeMgr.ChunckSize. Every exit writes a status code, records a Failed or Success timing entry
 * through CVolumeMgr.insertIntosmsLog, and marks the connection Idle when service is false. If the
 * status itself cannot be written, cleanup and abruptTermination run and the IOException is
 * rethrown.
 */
/**
 * Returns true only when path resolves to a location under folder. Both are made canonical first,
 * so ".." segments and links are resolved before the prefix test. With folder /data/vol and path
 * /data/vol/../etc/x, the target becomes /data/etc/x and the test fails. Any IOException during
 * resolution also yields false, so the request is refused rather than allowed.
 */
private static boolean isWithinFolder(String folder, String path) {
	try {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling such as /data/vol2/x from matching the base
		// /data/vol.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.startsWith(base);
	} catch (IOException e) {
		return false;
	}
}

/*
 * Validates the source and destination file structs, resolves their SMS paths
 * and copies a chunk of data from the source file into the destination file,
 * reporting the outcome over the socket and to the logs.
 */
public void SMS_CopyFileChunk() throws Exception {
		
	// The timer starts before the structs are read, so the logged duration includes protocol reads
	// as well as disk work.
	starttime = System.currentTimeMillis();
	
	CSMSFileStruct CSMSSrcFileStruct = null;
	CSMSFileStruct CSMSDestFileStruct = null;
	String SrcFilePath = null;
	String SrcPath = null;
	String DestFilePath = null;
	String DestPath = null;
	String DestFileLog = null;
	File SrcFile = null;
	long FlengthSrc = 0;
	File DestFile = null;
	long FlengthDest = 0;
	RandomAccessFile SrcRaf = null;
	RandomAccessFile DestRaf = null;
	String SrcFileLog = null;
	byte[] buffer = null;
	
	int readBytes;
	int bytesLeft, bytes2Read, bytesWritten;
	
	/* -------------------------------------------
	 * 
	 * 1. Get source file struct
	 * 2. Get destination file struct
	 * 3. Get Source path from source volume label
	 * 4. Get full source path
	 * 5. Get destination path from destination volume label
	 * 6. Get destination full path
	 * 7. Check for existence of Dest file. If dest file already exists, return
	 * 8. Open Source file. If it returns error then return
	 * 9. Seek to offset
	 * 10. Open Dest file. If it returns error then return
	 * 11. Seek to offset
	 * 12. Allocate value for buffer if error while allocation, return
	 * 13. Start Transfer (while loop for transferring data from Src to Dest)
	 * 14. close src
	 * 15. close dest
	 * 16. send the final status
	 * 
	 * ------------------------------------------- */

	try {
		// getFileStruct is called twice in a fixed order: the first result is the source and the
		// second the destination. A read failure ends the connection instead of sending a status.
		CSMSSrcFileStruct = getFileStruct();
	} catch (IOException e) {
		cleanup();
		abruptTermination();
		throw (e);
	}

	// A null struct is answered with -10153 and the method returns without touching any file.
	if (CSMSSrcFileStruct == null) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_INVALID_PARAMETERS
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "src File struct equals null");
		try {
			socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket", e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}

	try {
		// The destination struct is read only after the source struct has been accepted; an early
		// return on the source means this second read never happens.
		CSMSDestFileStruct = getFileStruct();
	} catch (IOException e) {
		cleanup();
		abruptTermination();
		throw (e);
	}

	if (CSMSDestFileStruct == null) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_INVALID_PARAMETERS
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "dest File struct equals null");
		try {
			socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_INVALID_PARAMETERS
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket", e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}

	// Built before the volume name is replaced by its label, so logs show the name exactly as the
	// client sent it.
	SrcFileLog = "Src File Struct Volume Name: "
			+ CSMSSrcFileStruct.m_sVolName + " File Name: "
			+ CSMSSrcFileStruct.m_sFileName + " Offset: "
			+ CSMSSrcFileStruct.m_nOffset + " size :" 
			+ CSMSSrcFileStruct.m_nSize;
	 
	//Change volume name to label
	CSMSSrcFileStruct.m_sVolName = SMSGeneral.getVolumeLabel(CSMSSrcFileStruct.m_sVolName);

	// Platform file separator
	String sep = System.getProperty("file.separator");
	
	SMSString smspath = new SMSString();
	// A non-zero result means the label has no path; that same result value is forwarded to the
	// client as the status.
	int result = CVolumeMgr.getPathForLabel(CSMSSrcFileStruct.m_sVolName, smspath);
	if (result != 0) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + result
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "Error in getting the source SMS Path" + SrcFileLog);
		try {
			socketOutputStream.writeInt(result);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket" + SrcFileLog, e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}
		
	// The base path always ends with the separator, and the trimmed client file name is appended
	// directly to it.
	SrcPath = smspath.getValue().trim() + sep;
	SrcFilePath = SrcPath + CSMSSrcFileStruct.m_sFileName.trim();

	// The client-supplied name may contain ".." or absolute parts; any resolved path outside the
	// volume folder is rejected with -10153 before the file is accessed.
	if (!isWithinFolder(SrcPath, SrcFilePath)) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_INVALID_PARAMETERS
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "Source file name lies outside the volume path" + SrcFileLog);
		try {
			socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket" + SrcFileLog, e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}
	
	DestFileLog = "Dest File Struct Volume Name: "
			+ CSMSDestFileStruct.m_sVolName + " File Name: "
			+ CSMSDestFileStruct.m_sFileName + " Offset: "
			+ CSMSDestFileStruct.m_nOffset + " size :" 
			+ CSMSDestFileStruct.m_nSize;
	
	// The same smspath holder is reused, so after this lookup it holds the destination path and no
	// longer the source one.
	CSMSDestFileStruct.m_sVolName = SMSGeneral.getVolumeLabel(CSMSDestFileStruct.m_sVolName);
	
	result = CVolumeMgr.getPathForLabel(CSMSDestFileStruct.m_sVolName, smspath);
	// Both struct descriptions are attached to every later log line, so each error can be traced
	// to its request.
	String thread_exception = SrcFileLog + DestFileLog;
	if (result != 0) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + result
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "Error in getting the dest SMS Path" + thread_exception);
		try {
			socketOutputStream.writeInt(result);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket" + thread_exception, e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}
				
	DestPath = smspath.getValue().trim() + sep;
	DestFilePath = DestPath + CSMSDestFileStruct.m_sFileName.trim();

	// Same containment rule as for the source, applied to the destination folder.
	if (!isWithinFolder(DestPath, DestFilePath)) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_INVALID_PARAMETERS
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "Destination file name lies outside the volume path" + thread_exception);
		try {
			socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket" + thread_exception, e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}

	SrcFile = new File(SrcFilePath);
	// Lengths are read up front; File.length returns 0 for a missing file, and the exists() calls
	// below tell that case apart from an empty file.
	FlengthSrc = SrcFile.length();

	DestFile = new File(DestFilePath);
	FlengthDest = DestFile.length();

	// The source must hold the whole requested range: with offset 100 and size 50, the file needs
	// at least 150 bytes. Otherwise the else branch reports a missing directory (3) or file (2).
	if (SrcFile.exists() && FlengthSrc >= (long) CSMSSrcFileStruct.m_nSize
			+ CSMSSrcFileStruct.m_nOffset) {
		// Check if Dest file already exists
		if (DestFile.exists() && FlengthDest > 0
				&& CSMSDestFileStruct.m_nOffset == 0) {
			
			// A non-empty destination at offset 0 is refused with -10156, so a new copy never
			// overwrites data. A non-zero destination offset is allowed, so later chunks can be
			// written into a file that already exists.
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "The dest file already exists:" + thread_exception);

			try {
				socketOutputStream.writeInt(SMS_FILE_ALREADY_EXISTS);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing to socket" + thread_exception, e);
				cleanup();
				abruptTermination();
				throw (e);
			}
			
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		try {
			// The source is opened read-only; nothing is open yet, so a failure here has nothing
			// to close.
			SrcRaf = new RandomAccessFile(SrcFilePath, "r");

		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Error in accessing File (" + SrcFilePath + "). " + thread_exception, e);

			// The parent directory is examined to pick the status: 3 when it is absent or the path
			// has no parent, 2 when the directory exists but the file could not be opened.
			File filetemp = new File(SrcFilePath);
			boolean ret = false;

			String parent = filetemp.getParent();

			if (parent != null) {
				File dir = new File(parent);
				if (!dir.isDirectory()) {
					CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
							+ SMS_IO_EXCEPTION + '\t'
							+ "clientThread/SMS_CopyFileChunk" + '\t'
							+ "The source directory (" + SrcFilePath + ") does not exist"
							+ thread_exception);
					ret = true;

				} else {
					CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
							+ SMS_IO_EXCEPTION + '\t'
							+ "clientThread/SMS_CopyFileChunk" + '\t'
							+ "The source file (" + SrcFilePath + ") does not exist"
							+ thread_exception);
				}
			} else {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "The source directory (" + SrcFilePath + ") does not exist"
						+ thread_exception);
				ret = true;
			}

			// 3: directory missing, 2: file missing
			try {
				if (ret) {
					socketOutputStream
							.writeInt(PATH_NOT_FOUND);
				} else {
					socketOutputStream.writeInt(FILE_NOT_FOUND);
				}
				socketOutputStream.flush();
			} catch (IOException y) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing to socket" + thread_exception, y);
				cleanup();
				abruptTermination();
				throw (y);
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		try {
			// The read position is moved to the requested source offset before any data is read;
			// on failure the source handle is closed and -10100 is sent.
			SrcRaf.seek(CSMSSrcFileStruct.m_nOffset);
		} catch (IOException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "unable to seek to the offset in src file specified" + thread_exception, ex);

			// Report the seek failure
			try {
				socketOutputStream.writeInt(SMS_INVALID_HANDLE);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing to socket" + thread_exception, e);
				cleanup();
				try {
					SrcRaf.close();
				} catch (IOException h) {
				}
				SrcRaf = null;
				abruptTermination();
				throw (e);
			}
			try {
				SrcRaf.close();
			} catch (IOException h) {
			}
			SrcRaf = null;
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		try {
			// Mode "rw" creates the destination if it does not exist, so only an unusable path or
			// missing directory leads to the error branch. From here on, each exit closes the
			// source handle as well.
			DestRaf = new RandomAccessFile(DestFilePath, "rw");
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Error in accessing File (" + DestFilePath + "). " + thread_exception, e);

			File filetemp = new File(DestFilePath);
			boolean ret = false;

			String parent = filetemp.getParent();

			if (parent != null) {
				File dir = new File(parent);
				if (!dir.isDirectory()) {
					CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
							+ SMS_IO_EXCEPTION + '\t'
							+ "clientThread/SMS_CopyFileChunk" + '\t'
							+ "The destination directory (" + DestFilePath + ") does not exist"
							+ thread_exception);
					ret = true;

				} else {
					CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
							+ SMS_IO_EXCEPTION + '\t'
							+ "clientThread/SMS_CopyFileChunk" + '\t'
							+ "Exception in opening (" + DestFilePath + ") the dest file" 
							+ thread_exception);
				}
			} else {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "The destination directory (" + DestFilePath + ") does not exist"
						+ thread_exception);
				ret = true;
			}

			// 3: directory missing, 2: file could not be opened
			try {
				if (ret) {
					socketOutputStream
							.writeInt(PATH_NOT_FOUND);
				} else {
					socketOutputStream.writeInt(FILE_NOT_FOUND);
				}
				socketOutputStream.flush();
			} catch (IOException y) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing to socket" + thread_exception, y);
				try {
					SrcRaf.close();
				} catch (IOException h) {
				}
				SrcRaf = null;
				cleanup();
				abruptTermination();
				throw (y);
			}
			try {
				SrcRaf.close();
			} catch (IOException h) {
			}

			SrcRaf = null;
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		try {
			// Writes start at the destination offset, which lets a large file be assembled from
			// separate chunk requests.
			DestRaf.seek(CSMSDestFileStruct.m_nOffset);
		} catch (IOException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk/seek" + '\t'
					+ "unable to seek to the offset in dest file specified" + thread_exception, ex);

			// Report the seek failure
			try {
				socketOutputStream.writeInt(SMS_INVALID_HANDLE);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk/seek" + '\t'
						+ "Exception in writing to socket" + thread_exception, e);
				cleanup();
				try {
					SrcRaf.close();
				} catch (IOException h) {
				}
				SrcRaf = null;
				try {

					DestRaf.close();
				} catch (IOException g) {
				}
				DestRaf = null;
				abruptTermination();
				throw (e);
			}

			try {
				SrcRaf.close();
			} catch (IOException h) {
			}
			SrcRaf = null;
			try {

				DestRaf.close();
			} catch (IOException h) {
			}
			DestRaf = null;
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		try {

			// The buffer is the smaller of the requested size and ChunckSize: a 1000-byte request
			// with a 4096-byte chunk gets 1000 bytes. A negative size throws here and is reported
			// as -10550.
			if (CSMSSrcFileStruct.m_nSize < CVolumeMgr.ChunckSize) {
				buffer = new byte[CSMSSrcFileStruct.m_nSize];
			} else {
				buffer = new byte[CVolumeMgr.ChunckSize];
			}
		} catch (Exception ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_MEMORY_ALLOCATION_FAILED
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in memory allocation" + thread_exception, ex);

			try {
				socketOutputStream.writeInt(SMS_MEMORY_ALLOCATION_FAILED);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing to socket" + thread_exception, e);
				try {
					SrcRaf.close();
				} catch (IOException h) {
				}
				SrcRaf = null;
				try {

					DestRaf.close();
				} catch (IOException g) {
				}
				DestRaf = null;
				cleanup();
				abruptTermination();
				throw (e);
			}

			try {
				SrcRaf.close();
			} catch (IOException h) {
			}
			SrcRaf = null;
			try {

				DestRaf.close();
			} catch (IOException h) {
			}
			DestRaf = null;
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		// Counts down the remaining bytes. For size 10000 and chunk 4096, the loop asks for 4096,
		// 4096 and then 1808. A short read only lowers bytesLeft by what was actually read, and
		// the next pass asks for more.
		bytesLeft = CSMSSrcFileStruct.m_nSize;
		bytes2Read = CVolumeMgr.ChunckSize;
		bytesWritten = 0;
		while (bytesLeft > 0) {
			// Trims the final request to what is left, so a request never goes past size bytes or
			// past the buffer length.
			if (CVolumeMgr.ChunckSize > bytesLeft) {
				bytes2Read = bytesLeft;
			}
			try {
				// A read error, an early end of file or a write error each log a Failed entry and
				// leave the loop. The mismatch check after the loop then sends -10548.
				readBytes = SrcRaf.read(buffer, 0, bytes2Read);
			} catch (IOException ex) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in reading file data from src file" + thread_exception, ex);
				endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
				break;
			}
			if (readBytes == -1) {
				CVolumeMgr.SmsErrorLog
						.error(IPPortComb + '\t'
								+ SMS_ERROR_READ_NOT_COMPLTED + '\t'
								+ "clientThread/SMS_CopyFileChunk"
								+ '\t' + "SMS read not completed" + thread_exception);

				// End of file before the requested size was read
				endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
				break;

			}
			// A zero-byte read changes no counter; the loop simply tries again.
			if (readBytes == 0) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_WARNING
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "File Read returned 0 bytes " + thread_exception);
				continue;
			}

			try {
				DestRaf.write(buffer, 0, readBytes);
			} catch (IOException ex) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing data to file" + thread_exception, ex);
				endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
				break;
			}
			bytesLeft -= readBytes;
			bytesWritten += readBytes;

		}

		// Any early break leaves bytesWritten short of the requested size, which is the only
		// condition for reporting -10548. Bytes already written to the destination stay there.
		if (bytesWritten != CSMSSrcFileStruct.m_nSize) {

			// Make sure the client gets a status before exiting
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_ERROR_WRITE_NOT_COMPLTED
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "write not completed" + thread_exception);

			try {
				socketOutputStream.writeInt(SMS_ERROR_WRITE_NOT_COMPLTED);
				socketOutputStream.flush();
			} catch (IOException ex) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in sending the final error status" + thread_exception, ex);

				try {
					SrcRaf.close();
				} catch (IOException h) {
				}
				SrcRaf = null;
				try {
					DestRaf.close();
				} catch (IOException h) {
				}
				DestRaf = null;
				cleanup();
				abruptTermination();
				throw (ex);
			}
			
			try {
				SrcRaf.close();
			} catch (IOException h) {
			}
			SrcRaf = null;
			try {
				DestRaf.close();
			} catch (IOException h) {
			}
			DestRaf = null;

			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		// Both files are closed before status 0 is sent, so the client hears of success only after
		// the handles are released.
		try {
			SrcRaf.close();
		} catch (IOException h) {
		}
		SrcRaf = null;
		try {
			DestRaf.close();
		} catch (IOException h) {
		}
		DestRaf = null;

		// Make sure the client gets a status before exiting
		try {
			// 0 is the only success code; every other exit sends a non-zero value.
			socketOutputStream.writeInt(0);
			socketOutputStream.flush();
		} catch (IOException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in sending the final status" + thread_exception, ex);
			cleanup();
			abruptTermination();
			throw (ex);
		}

		// On success the connection is marked Idle before the timing entry is written, the reverse
		// of the order used on the failure paths.
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");

		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Success", starttime, endtime);
		return;

	} else {
		// Source missing or too short: report whether the directory or the file is missing
		boolean ret = false;
		// Reached when the source is absent or shorter than offset plus size. A source that exists
		// but is too short has an existing parent directory, so it is reported as 2, the same as a
		// missing file.
		String parent = SrcFile.getParent();
		if (parent != null) {
			File dir = new File(parent);
			if (dir.isDirectory() == false) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
						+ SMS_INVALID_HANDLE + '\t'
						+ "clientThread/SMS_CopyFileChunk" + '\t'
						+ "The source directory (" + SrcFilePath + ") does not exist" 
						+ thread_exception);
				ret = true;
			} else {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
						+ SMS_INVALID_HANDLE + '\t'
						+ "clientThread/SMS_CopyFileChunk" + '\t'
						+ "The source file (" + SrcFilePath + ") does not exist" 
						+ thread_exception);
			}
		} else {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
					+ SMS_INVALID_HANDLE + '\t'
					+ "clientThread/SMS_CopyFileChunk" + '\t'
					+ "The src directory (" + SrcFilePath + ") does not exist" 
					+ thread_exception);
			ret = true;
		}

		try {
			// 3 means the directory is missing and 2 means the file is missing, matching the codes
			// used when opening fails.
			if (ret) {
				socketOutputStream
						.writeInt(PATH_NOT_FOUND);
			} else {
				socketOutputStream.writeInt(FILE_NOT_FOUND);
			}
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + SMS_IO_EXCEPTION
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket" + thread_exception, e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}

}

/*
 * Serves requests from one connected socket. Each handler reads any request arguments from
 * socketInputStream, asks CVolumeMgr for volume or file data, and writes an int status and then
 * the payload to socketOutputStream. Every handler follows the same pattern: it records starttime,
 * and on an IOException it logs to SmsErrorLog, writes a "Failed" entry through insertIntosmsLog,
 * calls cleanup() and then abruptTermination(), and rethrows. On normal completion it marks the
 * connection "Idle" in the shared Singleton connection model unless service is set. Both streams
 * must be assigned before any handler runs, and starttime and endtime are shared instance fields,
 * so handlers on one object must not run at the same time.
 */
	/**
	 * This function sends the status, the number of volumes found and the
	 * information of each volume to the socket.
	 * 
	 * @throws IOException
	 * @see CVolumeMgr#getVolumeList()
	 * @see CVolumeMgr#insertIntosmsLog(String, String, String, long, long)
	 * @see SMSVolumeInfo#SendVolInfo(DataOutputStream)
	 */
	public void SMS_GetVolumeList()throws IOException {
		// On success the wire order is int 0, then a short count, then one SendVolInfo record per
		// volume. If the list is null, only int -10032 is sent and no count follows, so the client
		// must check the status before reading further.
		starttime = System.currentTimeMillis();
		int statusCode = 0;
		// Only a null result counts as failure. An empty Vector still sends status 0, count 0 and
		// no records.
		Vector VolumeLabelVector = CVolumeMgr.getVolumeList();
		if (VolumeLabelVector == null) {
			statusCode = AC_ERR_CONFIG_FILE_OPEN;
			try {
				this.socketOutputStream.writeInt(statusCode);
				this.socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetVolumeList" + "\t" + "Exception in writing the error status to socket" ,e);
				cleanup();
				// cleanup() runs before abruptTermination(), and the original exception is
				// rethrown so the caller also sees the failure.
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeList","Failed",starttime,endtime);
			//set status idle in connection model
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			// Returning right after the error status keeps the count and the records off the wire
			// for this request.
			return;
		}
		////////////////////////
		//Now send the allOK status
		try {
			this.socketOutputStream.writeInt(statusCode);
			this.socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetVolumeList" + "\t" + "Exception in writing the status to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		//Now send the number of labels found
		try {
			// The size is cast to a 16-bit signed short, so a list of 40000 volumes would arrive
			// as -25536; the loop below still sends every record.
			this.socketOutputStream.writeShort((short) VolumeLabelVector.size());
			this.socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetVolumeList" + "\t" + "Exception in writing the no Of labels found to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		////////////////////////////
		//Now send all the label information
		try {
			// Each element is cast to SMSVolumeInfo. A ClassCastException would not be caught by
			// the IOException handler below.
			for (int numLabels = 0; numLabels < VolumeLabelVector
			.size(); numLabels++) {
				SMSVolumeInfo volInfo = (SMSVolumeInfo) VolumeLabelVector
				.elementAt(numLabels);
				// One try block covers the whole loop, so a failure partway through leaves the
				// client with some records and then a dropped connection.
				volInfo.SendVolInfo(socketOutputStream);
			}
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetVolumeList" + "\t" + "Exception in writing SMSVolumeInfo structure to the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		//set status idle in connection model
		if(!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		// endtime is taken after the Idle update, so the logged duration includes it.
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeList","Success",starttime,endtime);

		return;
	}

	//GETPNLIST - START

	/**
	 * This function reads the file information list from the socket and sends
	 * the PN list, sorted by key, to the socket.
	 * @throws IOException
	 */
	public void SMS_GetPNList()throws IOException {
		// Reads a short count N and then N SMSFileInfo records. It passes them to getPNList and
		// replies with int status, a short map size, and one SendFileInfo entry per key in
		// ascending key order.
		starttime = System.currentTimeMillis();
		short gardensize = 0;
		int statusCode = 0;
		try {
			// The count is a signed short. Zero or a negative value reads no records, and an empty
			// Vector is passed to getPNList.
			gardensize = this.socketInputStream.readShort();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetPNList" + "\t" + "Exception in reading the Vector length from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		Vector GardenVector = new Vector();
		SMSFileInfo object;
		if(gardensize > 0) {
			for(short i = 0; i < gardensize; i++) {
				object = new SMSFileInfo();
				// Any IOException from RecvFileInfo is not caught here and reaches the caller
				// directly, without the logging and cleanup that surround the other reads.
				object.RecvFileInfo(socketInputStream);
				GardenVector.addElement(object);
			}
		}
		// get the list of PN
		HashMap PNList = CVolumeMgr.getPNList(GardenVector);
		// A null map is the only failure reported. As with the volume list, only int -10032 is
		// then sent.
		if (PNList == null) {
			statusCode = AC_ERR_CONFIG_FILE_OPEN;
			try {
				this.socketOutputStream.writeInt(statusCode);
				this.socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetPNList" + "\t" + "Exception in writing the error status to socket" ,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Failed",starttime,endtime);

			//set status idle in connection model
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		// Now send the allOK status
		try {
			this.socketOutputStream.writeInt(statusCode);
			this.socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetPNList" + "\t" + "Exception in writing the status to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		//Now send the number of PNs found
		try {
			// The size is cast to short in the same way as the volume count, so the client reads a
			// 16-bit signed value.
			this.socketOutputStream.writeShort((short) PNList.size());
			this.socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetPNList" + "\t" + "Exception in writing the no Of labels found to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		//Now send all the PN information
		try {
			// A single SMSFileInfo is reused as a writer for every entry, because SendFileInfo
			// takes the key and value as arguments.
			SMSFileInfo fi = new SMSFileInfo();
			String temp = null;
			String pn = null;
			// The keys are copied into a list so they can be sorted; the map's own iteration order
			// is not used.
			List mapKeys = new ArrayList(PNList.keySet());
			// The sort uses natural String order, which is character by character, so keys "B2",
			// "A2" and "B10" are sent as "A2", "B10", "B2". The keys must be mutually Comparable,
			// and they are cast to String below.
			Collections.sort(mapKeys);

			ListIterator mapItr = mapKeys.listIterator();
			while (mapItr.hasNext()) {				
				temp = (String) mapItr.next();
				pn = (String) PNList.get(temp);
				fi.SendFileInfo(socketOutputStream,temp,pn);	
			}
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetPNList" + "\t" + "Exception in writing SMSVolumeInfo structure to the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		//set status idle in connection model
		if(!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Success",starttime,endtime);
	}

	/**
	 * This function gets the label from socket and send the label information
	 * to socket.
	 * @throws IOException
	 * @see CVolumeMgr#getVolumeInfo(String, SMSVolumeInfo)
	 * @see CVolumeMgr#insertIntosmsLog(String, String, String, long, long)
	 */
	public void SMS_GetVolumeInfo()throws IOException {
		// Reads a short byte length and then the label bytes, and looks the label up through
		// getVolumeInfo. The resulting status is always sent, and the SendVolInfo record follows
		// only when that status is 0.
		starttime = System.currentTimeMillis();
		short labelLength = 0;
		try {
			labelLength = this.socketInputStream.readShort();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Exception in reading the length of label from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		// A negative length is rejected before the array is allocated. A length of zero gives an
		// empty label, and readFully then reads nothing.
		if (labelLength < 0) {
			IOException e = new IOException("Invalid label length: " + labelLength);
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Invalid length of label read from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		byte[] label = new byte[labelLength];
		try {
			// readFully blocks until all labelLength bytes arrive. If the stream ends first it
			// throws EOFException, which is an IOException and is caught here.
			this.socketInputStream.readFully(label, 0, labelLength);
		} catch (IOException e) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Exception in reading the label from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		// Decoded with CVolumeMgr.SMSEncoding, so the client must encode the label the same way.
		String labelStr = new String(label, CVolumeMgr.SMSEncoding);

		int statusCode = 0;

		SMSVolumeInfo volInfo = new SMSVolumeInfo();
		statusCode = CVolumeMgr.getVolumeInfo(labelStr, volInfo);
		// A nonzero code is logged as Failed here, but execution continues so that the code is
		// still written to the client; the early return below then skips the Success entry.
		if (statusCode != 0) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + statusCode + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Error in getting the volume information" );
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);

		}
		try {
			this.socketOutputStream.writeInt(statusCode);
			this.socketOutputStream.flush();
		} catch (IOException e) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Exception in writing the present status to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		// A nonzero status ends the request after the status int, so no volume record follows.
		if (statusCode != 0){
			//set status idle in connection model
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}
		try {
			volInfo.SendVolInfo(this.socketOutputStream);
		} catch (IOException e) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Exception in writing the label information to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		//set status idle in connection model
		if(!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Success",starttime,endtime);
		return;
	}

	/**
	 * This function gets the label from socket and sends the label information
	 * and the SMS path for the label to socket.
	 * @throws IOException
	 * @see CVolumeMgr#getVolumeInfo(String, SMSVolumeInfo)
	 * @see SMSGeneral#getVolumeLabel(String)
	 * @see CVolumeMgr#getPathForLabel(String, SMSString)
	 * @see SMSVolumeInfo#SendVolInfo(DataOutputStream)
	 * @see CVolumeMgr#insertIntosmsLog(String, String, String, long, long)
	 */
	public void SMS_GetCompleteVolumeInfo()throws IOException {
		// Extends SMS_GetVolumeInfo by also resolving the label's path. On success it sends int 0,
		// the SendVolInfo record, a short byte length and then the path bytes. All of its
		// insertIntosmsLog entries use the name "clientThread/SMS_GetVolumeInfo", so both handlers
		// appear under that one name in that log.
		starttime = System.currentTimeMillis();
		/////////////////////
		System.out.println("SMS_GetCompleteVolumeInfo entered");
		short labelLength = 0;
		try {
			labelLength = this.socketInputStream.readShort();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in reading the length of label from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		// A negative length is rejected before the array is allocated, as in SMS_GetVolumeInfo.
		if (labelLength < 0) {
			IOException e = new IOException("Invalid label length: " + labelLength);
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Invalid length of label read from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		byte[] label = new byte[labelLength];
		try {
			this.socketInputStream.readFully(label, 0, labelLength);
		} catch (IOException e) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in reading the label from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		// Decoded with CVolumeMgr.SMSEncoding, as in SMS_GetVolumeInfo.
		String labelStr = new String(label, CVolumeMgr.SMSEncoding);
		System.out.println("SMS_GetCompleteVolumeInfo :" + labelStr + ":");
		int statusCode = 0;

		SMSVolumeInfo volInfo = new SMSVolumeInfo();
		statusCode = CVolumeMgr.getVolumeInfo(labelStr, volInfo);
		// A nonzero code is sent alone and the method returns, as for a failed path lookup below.
		if (statusCode != 0) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + statusCode + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Error in getting the volume information" );
			try {
				socketOutputStream.writeInt(statusCode);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in writing to socket. Label :" + labelStr,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}
		// getVolumeInfo received the label as read from the socket; the path lookup receives the
		// result of SMSGeneral.getVolumeLabel instead.
		labelStr = SMSGeneral.getVolumeLabel(labelStr);

		//////////
		// Acts as an out parameter: getPathForLabel fills labelpath.value, which is later sent as
		// the path.
		SMSString labelpath = new SMSString();
		statusCode = CVolumeMgr.getPathForLabel(labelStr, labelpath);
		System.out.println("label path value :" + labelpath.value +":");		
		// If the path lookup fails, only its status is sent and the method returns, so neither the
		// volume record nor the path is written.
		if (statusCode != 0) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + statusCode + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Error in getting the SMS Path for label :" + labelStr);
			try {
				socketOutputStream.writeInt(statusCode);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in writing to socket. Label :" + labelStr,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			//set status idle in connection model
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}
		System.out.println("sending status :" + statusCode +":"); 
		try {
			this.socketOutputStream.writeInt(statusCode);
			this.socketOutputStream.flush();
		} catch (IOException e) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in writing the present status to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		if (statusCode != 0){
			//set status idle in connection model
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}
		try {
			System.out.println("sending label info...");
			volInfo.SendVolInfo(socketOutputStream);
			System.out.println("label info sent...");
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in writing the label information to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		////////////////////////
		//Now send the path
		byte[] path = labelpath.value.getBytes(CVolumeMgr.SMSEncoding);
		try {
			System.out.println("sending length of path... :" + path.length +":");
			// writeShort keeps only the low 16 bits of path.length. The flush below pushes the
			// length and the bytes together.
			socketOutputStream.writeShort(path.length);
			System.out.println("sending path...");
			socketOutputStream.write(path,
					0, path.length);
			System.out.println("path sent...");
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in writing the label path to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		//set status idle in connection model
		if(!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		// Marking the connection Idle comes before the Success entry, just as in the other
		// handlers.
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Success",starttime,endtime);
		return;
	}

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
            status = SMS_INVALID_PARAMETERS;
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
            status = SMS_IO_EXCEPTION;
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
            status = SMS_IO_EXCEPTION;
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
            status = SMS_IO_EXCEPTION;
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
            retval = SMS_IO_EXCEPTION;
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
        // nonzero rc skips the file and the extraction below, and is kept and reaches the client
        // unless status is set when the reply is written.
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
        if (rc == 0 && (!isWithinDirectory(new File(dir), f) || !f.exists()))
        {
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in accessing File (" + sFileName + "). " + attrib);
            boolean m = false;

            // The parent of the full path decides which code the client gets. For
            // "/data/vol1/../x" the parent "/data/vol1/.." is an existing directory, so the reply
            // is the file-missing code.
            String l_dir = f.getParent();
            if (l_dir != null)
            {
                if (!(new File(l_dir)).isDirectory())
                {
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_INVALID_HANDLE + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in opening the file. Directory (" + sFileName + ") does not exist " + attrib);
                    m = true;
                }
                else
                {
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_INVALID_HANDLE + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in opening the file. File (" + sFileName + ") does not exist " + attrib);
                }
            }
            else
            {
                CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_INVALID_HANDLE + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Error in opening the file. Directory (" + sFileName + ") does not exist " + attrib);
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
                    socketOutputStream.writeInt(PATH_NOT_FOUND);
                }
                else
                {
                    socketOutputStream.writeInt(FILE_NOT_FOUND);
                }
                socketOutputStream.flush();
            }
            catch (IOException e)
            {
                status = SMS_IO_EXCEPTION;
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
                status = SMS_IO_EXCEPTION;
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
                status = SMS_IO_EXCEPTION;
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
            if (rc == 0)
                Tif6.retrieveISPage(sFileName, fileStruct.m_nOffset, pageno, pageStream);
        }
        catch (IOException e)
        {
            retval = SMS_IO_EXCEPTION;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + retval + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in fetching the page. : " + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
        }
        catch (IllegalAccessException e)
        {
            retval = SMS_IO_EXCEPTION;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + retval + "\t" + "clientThread/SMS_FetchPage" + "\t" + "Exception in fetching the page. : " + attrib, e);
            endtime = System.currentTimeMillis();
            if (CVolumeMgr.SmsTransactionlog.isDebugEnabled())
            {
                CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_FetchPage", "Failed", starttime, endtime, fileStruct, server.getCountOfThreads());
            }
        }
        catch (NGIMException e)
        {
            retval = SMS_IO_EXCEPTION;
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + retval + "\t" + "clientThread/SMS_FetchPage" + "\t" + "NGIMException in fetching the page" + attrib, e);
        }
        catch (Exception e)
        {
            retval = SMS_IO_EXCEPTION;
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
            status = SMS_IO_EXCEPTION;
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
            status = SMS_IO_EXCEPTION;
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
            status = SMS_IO_EXCEPTION;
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
            status = SMS_IO_EXCEPTION;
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
            status = SMS_IO_EXCEPTION;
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
            status = SMS_IO_EXCEPTION;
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
            status = SMS_SOCK_WRITE_NOT_COMPLTED;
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
            status = SMS_SOCK_WRITE_NOT_COMPLTED;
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
            status = SMS_SOCK_WRITE_NOT_COMPLTED;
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

	/**
	* SMS_FetchPageRange gets a CSMSFileStruct, the starting page no and the ending page no
	* from the client, fetches the pages of the desired range from the file and sends them
	* back to the client.
	* @throws IOException
	* @throws Exception
	*/

	public void SMS_FetchPageRange() throws IOException,Exception{
					starttime = System.currentTimeMillis();
					CSMSFileStruct fs = null;
					ByteArrayOutputStream b = null;
					short nStartPage=0,nEndPage=0;
					int nRetError1,nRetError2,nReplyError1=0,nRetError3=0,nRetError4=0;
					int nRetError5=0;
					String sFilePath = null,sSourceFilePath = null;
					String sDestFilePath = null;
					String sCurDir = System.getProperty("user.dir");
					long lSystemTime = System.currentTimeMillis();
					nRetError1 = 0;
					nRetError2 = 0;
					nReplyError1 = 0;
					nRetError3 = 0;
					nRetError4 = 0;
					nRetError5= 0;
					sSourceFilePath = new String(sCurDir + File.separator + "retrieveSrcPage" +(new Random(lSystemTime)).nextInt()+ ".tif");
					sDestFilePath = new String(sCurDir + File.separator + "retrieveDestPage" + (new Random(lSystemTime)).nextInt()+".tif" );
					try{
						fs = getFileStruct();
					}catch(IOException ioe){
						cleanup();
					abruptTermination();
					throw ioe;
					}
					if(fs==null){
						CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_INVALID_PARAMETERS+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"file struct equals null");
						nRetError1 = SMS_INVALID_PARAMETERS;
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
					}
					try{
						nStartPage = socketInputStream.readShort();
					}catch(IOException iox){
						CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in reading the Start page No. from the socket",iox);
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
					cleanup();
					abruptTermination();
					throw iox;
					}
					try{
						nEndPage = socketInputStream.readShort();
					}catch(IOException iox){
						CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in reading the End page No. from the socket",iox);
						endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
					cleanup();
					abruptTermination();
					throw iox;
					}
					String sFileStruct = "File Struct Volume Name: "+fs.m_sVolName +
					" File Name: "+fs.m_sFileName + " Offset: "+
					fs.m_nOffset + " size :"+fs.m_nSize;
					fs.m_sVolName = SMSGeneral.getVolumeLabel(fs.m_sVolName);
					String sep = System.getProperty("file.separator");
					SMSString sFilePathSMS = new SMSString();
					nRetError2 = CVolumeMgr.getPathForLabel(fs.m_sVolName,sFilePathSMS);
					if(nRetError2 !=0){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError2)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Error in getting the SMS Path"+sFileStruct);
						endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
					}
					String sFilePathNew = (sFilePathSMS.getValue()).trim() + sep;
					sFilePath = sFilePathNew + ((fs.m_sFileName).trim());
					File fileObj = null;
					fileObj = new File(sFilePath);
					if(nRetError2 == 0 && (!isWithinFolder(sFilePathNew, fileObj) || !fileObj.exists())){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Error in accessing File ("+sFilePath+"). "+sFileStruct);
						String sParent = fileObj.getParent();
						if(sParent!=null){
							File fileObj1 = null;
							fileObj1 = new File(sParent);
							if(!fileObj1.isDirectory()){
								CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Error in opening the file. Directory ("+sFilePath+") does not exist "+sFileStruct);
						nRetError3 = 1;
							}else{
								CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Error in opening the file. File ("+sFilePath+") does not exist "+sFileStruct);
							}
						}else{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Error in opening the file. Directory ("+sFilePath+") does not exist "+sFileStruct);
							nRetError3 = 1;
						}
						try{
							// 3: directory missing, 2: file missing
							if(nRetError3 !=0){
								socketOutputStream.writeInt(PATH_NOT_FOUND);
							}else{
								socketOutputStream.writeInt(FILE_NOT_FOUND);
							}
							socketOutputStream.flush();
						}catch(IOException iox){
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in writing to socket"+sFileStruct,iox);
							cleanup();
							abruptTermination();
							throw iox;
						}
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
						if(!service){
							SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						}
						return;
					}
					b = new ByteArrayOutputStream();
					for(short i = nStartPage ; nRetError2 == 0 && i<= nEndPage;i++){
						try{
							Tif6.retrieveISPage(sFilePath,fs.m_nOffset,i,b);
						}catch(IOException ioe){
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+AC_ERR_UNKNOWN_ERROR+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in fetching the page."+ioe.getMessage()+" : "+sFileStruct,ioe);
							int nFetchError = AC_ERR_UNKNOWN_ERROR;
							endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
							if(nRetError1!=0)
								socketOutputStream.writeInt(nRetError1);
							else if(nRetError2!=0)
								socketOutputStream.writeInt(nRetError2);
							else
								socketOutputStream.writeInt(nFetchError);
							socketOutputStream.flush();
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
							return;
						}catch(IllegalAccessException iae){
				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+AC_ERR_UNKNOWN_ERROR+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in fetching the page."+iae.getMessage()+" : "+sFileStruct,iae);
							int nFetchError = AC_ERR_UNKNOWN_ERROR;
							endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
							if(nRetError1!=0)
								socketOutputStream.writeInt(nRetError1);
							else if(nRetError2!=0)
								socketOutputStream.writeInt(nRetError2);
							else
								socketOutputStream.writeInt(nFetchError);
							socketOutputStream.flush();
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
							return;
						}catch(Exception e){
				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+AC_ERR_UNKNOWN_ERROR+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in fetching the page."+e.getMessage()+" : "+sFileStruct,e);
							int nFetchError = AC_ERR_UNKNOWN_ERROR;
							endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
							if(nRetError1!=0)
								socketOutputStream.writeInt(nRetError1);
							else if(nRetError2!=0)
								socketOutputStream.writeInt(nRetError2);
							else
								socketOutputStream.writeInt(nFetchError);
							socketOutputStream.flush();
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
							return;
				    				}
				    				try{
							// the first page becomes the destination file, later pages are appended to it
							if(i == nStartPage){
								FileOutputStream fileout = new FileOutputStream(sDestFilePath);
								fileout.write(b.toByteArray());
								b.reset();
								fileout.close();
							}else{
								FileOutputStream fileout = new FileOutputStream(sSourceFilePath);
								fileout.write(b.toByteArray());
								b.reset();
								fileout.close();
			     						try{
			     							Tif6.appendTif6IntoTif6(sSourceFilePath,sDestFilePath);
			     						}catch(IOException ioe){
			     				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+AC_ERR_UNKNOWN_ERROR+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in Appending the page."+ioe.getMessage()+" : "+sFileStruct,ioe);
			    				    			int nFetchError = AC_ERR_UNKNOWN_ERROR;
			    				    			endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			if(!SMSGeneral.deleteFile(sSourceFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified ::::" + sSourceFilePath+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
			    				    			if(!SMSGeneral.deleteFile(sDestFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified ::::" + sDestFilePath+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
										if(nRetError1!=0)
											socketOutputStream.writeInt(nRetError1);
										else if(nRetError2!=0)
											socketOutputStream.writeInt(nRetError2);
										else
											socketOutputStream.writeInt(nFetchError);
										socketOutputStream.flush();
										if(!service){
											SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
										}
			    				    		return;
			     						}catch(IllegalAccessException iae){
			     				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+AC_ERR_UNKNOWN_ERROR+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in Appending the page."+iae.getMessage()+" : "+sFileStruct,iae);
			    				    			int nFetchError = AC_ERR_UNKNOWN_ERROR;
			    				    			endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			if(!SMSGeneral.deleteFile(sSourceFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
			    				    			if(!SMSGeneral.deleteFile(sDestFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
										if(nRetError1!=0)
											socketOutputStream.writeInt(nRetError1);
										else if(nRetError2!=0)
											socketOutputStream.writeInt(nRetError2);
										else
											socketOutputStream.writeInt(nFetchError);
										socketOutputStream.flush();
										if(!service){
											SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
										}
			    				    		return;
			     						}catch(Exception e){
			     				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+AC_ERR_UNKNOWN_ERROR+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in Appending the page."+e.getMessage()+" : "+sFileStruct,e);
			    				    			int nFetchError = AC_ERR_UNKNOWN_ERROR;
			    				    			endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			if(!SMSGeneral.deleteFile(sSourceFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
			    				    			if(!SMSGeneral.deleteFile(sDestFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
										if(nRetError1!=0)
											socketOutputStream.writeInt(nRetError1);
										else if(nRetError2!=0)
											socketOutputStream.writeInt(nRetError2);
										else
											socketOutputStream.writeInt(nFetchError);
										socketOutputStream.flush();
										if(!service){
											SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
										}
			    				    		return;
				     					}
							}
						}catch(IOException ioex){
				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+AC_ERR_UNKNOWN_ERROR+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in writting to FileOutPutStream."+ioex.getMessage()+" : "+sFileStruct,ioex);
			    				    	int nFetchError = AC_ERR_UNKNOWN_ERROR;
			    				    	endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	if(!SMSGeneral.deleteFile(sDestFilePath)){
			    				    	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	}
			    				    	if(nRetError1!=0)
										socketOutputStream.writeInt(nRetError1);
									else if(nRetError2!=0)
										socketOutputStream.writeInt(nRetError2);
									else
										socketOutputStream.writeInt(nFetchError);
			    				    	socketOutputStream.flush();
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
			    				    	return;
						}catch(Exception e){
				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+AC_ERR_UNKNOWN_ERROR+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in writting to FileOutPutStream."+e.getMessage()+" : "+sFileStruct,e);
			    				    	int nFetchError = AC_ERR_UNKNOWN_ERROR;
			    				    	endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	if(!SMSGeneral.deleteFile(sDestFilePath)){
			    				    	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	}
			    				    	if(nRetError1!=0)
										socketOutputStream.writeInt(nRetError1);
									else if(nRetError2!=0)
										socketOutputStream.writeInt(nRetError2);
									else
										socketOutputStream.writeInt(nFetchError);
			    				    	socketOutputStream.flush();
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
			    				    	return;
					}
				}
					try{
						FileInputStream xfile = new FileInputStream(new File(sDestFilePath));
						int i = 0;
						while((i = xfile.read())!=-1){
							b.write(i);
						}
						xfile.close();
				}catch(java.io.IOException iox){
					CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+AC_ERR_UNKNOWN_ERROR+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in reading from FileInPutStream."+iox.getMessage()+" : "+sFileStruct,iox);
					nRetError3 = AC_ERR_UNKNOWN_ERROR;
					SMSGeneral.deleteFile(sSourceFilePath);
					SMSGeneral.deleteFile(sDestFilePath);
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
				}catch(Exception gex){
					CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+AC_ERR_UNKNOWN_ERROR+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"reading from FileInPutStream."+gex.getMessage()+" : "+sFileStruct,gex);
					nRetError3 = AC_ERR_UNKNOWN_ERROR;
					SMSGeneral.deleteFile(sSourceFilePath);
					SMSGeneral.deleteFile(sDestFilePath);
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
				}
				try{
					if(nRetError1 == 0 && nRetError2 == 0&&nRetError3 == 0){
						socketOutputStream.writeInt(nRetError1);
					}else if(nRetError1!=0)
						socketOutputStream.writeInt(nRetError1);
					else if(nRetError2!=0)
						socketOutputStream.writeInt(nRetError2);
					else
						socketOutputStream.writeInt(nRetError3);
					socketOutputStream.flush();
					if(nRetError1!=0||nRetError2!=0||nRetError3!=0){
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sSourceFilePath)){
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
							endtime = System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
				    			}
						}
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sDestFilePath)){
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
							endtime = System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
					    	    	}
						}
		    				    	try{
		    				    		b.close();
		    				    	}catch(IOException iox){
		    				    	}
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
			    				    	return;
					}
		    				}catch(IOException iox){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in writing status to socket"+sFileStruct,iox);
						endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sSourceFilePath)){
		    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
								endtime = System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    }
						}
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sDestFilePath)){
		    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
								endtime = System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    }
						}
					cleanup();
					try{
						b.close();
					}catch(IOException iox1){
					}
					abruptTermination();
					throw iox;
					}
					try{
						socketOutputStream.writeInt(b.size());
					socketOutputStream.flush();
					}catch(IOException iox){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in writing Total pagesize to socket",iox);
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sSourceFilePath)){
		    								CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
									endtime = System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	}
						}
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sDestFilePath)){
		    				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
									endtime = System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    }
						}
						cleanup();
						try{
							b.close();
						}catch(IOException iox1){
						}
						abruptTermination();
						throw iox;
					}
					try{
						socketOutputStream.write(b.toByteArray(),0,b.size());
					socketOutputStream.flush();
					}catch(IOException iox){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_SOCK_WRITE_NOT_COMPLTED+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"write to socket not completed",iox);
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
						if(nRetError3 == 0){
						if(!SMSGeneral.deleteFile(sSourceFilePath)){
		    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    	}
						}
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sDestFilePath)){
		    				    CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct+"\t"+""+IPPortComb);
								endtime = System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    }
						}
						cleanup();
						try{
							b.close();
						}catch(IOException iox1){
						}
						abruptTermination();
						throw iox;
					}catch(Exception iox){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_SOCK_WRITE_NOT_COMPLTED+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"write to socket not completed"+"\t"+""+IPPortComb,iox);
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sSourceFilePath)){
		    								CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
									endtime = System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    }
						}
						if(nRetError3 == 0){
								if(!SMSGeneral.deleteFile(sDestFilePath)){
		    				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
									endtime = System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	}
						}
						cleanup();
						try{
							b.close();
						}catch(Exception iox1){
						}
						abruptTermination();
						throw iox;
					}
		    			try{
		    				b.close();
		    			}catch(IOException iox){
		    			}
		    			if(!service){
		    				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
		    			}
	    				endtime = System.currentTimeMillis();
					if(nRetError3 == 0){
						if(!SMSGeneral.deleteFile(sSourceFilePath)){
		    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    	}
					}if(nRetError3 == 0){
						if(!SMSGeneral.deleteFile(sDestFilePath)){
		    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    	}
					}
		    			CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Success",starttime,endtime);
	}

	private static boolean isWithinFolder(String sBase, File file){
		try{
			String sBaseCanon = new File(sBase.length() == 0 ? "." : sBase).getCanonicalPath();
			if(!sBaseCanon.endsWith(File.separator)){
				sBaseCanon = sBaseCanon + File.separator;
			}
			return file.getCanonicalPath().startsWith(sBaseCanon);
		}catch(IOException ioe){
			return false;
		}
	}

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
					+ SMS_INVALID_PARAMETERS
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
					+ SMS_IO_EXCEPTION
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
					+ SMS_IO_EXCEPTION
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

		// A nonzero errval is logged and recorded; the file is then neither checked nor read, and
		// the value is reported later as the status ahead of any pageError.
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
		if (errval == 0 && (!file.exists() || !isInsideFolder(smsVolPath, file))) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ SMS_IO_EXCEPTION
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
							+ SMS_INVALID_HANDLE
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
							+ SMS_INVALID_HANDLE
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
						+ SMS_INVALID_HANDLE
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
					socketOutputStream.writeInt(PATH_NOT_FOUND);
				} else {
					socketOutputStream.writeInt(FILE_NOT_FOUND);
				}
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb
						+ "\t"
						+ SMS_IO_EXCEPTION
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
			if (errval == 0)
				PdfUtils.RetrieveISPagePDF(fullimagepath, filestruct.m_nOffset,
						filestruct.m_nSize, pageno, pageImage, 1);
		} catch (java.io.IOException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ AC_ERR_UNKNOWN_ERROR
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Exception in fetching the page." + ex.getMessage()
					+ " : " + logmsg, ex);
			pageError = AC_ERR_UNKNOWN_ERROR;
			 endtime = System.currentTimeMillis();
        
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
		
		} catch (java.lang.IllegalAccessException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ AC_ERR_UNKNOWN_ERROR
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Exception in fetching the page." + ex.getMessage()
					+ " : " + logmsg, ex);
			pageError = AC_ERR_UNKNOWN_ERROR;
			endtime = System.currentTimeMillis();
	        
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_FetchPdfPage","Failed",starttime,endtime);
			
		} catch (NGIMException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ AC_ERR_UNKNOWN_ERROR
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "NGIMException in fetching the page"
					+ logmsg, ex);
			pageError = AC_ERR_UNKNOWN_ERROR;
		} catch (Exception ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb
					+ "\t"
					+ AC_ERR_UNKNOWN_ERROR
					+ "\t"
					+ "clientThread/SMS_FetchPdfPage"
					+ "\t"
					+ "Exception in fetching the page." + ex.getMessage()
					+ " : " + logmsg, ex);
			pageError = AC_ERR_UNKNOWN_ERROR;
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
					+ SMS_IO_EXCEPTION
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
					+ SMS_IO_EXCEPTION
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
					+ SMS_SOCK_WRITE_NOT_COMPLTED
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

	public void SMS_GetFileSize() throws Exception
	{
	    starttime = System.currentTimeMillis();
		boolean ErrorOccured=false;
		int len;

			CSMSFileStruct fileStruct = null;
			try
			{
				fileStruct = getFileStruct();
			}
			catch (IOException e)
			{
				cleanup();
				abruptTermination();
				throw e;
			}
			
			if(fileStruct == null)
			{
				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_INVALID_PARAMETERS+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"file struct equals null");
				try
				{
					socketOutputStream.writeInt(SMS_INVALID_PARAMETERS);
					socketOutputStream.flush();
				}
				catch (IOException e)
				{
					CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Exception in writing to socket",e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Failed",starttime,endtime);
				if(!service)
				{
					SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				}
				return;
			}
			else
			{

				String exceptionInfo = "File Struct Volume Name: "+fileStruct.m_sVolName+
					" File Name: "+fileStruct.m_sFileName+" Offset: "+fileStruct.m_nOffset+" size :"+fileStruct.m_nSize;
				fileStruct.m_sVolName = SMSGeneral.getVolumeLabel(fileStruct.m_sVolName);

				String fileSeparator = System.getProperty("file.separator");
				SMSString smsPath = new SMSString();
				int smsRetVal = CVolumeMgr.getPathForLabel(fileStruct.m_sVolName, smsPath);
				if(smsRetVal != 0)
				{
					CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+smsRetVal+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Error in getting the SMS Path"+exceptionInfo);
					try
					{
						socketOutputStream.writeInt(smsRetVal);
						socketOutputStream.flush();
					}
					catch(IOException e)
					{
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Exception in writing to socket"+exceptionInfo,e);
						cleanup();
						abruptTermination();
						throw e;
					}
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Failed",starttime,endtime);
					if(!service)
					{
						SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
					}
					return;
				}
				else
				{
					String strDestPath=smsPath.getValue().trim();
					strDestPath = strDestPath+fileSeparator;
					String strFullPath = strDestPath+fileStruct.m_sFileName.trim();
					File myFile = new File(strFullPath);
					if(!myFile.exists())
					{
						// A missing parent (or no parent at all) counts as a missing directory
						boolean parentStatus = false;
						String parentName = myFile.getParent();
						if(parentName != null)
							parentStatus = (new File(parentName)).isDirectory();
						
						if(!parentStatus)
						{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Specified Directory ("+strFullPath+") does not exist"+exceptionInfo);
							ErrorOccured = true;
						}
						else
						{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Specified File ("+strFullPath+") does not exist"+exceptionInfo);
							ErrorOccured = false;
						}
						try
						{
							// 3: directory missing, 2: file missing
							if(ErrorOccured)
								socketOutputStream.writeInt(PATH_NOT_FOUND);
							else
								socketOutputStream.writeInt(FILE_NOT_FOUND);
							socketOutputStream.flush();
						}
						catch (IOException e)
						{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Exception in writing error status to socket"+exceptionInfo,e);
							cleanup();
							abruptTermination();
							throw e;
						}
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Failed",starttime,endtime);
						if(!service)
						{
							SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						}
						return;
					}
					else
					{
							
						try
						{
							socketOutputStream.writeInt(0);
							socketOutputStream.flush();
						}
						catch (IOException e)
						{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Exception in writing present status to socket"+exceptionInfo,e);
                            endtime = System.currentTimeMillis();
					        CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Failed",starttime,endtime);
							cleanup();
							abruptTermination();
							throw e;
						}
								
						len = (int) myFile.length();
						try
						{
							socketOutputStream.writeInt(len);
							socketOutputStream.flush();
						}
						catch (IOException e)
						{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Exception in writing the length to socket"+exceptionInfo,e);
                            endtime = System.currentTimeMillis();
					        CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Failed",starttime,endtime);
							cleanup();
							abruptTermination();
							throw e;
						}
					}
				}
				
				if(!service)
				{
                    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				}
				endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Success",starttime,endtime);
			}

    }

	public void SMS_SetSiteRecoveryInfo() throws IOException
	{
	    starttime = System.currentTimeMillis();
		int length = 0;
		byte byteName[] = null;
		byte byteFileData[] = null;
		
	        try
	  	    {
            		length = socketInputStream.readShort();
	  	    }
	  	catch (IOException e)
	  	    {
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in reading the length of file name from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		    }
		System.out.println("lenOfFileName :"+length);
	  	    byteName = new byte[length];
		    
		    try
		    {
	        	socketInputStream.readFully(byteName,0,length);
	  	    }
	  	catch (IOException e)
	  	    {
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in reading the file name from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		    }
	        String strFile = new String(byteName,CVolumeMgr.SMSEncoding);
		System.out.println("fileName :"+strFile);

    		try
  	    	{
            		length = socketInputStream.readUnsignedShort();
			System.out.println("lenOfFileData :"+length);	
	  	    }
	  	catch (IOException e)
	  	    {
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in reading the length of file data from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);

			cleanup();
			abruptTermination();
			throw e;
		    }
		System.out.println("lenOfFileData :"+length);
	  	    byteFileData = new byte[length];
			
			try
			{
        		socketInputStream.readFully(byteFileData,0,length);
	  	    }
                catch (IOException e)
                {
                	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in reading the file data from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);

	           	cleanup();
			abruptTermination();
			throw e;
			}

                String strFileData=new String(byteFileData,CVolumeMgr.SMSEncoding);
		System.out.println("FileData :"+strFileData);
	   
	      		File myFile = new File(new String(strFile));
	  	/* An existing file is removed before the new data is written; the file must lie in the working folder */
	  	if(!isWithinFolder("", myFile) || myFile.exists() && !myFile.delete())
	  	{
	  		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_ERROR_WRITE_NOT_COMPLTED+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Error in deleting the existing reg file, or the file ("+strFile+") is outside the working folder");
	  		try
	  		{
	  			socketOutputStream.writeInt(SMS_ERROR_WRITE_NOT_COMPLTED);
				socketOutputStream.flush();
	  		}
                catch (IOException e)
                {
                	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in writing error status to socket",e);
			cleanup();
			abruptTermination();
			throw e;
 				}
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);
	  		if(!service)
                    {
                    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			}
	  		return;
	  	}
        	FileOutputStream fos = null;
	    		try
	    		{
	    			fos = new FileOutputStream(myFile);
			System.out.println("rec file data in set :"+new String(byteFileData)+":");
                		fos.write(byteFileData,0,length);
		    		fos.flush();
				fos.close();
	    		}

                catch (IOException e)
                {
                	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in writing to the reg file",e);
			try
			{
                if(fos != null)
                    fos.close();
			}
			catch (IOException ioe)
            {
			}
				try
				{
					socketOutputStream.writeInt(SMS_ERROR_WRITE_NOT_COMPLTED);
				socketOutputStream.flush();
				}
                    catch (IOException ioe)
                    {
                    	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in writing error status to socket",ioe);
					cleanup();
					abruptTermination();
					throw ioe;
    				}
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);
				if(!service)
                {
                    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
                }
	    			return;
	    		}
	    		
			try
             	{
		
			socketOutputStream.writeInt(0);
			socketOutputStream.flush();

             	}
                catch (IOException e)
                {
                    CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in final status to socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);
                   cleanup();
					abruptTermination();
					throw e;
					}	
		        if(!service)
                {
                    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
                }
	                endtime = System.currentTimeMillis();
	                CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Success",starttime,endtime);
				return;
    }

    public void SMS_GetSiteRecoveryInfo() throws IOException
    {
	    starttime = System.currentTimeMillis();
		short length = 0;
		byte byteName[] = null;
		
        	try
  	    	{
            		length = socketInputStream.readShort();
				System.out.println("lenOfFileName :"+length);	
	  	    }
	  	catch (IOException e)
	  	    {
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in reading the length of file name from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);

			cleanup();
			abruptTermination();
			throw e;
		    }
	  	    byteName = new byte[length];
		    
		    try
		    {
	        	socketInputStream.readFully(byteName,0,length);
	  	    }
	  	catch (IOException e)
	  	    { 
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in reading the file name from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);

			cleanup();
			abruptTermination();
			throw e;
		    }
	    		
		String strFile = new String(byteName,CVolumeMgr.SMSEncoding);
System.out.println("fileName :"+strFile);

	    	File myFile = new File(new String(strFile));
	    	int fileLength = (int)myFile.length();
		System.out.println("fileName length read:"+fileLength+":");
        	byte fileData[] = null;
		    
		if(!myFile.exists() || fileLength == 0 || !isWithinFolder("", myFile))
		{

			String path1 = myFile.getParent();
			boolean pathExists = true;
			if(path1 != null)
			{
				pathExists = (new File(path1)).isDirectory();
				if(!pathExists)
				{
        CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Specified Directory ("+strFile+") does not exist :"+strFile);
                    pathExists = true;
				}
				else
				{
        CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"The specified reg file ("+strFile+") does not exist :"+strFile);
				    pathExists = false;
				}
			}
			else
			{
            CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_INVALID_HANDLE+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Specified Directory ("+strFile+") does not exist :"+strFile);
				pathExists = true;
			} 
			
			try
			{
				// 3: directory missing, 2: file missing, empty or outside the working folder
				if(pathExists)
			socketOutputStream.writeInt(PATH_NOT_FOUND);
				else
			socketOutputStream.writeInt(FILE_NOT_FOUND);
			socketOutputStream.flush();

			}
                	catch (IOException e)
                	{
            		        CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in sending the error status to socket",e);
			       cleanup();
					abruptTermination();
					throw e;
    				}
				endtime = System.currentTimeMillis();
                CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);
	    			if(!service){
                    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
                }
	    		return; 
		}
		fileData = new byte[fileLength];
	 	FileInputStream fis = null;
	 	try
		{
        	    	fis = new FileInputStream(myFile);
                	int bytesRead = fis.read(fileData,0,fileLength);
				System.out.println("bytesread :"+bytesRead+":");

		}
               	catch (IOException e)
               	{
                    CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in reading from the reg file",e);
		try
		{
	            	if(fis != null)
	            		fis.close();
		}
               	catch (IOException ioe)
               	{
            		}
		try
                	{
				socketOutputStream.writeInt(AC_ERR_UNKNOWN_ERROR);
			socketOutputStream.flush();

		}
               	catch (IOException ioe)
               	{
                   CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in writing error status to socket",ioe);
			cleanup();
			abruptTermination();
			throw ioe;
   		}
			endtime = System.currentTimeMillis();
            CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);
		if(!service)
        {
            SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
        }
		return;
		}

		try
                        {
				fis.close();
                        }
		catch (IOException e)
               		{
                    CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in closing the reg file",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);
			}
			try
        	{
			socketOutputStream.writeInt(0);
		socketOutputStream.flush();

		}
        	catch (IOException e)
       		{
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in closing the reg file",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
    		}
		try
                	{
		socketOutputStream.writeShort(fileLength);
			socketOutputStream.flush();

		}
        	catch (IOException e)
          	{
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in writing reg file length to socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);

			cleanup();
			abruptTermination();
			throw e;
   		}
		try
                	{
				System.out.println("reg file data to be sent:"+new String(fileData)+":");
				System.out.println("byte array length:"+fileData.length+":");
				socketOutputStream.write(fileData,0,fileLength);
				socketOutputStream.flush();

		}
        	catch (IOException e)
          	{
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+SMS_IO_EXCEPTION+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in writing reg file data to socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
   		}
		if(!service)
        {
            SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
        }
		endtime = System.currentTimeMillis();
        CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Success",starttime,endtime);
		return;
   }

	public void SMS_AddLabel()
		throws IOException
	{
		starttime = System.currentTimeMillis();
		int status = -1;
		short Length = 0;

		try
		{
			Length = socketInputStream.readShort();
			if (Length < 0)
				throw new IOException("Invalid length of label name: " + Length);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_AddLabel" + "\t" + "Exception in reading the length of label name from the socket" , e);		
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		byte[] buf = new byte[Length];

		try
		{
			socketInputStream.readFully(buf, 0, Length);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_AddLabel" + "\t" + "Exception in reading the label name from the socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		String Label = new String (buf, CVolumeMgr.SMSEncoding);
		Label =  SMSGeneral.getVolumeLabel(Label);

		try
		{
			Length = socketInputStream.readShort();
			if (Length < 0)
				throw new IOException("Invalid length of Path: " + Length);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_AddLabel" + "\t" + "Exception in reading the length of Path from the socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		buf = new byte[Length];

		try
		{
			socketInputStream.readFully(buf, 0, Length);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_AddLabel" + "\t" + "Exception in reading the label path from the socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		String Path = new String (buf, CVolumeMgr.SMSEncoding);

		buf = null;
		
		CVolumeMgr.setShowErrorDlg(false);

		try
		{	
			status = CVolumeMgr.addLabel(Label, Path, true, true,false, true);
		}
		catch (SMSException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + e.ErrorCode + "\t" + "clientThread/SMS_AddLabel" + "\t" + e.ErrorMsg);
			status = 0;
		}
		
		try
		{
			if (status == 1)
			{
				socketOutputStream.writeInt(0);
			}		
			else
			{
				socketOutputStream.writeInt(-1);
			}	

			socketOutputStream.flush();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_AddLabel" + "\t" + "Exception in final status to socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		if (!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");

		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", status == 1 ? "Success" : "Failed", starttime, endtime);

		return;
	}
	
	public void SMS_GetServerIni()
		throws IOException
	{
		starttime = System.currentTimeMillis();
		int status = 0;
		String iniFile = CVolumeMgr.readSrvrIniFile();

		if (iniFile.equals("File_Not_Found") || iniFile.equals("Error_reading_file") || iniFile.equals("server.ini_blank"))
		{
			try
			{
				socketOutputStream.writeInt(AC_ERR_CONFIG_FILE_OPEN);
				socketOutputStream.flush();
			}
			catch (IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetServerIni" + "\t" + "Exception in writing the error status to socket" , e);
				cleanup();
				abruptTermination();
				throw e;
			}

			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetServerIni", "Failed", starttime, endtime);
			if (!service)
			{
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			}
			return;
		}

		try
		{
			socketOutputStream.writeInt(status);
			socketOutputStream.flush();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetServerIni" + "\t" + "Exception in writing the status to socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetServerIni", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		byte[] buf = iniFile.getBytes(CVolumeMgr.SMSEncoding);
		int length = buf.length;

		try
		{
			socketOutputStream.writeShort(length);
			socketOutputStream.flush();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetServerIni" + "\t" + "Exception in writing the length of ini file to socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetServerIni", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		try
		{
			socketOutputStream.write(buf, 0, length);
			socketOutputStream.flush();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetServerIni" + "\t" + "Exception in writing server.ini details to the socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetServerIni", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		if (!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetServerIni", "Success", starttime, endtime);

		return;
	}
	
	public void SMS_GetErrorInfo()
		throws IOException
	{
		starttime = System.currentTimeMillis();
		int Error = 0;

		try
		{
			Error = socketInputStream.readInt();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetErrorInfo" + "\t" + "reading from socket not completed" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetErrorInfo", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		String Msg = GetSMSErrorText(Error);
		byte[] buffer = Msg.getBytes(CVolumeMgr.SMSEncoding);
		short len = (short) buffer.length;
		
		try
		{
			socketOutputStream.writeShort(len);
			socketOutputStream.flush();
			socketOutputStream.write(buffer, 0, len);
			socketOutputStream.flush();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/SMS_GetErrorInfo" + "\t" + "writing to socket not completed" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetErrorInfo", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		if (!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");

		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetErrorInfo", "Success", starttime, endtime);

		return;
	}
	
	public int getTempFile(String fileName, int offset, int NoOfDataToSend, String filenm)
	{
		byte[] arrByte = null;
		int NoDataToRead = NoOfDataToSend;
		int TotalData = 0;
		RandomAccessFile hFile = null;
    	FileOutputStream fos;
		int actWrite=0;
		File tfile=new File(filenm);
		
		if (tfile.exists())
		{
		// a previous request may have created the temp file; if it already
		// holds data it is reused as it is, since a short copy is deleted.
			if (tfile.length() != 0)
				return 0;
		}

		try
		{
			hFile = new RandomAccessFile(fileName,"r");
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/getTempFile" + "\t" + "unable to open the file " + fileName , e);
			return SMS_INVALID_HANDLE;
		}

		try
		{
			hFile.seek(offset);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/getTempFile" + "\t" + "unable to seek to the offset specified " + fileName , e);
			try
			{
				hFile.close();
			}
			catch (IOException ignore)
			{
			}
			return SMS_INVALID_HANDLE;
		}

		try
		{
			if (NoOfDataToSend < CVolumeMgr.ChunckSize)
				arrByte = new byte[NoOfDataToSend];
			else
				arrByte = new byte[CVolumeMgr.ChunckSize];
		}
		catch (Exception e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_MEMORY_ALLOCATION_FAILED + "\t" + "clientThread/getTempFile" + "\t" + "unable to allocate memory " + fileName , e);
			try
			{
				hFile.close();
			}
			catch (IOException ignore)
			{
			}
			return SMS_MEMORY_ALLOCATION_FAILED;
		}   
		
		try
		{
			fos = new FileOutputStream(tfile);
		} 
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/getTempFile" + "\t" + "unable to open the file " + fileName , e);
			try
			{
				hFile.close();
			}
			catch (IOException ignore)
			{
			}
			return SMS_SOCK_READ_NOT_COMPLTED;
		}
	
		int sizeToRead=CVolumeMgr.ChunckSize;
		//This part should be a while loop which breaks when reached NoOfDataToSend
		while (NoDataToRead > 0)
		{
			//On the last iteration read only the data that is still left,
			//which may be less than the chunk size.
			if (CVolumeMgr.ChunckSize > NoDataToRead)
				sizeToRead=NoDataToRead;

			actWrite=0;
			
			try
			{
				actWrite=hFile.read(arrByte,0,sizeToRead);
				if (actWrite==-1)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_ERROR_READ_NOT_COMPLTED + "\t" + "clientThread/getTempFile" + "\t" + "unable to read data from the file " + fileName);
					break;
				}
				if (actWrite==0)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_WARNING + "\t" + "clientThread/getTempFile" + "\t" + "File Read returned 0 bytes " + fileName);
					continue;
				}
			}
			catch(IOException e)
			{ 
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/getTempFile" + "\t" + "IOException in reading data from the file " + fileName , e);
				break;
			}

			try
			{
				fos.write(arrByte,0,actWrite);
				fos.flush();

				NoDataToRead = NoDataToRead - actWrite;
				TotalData = TotalData + actWrite;
			}
			catch(IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_SOCK_WRITE_NOT_COMPLTED + "\t" + "clientThread/getTempFile" + "\t" + "write to socket not completed " + fileName , e);
				break;
			} 
		}
		 
		if (TotalData != NoOfDataToSend)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_ERROR_WRITE_NOT_COMPLTED + "\t" + "clientThread/getTempFile" + "\t" + "write to file not completed" + fileName);
			try
			{
				hFile.close();
			}
			catch(IOException ignore)
			{
			}
            
			try
			{
				fos.close();
			}
			catch(IOException ignore)
			{
			}
			hFile = null;
			fos = null;
			arrByte = null;
			tfile.delete();
			return SMS_ERROR_WRITE_NOT_COMPLTED;
		}
		try
		{
			hFile.close();
		}
		catch(IOException ignore)
		{
		}
		
		try
		{
			fos.close();
		}
		catch(IOException ignore)
		{
		}
		
		hFile = null;
		fos = null;
		arrByte = null;
		return 0;
	}
	
	public CSMSFileStruct getFileStruct()
		throws Exception
	{
		// get the file struct object
		CSMSFileStruct fileStruct = new CSMSFileStruct();
		
		try
		{
			fileStruct.ReceiveCSMSFileStruct(socketInputStream);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/getFileStruct" + "\t" + "IOException in reading the filestruct" , e);
			throw e;
		}
		catch (Exception e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/getFileStruct" + "\t" + "Exception in reading the filestruct" , e);
			throw e;
		}		
		catch (Error e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + SMS_IO_EXCEPTION + "\t" + "clientThread/getFileStruct" + "\t" + "Error in reading the filestruct" , e);
			throw e;
		}		
		
		return fileStruct;
	}
	
	public String makeCacheFileName(String fileName, int pageno)
	{
		String userdir = System.getProperty("user.dir");
		String fileSep = System.getProperty("file.separator");
		String temdir = userdir + fileSep + "cache";
		String cacheFileName = fileName.indexOf('.') < 0 ? fileName : fileName.substring(0, fileName.indexOf('.'));
		cacheFileName = cacheFileName.trim();
		cacheFileName += ("_" + pageno);
		cacheFileName += ".tif";
		String TmpFileName = temdir + fileSep + cacheFileName;

		return TmpFileName;
	}
	
	public String GetErrorText(int errID)
	{
		switch (errID)
		{
		case AC_ERR_UNKNOWN_ERROR:
			return "Unknown Error.";
		case FILE_NOT_FOUND:
			return "The specified Image File was not found.";
		case PATH_NOT_FOUND:
			return "The Directory path was not found.";
		case AC_ERR_OUT_OF_MEMORY:
			return "System is out of memory. Please close some of the running applications and retry the operation.";
		case AC_ERR_MEDIA_NOT_MOUNTED:
			return "Media not mounted.";
		case AC_ERR_MANUAL_MOUNT_REQUIRED:
			return "Mount the media in Acme SMS manually.";
		case AC_ERR_CONFIG_FILE_OPEN:
			return "Configuration File Open Error.";
		case AC_ERR_MEDIA_NOT_FOUND:
			return "Media not found in SMS.";
		case AC_ERR_MEDIA_IS_OFFLINE:
			return "Media is offline or not present. Please mount the media manually in the desired storage device.";
		case AC_ERR_UNABLE_TO_GET_FUNCTIONS:
			return "Unable to get function pointers.";
		case AC_ERR_INVALID_PARAMETERS:
		case -1:
			return "Operation failed invalid parameter from client side.";
		case SMS_INVALID_HANDLE:
			return "Invalid Connection Handle, Connection Closed/Invalid";
		case SMS_INVALID_PARAMETERS:
			return "Operation failed invalid parameter from client side.";
		case SMS_NET_CONNECTION_DOWN:
			return "Net Connection has been reset/closed by the peer or Net is Down";
		case SMS_SAME_MOVE_PATH_SPECIFIED:
			return "The same path is specified for the Move/Copy operation";
		case SMS_FILE_ALREADY_EXISTS:
			return "The file already exists at the destination.";
		case SMS_ERROR_WRITE_TO_PEER_SOCKET_FAILED:
			return "Write to peer socket failed.";
		case SMS_ERROR_WRITE_NOT_COMPLTED:
			return "Writing not completed. Please check if the disk is full";
		case SMS_INVALID_FUNCTION_ID:
			return "The called procedure is not implemented";
		case SMS_MEMORY_ALLOCATION_FAILED:
			return "Memory allocation failed.";
		default:
			return "Error message not available.";
		}
	}

	public String GetSMSErrorText(int error)
	{
		String errorText;
		if (error > 10000 && error < 10100)
			errorText = "Socket Error";
		else if (error == 0)
			errorText = "This System Error Message is not available";
		else
			errorText = "NSMS Error : " + GetErrorText(error);
	
		return errorText;
	}
}
