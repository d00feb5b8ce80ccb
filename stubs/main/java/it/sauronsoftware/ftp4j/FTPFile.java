package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPFile: one entry of a directory listing (FTPClient.list()).
 */
public class FTPFile {

    /**
     * Has no TYPE_LINK as ftp4j does, so links are listed as files.
     */
    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;

    private final String name;
    private final int type;

    FTPFile(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
