/*
 * An immutable row of the wallet table, built by WalletDatabase from a query or by a caller before
 * addItem. qrCode and tan hold whatever text the caller supplied, since the class does no encoding
 * itself.
 */
package la.sbg.laokycverifier.model;

/** A claimed certificate kept in the wallet; qrCode and tan are stored encrypted. */
public class WalletItem {
    /**
     * Boxed so an item not yet stored can carry null; addItem ignores this value and the database
     * assigns the id.
     */
    private final Integer id;
    private final String type;
    private final String name;
    private final String qrCode;
    private final String tan;
    private final String date;
    private final String kid;

    /**
     * The argument order follows WalletDatabase.COLUMNS, which builds items by position.
     */
    public WalletItem(Integer id, String type, String name, String qrCode, String tan, String date, String kid) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.qrCode = qrCode;
        this.tan = tan;
        this.date = date;
        this.kid = kid;
    }

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getTan() {
        return tan;
    }

    public String getDate() {
        return date;
    }

    public String getKid() {
        return kid;
    }
}
