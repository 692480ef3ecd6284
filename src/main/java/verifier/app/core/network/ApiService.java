/*
 * Declares the Retrofit calls the app makes to its rules, verifier and issuance servers. Each
 * method's @Url parameter carries the full address, so no base URL is joined in. Every method
 * returns an unstarted Call for the caller to run. Signer updates come back as a raw ResponseBody
 * and send a resume token header, and claimWallet alone posts a body.
 */
package verifier.app.core.network;

import java.util.List;

import la.sbg.laokycverifier.model.ClaimRequest;
import la.sbg.laokycverifier.model.ClaimResponse;
import la.sbg.laokycverifier.model.RuleIdentifier;
import la.sbg.laokycverifier.model.RuleLocal;
import la.sbg.laokycverifier.model.ValueSet;
import la.sbg.laokycverifier.model.ValueSets;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The rules, verifier and issuance servers' calls; every call takes its full URL. */
public interface ApiService {
    @GET
    Call<List<String>> getCountryList(@Url String url);

    @GET
    Call<List<RuleIdentifier>> getRuleList(@Url String url);

    @GET
    Call<RuleLocal> getRule(@Url String url);

    @GET
    Call<List<ValueSets>> getValueSetList(@Url String url);

    @GET
    Call<ValueSet> getValueSet(@Url String url);

    @GET
    Call<List<String>> getSignerCertificateStatus(@Url String url);

    @GET
    Call<ResponseBody> getSignerCertificateUpdate(@Header("X-RESUME-TOKEN") String resumeToken, @Url String url);

    @POST
    Call<ClaimResponse> claimWallet(@Url String url, @Body ClaimRequest request);
}
