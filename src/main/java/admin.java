/*
 * Runs the admin listener thread and holds class-wide state that allows one admin session at a
 * time. The constructor opens the server socket through init. run then accepts connections until
 * interrupted or failing, starting an AdminServiceHandler in the Admin thread group for each one.
 * On exit it closes both sockets through cleanup. The static synchronized methods guard
 * AdminThreadStarted and AdminThreadBusy together with the socket and thread of the current
 * session holder.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

class admin extends Thread implements SMSConst {

	public static final Logger		logger = Logger.getLogger(admin.class);

	ServerSocket					adminSocketObj = null;
	/**
	 * Only the most recently accepted client socket is kept, so cleanup closes that one alone.
	 */
	Socket							clientSocObj = null;
	short							port = 0;
	int								backlog = 0;
	int								timeout = 0;
	ThreadGroup						adminGroup = null;
	boolean							clientsStopped = false;
	public static boolean 				AdminThreadStarted = false;
	public static boolean	 			AdminThreadBusy = false; 
	private static Socket 			AdminSocketRun;
	private static Thread			AdminSocketThread;	
	
	public admin(short port, int backlog, int timeout) throws Exception {

		this.port = port;
		this.backlog = backlog;
		this.timeout = timeout;
		if (logger.isInfoEnabled()) {
			logger.info(" \t0\tadmin/admin\tAdmin port is " + port);
		}
		// init rethrows a bind failure, so a failed constructor leaves no listener.
		init();
	}

	public void run()  {
		try{
		try {
			while(!isInterrupted()){

				// accept blocks until a client connects; each socket is handed to its own handler
				// thread.
				clientSocObj = adminSocketObj.accept();

				if (logger.isInfoEnabled()) {
					if (CVolumeMgr.ResolveClient) {
						InetAddress inet = clientSocObj.getInetAddress();
						String clientDetails = inet.getHostAddress()+"\\"+inet.getHostName()+ " : "+clientSocObj.getPort();
						logger.info(clientDetails+"\t" +0+"\t"+"admin/run"+"\t"+" request accepted");
					} else {
						logger.info(" \t" + 0 + "\t" + "admin/run" + "\t" + "Admin request accepted" );
					}
				}
				AdminServiceHandler reqHandler = new AdminServiceHandler(clientSocObj,"AdminService", adminGroup);
				reqHandler.start();
			}
			// An interrupted listener closes its socket too.
			cleanup();
		} catch (IOException ioe) {
			// log the error
			CVolumeMgr.SmsErrorLog.error(" \t-15001 admin/run  IOException ", ioe);
			cleanup();
		}  
		}catch (Exception ex) {
			// log the error
			CVolumeMgr.SmsErrorLog.error(" \t-15003 admin/run  General Exception ", ex);
			cleanup();
		} 
	}

	public int init() throws Exception {

		if (logger.isInfoEnabled()) {
			logger.info(" \t0\tadmin/init\tStarting Admin service");
		}

		try {
			adminSocketObj = new ServerSocket(port, backlog);
		} catch (IOException ioe) {
			// log the error
			logger.fatal(" \t-15001 admin/init \t IOException in creating the server socket", ioe);
			throw ioe;
		}

		adminGroup = new ThreadGroup("Admin");
		if (logger.isInfoEnabled()) {
			logger.info(" \t0\tadmin/init\tadmin service started");
		}
		return 1;
	}

	public void cleanup() {
		try {
			if (clientSocObj != null)
				clientSocObj.close();
		} catch (Exception ee) {
			// Ignore as we are cleaning up
		}

		clientSocObj = null;

		try {
			if (adminSocketObj != null) {
				adminSocketObj.close();
			}
		} catch (Exception ee) {
			// Ignore as we are cleaning up
		}

		adminSocketObj = null;
	}

	/**
	 * Claims the admin session for the caller when none is held, storing its socket and thread;
	 * returns false if a session already exists.
	 */
	public static synchronized boolean isAssignAdmin(Socket sock, Thread sockThread){
			if(AdminThreadStarted == true){
			return false;
			}else{
			AdminThreadStarted = true;
			AdminThreadBusy = true; 
			AdminSocketRun = sock;
			AdminSocketThread = sockThread;
			System.out.println("assigning admin socket...........");
			return true;
		}
	}
	
	/**
	 * Takes over from an idle holder: closes its socket, interrupts its thread and waits for it to
	 * end, with each failure logged without stopping the next step, then records the caller.
	 * Returns false after a takeover and true when the holder is busy, so true means the caller
	 * was not assigned.
	 */
	public static synchronized boolean ifAdminNotBusyThenSet (Socket sock, Thread sockThread) {
			if(AdminThreadBusy == false){
				try {
					AdminSocketRun.close();
				}catch(Exception e){
					CVolumeMgr.SmsErrorLog.error(" \t0\tadmin/ifAdminNotBusyThenSet\tException",e);
				}
				
				try {
					AdminSocketThread.interrupt();
				}catch(Exception e){
					CVolumeMgr.SmsErrorLog.error(" \t0\tadmin/ifAdminNotBusyThenSet\tException",e);
				}
			
				try {
					AdminSocketThread.join();
				}catch(Exception e){
					CVolumeMgr.SmsErrorLog.error(" \t0\tadmin/ifAdminNotBusyThenSet\tException",e);
				}
			System.out.println("assigning admin socket22...........");	
			AdminThreadStarted = true;
			AdminThreadBusy = true; 
			System.out.println("AdminThreadStarted = true..........");	
			AdminSocketRun = sock;
			AdminSocketThread = sockThread;
			return false;
		}else{
		return true;
		}
	}

	
	/**
	 * Releases the session so that the next isAssignAdmin call succeeds.
	 */
	public static synchronized void setAdminThreadStartedBusyFalse(){
			AdminThreadStarted = false;
			AdminThreadBusy = false;
	}

	public static synchronized void setAdminThreadBusy(boolean value){
			AdminThreadBusy = value;
	}

}
