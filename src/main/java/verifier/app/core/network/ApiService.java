package verifier.app.core.network;

import java.util.List;

import la.sbg.laokycverifier.model.ClaimRequest;
import la.sbg.laokycverifier.model.ClaimResponse;
import la.sbg.laokycverifier.model.RuleIdentifier;
import la.sbg.laokycverifier.model.RuleLocal;
import la.sbg.laokycverifier.model.ValueSet;
import la.sbg.laokycverifier.model.ValueSets;

import m.g0;
import p.d_2;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The rules, verifier and issuance servers' calls; every call takes its full URL. */
public interface ApiService {
    @GET
    d_2<List<String>> getCountryList(@Url String url);

    @GET
    d_2<List<RuleIdentifier>> getRuleList(@Url String url);

    @GET
    d_2<RuleLocal> getRule(@Url String url);

    @GET
    d_2<List<ValueSets>> getValueSetList(@Url String url);

    @GET
    d_2<ValueSet> getValueSet(@Url String url);

    @GET
    d_2<List<String>> getSignerCertificateStatus(@Url String url);

    @GET
    d_2<g0> getSignerCertificateUpdate(@Header("X-RESUME-TOKEN") String resumeToken, @Url String url);

    @POST
    d_2<ClaimResponse> claimWallet(@Url String url, @Body ClaimRequest request);
}
