package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPException: the FTP server refused a command; the message is its reply
 * (code and text).
 */
public class FTPException extends Exception {

    /**
     * Keeps only the reply text, with no getCode() as ftp4j has.
     */
    FTPException(String reply) {
        super(reply);
    }
}
