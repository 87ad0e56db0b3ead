/*
 * Builds and drives the detail form for a Param chosen in the event tree: one section holds
 * root-node and namespace text fields, a second holds a SOAP check box. createContents lays out
 * the widgets and attaches listeners that compare each widget's value with the Param and, when
 * they differ, pass the property name and new value to
 * EventPropertiesMasterDetailsBlock.setEventProperty along with the tree viewer and the
 * ParamTreeNode class. update copies the Param's values back into the widgets, and
 * initializeInterface runs it before clearing the stale flag. setParam must supply a non-null
 * Param before update or any listener runs, because each of them dereferences it; root-node edits
 * also refresh and reselect the Param's node in the tree.
 */
package jp.sf.maskat.ui.views.properties.tabbed.masterdetails;

import jp.sf.maskat.core.event.Param;
import jp.sf.maskat.ui.Messages;
import jp.sf.maskat.ui.views.properties.tabbed.beanwrapper.ParamTreeNode;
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
 * パラメータの詳細編集ページのクラスです。
 */
public class ParamDetailsPage extends AbstractMaskatDetailsPage {

    /** 送信電文のセクションのテキスト */
    private static final String MESSAGE_TO_BE_SENT_SECTION_TEXT = Messages
            .getString("paramDetails.msgSectionText");

    /** 送信電文のセクションの説明 */
    private static final String MESSAGE_TO_BE_SENT_DESCRIPTION = Messages
            .getString("paramDetails.msgDescription");

    /** SOAPのセクションのテキスト */
    private static final String SOAP_SECTION_TEXT = Messages
            .getString("paramDetails.soapSectionText");

    /** SOAPのセクションの説明 */
    private static final String SOAP_SECTION_DESCRIPTION = Messages
            .getString("paramDetails.soapDescription");

    /** パラメータ */
    private Param param;

    /** ルートノード名のテキスト */
    private Text rootNodeText;

    /** ネームスペースのテキスト */
    private Text namespaceText;

    /** SOAPのボタン */
    private Button soapButton;

