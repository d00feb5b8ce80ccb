package cz.melrorex.orderkiss;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;

/**
 * Stand-in for the company's FTP server that APIService.Upload sends the photos to: Apache
 * FtpServer on loopback port 21, with the one account that the back office hands out at the
 * unit's activation, whose home (and the server's "/") is the given folder. It offers explicit TLS
 * (AUTH TLS) with the certificate of backoffice.p12; a server for secure transfer only refuses to
 * log in a client that has not made the connection secure first.
 */
public final class CompanyFtp implements AutoCloseable {

    private final FtpServer server;

    public CompanyFtp(File root, String login, String password, boolean secureOnly) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(InetAddress.getLoopbackAddress().getHostAddress());
        listener.setPort(21);
        SslConfigurationFactory tls = new SslConfigurationFactory();
        tls.setKeystoreFile(new File(CompanyFtp.class.getResource("backoffice.p12").toURI()));
        tls.setKeystoreType("PKCS12");
        tls.setKeystorePassword("orderkiss");
        listener.setSslConfiguration(tls.createSslConfiguration());
        if (secureOnly) {
            factory.getFtplets().put("secureOnly", new DefaultFtplet() {
                @Override
                public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws IOException, FtpException {
                    if (request.getCommand().equals("USER") && !session.isSecure()) {
                        session.write(new DefaultFtpReply(530, "Secure connection required (AUTH TLS)."));
                        return FtpletResult.SKIP;
                    }
                    return FtpletResult.DEFAULT;
                }
            });
        }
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
