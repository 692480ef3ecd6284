/*
 * Writes a signer certificate to a PEM file named after its serial number, then shows a toast with
 * the path and returns the file.
 */
package verifier.app.core.export;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import la.sbg.laokycverifier.R;

/** Saves a signer certificate as a PEM file in the app's external files folder. */
public class CertificateExporter {

    public static File export(Activity activity, X509Certificate certificate) throws IOException, CertificateEncodingException {
        // The MIME encoder breaks the DER bytes into 64-character lines and adds no separator at
        // the end, hence the newline before the footer.
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        // The serial is written in hex, so serial 255 gives ff.pem; exporting a certificate with
        // the same serial overwrites the file.
        File file = new File(activity.getExternalFilesDir(null), certificate.getSerialNumber().toString(16) + ".pem");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PEM text is pure ASCII, so this encoding loses nothing.
            out.write(pem.getBytes(StandardCharsets.US_ASCII));
        }
        // A Toast needs a looper thread, so call this method on the main thread.
        Toast.makeText(activity, activity.getString(R.string.certificate_saved, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        return file;
    }
}
