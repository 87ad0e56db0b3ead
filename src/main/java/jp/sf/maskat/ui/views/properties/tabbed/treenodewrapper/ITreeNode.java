package jp.sf.maskat.ui.views.properties.tabbed.treenodewrapper;

/**
 * イベントのマスターツリーのノードのインタフェースです。
 */
public interface ITreeNode {

    /**
     * ノードがラップするビーンを返します。
     * 
     * @return ビーン
     */
    Object getBean();

    /**
     * ツリーに表示するラベルを返します。
     * 
     * @return ラベル
     */
    String getText();

}
