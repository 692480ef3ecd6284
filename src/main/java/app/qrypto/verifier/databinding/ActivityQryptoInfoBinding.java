/*
 * Holds direct references to the views of the info screen's layout, so the screen can fill and
 * toggle them without looking them up again. A caller gets one from inflate, which inflates the
 * layout without a parent, or from bind on a root it already has. Both end in the private
 * constructor, which looks up each view id once under the root. getRoot returns that ScrollView
 * for use as the screen's content. Several fields come in pairs of a LinearLayout and a TextView
 * for the same item.
 */
package app.qrypto.verifier.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import la.sbg.laokycverifier.R;

/** View binding of layout/activity_qrypto_info.xml. */
public final class ActivityQryptoInfoBinding {
    /**
     * The root the binding was made for; every other view field was looked up beneath it.
     */
    private final ScrollView rootView;
    /**
     * Each view field is final and set once in the constructor; findViewById returns null for an
     * id the layout lacks, so such a field would be null.
     */
    public final LinearLayout layoutVerified;
    public final ImageView imageQrCode;
    public final LinearLayout layoutWallet;
    public final TextView textTan;
    public final TextView textFullName;
    public final TextView textFamilyName;
    public final TextView textGivenName;
    public final TextView textDateOfBirth;
    public final TextView textVersion;
    public final TextView textCertificateType;
    public final TextView textDisease;
    public final TextView textCountry;
    public final TextView textIssuer;
    public final TextView textCertificateId;
    /**
     * From here on most fields come in pairs for one item, e.g. layoutValidFrom with
     * textValidFrom, or layoutTestResult with textTestResult.
     */
    public final LinearLayout layoutVaccine;
    public final TextView textVaccine;
    public final LinearLayout layoutMedicinalProduct;
    public final TextView textMedicinalProduct;
    public final LinearLayout layoutManufacturer;
    public final TextView textManufacturer;
    public final LinearLayout layoutVaccinationDate;
    public final TextView textVaccinationDate;
    public final LinearLayout layoutValidFrom;
    public final TextView textValidFrom;
    public final LinearLayout layoutValidUntil;
    public final TextView textValidUntil;
    public final LinearLayout layoutCollectionDate;
    public final TextView textCollectionDate;
    public final LinearLayout layoutTestType;
    public final TextView textTestType;
    public final LinearLayout layoutTestResult;
    public final TextView textTestResult;
    /**
     * The three buttons are looked up like the other views; this class sets no listeners on them.
     */
    public final Button buttonVerify;
    public final Button buttonResult;
    public final Button buttonBack;
    /**
     * The root itself, exposed as a public field next to getRoot.
     */
    public final ScrollView scrollView;

    /**
     * Private, so instances come only from bind or inflate; every lookup assumes the root's layout
     * contains these ids.
     */
    private ActivityQryptoInfoBinding(ScrollView rootView) {
        this.rootView = rootView;
        layoutVerified = rootView.findViewById(R.id.layout_verified);
        imageQrCode = rootView.findViewById(R.id.image_qr_code);
        layoutWallet = rootView.findViewById(R.id.layout_wallet);
        textTan = rootView.findViewById(R.id.text_tan);
        textFullName = rootView.findViewById(R.id.text_full_name);
        textFamilyName = rootView.findViewById(R.id.text_family_name);
        textGivenName = rootView.findViewById(R.id.text_given_name);
        textDateOfBirth = rootView.findViewById(R.id.text_date_of_birth);
        textVersion = rootView.findViewById(R.id.text_version);
        textCertificateType = rootView.findViewById(R.id.text_certificate_type);
        textDisease = rootView.findViewById(R.id.text_disease);
        textCountry = rootView.findViewById(R.id.text_country);
        textIssuer = rootView.findViewById(R.id.text_issuer);
        textCertificateId = rootView.findViewById(R.id.text_certificate_id);
        layoutVaccine = rootView.findViewById(R.id.layout_vaccine);
        textVaccine = rootView.findViewById(R.id.text_vaccine);
        layoutMedicinalProduct = rootView.findViewById(R.id.layout_medicinal_product);
        textMedicinalProduct = rootView.findViewById(R.id.text_medicinal_product);
        layoutManufacturer = rootView.findViewById(R.id.layout_manufacturer);
        textManufacturer = rootView.findViewById(R.id.text_manufacturer);
        layoutVaccinationDate = rootView.findViewById(R.id.layout_vaccination_date);
        textVaccinationDate = rootView.findViewById(R.id.text_vaccination_date);
        layoutValidFrom = rootView.findViewById(R.id.layout_valid_from);
        textValidFrom = rootView.findViewById(R.id.text_valid_from);
        layoutValidUntil = rootView.findViewById(R.id.layout_valid_until);
        textValidUntil = rootView.findViewById(R.id.text_valid_until);
        layoutCollectionDate = rootView.findViewById(R.id.layout_collection_date);
        textCollectionDate = rootView.findViewById(R.id.text_collection_date);
        layoutTestType = rootView.findViewById(R.id.layout_test_type);
        textTestType = rootView.findViewById(R.id.text_test_type);
        layoutTestResult = rootView.findViewById(R.id.layout_test_result);
        textTestResult = rootView.findViewById(R.id.text_test_result);
        buttonVerify = rootView.findViewById(R.id.button_verify);
        buttonResult = rootView.findViewById(R.id.button_result);
        buttonBack = rootView.findViewById(R.id.button_back);
        // Assigned from the root rather than looked up, because the root is itself the ScrollView.
        scrollView = rootView;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * The parent is null and nothing is attached, so the returned view is detached until the
     * caller places it.
     */
    public static ActivityQryptoInfoBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_qrypto_info, null, false));
    }

    /**
     * The cast throws ClassCastException unless rootView is a ScrollView, so this must be given
     * the root of this layout.
     */
    public static ActivityQryptoInfoBinding bind(View rootView) {
        return new ActivityQryptoInfoBinding((ScrollView) rootView);
    }
}
