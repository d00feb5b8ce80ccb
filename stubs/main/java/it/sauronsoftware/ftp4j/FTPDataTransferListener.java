package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPDataTransferListener: told of the course of one upload by FTPClient.
 */
public interface FTPDataTransferListener {

    void started();

    /**
     * @param length bytes sent since the last call
     */
    void transferred(int length);

    void completed();

    /**
     * Never called by this FTPClient, which has no way to abort a transfer.
     */
    void aborted();

    void failed();
}
