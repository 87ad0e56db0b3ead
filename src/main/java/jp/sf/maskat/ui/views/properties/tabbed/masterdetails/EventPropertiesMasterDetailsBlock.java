/*
 * Builds an Eclipse Forms master/details view of one event. The master side is a flat,
 * single-select tree of two nodes wrapping the Param and the Result, and the details side shows
 * the page registered for the selected node's class. A tree selection first hands the node's bean
 * to its page and marks that page stale, then is forwarded through the managed form so the details
 * part can switch pages. The node array is static, so every instance shares it, and the last
 * createMasterPart call decides what getTreeNode searches.
 */
package jp.sf.maskat.ui.views.properties.tabbed.masterdetails;

import java.beans.PropertyDescriptor;

import jp.sf.maskat.core.event.Param;
import jp.sf.maskat.core.event.Result;
import jp.sf.maskat.ui.views.properties.tabbed.beanwrapper.ParamTreeNode;
import jp.sf.maskat.ui.views.properties.tabbed.beanwrapper.ResultTreeNode;
import jp.sf.maskat.ui.views.properties.tabbed.treenodewrapper.ITreeNode;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * イベントのプロパティのマスター／詳細ブロックのクラスです。
 */
public class EventPropertiesMasterDetailsBlock extends MasterDetailsBlock {

    /** ブロックが表示するツリーノード */
    private static ITreeNode[] treeNodes = new ITreeNode[0];

    /** パラメータ */
    private Param param;

    /** 結果 */
    private Result result;

    /** マスターのツリービューア */
    private TreeViewer treeViewer;

    /** パラメータの詳細編集ページ */
    private ParamDetailsPage paramDetailsPage;

    /** 結果の詳細編集ページ */
    private ResultDetailsPage resultDetailsPage;

