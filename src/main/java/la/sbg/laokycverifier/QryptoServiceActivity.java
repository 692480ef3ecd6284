/*
 * Hosts a three-tab pager and, when created, refreshes locally stored verification data from
 * remote services in the background. refreshData starts two independent chains.
 * fetchAllRemoteConfig replaces the country list, the rule identifiers and rules, and the value
 * sets. fetchCertificateStatus loads the known key ids and then pulls signer certificates one at a
 * time, using a resume token kept in preferences. Results from child activities decide whether the
 * pager is rebuilt and which tab is shown.
 */
package la.sbg.laokycverifier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import verifier.app.core.adapter.QryptoPagerAdapter;
import verifier.app.core.crypto.TextEncryptor;
import verifier.app.core.crypto.TextEncryptorImpl;
import verifier.app.core.database.CertificateDatabase;
import verifier.app.core.database.CountryDatabase;
import verifier.app.core.database.RuleDatabase;
import verifier.app.core.database.RuleIdentifierDatabase;
import verifier.app.core.database.ValueSetDatabase;
import verifier.app.core.databinding.QryptoServiceBinding;
import verifier.app.core.network.ApiClient;
import verifier.app.core.util.CertificateVerifier;

import la.sbg.laokycverifier.model.RuleIdentifier;
import la.sbg.laokycverifier.model.RuleLocal;
import la.sbg.laokycverifier.model.ValueSet;
import la.sbg.laokycverifier.model.ValueSets;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QryptoServiceActivity extends AppCompatActivity {

    private static final String TAG = "QryptoServiceActivity";
    /**
     * Result codes that child activities return. 11 and 12 leave the pager as it is; 13 and 14
     * also choose a tab.
     */
    public static final int RESULT_INFO_CLOSED = 11;
    public static final int RESULT_INFO_CANCELED = 12;
    public static final int RESULT_SWITCH_WALLET = 13;
    public static final int RESULT_SELECT_TAB = 14;
    private final String countryListUrl = "https://rules.example/countrylist";
    private final String rulesUrl = "https://rules.example/rules";
    private final String valueSetsUrl = "https://rules.example/valuesets";
    private final String signerStatusUrl = "https://verifier.example/signercertificateStatus";
    private final String signerUpdateUrl = "https://verifier.example/signercertificateUpdate";
    public QryptoServiceBinding binding;
    /**
     * Replaced by the status response and read by verifyKeyForKid; while it is still empty, every
     * downloaded certificate is rejected.
     */
    private List<String> knownKids = new ArrayList<>();
    private List<ValueSet> valueSets = new ArrayList<>();
    public QryptoPagerAdapter pagerAdapter = null;
    /**
     * Assigned in onCreate before the background refresh starts; it holds the "resume" token
     * between runs.
     */
    private SharedPreferences preferences;

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Tab 0 is scanning, 1 is the wallet and 2 is history; RESULT_SWITCH_WALLET relies on index 1
     * being the wallet.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        switch (position) {
            case 2: {
                tab.setText(getString(R.string.prompt_history));
                tab.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_history));
                break;
            }
            case 1: {
                tab.setText(getString(R.string.prompt_qrypto_wallet));
                tab.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_qr_code_menu_list));
                break;
            }
            case 0: {
                tab.setText("QRYPTO");
                tab.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_scan_qrypto));
                break;
            }
        }
    }

    /**
     * Both calls only enqueue requests, so this returns at once and the work continues in
     * callbacks.
     */
    private void refreshData() {
        fetchAllRemoteConfig();
        fetchCertificateStatus();
    }

    /**
     * A new adapter each time makes the pager rebuild its pages. Swiping is off, so pages change
     * only through tabs or code.
     */
    private void setupPager() {
        pagerAdapter = new QryptoPagerAdapter(this);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.setUserInputEnabled(false);
    }

    /**
     * An unknown kid is rejected without calling the verifier.
     */
    private boolean verifyKeyForKid(String kid, String key) {
        if (knownKids.contains(kid)) {
            return CertificateVerifier.verify(kid, key);
        } else {
            return false;
        }
    }

    /**
     * Each 200 response stores its certificate if accepted, saves the next token and requests
     * again. The chain stops on a failure, on any other code, or when the body cannot be read.
     */
    private void updateSignerCertificate(String resumeToken) {
        ApiClient.getService().getSignerCertificateUpdate(resumeToken, signerUpdateUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "OnFailure: ", t);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    // The response headers carry both the token for the next request and the key
                    // id of the certificate in the body.
                    String newResumeToken = response.headers().get("X-RESUME-TOKEN");
                    String kid = response.headers().get("X-KID");
                    String certificateBytes = "";
                    try {
                        certificateBytes = response.body().string();
                    } catch (IOException e) {
                        // Returning here skips the token save, so the next refresh asks for this
                        // certificate again.
                        return;
                    }
                    // A certificate that fails this check is not stored, but the token still moves
                    // past it.
                    if (verifyKeyForKid(kid, certificateBytes)) {
                        TextEncryptor encoder = new TextEncryptorImpl();
                        CertificateDatabase.saveCertificate(getApplicationContext(), kid, encoder.encrypt(certificateBytes));
                    }

                    // The token is saved before the next request, so a later refresh resumes after
                    // the last certificate received.
                    preferences.edit().putString("resume", newResumeToken).apply();
                    // Continue with the new resume token until the server returns no further update
                    updateSignerCertificate(newResumeToken);
                }
            }
        });
    }

    /**
     * The known kid list must arrive before the update chain starts, because each downloaded
     * certificate is checked against it. The first run sends an empty token.
     */
    private void fetchCertificateStatus() {
        ApiClient.getService().getSignerCertificateStatus(signerStatusUrl).enqueue(new Callback<List<String>>() {
            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                if (response.isSuccessful()) {
                    knownKids = response.body();
                    String resumeToken = preferences.getString("resume", "");
                    CertificateDatabase.updateKidList(getApplicationContext(), knownKids);
                    updateSignerCertificate(resumeToken);
                }
            }
        });
    }

    /**
     * Certificate type and rule type are upper-cased before saving, so stored rules use one case
     * whatever the server sends.
     */
    private void downloadRule(String url) {
        ApiClient.getService().getRule(url).enqueue(new Callback<RuleLocal>() {
            public void onFailure(Call<RuleLocal> call, Throwable th) {
            }

            public void onResponse(Call<RuleLocal> call, @NotNull Response<RuleLocal> response) {
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        RuleLocal ruleLocal = response.body();
                        ruleLocal.setCertificateType(ruleLocal.getCertificateType().toUpperCase());
                        ruleLocal.setType(ruleLocal.getType().toUpperCase());
                        RuleDatabase.saveRule(getApplicationContext(), ruleLocal);
                    }
                }
            }
        });
    }

    /**
     * Stores one downloaded value set; the list handler has already cleared the table.
     */
    private void downloadValueSet(String url) {
        ApiClient.getService().getValueSet(url).enqueue(new Callback<ValueSet>() {
            @Override
            public void onResponse(Call<ValueSet> call, Response<ValueSet> response) {
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        ValueSetDatabase.saveValueSet(getApplicationContext(), response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<ValueSet> call, Throwable t) {

            }
        });
        if (!valueSets.isEmpty()) {
            ValueSetDatabase.clear(getApplicationContext());
            for (ValueSet vs : valueSets) {
                ValueSetDatabase.saveValueSet(getApplicationContext(), vs);
            }
        }
    }

    /**
     * Three independent requests with no ordering between their callbacks.
     */
    private void fetchAllRemoteConfig() {
        ApiClient.getService().getCountryList(countryListUrl).enqueue(new Callback<List<String>>() {
            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
            }

            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    // The country table is cleared first, and then each country is stored in lower
                    // case.
                    CountryDatabase.clear(getApplicationContext());
                    if (CountryDatabase.getCountries(getApplicationContext()) != response.body()) {
                        for (String country : response.body()) {
                            CountryDatabase.addCountry(getApplicationContext(), country.toLowerCase());
                        }
                    }
                }
            }
        });
        ApiClient.getService().getRuleList(rulesUrl).enqueue(new Callback<List<RuleIdentifier>>() {
            @Override
            public void onFailure(Call<List<RuleIdentifier>> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
            }

            @Override
            public void onResponse(Call<List<RuleIdentifier>> call, Response<List<RuleIdentifier>> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    List<RuleIdentifier> rules = response.body();
                    // Entries missing from the fresh list are removed from both tables before the
                    // new identifiers are saved.
                    RuleIdentifierDatabase.removeOutdated(getApplicationContext(), rules);
                    RuleDatabase.removeOutdated(getApplicationContext(), rules);
                    RuleIdentifierDatabase.saveIdentifiers(getApplicationContext(), rules);
                    for (RuleIdentifier ri : rules) {
                        // For country "DE" and hash "abc", the request goes to the rules URL plus
                        // "/de/abc".
                        ri.setCountry(ri.getCountry().toLowerCase());
                        downloadRule(rulesUrl + "/" + ri.getCountry() + "/" + ri.getHash());
                    }
                }
            }
        });
        ApiClient.getService().getValueSetList(valueSetsUrl).enqueue(new Callback<List<ValueSets>>() {
            @Override
            public void onFailure(Call<List<ValueSets>> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
            }

            @Override
            public void onResponse(Call<List<ValueSets>> call, Response<List<ValueSets>> response) {
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        // The table stays empty from this clear until each per-hash download
                        // arrives.
                        ValueSetDatabase.clear(getApplicationContext());
                        for (ValueSets vs : response.body()) {
                            downloadValueSet(valueSetsUrl + "/" + vs.getHash());
                        }
                    }
                }
            }
        });

    }


    /**
     * Passes the current tab so the manage screen can send a position back with RESULT_SELECT_TAB.
     */
    private void onManageClicked(View v) {
        Intent intent = new Intent(getApplicationContext(), ManageQryptoActivity.class);
        intent.putExtra("pos", binding.tabLayout.getSelectedTabPosition());
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result except 11 and 12 rebuilds the pager, including plain OK or canceled
        // results; codes 13 and 14 then rebuild it again and select a tab.
        if (resultCode != RESULT_INFO_CLOSED && resultCode != RESULT_INFO_CANCELED) {
            setupPager();
        }
        if (resultCode == RESULT_SWITCH_WALLET) {
            setupPager();
            binding.viewPager.setCurrentItem(1);
        }
        if (resultCode == RESULT_SELECT_TAB) {
            setupPager();
            // If "pos" is missing, the first tab is shown.
            int pos = data.getIntExtra("pos", 0);
            binding.viewPager.setCurrentItem(pos);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = QryptoServiceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.manageButton.setOnClickListener(v -> onManageClicked(v));
        preferences = getSharedPreferences("qrypto", MODE_PRIVATE);
        binding.backButton.setOnClickListener(v -> onBackClicked(v));
        setupPager();
        // The mediator asks configureTab for each position to set its text and icon.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> configureTab(tab, position)).attach();
        // A single worker thread runs refreshData off the main thread. shutdown lets that one
        // queued task finish and accepts no more.
        ExecutorService refresh = Executors.newSingleThreadExecutor();
        refresh.execute(() -> refreshData());
        refresh.shutdown();
    }
}
