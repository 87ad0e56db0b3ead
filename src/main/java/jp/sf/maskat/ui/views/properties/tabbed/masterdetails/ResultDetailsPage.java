/*
 * Builds and drives the detail form for a Result chosen in the event tree: three stacked sections
 * hold root-node and namespace fields, a SOAP check box and a callback field tied to the
 * onErrorTele property. createContents creates the sections first, then fills each with a
 * three-column composite and attaches listeners that compare the widget value with the Result and,
 * on a difference, pass the property name and value to
 * EventPropertiesMasterDetailsBlock.setEventProperty with the tree viewer and the ResultTreeNode
 * class. update loads all four values into the widgets and clears the dirty flag;
 * initializeInterface also clears the stale flag. setResult must supply a non-null Result before
 * update or any listener runs, since each of them dereferences it. Root-node edits also refresh
 * and reselect the Result's node in the tree.
 */
package jp.sf.maskat.ui.views.properties.tabbed.masterdetails;

import jp.sf.maskat.core.event.Result;
import jp.sf.maskat.ui.Messages;
import jp.sf.maskat.ui.views.properties.tabbed.beanwrapper.ResultTreeNode;
import jp.sf.maskat.ui.views.properties.tabbed.treenodewrapper.ITreeNode;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * 結果条件の詳細編集ページのクラスです。
 */
public class ResultDetailsPage extends AbstractMaskatDetailsPage {

    /** 電文ルートノードのセクションのテキスト */
    private static final String ROOT_NODE_SECTION_TEXT = Messages
            .getString("resultDetails.rootSectionText");

    /** 電文ルートノードのセクションの説明 */
    private static final String ROOT_NODE_SECTION_DESCRIPTION = Messages
            .getString("resultDetails.rootDescription");

    /** SOAPのセクションのテキスト */
    private static final String SOAP_SECTION_TEXT = Messages
            .getString("resultDetails.soapSectionText");

    /** SOAPのセクションの説明 */
    private static final String SOAP_SECTION_DESCRIPTION = Messages
            .getString("resultDetails.soapDescription");

    /** コールバック定義のセクションのテキスト */
    private static final String CALLBACK_FUNCTION_SECTION_TEXT = Messages
            .getString("resultDetails.callbackSectionText");

    /** コールバック定義のセクションの説明 */
    private static final String CALLBACK_FUNCTION_SECTION_DESCRIPTION = Messages
            .getString("resultDetails.callbackDescription");

    /** 結果条件のセクション */
    private Section resultSection;

    /** ルートノード名のテキスト */
    private Text rootNodeText;

    /** ネームスペースのテキスト */
    private Text namespaceText;

    /** SOAPのセクション */
    private Section soapSection;

    /** SOAPのボタン */
    private Button soapButton;

    /** コールバック定義のテキスト */
    private Text callbackFunctionText;

    /** コールバック定義のセクション */
    private Section callbackFunctionSection;

    /** 結果 */
    private Result result;

