package jp.sf.maskat.ui.views.properties.tabbed.beanwrapper;

import jp.sf.maskat.core.event.Result;
import jp.sf.maskat.ui.views.properties.tabbed.treenodewrapper.ITreeNode;

/**
 * 結果をラップするツリーノードのクラスです。
 */
public class ResultTreeNode implements ITreeNode {

    /** 結果 */
    private Result result;

    /**
     * コンストラクタです。
     * 
     * @param result
     *            結果
     */
    public ResultTreeNode(Result result) {
        this.result = result;
    }

    /**
     * {@inheritDoc}
     */
    public Object getBean() {
        return this.result;
    }

    /**
     * {@inheritDoc}
     */
    public String getText() {
        // The label is the root node name; a null root node shows as an empty label.
        return this.result.getRootNode() != null ? this.result.getRootNode() : "";
    }

}
