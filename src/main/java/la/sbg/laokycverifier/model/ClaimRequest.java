/*
 * Carries a wallet claim both as JSON and between screens. Jackson writes the six annotated fields
 * under their JSON names and skips getter detection, so only these fields appear. As a Parcelable
 * it travels in an Intent. writeToParcel and CREATOR must keep the same order of seven strings,
 * with the public key split into its type and its value.
 */
package la.sbg.laokycverifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Wallet claim sent to the issuance server; passed to the result screen as an extra. Only the fields are JSON. */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClaimRequest implements Parcelable {
    /**
     * dgci is final and has no setter; every other field can be replaced after construction
     * through its setter.
     */
    @JsonProperty("DGCI")
    private final String dgci;
    @JsonProperty("TANHash")
    private String tanHash;
    @JsonProperty("certhash")
    private String certhash;
    @JsonProperty("publicKey")
    private PublicKeyData publicKey;
    @JsonProperty("signature")
    private String signature;
    @JsonProperty("sigAlg")
    private String sigAlg;

    public ClaimRequest(String dgci, String tanHash, String certhash, PublicKeyData publicKey, String signature, String sigAlg) {
        this.dgci = dgci;
        this.tanHash = tanHash;
        this.certhash = certhash;
        this.publicKey = publicKey;
        this.signature = signature;
        this.sigAlg = sigAlg;
    }

    public void setTANHash(String tanHash) {
        this.tanHash = tanHash;
    }

    public void setCerthash(String certhash) {
        this.certhash = certhash;
    }

    public void setPublicKey(PublicKeyData publicKey) {
        this.publicKey = publicKey;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSigAlg(String sigAlg) {
        this.sigAlg = sigAlg;
    }

    /**
     * No file descriptors are written, so no special content is reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(dgci);
        out.writeString(tanHash);
        out.writeString(certhash);
        // A null key is written as two nulls, which createFromParcel turns back into a null key.
        out.writeString(publicKey == null ? null : publicKey.getType());
        out.writeString(publicKey == null ? null : publicKey.getValue());
        out.writeString(signature);
        out.writeString(sigAlg);
    }

    public static final Creator<ClaimRequest> CREATOR = new Creator<ClaimRequest>() {
        @Override
        public ClaimRequest createFromParcel(Parcel in) {
            String dgci = in.readString(), tanHash = in.readString(), certhash = in.readString();
            String keyType = in.readString(), keyValue = in.readString();
            // A PublicKeyData whose type and value are both null writes the same as a null key, so
            // it also comes back as null; a key with only one part null is rebuilt with that part
            // null.
            PublicKeyData key = keyType == null && keyValue == null ? null : new PublicKeyData(keyType, keyValue);
            // The two remaining reads are evaluated left to right as arguments, matching the write
            // order of signature and then sigAlg.
            return new ClaimRequest(dgci, tanHash, certhash, key, in.readString(), in.readString());
        }

        @Override
        public ClaimRequest[] newArray(int size) {
            return new ClaimRequest[size];
        }
    };
}
