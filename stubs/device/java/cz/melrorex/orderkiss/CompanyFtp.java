package cz.melrorex.orderkiss;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;

/**
 * Stand-in for the company's FTP server that APIService.Upload sends the photos to: Apache
 * FtpServer on loopback port 21, with the one account that the back office hands out at the
 * unit's activation, whose home (and the server's "/") is the given folder.
 */
public final class CompanyFtp implements AutoCloseable {

    private final FtpServer server;

    public CompanyFtp(File root, String login, String password) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(InetAddress.getLoopbackAddress().getHostAddress());
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(login);
        user.setPassword(password);
        user.setHomeDirectory(root.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    @Override
    public void close() {
        server.stop();
    }
}
