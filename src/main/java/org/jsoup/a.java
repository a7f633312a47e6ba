/*
 * Static helpers that take a Connection: the two url overloads call newRequest on it and set the
 * url on the result, while the authenticator overload always throws.
 */
package org.jsoup;

import java.net.URL;

import org.jsoup.helper.RequestAuthenticator;

public final class a {

    public static Connection b(Connection connection, String url) {
        return connection.newRequest().url(url);
    }

    public static Connection c(Connection connection, URL url) {
        return connection.newRequest().url(url);
    }

    /**
     * Never returns: it throws UnsupportedOperationException without reading either argument.
     */
    public static Connection a(Connection connection, RequestAuthenticator authenticator) {
        throw new UnsupportedOperationException();
    }
}
