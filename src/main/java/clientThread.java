/*
 * Serves one client connection on its own thread: it reads a two-byte function id from the socket,
 * calls the matching SMS_ handler, and repeats until the stream ends, a call fails or the thread
 * is interrupted. The constructor records the peer identity and calls init(), and run() will not
 * enter the loop unless init() returned 1. Every exit tears down shared bookkeeping held outside
 * the thread. The static CVolumeMgr.ISClientIP flag and the per-instance service flag choose
 * which: either the Singleton connection and history models plus MainFrame's user count, or the
 * Singleton client info map plus Service.noOfClients.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;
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
                        logger.info(IPPortComb + "\t" + -15000 + "\t" + "clientThread/run" + "\t" + "The client has disconnected"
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
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/run" + "\t"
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
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\tclientThread/run" + "\t"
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
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/run" + "\t"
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
                        case 1:

                        SMS_ReadFile();
                        break;

                        case 2:

                        SMS_WriteFile();
                        break;

                        case 6:

                        SMS_DeleteFile();
                        break;

                        case 7:

                        SMS_MoveFile();
                        break;


                        case 8:

                        SMS_FetchPage();
                        break;

                        case 14:

                        SMS_FetchPageRange();
                        break;

                        case 9:

                        SMS_GetVolumeList();
                        break;

                        case 10:

                        SMS_GetVolumeInfo();
                        break;

                        case 16:

                        SMS_GetCompleteVolumeInfo();
                        break;

                        case 11:

                        SMS_SetSiteRecoveryInfo();
                        break;

                        case 12:

                        SMS_GetSiteRecoveryInfo();
                        break;


                        case 15:

                        SMS_AddLabel();
                        break;

                        case 4:

                        SMS_GetFileSize();
                        break;

                        case 5:

                        SMS_CopyFileChunk();
                        break;


                        case 19:

                        SMS_FetchPdfPage();
                        break;

                        case 13:

                        SMS_GetErrorInfo();
                        break;

                        case 17:
                        SMS_GetPNList();
                        break;

                        case 18:
                        SMS_GetServerIni();
                        break;


                        // An unknown id does not end the session. The error is logged, -10549 is
                        // sent back as a four-byte int, and the loop goes on to read the next id.
                        default:
                            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10549 + "\t" + "clientThread/run" + "\t"
                                    + "Invalid function Id");

                        try {

                            socketOutputStream.writeInt(-10549);
                            // flush() pushes the reply through any buffering beneath the
                            // DataOutputStream, so the client receives it before this thread
                            // blocks in the next readShort.
                            socketOutputStream.flush();
                        } catch (IOException e) {
                            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t"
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
                    // -15001 and ends the thread. This handler does not call cleanup() and does
                    // not check serverClosedForcibly; it only adjusts the client counter.
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/run" + "\t"
                            + "IOException while processing client request. The client thread is returning\t", e);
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
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/run" + "\t"
                            + "Exception while processing client request. The client thread is returning", e);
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
                    CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/run" + "\t"
                            + "Error while processing client request. The client thread is returning", e);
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
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/run" + "\t"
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
            CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/run" + "\t"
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
        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10549 + "\t" + "clientThread/run" + "\t"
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
}
