package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for ftp4j's FTPClient (it.sauronsoftware.ftp4j), with the members APIService.Upload
 * calls. The FTP itself is done by Apache commons-net, in passive mode as ftp4j does by default;
 * with SECURITY_FTPES the connection is made secure with AUTH TLS, and the transfers too (PROT P).
 * A refused command throws FTPException with the server's reply.
 */
public class FTPClient {

    public static final int TYPE_BINARY = 2;

    /**
     * Only SECURITY_FTPES is defined here; ftp4j also has SECURITY_FTPS (implicit TLS), and
     * passing any such value to setSecurity gives plain FTP in this stub.
     */
    public static final int SECURITY_FTPES = 2;

    private org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    /**
     * Before connect: SECURITY_FTPES is FTP over explicit TLS, the server's certificate checked
     * against the JVM's trusted ones; any other value is plain FTP.
     */
    public void setSecurity(int security) {
        // Has no check that the client is unconnected: ftp4j throws IllegalStateException once
        // connected, while here the open connection is silently replaced by a new, unconnected
        // client.
        ftp = security == SECURITY_FTPES ? new FTPSClient(false) : new org.apache.commons.net.ftp.FTPClient();
    }

    public void connect(String host, int port) throws IOException, FTPException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            FTPException refused = refused();
            ftp.disconnect();
            throw refused;
        }
        if (ftp instanceof FTPSClient) {
            ((FTPSClient) ftp).execPBSZ(0);
            ((FTPSClient) ftp).execPROT("P");
        }
        ftp.enterLocalPassiveMode();
    }

    public void login(String username, String password) throws IOException, FTPException {
        if (!ftp.login(username, password)) {
            throw refused();
        }
    }

    /**
     * For the transfers that follow; any type but TYPE_BINARY is sent as text.
     */
    public void setType(int type) throws IOException, FTPException {
        // ftp4j's TYPE_AUTO, which picks text or binary by file extension, is sent as text here.
        // The TYPE command also goes to the server at once, whereas ftp4j only stores the choice
        // for later transfers.
        if (!ftp.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE)) {
            throw refused();
        }
    }

    public void changeDirectory(String path) throws IOException, FTPException {
        if (!ftp.changeWorkingDirectory(path)) {
            throw refused();
        }
    }

    public String currentDirectory() throws IOException, FTPException {
        String path = ftp.printWorkingDirectory();
        if (path == null) {
            throw refused();
        }
        return path;
    }

    public FTPFile[] list() throws IOException {
        org.apache.commons.net.ftp.FTPFile[] entries = ftp.listFiles();
        FTPFile[] list = new FTPFile[entries.length];
        for (int i = 0; i < entries.length; i++) {
            list[i] = new FTPFile(entries[i].getName(), entries[i].isDirectory() ? FTPFile.TYPE_DIRECTORY : FTPFile.TYPE_FILE);
        }
        return list;
    }

    public void createDirectory(String name) throws IOException, FTPException {
        if (!ftp.makeDirectory(name)) {
            throw refused();
        }
    }

    public long fileSize(String name) throws IOException, FTPException {
        String size = ftp.getSize(name);
        if (size == null) {
            throw refused();
        }
        return Long.parseLong(size.trim());
    }

    /**
     * Stores the file under its own name in the current directory.
     */
    public void upload(File file, FTPDataTransferListener listener) throws IOException, FTPException {
        upload(file, 0, listener);
    }

    /**
     * Resumes an upload: the first restartAt bytes of the file are taken as already on the server
     * (REST), the rest is sent after them.
     */
    public void upload(File file, long restartAt, FTPDataTransferListener listener) throws IOException, FTPException {
        InputStream in = new FileInputStream(file);
        try {
            in.skip(restartAt);
            ftp.setRestartOffset(restartAt);
            OutputStream out = ftp.storeFileStream(file.getName());
            if (out == null) {
                throw refused();
            }
            listener.started();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    listener.transferred(read);
                }
                out.close();
            } catch (IOException ex) {
                listener.failed();
                throw ex;
            }
            if (!ftp.completePendingCommand()) {
                listener.failed();
                throw refused();
            }
            listener.completed();
        } finally {
            in.close();
        }
    }

    /**
     * @param sendQuitCommand true says goodbye to the server (QUIT) before closing the connection
     */
    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }

    private FTPException refused() {
        return new FTPException(ftp.getReplyString().trim());
    }
}
