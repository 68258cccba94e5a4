package com.ralletec.in2win.util;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes an Apache DefaultHttpClient whose https connections trust any certificate and any host
 * name. Only for servers whose certificates cannot be validated; it gives no protection against
 * an attacker in the middle.
 */
public class AcceptAnySslClient {

    /**
     * Registers a trust-all socket factory for "https" on port 443 in the given client's scheme
     * registry, and returns a client on the same connection manager and params.
     *
     * The socket factory is built on javax.net.ssl rather than on
     * org.apache.http.conn.ssl.SSLSocketFactory, because android-all carries an old copy of that
     * class without the TrustStrategy constructor.
     */
    public static DefaultHttpClient getAcceptAnySslClient(DefaultHttpClient client)
            throws NoSuchAlgorithmException, KeyManagementException,
            UnrecoverableKeyException, KeyStoreException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());

        ClientConnectionManager connectionManager = client.getConnectionManager();
        connectionManager.getSchemeRegistry().register(
                new Scheme("https", 443, new TrustAllSocketFactory(sslContext.getSocketFactory())));

        return new DefaultHttpClient(connectionManager, client.getParams());
    }

    /**
     * Accepts every certificate chain.
     */
    private static class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Opens TLS sockets from the trust-all context. Host names are never checked, because sockets
     * made straight from an SSLContext do no endpoint identification.
     */
    private static class TrustAllSocketFactory implements SchemeLayeredSocketFactory {
        private final SSLSocketFactory socketFactory;

        TrustAllSocketFactory(SSLSocketFactory socketFactory) {
            this.socketFactory = socketFactory;
        }

        @Override
        public Socket createSocket(HttpParams params) throws IOException {
            return socketFactory.createSocket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpParams params)
                throws IOException {
            Socket sock = socket != null ? socket : createSocket(params);
            if (localAddress != null) {
                sock.bind(localAddress);
            }

            int connectTimeout = HttpConnectionParams.getConnectionTimeout(params);
            int soTimeout = HttpConnectionParams.getSoTimeout(params);
            try {
                sock.setSoTimeout(soTimeout);
                sock.connect(remoteAddress, connectTimeout);
            } catch (SocketTimeoutException e) {
                throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
            }

            if (sock instanceof SSLSocket) {
                ((SSLSocket) sock).startHandshake();
                return sock;
            }
            // A plain socket was passed in, so TLS is layered over it.
            return createLayeredSocket(sock, remoteAddress.getHostName(), remoteAddress.getPort(),
                    params);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port,
                                          HttpParams params) throws IOException {
            SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket, target, port, true);
            sslSocket.startHandshake();
            return sslSocket;
        }

        @Override
        public boolean isSecure(Socket sock) {
            return sock instanceof SSLSocket;
        }
    }
}
