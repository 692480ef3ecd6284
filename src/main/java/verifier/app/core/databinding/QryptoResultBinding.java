/*
 * Looks up every view of the result layout once, by id, and keeps them in final fields for the
 * screen code to fill. inflate builds the layout and bind wraps an existing root; both end in the
 * private constructor.
 */
package verifier.app.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import la.sbg.laokycverifier.R;

/** View binding of layout/qrypto_result.xml. */
public final class QryptoResultBinding {
    /**
     * The layout's root; bind requires it to be a ScrollView.
     */
    private final ScrollView rootView;
    /**
     * The fields follow the layout ids one to one, so renaming an id means renaming its lookup in
     * the constructor.
     */
    public final ImageView qrImage;
    public final TextView nameText;
    public final TextView familyNameText;
    public final TextView givenNameText;
    public final TextView dateOfBirthText;
    public final TextView versionText;
    public final TextView typeText;
    public final TextView diseaseText;
    public final TextView certCountryText;
    public final TextView localCountryText;
    public final TextView issuerText;
    public final TextView identifierText;
    /**
     * The vaccination fields come as pairs of a LinearLayout and a TextView, each found by its own
     * id.
     */
    public final LinearLayout vaccineLayout;
    public final TextView vaccineText;
    public final LinearLayout medicineLayout;
    public final TextView medicineText;
    public final LinearLayout manufacturerLayout;
    public final TextView manufacturerText;
    public final LinearLayout vaccineDateLayout;
    public final TextView vaccineDateText;
    public final LinearLayout validFromLayout;
    public final TextView validFromText;
    public final LinearLayout validUntilLayout;
    public final TextView validUntilText;
    /**
     * The test fields use the same pairing of a layout and a text view.
     */
    public final LinearLayout testDateLayout;
    public final TextView testDateText;
    public final LinearLayout testTypeLayout;
    public final TextView testTypeText;
    public final LinearLayout testResultLayout;
    public final TextView testResultText;
    /**
     * tanText has no layout field paired with it.
     */
    public final TextView tanText;
    /**
     * No listener is set here; the binding only finds the buttons.
     */
    public final Button walletButton;
    public final Button submitButton;
    public final Button certificateButton;
    public final Button backButton;

    /**
     * Private, so instances come only from bind or inflate.
     */
    private QryptoResultBinding(ScrollView rootView) {
        this.rootView = rootView;
        // findViewById searches the root and its children and returns null for an id the layout
        // lacks, so any field can be null if its view is missing.
        qrImage = rootView.findViewById(R.id.qr_image);
        nameText = rootView.findViewById(R.id.name_text);
        familyNameText = rootView.findViewById(R.id.family_name_text);
        givenNameText = rootView.findViewById(R.id.given_name_text);
        dateOfBirthText = rootView.findViewById(R.id.date_of_birth_text);
        versionText = rootView.findViewById(R.id.version_text);
        typeText = rootView.findViewById(R.id.type_text);
        diseaseText = rootView.findViewById(R.id.disease_text);
        certCountryText = rootView.findViewById(R.id.cert_country_text);
        localCountryText = rootView.findViewById(R.id.local_country_text);
        issuerText = rootView.findViewById(R.id.issuer_text);
        identifierText = rootView.findViewById(R.id.identifier_text);
        vaccineLayout = rootView.findViewById(R.id.vaccine_layout);
        vaccineText = rootView.findViewById(R.id.vaccine_text);
        medicineLayout = rootView.findViewById(R.id.medicine_layout);
        medicineText = rootView.findViewById(R.id.medicine_text);
        manufacturerLayout = rootView.findViewById(R.id.manufacturer_layout);
        manufacturerText = rootView.findViewById(R.id.manufacturer_text);
        vaccineDateLayout = rootView.findViewById(R.id.vaccine_date_layout);
        vaccineDateText = rootView.findViewById(R.id.vaccine_date_text);
        validFromLayout = rootView.findViewById(R.id.valid_from_layout);
        validFromText = rootView.findViewById(R.id.valid_from_text);
        validUntilLayout = rootView.findViewById(R.id.valid_until_layout);
        validUntilText = rootView.findViewById(R.id.valid_until_text);
        testDateLayout = rootView.findViewById(R.id.test_date_layout);
        testDateText = rootView.findViewById(R.id.test_date_text);
        testTypeLayout = rootView.findViewById(R.id.test_type_layout);
        testTypeText = rootView.findViewById(R.id.test_type_text);
        testResultLayout = rootView.findViewById(R.id.test_result_layout);
        testResultText = rootView.findViewById(R.id.test_result_text);
        tanText = rootView.findViewById(R.id.tan_text);
        walletButton = rootView.findViewById(R.id.wallet_button);
        submitButton = rootView.findViewById(R.id.submit_button);
        certificateButton = rootView.findViewById(R.id.certificate_button);
        backButton = rootView.findViewById(R.id.back_button);
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static QryptoResultBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root's layout parameters are not resolved here; the caller
        // adds getRoot() to a container or sets it as the content view.
        return bind(inflater.inflate(R.layout.qrypto_result, null, false));
    }

    public static QryptoResultBinding bind(View rootView) {
        // Throws ClassCastException when the root view is not a ScrollView.
        return new QryptoResultBinding((ScrollView) rootView);
    }
}
