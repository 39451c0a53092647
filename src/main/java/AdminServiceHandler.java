/*
 * Serves one admin client connection on its own thread using framed messages: a 4-byte big-endian
 * length followed by that many bytes of XML in the server's encoding. The constructor opens
 * buffered streams and sets a 10-second read timeout. run first answers a Connect request and
 * decides, through the shared admin state, whether this client may hold the admin session. It then
 * loads the admin class by name and loops, dispatching each request by reflection to a method
 * named after its service. Failures become XML status responses, and a lost connection or timeout
 * clears the shared flags, closes the socket and ends the thread.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;

/**
 * This handles a single admin client.
 */
public class AdminServiceHandler extends Thread implements SMSConst {

    /**
     * Host name of the socket's local address; cleared in finalize.
     */
    private String clientId;

    private String adminName;

    private Socket clientSocket;

    /**
     * Only its debugFlag is read, in generalError, to decide whether error responses are also
     * written to a file.
     */
    Service ServiceObj = null;

    /**
     * Static counter used only in thread names; the pre-increment makes the first handler "admin
     * 1".
     */
    private static int threadno = 0;

    DataOutputStream socketOutputStream = null;

    DataInputStream socketInputStream = null;

    public static final Logger logger = Logger
            .getLogger(AdminServiceHandler.class);

    /**
     * This is the constructor. Steps are:( 1) Get the input and output streams of the
     * socket (2) Try setting the receive timeout. If any error is encountered, log the error
     * @param sc socket connecting to this client.
     * @param adminClassName Name of the class which handles
     * Admin jobs.
     * @param grp Thread group to which this will belong.
     */
    public AdminServiceHandler(Socket sc, String adminClassName,
            ThreadGroup grp) {
        super(grp, "admin " + ++threadno);
        ServiceObj = Service.getService();
        try {
            adminName = adminClassName;
            clientSocket = sc;
            clientId = clientSocket.getLocalAddress().getHostName();
            // Set the input and output streams of the socket.
            socketInputStream = new DataInputStream(new BufferedInputStream(
                    clientSocket.getInputStream()));
            // Both streams are buffered, so each write must be followed by flush before the client
            // receives anything.
            socketOutputStream = new DataOutputStream(new BufferedOutputStream(
                    clientSocket.getOutputStream()));
            try {
                // Set the connection timeout to 10 seconds (hard coded).
                clientSocket.setSoTimeout(10000);
            } catch (java.net.SocketException se) {
                CVolumeMgr.SmsErrorLog
                        .error(
                                " \t-15001\tAdminServiceHandler/Constructor\tsocket exception in setting socket timeout",
                                se);
            }

        } catch (Exception e) {
            // Failures here are only logged, so the streams can remain null and the handshake in
            // run then fails into its own catch.
            CVolumeMgr.SmsErrorLog.error(
                    " \t-15001\tAdminServiceHandler/Constructor\tGeneral Exception", e);
        }
    }

