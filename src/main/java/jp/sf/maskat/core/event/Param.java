/*
 * Holds the settings of an event's outgoing message: a root node name, a namespace and a SOAP
 * flag, each kept in a field with a plain getter and setter and no checks.
 */
package jp.sf.maskat.core.event;

/**
 * イベントのパラメータ（送信電文）のクラスです。
 */
public class Param {

    /** ルートノード名 */
    private String rootNode;

    /** ネームスペース */
    private String ns;

    /** SOAP */
    private boolean soap;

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

}
