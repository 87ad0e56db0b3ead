/*
 * Exercises the block end to end in a real shell. Each test builds a fresh form with its own Param
 * and Result, imitates user input by setting widget state and firing SWT events by hand, and then
 * checks the beans and tree labels. Controls are found by walking only visible widgets in child
 * order, so list indexes follow the layout order of the page that is showing and would shift if
 * its fields were reordered.
 */
package jp.sf.maskat.ui.views.properties.tabbed.masterdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import jp.sf.maskat.core.event.Param;
import jp.sf.maskat.core.event.Result;
import jp.sf.maskat.ui.views.properties.tabbed.beanwrapper.ParamTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the block and its details pages through their widgets, as the example window does.
 */
public class EventPropertiesMasterDetailsBlockTest {

    private Shell shell;

    private Param param;

    private Result result;

    @Before
    public void setUp() {
        // Display.getDefault creates the display on first use; each test gets a new shell and
        // tearDown disposes it, so no widgets carry over between tests.
        this.shell = new Shell(Display.getDefault());
        this.shell.setLayout(new FillLayout());
        ManagedForm managedForm = new ManagedForm(this.shell);
        this.param = new Param();
        this.param.setRootNode("request");
        // Param starts with SOAP on and Result with it off, so the checkbox state tells which bean
        // the showing page reads.
        this.param.setSoap(true);
        this.result = new Result();
        this.result.setRootNode("response");
        this.result.setNs("urn:response");
        new EventPropertiesMasterDetailsBlock(this.param, this.result)
                .createContent(managedForm);
        this.shell.setSize(800, 500);
        // The shell must be open for isVisible to report true, which the control search relies on.
        this.shell.open();
    }

    @After
    public void tearDown() {
        this.shell.dispose();
    }

    @Test
    public void selectingANodeShowsItsBeanInItsPage() {
        select(0);
        List<Text> texts = visible(Text.class);
        // The Param page shows two text fields, root node and namespace; the null namespace reads
        // back as an empty string.
        assertEquals(2, texts.size());
        assertEquals("request", texts.get(0).getText());
        assertEquals("", texts.get(1).getText());
        assertTrue(visible(Button.class).get(0).getSelection());
        select(1);
        texts = visible(Text.class);
        // The Result page shows three, adding the onErrorTele field after the namespace.
        assertEquals(3, texts.size());
        assertEquals("response", texts.get(0).getText());
        assertEquals("urn:response", texts.get(1).getText());
        assertEquals("", texts.get(2).getText());
        assertFalse(visible(Button.class).get(0).getSelection());
        // Changing the bean outside the page and reselecting its node must reload the field, which
        // works because the listener marks the page stale.
        this.param.setNs("urn:request");
        select(0);
        assertEquals("urn:request", visible(Text.class).get(1).getText());
    }

    @Test
    public void paramPageWritesItsFieldsIntoTheParam() {
        select(0);
        List<Text> texts = visible(Text.class);
        type(texts.get(0), "order");
        assertEquals("order", this.param.getRootNode());
        // The tree label follows the typed root node at once.
        assertEquals("order", tree().getItem(0).getText());
        type(texts.get(1), "urn:order");
        assertEquals("urn:order", this.param.getNs());
        check(visible(Button.class).get(0), false);
        assertFalse(this.param.isSoap());
    }

    @Test
    public void resultPageWritesItsFieldsIntoTheResult() {
        select(1);
        List<Text> texts = visible(Text.class);
        type(texts.get(0), "answer");
        assertEquals("answer", this.result.getRootNode());
        assertEquals("answer", tree().getItem(1).getText());
        type(texts.get(1), "urn:answer");
        assertEquals("urn:answer", this.result.getNs());
        type(texts.get(2), "onAnswerError");
        assertEquals("onAnswerError", this.result.getOnErrorTele());
        check(visible(Button.class).get(0), true);
        assertTrue(this.result.isSoap());
    }

    @Test
    public void emptyFieldIsAnEmptyStringWhileTypingAndNullOnFocusLoss() {
        select(0);
        List<Text> texts = visible(Text.class);
        type(texts.get(0), "");
        assertEquals("", this.param.getRootNode());
        // Typing into an empty field stores an empty string on KeyUp; losing focus then turns it
        // into null.
        texts.get(0).notifyListeners(SWT.FocusOut, new Event());
        assertNull(this.param.getRootNode());
        type(texts.get(1), "");
        assertEquals("", this.param.getNs());
        texts.get(1).notifyListeners(SWT.FocusOut, new Event());
        assertNull(this.param.getNs());
        select(1);
        Text callback = visible(Text.class).get(2);
        type(callback, "");
        assertEquals("", this.result.getOnErrorTele());
        callback.notifyListeners(SWT.FocusOut, new Event());
        assertNull(this.result.getOnErrorTele());
    }

    @Test
    public void resultRootNodeBecomesNullOnKeyRelease() {
        select(1);
        // For the Result root node, the KeyUp alone already stores null, unlike the Param fields.
        type(visible(Text.class).get(0), "");
        assertNull(this.result.getRootNode());
    }

    @Test
    public void getTreeNodeAnswersNullForABeanThatNoNodeWraps() {
        // A new Param is wrapped by no node, and getTreeNode compares beans by identity, so the
        // answer is null.
        assertNull(EventPropertiesMasterDetailsBlock.getTreeNode(new Param(),
                ParamTreeNode.class));
    }

    private Tree tree() {
        return visible(Tree.class).get(0);
    }

    private void select(int index) {
        Tree tree = tree();
        // Tree.setSelection fires no event, so Selection is sent by hand to reach the TreeViewer's
        // selection listeners.
        tree.setSelection(tree.getItem(index));
        tree.notifyListeners(SWT.Selection, new Event());
    }

    private static void type(Text text, String value) {
        text.setText(value);
        // setText alone fires no KeyUp, and the pages write the model on KeyUp, so the event is
        // sent explicitly.
        text.notifyListeners(SWT.KeyUp, new Event());
    }

    private static void check(Button button, boolean selected) {
        button.setSelection(selected);
        // Button.setSelection fires no event either, so Selection is sent to run the page's
        // listener.
        button.notifyListeners(SWT.Selection, new Event());
    }

    private <T extends Control> List<T> visible(Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(this.shell, type, found);
        return found;
    }

    private static <T extends Control> void collect(Composite parent,
            Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            // Hidden controls and their subtrees are skipped, which leaves out the details page
            // that is not showing.
            if (!child.isVisible()) {
                continue;
            }
            // A matching control is collected without searching inside it; other composites are
            // searched depth first.
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Composite) {
                collect((Composite) child, type, found);
            }
        }
    }

}