    /**
     * The main routine of the service. After initialization (getting streams etc),
     * a loop is reached reading the command send by
     * the client. Based on the command received the
     * corresponding service is called through <br><
     * ul><li>Class.forName().newInstance()</li>
     * <li>getDeclaredMethod().invoke()</li> The loop is Broken only on the
     * following cases- <br><ul> <li>If a NullPointerException is encountered during
     * execution of any service.</li>
     * <li>If a EOFException, SocketException or InterruptedIOException is
     * encountered, i.e, server was disconnected by the client or some time-out
     * occurs.</li>
     */
    public void run() {
        Method methodObj = null;
        StringBuffer xmlOutput = new StringBuffer();
        boolean flag = true;
        boolean isAdminAssigned = false;
        XMLParser adminObjXmlParser = null;
        String sFunName = null;
        Class classObject = null;
        Object adminObj = null;
        Class[] methodArgumentClass = null;
        Object[] arguments = null;

        // One-element arrays reused for every reflective call: each admin method takes a single
        // String, the request XML.
        methodArgumentClass = new Class[1];
        arguments = new Object[1];

        int nInt = 0; 
        // If the shared admin state refuses this socket, flag starts false, and the client can
        // still obtain the session below only through a forceful login.
        if (admin.isAssignAdmin(clientSocket, this)) {
            isAdminAssigned = true;
        } else {
            flag = false;
        }
        // /////////////////////////Connect////////////////////////////
        try {
            boolean ForcibleLogin;
            byte byteArray[];
            // Handshake: the first framed message must be a Connect request that carries a
            // ForcefulLogin value.
            nInt = socketInputStream.readInt();
            byteArray = readMessage(nInt);
            String sInpXML = new String(byteArray, CVolumeMgr.SMSEncoding);
            // Parser that take input through constructor
            adminObjXmlParser = new XMLParser(sInpXML);
            sFunName = adminObjXmlParser.getServiceName();
            String colValue = adminObjXmlParser.getValueOf("ForcefulLogin")
                    .trim().toUpperCase();
            // Only the first character counts after trimming and upper-casing, so "yes" or " y"
            // requests a forceful login; an empty value throws here and is answered as an
            // initialization error.
            char tempCh = colValue.charAt(0);
            if (tempCh == 'Y') {
                ForcibleLogin = true;
            } else {
                ForcibleLogin = false;
            }
            XMLGenerator generator = new XMLGenerator();
            xmlOutput.append(generator.createOutputFile("Connect"));
            xmlOutput.append(new SMSVersion().getServerDetailsAsXML());
            xmlOutput.append(generator.writeValueOf("Port", "Admin"));
            // Three outcomes: an already assigned session gives Status 0; a forceful login takes
            // over the session only when ifAdminNotBusyThenSet returns false, and otherwise
            // reports busy; any other case reports already connected and leaves flag false.
            if (flag) {
                xmlOutput.append(generator
                        .writeValueOf("Status", "0"));
            } else if (ForcibleLogin) {
                if (admin.ifAdminNotBusyThenSet(clientSocket, this)) {
                    xmlOutput.append(generator
                            .writeValueOf("Status", "" + SMS_ADMIN_USER_BUSY));
                    xmlOutput
                            .append(generator
                                    .writeValueOf("Error",
                                            "The other Client is Busy. Try After some Time."));
                } else {
                    isAdminAssigned = true;
                    flag = true;
                    xmlOutput.append(generator
                            .writeValueOf("Status", "0"));
                }
            } else {
                xmlOutput.append(generator.writeValueOf("Status",
                        "" + SMS_ADMIN_USER_ALREADY_CONNECTED));
                xmlOutput
                        .append(generator
                                .writeValueOf("Error",
                                        "Another Client is already connected. Try After some Time."));
            }
            xmlOutput.append(generator.closeOutputFile());
            // Send the connect response to the client
            byte bi[] = xmlOutput.toString().getBytes(CVolumeMgr.SMSEncoding);

            socketOutputStream.writeInt(bi.length);

            socketOutputStream.write(bi, 0, bi.length);

            socketOutputStream.flush();

        } catch (Exception ioe) {
            // Clears the shared busy state only when this handler had claimed the session, so a
            // refused client leaves another client's claim intact.
            if (isAdminAssigned) {
                admin.setAdminThreadStartedBusyFalse();
            }
            CVolumeMgr.SmsErrorLog.error(
                    " \t-20001\tAdminServiceHandler/Run\tError in writing the server Information.", ioe);
            writeXML(generalError(sFunName, SMS_SYS_ERR,
                    "Error in Initialization.").toString());
            flag = false;
        }

        try {
            // make it read input to continue its transaction
            if (flag) {
                // The admin class must have a no-argument constructor; one instance serves every
                // request on this connection.
                classObject = Class.forName(adminName);
                methodArgumentClass[0] = String.class;
                adminObj = classObject.newInstance();
                try {
                    // Raises the read timeout from 10 seconds to 1,800,000 ms, which allows 30
                    // minutes of idle time between requests before a read fails.
                    clientSocket.setSoTimeout(1800000);
                } catch (java.net.SocketException se) {
                    if (isAdminAssigned) {
                        admin.setAdminThreadStartedBusyFalse();
                    }
                    CVolumeMgr.SmsErrorLog
                            .error(
                                    " \t-15001\tAdminServiceHandler/Run\tsocket exception in setting socket timeout",
                                    se);
                    flag = false;
                }
            }

        } catch (ClassNotFoundException cnfe) {
            if (isAdminAssigned) {
                admin.setAdminThreadStartedBusyFalse();
            }
            CVolumeMgr.SmsErrorLog.error(
                    " \t-20001\tAdminServiceHandler/Run\tClass Not found Exception", cnfe);
            flag = false;
            writeXML(generalError(sFunName, SMS_SYS_ERR,
                    "Class is Not Found.").toString());
        } catch (InstantiationException ie) {
            if (isAdminAssigned) {
                admin.setAdminThreadStartedBusyFalse();
            }
            CVolumeMgr.SmsErrorLog.error(
                    " \t-20001\tAdminServiceHandler/Run\tInstantiation Exception", ie);
            flag = false;
            writeXML(generalError(sFunName, SMS_SYS_ERR,
                    "Object Creation Failed.").toString());
        } catch (Exception e) {
            if (isAdminAssigned) {
                admin.setAdminThreadStartedBusyFalse();
            }
            CVolumeMgr.SmsErrorLog.error(
                    " \t-20001\tAdminServiceHandler/Run\tGeneral Exception", e);
            flag = false;
            writeXML(generalError(sFunName, SMS_SYS_ERR,
                    "Access Violation.").toString());
        }
        // ////////////////////////Input Function///////////////////////////////
        while (flag) {
            byte xmlIn[];
            String InputXML;
            try {
                // The busy flag is false while this thread waits for the next request and true
                // only while a request is being processed.
                admin.setAdminThreadBusy(false);
                int inpXmlLen = socketInputStream.readInt();
                System.out.println("len if input to read::::" + inpXmlLen
                        + ":::");
                xmlIn = readMessage(inpXmlLen);
                admin.setAdminThreadBusy(true);
                InputXML = new String(xmlIn, CVolumeMgr.SMSEncoding);
                System.out.println("Input xml::::" + InputXML + ":::");
                adminObjXmlParser = new XMLParser(InputXML);
                sFunName = adminObjXmlParser.getServiceName();
                // getDeclaredMethod finds only a method declared on the admin class itself, not an
                // inherited one, and requires a single String parameter.
                methodObj = classObject.getDeclaredMethod(sFunName,
                        methodArgumentClass);
                arguments[0] = InputXML;
                xmlOutput = new StringBuffer();
                // The method receives the whole request XML and its return value becomes the
                // response text; a null return appends the text "null".
                xmlOutput.append(methodObj.invoke(adminObj, arguments));
                xmlIn = null;
                InputXML = null;
                arguments[0] = null;
            } catch (NullPointerException ne) {
                // A null pointer, end of stream, socket failure or interrupted read clears the
                // shared session flags directly, closes everything and leaves the loop without
                // writing a response.
                admin.AdminThreadStarted = false;
                admin.AdminThreadBusy = false;
                CVolumeMgr.SmsErrorLog.error(
                        " \t-20001\tAdminServiceHandler/Run\tNull Pointer Exception", ne);
                generalError(sFunName, SMS_SYS_ERR,
                        "Null Pointer Assignment.");
                cleanup();
                break;
            } catch (EOFException se) {
                admin.AdminThreadStarted = false;
                admin.AdminThreadBusy = false;
                CVolumeMgr.SmsErrorLog.error(
                        " \t-20001\tAdminServiceHandler/Run\tEOF Exception", se);
                generalError(sFunName, SMS_CON_CLOSED,
                        "Connection has been Closed.");
                cleanup();
                break;
            } catch (SocketException se) {
                admin.AdminThreadStarted = false;
                admin.AdminThreadBusy = false;
                CVolumeMgr.SmsErrorLog.error(
                        " \t-20001\tAdminServiceHandler/Run\tSocket Exception", se);
                generalError(sFunName, SMS_CON_CLOSED,
                        "Connection has been Closed.");
                cleanup();
                break;
            } catch (InterruptedIOException ioe) {
                // A read that exceeds the 30-minute timeout throws SocketTimeoutException, which
                // is an InterruptedIOException, so an idle client ends up in this branch.
                admin.AdminThreadStarted = false;
                admin.AdminThreadBusy = false;
                CVolumeMgr.SmsErrorLog.error(
                        " \t-20001\tAdminServiceHandler/Run\tInterrupted IO Exception", ioe);
                generalError(sFunName, SMS_CON_CLOSED,
                        "Connection has been Closed.");
                cleanup();
                break;
            } catch (NoSuchMethodException nsme) {
                // An unknown service name keeps the connection open and answers with a
                // not-supported status.
                CVolumeMgr.SmsErrorLog.error(
                        " \t-20001\tAdminServiceHandler/Run\tNo Such Method Exception", nsme);
                xmlOutput = generalError(sFunName,
                        SMS_ADMIN_SERVICE_NOT_SUPPORTED, "Service is not supported.");
            } catch (InvocationTargetException ite) {
                CVolumeMgr.SmsErrorLog.error(
                        " \t-20001\tAdminServiceHandler/Run\tInvocation Target Exception",
                        ite);
                SMSException smsException = null;
                try {
                    // If the target is not an SMSException the cast throws, the exception is
                    // ignored and smsException stays null, so the else branch reports the target's
                    // own message.
                    smsException = (SMSException) ite.getTargetException();
                } catch (Exception e) {

                }
                if (smsException != null) {
                    xmlOutput = (generalError(sFunName,
                            smsException.ErrorCode, smsException.ErrorMsg));
                } else {
                    // the service failed with something other than an SMSException
                    Throwable target = ite.getTargetException();
                    xmlOutput = (generalError(sFunName, SMS_UNKNOWN_ERR,
                            target == null ? null : target.getMessage()));
                }
            } catch (Exception ge) {
                CVolumeMgr.SmsErrorLog.error(
                        " \t-20001\tAdminServiceHandler/Run\tGeneral Exception", ge);
                xmlOutput = (generalError(sFunName, SMS_UNKNOWN_ERR, ge
                        .getMessage()));
            } catch (Error ee) {
                // Errors thrown during this pass are answered with a system error status, and the
                // loop continues.
                CVolumeMgr.SmsErrorLog.error(
                        " \t-20001\tAdminServiceHandler/Run\tError", ee);
                xmlOutput = (generalError(sFunName, SMS_SYS_ERR, ee
                        .getMessage()));
            }
            // Send the response to the client
            writeXML(xmlOutput.toString());
            xmlOutput = null;
        }// End of While Loop
        try {
            // Closes the streams and socket and clears the fields whether the loop ended by a
            // break or never started; any failure is ignored.
            finalize();
        } catch (Throwable t) {
        }
    }

