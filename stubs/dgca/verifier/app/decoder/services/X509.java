// Stand-in for the decoder library's X.509 helper; this stand-in checks no certificate-type usages.
package dgca.verifier.app.decoder.services;

public class X509 {
}