    /**
     * コンストラクタです。
     * 
     * @param param
     *            パラメータ
     * @param result
     *            結果
     */
    public EventPropertiesMasterDetailsBlock(Param param, Result result) {
        // Only keeps the beans; no widget or node exists until createContent runs
        // createMasterPart.
        this.param = param;
        this.result = result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createMasterPart(final IManagedForm managedForm,
            Composite parent) {
        FormToolkit toolkit = managedForm.getToolkit();
        Section section = toolkit.createSection(parent, Section.TITLE_BAR);
        section.setText("Event");
        Composite client = toolkit.createComposite(section);
        client.setLayout(new GridLayout());
        Tree tree = toolkit.createTree(client, SWT.SINGLE);
        tree.setLayoutData(new GridData(GridData.FILL_BOTH));
        toolkit.paintBordersFor(client);
        section.setClient(client);
        // The section is wrapped in a SectionPart and added to the form so it can be named as the
        // source part when the selection is forwarded below.
        final SectionPart sectionPart = new SectionPart(section);
        managedForm.addPart(sectionPart);
        this.treeViewer = new TreeViewer(tree);
        this.treeViewer.setContentProvider(new ITreeContentProvider() {
            // The input must be an Object array; the ITreeNode array set at the end of this method
            // is cast here and shown as the root items.
            public Object[] getElements(Object input) {
                return (Object[]) input;
            }

            public Object[] getChildren(Object element) {
                return new Object[0];
            }

            public Object getParent(Object element) {
                return null;
            }

            public boolean hasChildren(Object element) {
                return false;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput,
                    Object newInput) {
            }
        });
        this.treeViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Each element is an ITreeNode; both node classes label themselves with their
                // bean's root node name, or an empty string when it is null.
                return ((ITreeNode) element).getText();
            }
        });
        // The selected node's bean goes to its page, and the page is marked stale, before the
        // selection reaches the details part, which then refreshes the page from that bean.
        this.treeViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent event) {
                        // With an empty selection the first element is null, neither branch
                        // matches, and the selection is still forwarded.
                        Object node = ((IStructuredSelection) event
                                .getSelection()).getFirstElement();
                        if (node instanceof ParamTreeNode) {
                            EventPropertiesMasterDetailsBlock.this.paramDetailsPage
                                    .setParam((Param) ((ITreeNode) node)
                                            .getBean());
                            // The details part refreshes a stale page when it shows it, and
                            // refresh reruns initializeInterface, so the fields reload even when
                            // the same node is selected again after its bean changed elsewhere.
                            EventPropertiesMasterDetailsBlock.this.paramDetailsPage
                                    .setStaleFlag(true);
                        } else if (node instanceof ResultTreeNode) {
                            EventPropertiesMasterDetailsBlock.this.resultDetailsPage
                                    .setResult((Result) ((ITreeNode) node)
                                            .getBean());
                            EventPropertiesMasterDetailsBlock.this.resultDetailsPage
                                    .setStaleFlag(true);
                        }
                        // The details part picks the page whose registered key matches the
                        // selected node's class, so the page must already hold its bean by this
                        // point.
                        managedForm.fireSelectionChanged(sectionPart, event
                                .getSelection());
                    }
                });
        // The order fixes the tree rows: the Param node is row 0 and the Result node row 1.
        treeNodes = new ITreeNode[] { new ParamTreeNode(this.param),
                new ResultTreeNode(this.result) };
        this.treeViewer.setInput(treeNodes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void registerPages(DetailsPart detailsPart) {
        // Both pages get the master tree viewer; MasterDetailsBlock.createContent runs
        // registerPages after createMasterPart, so the viewer is already set here.
        this.paramDetailsPage = new ParamDetailsPage(this.treeViewer);
        this.resultDetailsPage = new ResultDetailsPage(this.treeViewer);
        detailsPart.registerPage(ParamTreeNode.class, this.paramDetailsPage);
        detailsPart.registerPage(ResultTreeNode.class, this.resultDetailsPage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createToolBarActions(IManagedForm managedForm) {
    }

    /**
     * ビーンのプロパティに値を設定します。
     * 
     * @param treeViewer
     *            ツリービューア
     * @param nodeClass
     *            ビーンをラップするツリーノードのクラス
     * @param bean
     *            ビーン
     * @param property
     *            プロパティ名
     * @param value
     *            値（boolean のプロパティには "true" か "false"）
     */
    public static void setEventProperty(TreeViewer treeViewer,
            Class nodeClass, Object bean, String property, String value) {
        try {
            // The descriptor looks up the JavaBeans getter and setter for the property on the
            // bean's runtime class, for example isSoap and setSoap for soap.
            PropertyDescriptor descriptor = new PropertyDescriptor(property,
                    bean.getClass());
            Object converted = value;
            // Only a primitive boolean property is converted: "true" in any letter case gives
            // true, and any other text or null gives false, so "TRUE" for soap calls
            // setSoap(true). Every other property receives the string as is, including null.
            if (descriptor.getPropertyType() == boolean.class) {
                converted = Boolean.valueOf(value);
            }
            descriptor.getWriteMethod().invoke(bean, converted);
        } catch (Exception e) {
            // Any failure, such as an unknown property, a missing setter or a setter that throws,
            // surfaces as an unchecked IllegalStateException wrapping the cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * ブロックが表示するツリーノードのうち、ビーンをラップするノードを返します。
     * 
     * @param bean
     *            ビーン
     * @param nodeClass
     *            ツリーノードのクラス
     * @return ツリーノード、なければ null
     */
    public static ITreeNode getTreeNode(Object bean, Class nodeClass) {
        // Matching uses the node's class and the identity of the bean, not equals, and returns the
        // first match; before any master part is built the array is empty and the result is null.
        for (ITreeNode treeNode : treeNodes) {
            if (nodeClass.isInstance(treeNode) && treeNode.getBean() == bean) {
                return treeNode;
            }
        }
        return null;
    }

}