    /**
     * To close all the connection, sockets and streams
     */
    public void cleanup() {
        // Closes the input stream, the output stream and then the socket; an exception on one
        // skips the later closes, but clientSocket is still set to null.
        try {
            if (socketInputStream != null) {
                socketInputStream.close();
            }
            if (socketOutputStream != null) {
                socketOutputStream.close();
            }
            if (clientSocket != null) {
                clientSocket.close();
            }
        } catch (Exception e) {
        }
        clientSocket = null;
    }

    /**
     * Closes resources in the same order as cleanup and ignores failures the same way, then nulls
     * the streams, clientId and socket before the superclass finalizer runs.
     */
    protected void finalize() throws Throwable {
        try {
            if (socketInputStream != null) {
                socketInputStream.close();
            }
            if (socketOutputStream != null) {
                socketOutputStream.close();
            }
            if (clientSocket != null) {
                clientSocket.close();
            }
        } catch (Exception e) {
        }
        socketInputStream = null;
        socketOutputStream = null;
        clientId = null;
        clientSocket = null;
        super.finalize();
    }

    /**
     * Builds an error response named after the requested service, with Status set to the numeric
     * code and Error to the message; sFunName is still null if the handshake failed before the
     * service name was read. Any exception while building is swallowed and the partly built buffer
     * is returned.
     */
    StringBuffer generalError(String sFunName, int nErrNo, String sErr) {
        StringBuffer xmlOutput = new StringBuffer();
        XMLGenerator dom = new XMLGenerator();
        try {
            xmlOutput.append(dom.createOutputFile(sFunName));

            xmlOutput.append(dom.writeValueOf("Status", String
                    .valueOf(nErrNo)));

            xmlOutput.append(dom.writeValueOf("Error", sErr));

            xmlOutput.append(dom.closeOutputFile());
            if (ServiceObj.debugFlag) {
                dom.writeFile(xmlOutput.toString());
            }
        } catch (Exception e) {
        }
        return xmlOutput;
    }

