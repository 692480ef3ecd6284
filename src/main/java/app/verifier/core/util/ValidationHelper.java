package app.verifier.core.util;

import android.app.Activity;
import android.app.AlertDialog;

import dgca.verifier.app.decoder.model.VerificationResult;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import la.sbg.laokycverifier.R;
import la.sbg.laokycverifier.model.InnerVerificationResult;
import la.sbg.laokycverifier.model.ValueSet;

/** Zone, value set map and the verification dialog shared by the scan and info screens. */
public class ValidationHelper {

    public static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    /** Value set id -> the codes it lists, as the rules engine reads them. */
    public static Map<String, List<String>> buildValueSetMap(List<ValueSet> valueSets) {
        Map<String, List<String>> map = new HashMap<>();
        for (ValueSet valueSet : valueSets) {
            map.put(valueSet.getValueSetId(), new ArrayList<>(valueSet.getValueSetValues().keySet()));
        }
        return map;
    }

    /** Tells whether the code is valid and, if not, why. inner is null when decoding failed. */
    public static void showVerificationDialog(Activity activity, VerificationResult result, InnerVerificationResult inner) {
        boolean valid = result.isValid() && inner != null && inner.isValid();
        StringBuilder message = new StringBuilder();
        if (inner == null || inner.isNoPublicKeysFound() || !result.getCoseVerified()) {
            message.append(activity.getString(R.string.verification_signature_failed)).append('\n');
        }
        if (inner != null && inner.isCertificateExpired()) {
            message.append(activity.getString(R.string.verification_signer_expired)).append('\n');
        }
        if (result.getRulesValidationFailed()) {
            message.append(activity.getString(R.string.verification_rules_failed));
        }
        new AlertDialog.Builder(activity)
                .setTitle(valid ? R.string.verification_valid : R.string.verification_not_valid)
                .setMessage(valid ? null : message.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
