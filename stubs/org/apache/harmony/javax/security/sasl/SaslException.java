// Stand-in for org.apache.harmony.javax.security.sasl.SaslException (the SASL exception of the
// Android build of Smack), which net.NetworkRequest and support.util.NetworkRequest catch around
// the XMPP login.
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

public class SaslException extends IOException {
    public SaslException(String detail) {
        super(detail);
    }

    public SaslException(String detail, Throwable cause) {
        super(detail, cause);
    }
}