    /**
     * コンストラクタです。
     * 
     * @param treeViewer
     *            リストのツリービューア
     */
    public ParamDetailsPage(TreeViewer treeViewer) {
        // The viewer is kept in the inherited field so that the listeners and updateTreeViewer can
        // pass it on and refresh the node being edited.
        this.masterBlockTreeViewer = treeViewer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createContents(Composite parent) {
        // TableWrapLayout has one column by default, so the two sections stack vertically; the top
        // margin is 0 so the first section sits flush with the top of the page.
        TableWrapLayout layout = new TableWrapLayout();
        layout.topMargin = 0;
        layout.leftMargin = 5;
        layout.rightMargin = 5;
        layout.bottomMargin = 5;
        parent.setLayout(layout);
        FormToolkit toolkit = managedForm.getToolkit();
        // TITLE_BAR together with DESCRIPTION gives the section a title bar and a description line
        // under it, filled from the message bundle.
        Section messageToBeSentSection = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.DESCRIPTION);
        messageToBeSentSection.setText(MESSAGE_TO_BE_SENT_SECTION_TEXT);
        messageToBeSentSection.setDescription(MESSAGE_TO_BE_SENT_DESCRIPTION);
        // FILL with grabHorizontal makes the section stretch across the whole width of the page
        // instead of shrinking to its content.
        TableWrapData tableWrapData = new TableWrapData(TableWrapData.FILL,
                TableWrapData.TOP);
        tableWrapData.grabHorizontal = true;
        messageToBeSentSection.setLayoutData(tableWrapData);
        Composite messageToBeSentComposite = toolkit
                .createComposite(messageToBeSentSection);
        // Three columns give each row the pattern label, colon, field, so the two rows below line
        // up.
        messageToBeSentComposite.setLayout(new GridLayout(3, false));
        toolkit.createLabel(messageToBeSentComposite, Messages
                .getString("paramDetails.nodeNameLabel"));
        toolkit.createLabel(messageToBeSentComposite, ":");
        this.rootNodeText = toolkit.createText(messageToBeSentComposite, "",
                SWT.BORDER | SWT.SINGLE);
        // The text field fills and takes up the spare horizontal space in its column, so it widens
        // as the page widens.
        this.rootNodeText.setLayoutData(new GridData(SWT.FILL, 0, true,
                false));
        toolkit.createLabel(messageToBeSentComposite, Messages
                .getString("paramDetails.namespaceLabel"));
        toolkit.createLabel(messageToBeSentComposite, ":");
        this.namespaceText = toolkit.createText(messageToBeSentComposite, "",
                SWT.BORDER | SWT.SINGLE);
        this.namespaceText.setLayoutData(new GridData(SWT.FILL, 0, true,
                false));
        // The second section is built the same way as the first and sits below it.
        Section soapSection = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.DESCRIPTION);
        soapSection.setText(SOAP_SECTION_TEXT);
        soapSection.setDescription(SOAP_SECTION_DESCRIPTION);
        tableWrapData = new TableWrapData(TableWrapData.FILL,
                TableWrapData.TOP);
        tableWrapData.grabHorizontal = true;
        soapSection.setLayoutData(tableWrapData);
        Composite soapComposite = toolkit.createComposite(soapSection);
        soapComposite.setLayout(new GridLayout(3, false));
        toolkit.createLabel(soapComposite,
                Messages.getString("paramDetails.soapLabel")).pack();
        toolkit.createLabel(soapComposite, ":").pack();
        // The check box has no text of its own; the label two cells to its left names it.
        this.soapButton = toolkit.createButton(soapComposite, "", SWT.CHECK);
        // Writes the root node on every key release, so the tree label follows the typing without
        // waiting for focus to leave the field.
        this.rootNodeText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // The null check comes first so equals is never called on a missing root node;
                // with no change the model is left alone and the tree is not touched.
                if (ParamDetailsPage.this.param.getRootNode() == null
                        || !ParamDetailsPage.this.param.getRootNode()
                                .equals(ParamDetailsPage.this.rootNodeText
                                        .getText())) {
                    // An empty field is written here as "" and not null; only the focus-lost
                    // listener turns empty text into null.
                    EventPropertiesMasterDetailsBlock.setEventProperty(
                            ParamDetailsPage.this.masterBlockTreeViewer,
                            ParamTreeNode.class, ParamDetailsPage.this.param,
                            "rootNode",
                            ParamDetailsPage.this.rootNodeText.getText());
                    // The caret position is saved before the tree refresh, which reselects the
                    // tree node, and setSelection(int) then puts the caret back at the same offset
                    // with no text selected, so typing can continue in place.
                    int oldCaretPosition = ParamDetailsPage.this.rootNodeText
                            .getCaretPosition();
                    ParamDetailsPage.this.updateTreeViewer();
                    ParamDetailsPage.this.rootNodeText
                            .setSelection(oldCaretPosition);
                }
            }
        });

        // Runs when the user leaves the field and normalises the value: non-empty text is stored
        // if it differs, empty text clears the property to null.
        this.rootNodeText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Example: if the user deletes "req" and tabs away, the text is "" and the root
                // node is not null, so null is written through the else branch.
                if (!ParamDetailsPage.this.rootNodeText.getText().equals("")) {
                    if (ParamDetailsPage.this.param.getRootNode() == null
                            || !ParamDetailsPage.this.param.getRootNode()
                                    .equals(
                                            ParamDetailsPage.this.rootNodeText
                                                    .getText())) {
                        EventPropertiesMasterDetailsBlock.setEventProperty(
                                ParamDetailsPage.this.masterBlockTreeViewer,
                                ParamTreeNode.class,
                                ParamDetailsPage.this.param, "rootNode",
                                ParamDetailsPage.this.rootNodeText.getText());
                    }
                } else {
                    // Writes only when something is set, so leaving an empty field whose root node
                    // is already null does nothing.
                    if (ParamDetailsPage.this.param.getRootNode() != null) {
                        EventPropertiesMasterDetailsBlock.setEventProperty(
                                ParamDetailsPage.this.masterBlockTreeViewer,
                                ParamTreeNode.class,
                                ParamDetailsPage.this.param, "rootNode", null);
                    }
                }
                // Runs whether or not a value was written, so the tree node is always refreshed
                // and reselected when focus leaves the field.
                ParamDetailsPage.this.updateTreeViewer();
            }
        });
        // Namespace edits follow the same per-key rule as the root node, but the tree is not
        // refreshed afterwards.
        this.namespaceText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // The null test comes first so equals is never called on a missing namespace; an
                // empty field is stored as "" here.
                if (ParamDetailsPage.this.param.getNs() == null
                        || !ParamDetailsPage.this.param.getNs().equals(
                                ParamDetailsPage.this.namespaceText.getText())) {
                    EventPropertiesMasterDetailsBlock.setEventProperty(
                            ParamDetailsPage.this.masterBlockTreeViewer,
                            ParamTreeNode.class, ParamDetailsPage.this.param,
                            "ns", ParamDetailsPage.this.namespaceText.getText());
                }
            }
        });

        // On focus loss empty namespace text is turned into null and non-empty text is stored only
        // if it differs.
        this.namespaceText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Example: typing nothing and tabbing away while the namespace is null matches
                // neither write, so the model is untouched.
                if (!ParamDetailsPage.this.namespaceText.getText().equals("")) {
                    if (ParamDetailsPage.this.param.getNs() == null
                            || !ParamDetailsPage.this.param.getNs().equals(
                                    ParamDetailsPage.this.namespaceText
                                            .getText())) {
                        EventPropertiesMasterDetailsBlock.setEventProperty(
                                ParamDetailsPage.this.masterBlockTreeViewer,
                                ParamTreeNode.class,
                                ParamDetailsPage.this.param, "ns",
                                ParamDetailsPage.this.namespaceText.getText());
                    }
                } else {
                    // Clears a namespace only if one is set, so a repeated focus loss on an empty
                    // field changes nothing.
                    if (ParamDetailsPage.this.param.getNs() != null) {
                        EventPropertiesMasterDetailsBlock.setEventProperty(
                                ParamDetailsPage.this.masterBlockTreeViewer,
                                ParamTreeNode.class,
                                ParamDetailsPage.this.param, "ns", null);
                    }
                }
            }
        });
        // A check box fires widgetSelected when clicked; programmatic setSelection in update
        // raises no such event, so update does not echo back into the model.
        this.soapButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The two clauses amount to "model flag differs from check state": false with a
                // checked box, or true with an unchecked box.
                if ((!ParamDetailsPage.this.param.isSoap() && ParamDetailsPage.this.soapButton
                        .getSelection())
                        || (ParamDetailsPage.this.param.isSoap() && !ParamDetailsPage.this.soapButton
                                .getSelection())) {
                    // The flag is passed as the string "true" or "false" produced by
                    // String.valueOf, like the other properties, which are strings too.
                    EventPropertiesMasterDetailsBlock.setEventProperty(
                            ParamDetailsPage.this.masterBlockTreeViewer,
                            ParamTreeNode.class, ParamDetailsPage.this.param,
                            "soap", String
                                    .valueOf(ParamDetailsPage.this.soapButton
                                            .getSelection()));
                }
            }

        });
        // The composites were created as children of their sections above; setClient now makes
        // each one the body the section shows.
        messageToBeSentSection.setClient(messageToBeSentComposite);
        soapSection.setClient(soapComposite);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update() {
        // A missing root node is shown as an empty field, because the text widget takes a string
        // and cannot show null.
        if (this.param.getRootNode() != null) {
            this.rootNodeText.setText(this.param.getRootNode());
        } else {
            this.rootNodeText.setText("");
        }
        if (this.param.getNs() != null) {
            this.namespaceText.setText(this.param.getNs());
        } else {
            this.namespaceText.setText("");
        }
        // Setting the check state here does not fire the selection listener, so loading the page
        // writes nothing back to the Param.
        this.soapButton.setSelection(this.param.isSoap());
        // The widgets now match the Param, so the inherited dirty flag is cleared.
        setDirtyFlag(false);
    }

    /**
     * パラメータを設定します。
     * 
     * @param param
     *            パラメータ
     */
    public void setParam(Param param) {
        // The Param is only stored here; the widgets show it once update or initializeInterface
        // runs.
        this.param = param;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeInterface() {
        // Loads the widgets from the current Param first, then clears the inherited stale flag.
        update();
        setStaleFlag(false);
    }

    /**
     * イベントのツリービューアを更新します。
     */
    private void updateTreeViewer() {
        // Finds the tree node that wraps this Param; ParamTreeNode.class tells the lookup which
        // wrapper type to match.
        ITreeNode treeNode = EventPropertiesMasterDetailsBlock.getTreeNode(
                this.param, ParamTreeNode.class);
        // If no node wraps this Param the tree is left as it is.
        if (treeNode != null) {
            // A null property list makes JFace refresh the whole node, so a changed root node
            // shows up in its label.
            this.masterBlockTreeViewer.update(treeNode, null);
            // Passing true asks the viewer to reveal the node, scrolling or expanding the tree so
            // the edited node stays visible and selected.
            this.masterBlockTreeViewer.setSelection(new StructuredSelection(
                    treeNode), true);
        }
    }

}
