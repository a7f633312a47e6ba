/*
 * Two static methods taking a Connection.Request; both throw UnsupportedOperationException before
 * using any argument, so neither ever returns.
 */
package org.jsoup;

import org.jsoup.helper.RequestAuthenticator;

public final class b_2 {

    public static Connection.Request a(Connection.Request request, RequestAuthenticator authenticator) {
        throw new UnsupportedOperationException();
    }

    public static RequestAuthenticator b(Connection.Request request) {
        throw new UnsupportedOperationException();
    }
}