    /**
     * Reads exactly length bytes, looping because one read may return fewer. For example, a length
     * of 20000 takes at least three reads of up to 8192, 8192 and 3616 bytes. A negative length is
     * rejected, zero returns an empty array, and end of stream before the count is reached throws
     * EOFException, which the command loop treats as a closed connection.
     */
    private byte[] readMessage(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        byte[] chunk = new byte[8192];
        // The initial capacity is capped at one chunk, so a large declared length does not
        // allocate that much memory before any bytes arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int n = socketInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Sends one framed response: the 4-byte byte count of the text in SMSEncoding, then the bytes,
     * flushing after each. Write failures are only logged and are not passed to the caller.
     */
    private void writeXML(String xmlOut) {
        try {
            byte bi[] = xmlOut.getBytes(CVolumeMgr.SMSEncoding);

            int nInt = bi.length;

            socketOutputStream.writeInt(nInt);

            socketOutputStream.flush();

            System.out.println("no of bytres to write :" + nInt + ":");
            System.out.println("output :" + new String(bi) + ":");
            socketOutputStream.write(bi, 0, nInt);

            socketOutputStream.flush();
        } catch (Exception e) {
            CVolumeMgr.SmsErrorLog.error(
                    " \t-15001\tAdminServiceHandler/writeXML\tError in writing the response", e);
        }

    }

}
