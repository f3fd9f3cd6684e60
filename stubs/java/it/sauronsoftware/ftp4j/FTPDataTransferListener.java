package it.sauronsoftware.ftp4j;

/**
 * Stand-in for the ftp4j library, which no package registry serves: the listener of a transfer,
 * with the members the app implements.
 */
public interface FTPDataTransferListener {

	void started();

	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
