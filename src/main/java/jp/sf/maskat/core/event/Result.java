/*
 * Holds the settings of an event's incoming message: the same root node name, namespace and SOAP
 * flag as Param, plus an onErrorTele string, each with a plain getter and setter.
 */
package jp.sf.maskat.core.event;

/**
 * イベントの結果（受信電文）のクラスです。
 */
public class Result {

    /** ルートノード名 */
    private String rootNode;

    /** ネームスペース */
    private String ns;

    /** SOAP */
    private boolean soap;

    /** コールバック定義 */
    private String onErrorTele;

    public String getRootNode() {
        return this.rootNode;
    }

    public void setRootNode(String rootNode) {
        this.rootNode = rootNode;
    }

    public String getNs() {
        return this.ns;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }

    public boolean isSoap() {
        return this.soap;
    }

    public void setSoap(boolean soap) {
        this.soap = soap;
    }

    public String getOnErrorTele() {
        return this.onErrorTele;
    }

    /**
     * Stores the value exactly as given; null and an empty string are both accepted and kept
     * apart.
     */
    public void setOnErrorTele(String onErrorTele) {
        this.onErrorTele = onErrorTele;
    }

}