    /**
     * コンストラクタです。
     * 
     * @param treeViewer
     *            リストのツリービューア
     */
    public ResultDetailsPage(TreeViewer treeViewer) {
        // The viewer is stored in the inherited field so the listeners and updateTreeViewer can
        // pass it on and refresh the node being edited.
        this.masterBlockTreeViewer = treeViewer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createContents(Composite parent) {
        // TableWrapLayout has one column by default, so the three sections stack top to bottom in
        // the order they are created.
        TableWrapLayout layout = new TableWrapLayout();
        layout.topMargin = 0;
        layout.leftMargin = 5;
        layout.rightMargin = 5;
        layout.bottomMargin = 5;
        parent.setLayout(layout);
        FormToolkit toolkit = this.managedForm.getToolkit();
        // The section objects are kept in fields here, unlike the Param page, but after
        // createContents finishes only this method uses them.
        this.resultSection = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.DESCRIPTION);
        this.resultSection.setText(ROOT_NODE_SECTION_TEXT);
        this.resultSection.setDescription(ROOT_NODE_SECTION_DESCRIPTION);
        TableWrapData tableWrapData = new TableWrapData(TableWrapData.FILL,
                TableWrapData.TOP);
        tableWrapData.grabHorizontal = true;
        this.resultSection.setLayoutData(tableWrapData);
        // Each section uses the same FILL plus grabHorizontal layout data, so all three span the
        // full page width.
        this.soapSection = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.DESCRIPTION);
        this.soapSection.setText(SOAP_SECTION_TEXT);
        this.soapSection.setDescription(SOAP_SECTION_DESCRIPTION);
        tableWrapData = new TableWrapData(TableWrapData.FILL,
                TableWrapData.TOP);
        tableWrapData.grabHorizontal = true;
        this.soapSection.setLayoutData(tableWrapData);
        // The callback section is created last, so it sits at the bottom of the page.
        this.callbackFunctionSection = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.DESCRIPTION);
        this.callbackFunctionSection.setText(CALLBACK_FUNCTION_SECTION_TEXT);
        this.callbackFunctionSection
                .setDescription(CALLBACK_FUNCTION_SECTION_DESCRIPTION);
        tableWrapData = new TableWrapData(TableWrapData.FILL,
                TableWrapData.TOP);
        tableWrapData.grabHorizontal = true;
        this.callbackFunctionSection.setLayoutData(tableWrapData);
        // Each composite is created as a child of its section so that setClient at the end of this
        // method can adopt it.
        Composite resultComposite = toolkit.createComposite(this.resultSection);
        // Three columns give each row the pattern label, colon, field, so the root node and
        // namespace rows line up.
        resultComposite.setLayout(new GridLayout(3, false));
        toolkit.createLabel(resultComposite, Messages
                .getString("resultDetails.nodeNameLabel"));
        toolkit.createLabel(resultComposite, ":");
        this.rootNodeText = toolkit.createText(resultComposite, "", SWT.BORDER
                | SWT.SINGLE);
        // Each text field fills its column and takes the spare width, so it widens with the page.
        this.rootNodeText.setLayoutData(new GridData(SWT.FILL, 0, true,
                false));
        toolkit.createLabel(resultComposite, Messages
                .getString("resultDetails.namespaceLabel"));
        toolkit.createLabel(resultComposite, ":");
        this.namespaceText = toolkit.createText(resultComposite, "", SWT.BORDER
                | SWT.SINGLE);
        this.namespaceText.setLayoutData(new GridData(SWT.FILL, 0, true,
                false));
        // The SOAP composite keeps the same three columns; the unlabeled check box sits in the
        // third cell.
        Composite soapComposite = toolkit.createComposite(this.soapSection);
        soapComposite.setLayout(new GridLayout(3, false));
        toolkit.createLabel(soapComposite, Messages
                .getString("resultDetails.soapLabel"));
        toolkit.createLabel(soapComposite, ":");
        this.soapButton = toolkit.createButton(soapComposite, "", SWT.CHECK);
        // The callback field is stored as the onErrorTele property of the Result in the listeners
        // below.
        Composite callbackFunctionComposite = toolkit
                .createComposite(this.callbackFunctionSection);
        callbackFunctionComposite.setLayout(new GridLayout(3, false));
        toolkit.createLabel(callbackFunctionComposite, Messages
                .getString("resultDetails.onErrMsgLabel"));
        toolkit.createLabel(callbackFunctionComposite, ":");
        this.callbackFunctionText = toolkit.createText(
                callbackFunctionComposite, "", SWT.BORDER | SWT.SINGLE);
        this.callbackFunctionText.setLayoutData(new GridData(SWT.FILL, 0, true,
                false));
        // Unlike the Param page, this listener maps empty text to null on every key release and
        // refreshes the tree after every key, even when nothing changed.
        this.rootNodeText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Example: clearing the field with Backspace leaves "" and, if a root node is set,
                // writes null at once instead of waiting for focus loss.
                if (!ResultDetailsPage.this.rootNodeText.getText().equals("")) {
                    if (ResultDetailsPage.this.result.getRootNode() == null
                            || !ResultDetailsPage.this.result.getRootNode()
                                    .equals(
                                            ResultDetailsPage.this.rootNodeText
                                                    .getText())) {
                        EventPropertiesMasterDetailsBlock
                                .setEventProperty(
                                        ResultDetailsPage.this.masterBlockTreeViewer,
                                        ResultTreeNode.class,
                                        ResultDetailsPage.this.result,
                                        "rootNode",
                                        ResultDetailsPage.this.rootNodeText
                                                .getText());
                    }
                } else {
                    // Writes only when a root node is set, so repeated keys in an empty field
                    // leave the model alone.
                    if (ResultDetailsPage.this.result.getRootNode() != null) {
                        EventPropertiesMasterDetailsBlock.setEventProperty(
                                ResultDetailsPage.this.masterBlockTreeViewer,
                                ResultTreeNode.class,
                                ResultDetailsPage.this.result, "rootNode", null);
                    }
                }
                // The caret offset is saved before updateTreeViewer reselects the tree node and is
                // restored afterwards, so typing goes on at the same place with no text selected.
                int oldCaretPosition = ResultDetailsPage.this.rootNodeText
                        .getCaretPosition();
                ResultDetailsPage.this.updateTreeViewer();
                ResultDetailsPage.this.rootNodeText
                        .setSelection(oldCaretPosition);
            }
        });
        // On focus loss the same normalisation runs again, but here the tree is refreshed only
        // when a value was written.
        this.rootNodeText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // The null test comes first so equals is never called on a missing root node.
                if (!ResultDetailsPage.this.rootNodeText.getText().equals("")) {
                    if (ResultDetailsPage.this.result.getRootNode() == null
                            || !ResultDetailsPage.this.result.getRootNode()
                                    .equals(
                                            ResultDetailsPage.this.rootNodeText
                                                    .getText())) {
                        EventPropertiesMasterDetailsBlock
                                .setEventProperty(
                                        ResultDetailsPage.this.masterBlockTreeViewer,
                                        ResultTreeNode.class,
                                        ResultDetailsPage.this.result,
                                        "rootNode",
                                        ResultDetailsPage.this.rootNodeText
                                                .getText());
                        // Refreshing inside the branch means focus loss with no change leaves the
                        // tree selection as it was.
                        ResultDetailsPage.this.updateTreeViewer();
                    }
                } else {
                    // Clears the root node only if one is set; an empty field over a null root
                    // node changes nothing.
                    if (ResultDetailsPage.this.result.getRootNode() != null) {
                        EventPropertiesMasterDetailsBlock.setEventProperty(
                                ResultDetailsPage.this.masterBlockTreeViewer,
                                ResultTreeNode.class,
                                ResultDetailsPage.this.result, "rootNode", null);
                        // The tree is refreshed after clearing so the node label drops the old
                        // root node.
                        ResultDetailsPage.this.updateTreeViewer();
                    }
                }
            }
        });
        // Namespace edits are written on every key release but do not refresh the tree, so the
        // node label is not updated from here.
        this.namespaceText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // The null test comes first so equals is never called on a missing namespace; an
                // empty field is written as "" here, not null.
                if (ResultDetailsPage.this.result.getNs() == null
                        || !ResultDetailsPage.this.result.getNs().equals(
                                ResultDetailsPage.this.namespaceText.getText())) {
                    EventPropertiesMasterDetailsBlock.setEventProperty(
                            ResultDetailsPage.this.masterBlockTreeViewer,
                            ResultTreeNode.class,
                            ResultDetailsPage.this.result, "ns",
                            ResultDetailsPage.this.namespaceText.getText());
                }
            }
        });
        // Focus loss turns empty namespace text into null and stores non-empty text only if it
        // differs.
        this.namespaceText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Example: deleting the namespace and tabbing away writes null through the else
                // branch when a namespace was set.
                if (!ResultDetailsPage.this.namespaceText.getText().equals("")) {
                    if (ResultDetailsPage.this.result.getNs() == null
                            || !ResultDetailsPage.this.result.getNs().equals(
                                    ResultDetailsPage.this.namespaceText
                                            .getText())) {
                        EventPropertiesMasterDetailsBlock.setEventProperty(
                                ResultDetailsPage.this.masterBlockTreeViewer,
                                ResultTreeNode.class,
                                ResultDetailsPage.this.result, "ns",
                                ResultDetailsPage.this.namespaceText.getText());
                    }
                } else {
                    // Clears only a namespace that is set, so repeated focus loss on an empty
                    // field writes nothing.
                    if (ResultDetailsPage.this.result.getNs() != null) {
                        EventPropertiesMasterDetailsBlock.setEventProperty(
                                ResultDetailsPage.this.masterBlockTreeViewer,
                                ResultTreeNode.class,
                                ResultDetailsPage.this.result, "ns", null);
                    }
                }
            }
        });
        // Fires on user clicks only; setSelection in update raises no selection event, so loading
        // the page writes nothing back.
        this.soapButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Comparing the two booleans directly catches both cases: unchecking a SOAP result
                // and checking a non-SOAP one.
                if (ResultDetailsPage.this.result.isSoap() != ResultDetailsPage.this.soapButton
                        .getSelection()) {
                    // The new flag is passed as "true" or "false" via String.valueOf, matching the
                    // string values of the other properties.
                    EventPropertiesMasterDetailsBlock.setEventProperty(
                            ResultDetailsPage.this.masterBlockTreeViewer,
                            ResultTreeNode.class,
                            ResultDetailsPage.this.result, "soap", String
                                    .valueOf(ResultDetailsPage.this.soapButton
                                            .getSelection()));
                }
            }
        });
        // Writes the callback text to onErrorTele on each key release when it differs; empty text
        // is stored as "" here and the tree is not refreshed.
        this.callbackFunctionText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // The null test comes first so equals is never called when no callback is set.
                if (ResultDetailsPage.this.result.getOnErrorTele() == null
                        || !ResultDetailsPage.this.result.getOnErrorTele()
                                .equals(
                                        ResultDetailsPage.this.callbackFunctionText
                                                .getText())) {
                    EventPropertiesMasterDetailsBlock
                            .setEventProperty(
                                    ResultDetailsPage.this.masterBlockTreeViewer,
                                    ResultTreeNode.class,
                                    ResultDetailsPage.this.result,
                                    "onErrorTele",
                                    ResultDetailsPage.this.callbackFunctionText
                                            .getText());
                }
            }
        });
        // On focus loss empty callback text becomes null and non-empty text is stored only if it
        // differs from onErrorTele.
        this.callbackFunctionText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Example: after typing "onErr" and deleting it, the key listener has stored "",
                // and leaving the field then turns that into null.
                if (!ResultDetailsPage.this.callbackFunctionText.getText()
                        .equals("")) {
                    if (ResultDetailsPage.this.result.getOnErrorTele() == null
                            || !ResultDetailsPage.this.result.getOnErrorTele()
                                    .equals(
                                            ResultDetailsPage.this.callbackFunctionText
                                                    .getText())) {
                        EventPropertiesMasterDetailsBlock
                                .setEventProperty(
                                        ResultDetailsPage.this.masterBlockTreeViewer,
                                        ResultTreeNode.class,
                                        ResultDetailsPage.this.result,
                                        "onErrorTele",
                                        ResultDetailsPage.this.callbackFunctionText
                                                .getText());
                    }
                } else {
                    // Clears onErrorTele only when it is set, so leaving an empty field twice
                    // writes nothing the second time.
                    if (ResultDetailsPage.this.result.getOnErrorTele() != null) {
                        EventPropertiesMasterDetailsBlock
                                .setEventProperty(
                                        ResultDetailsPage.this.masterBlockTreeViewer,
                                        ResultTreeNode.class,
                                        ResultDetailsPage.this.result,
                                        "onErrorTele", null);
                    }
                }
            }
        });
        // setClient makes each composite, already built as a child of its section, the body the
        // section shows; this is done after all widgets and listeners exist.
        this.resultSection.setClient(resultComposite);
        this.soapSection.setClient(soapComposite);
        this.callbackFunctionSection.setClient(callbackFunctionComposite);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeInterface() {
        // Loads the widgets from the current Result first, then clears the inherited stale flag.
        update();
        setStaleFlag(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void update() {
        // Null root node, namespace and callback values are each shown as empty fields, because
        // the text widgets take strings and cannot show null.
        if (this.result.getRootNode() != null) {
            this.rootNodeText.setText(this.result.getRootNode());
        } else {
            this.rootNodeText.setText("");
        }
        if (this.result.getNs() != null) {
            this.namespaceText.setText(this.result.getNs());
        } else {
            this.namespaceText.setText("");
        }
        // Setting the check state programmatically does not fire the selection listener, so no
        // write-back happens during loading.
        this.soapButton.setSelection(this.result.isSoap());
        // setText does not raise key-release or focus events, so loading the callback text leaves
        // onErrorTele unchanged.
        if (this.result.getOnErrorTele() != null) {
            this.callbackFunctionText.setText(this.result.getOnErrorTele());
        } else {
            this.callbackFunctionText.setText("");
        }
        // The widgets now match the Result, so the inherited dirty flag is cleared.
        setDirtyFlag(false);
    }

    /**
     * 結果を設定します。
     * 
     * @param result
     *            結果
     */
    public void setResult(Result result) {
        // The Result is only stored here; the widgets show it once update or initializeInterface
        // runs.
        this.result = result;
    }

    /**
     * イベントのツリービューアを更新します。
     */
    private void updateTreeViewer() {
        // Looks up the tree node wrapping this Result; ResultTreeNode.class limits the match to
        // that wrapper type.
        ITreeNode treeNode = EventPropertiesMasterDetailsBlock.getTreeNode(
                this.result, ResultTreeNode.class);
        // When no node wraps this Result, the tree is left unchanged.
        if (treeNode != null) {
            this.masterBlockTreeViewer.update(treeNode, null);
            // Passing true makes the viewer reveal the node after the null-property update has
            // refreshed its label, so the edited Result stays visible and selected.
            this.masterBlockTreeViewer.setSelection(new StructuredSelection(
                    treeNode), true);
        }
    }

}
