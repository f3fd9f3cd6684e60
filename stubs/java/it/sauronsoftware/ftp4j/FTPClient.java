package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Stand-in for the ftp4j library, which no package registry serves: the FTP client members the
 * app calls, done over Apache commons-net. Failures throw IOException.
 */
public class FTPClient {

	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

	public String[] connect(String host) throws IOException {
		return connect(host, FTP.DEFAULT_PORT);
	}

	public String[] connect(String host, int port) throws IOException {
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			throw new IOException(client.getReplyString());
		}
		return client.getReplyStrings();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void disconnect(boolean sendQuit) throws IOException {
		if (sendQuit) {
			client.logout();
		}
		client.disconnect();
	}

	public void login(String username, String password) throws IOException {
		if (!client.login(username, password)) {
			throw new IOException(client.getReplyString());
		}
		client.setFileType(FTP.BINARY_FILE_TYPE);
		client.enterLocalPassiveMode();
	}

	public void changeDirectory(String path) throws IOException {
		if (!client.changeWorkingDirectory(path)) {
			throw new IOException(client.getReplyString());
		}
	}

	/**
	 * Stores the file under its own name in the current directory.
	 */
	public void upload(File file, FTPDataTransferListener listener) throws IOException {
		listener.started();
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = client.storeFileStream(file.getName());
			if (out == null) {
				listener.failed();
				throw new IOException(client.getReplyString());
			}
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				listener.transferred(len);
			}
			out.close();
			if (!client.completePendingCommand()) {
				listener.failed();
				throw new IOException(client.getReplyString());
			}
			listener.completed();
		} finally {
			in.close();
		}
	}
}
