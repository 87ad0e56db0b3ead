package jp.sf.maskat.ui.views.properties.tabbed.beanwrapper;

import jp.sf.maskat.core.event.Param;
import jp.sf.maskat.ui.views.properties.tabbed.treenodewrapper.ITreeNode;

/**
 * パラメータをラップするツリーノードのクラスです。
 */
public class ParamTreeNode implements ITreeNode {

    /** パラメータ */
    private Param param;

    /**
     * コンストラクタです。
     * 
     * @param param
     *            パラメータ
     */
    public ParamTreeNode(Param param) {
        this.param = param;
    }

    /**
     * {@inheritDoc}
     */
    public Object getBean() {
        return this.param;
    }

    /**
     * {@inheritDoc}
     */
    public String getText() {
        // The label is the root node name; a null root node shows as an empty label.
        return this.param.getRootNode() != null ? this.param.getRootNode() : "";
    }

}
