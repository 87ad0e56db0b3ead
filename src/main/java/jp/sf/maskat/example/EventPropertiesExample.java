package jp.sf.maskat.example;

import jp.sf.maskat.core.event.Param;
import jp.sf.maskat.core.event.Result;
import jp.sf.maskat.ui.views.properties.tabbed.masterdetails.EventPropertiesMasterDetailsBlock;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.ManagedForm;

/**
 * Example start, a stand-in for the IDE host that shows the block: it opens the event
 * properties block on a sample parameter and result in a plain SWT window.
 */
public class EventPropertiesExample {

    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Event properties");
        shell.setLayout(new FillLayout());
        ManagedForm managedForm = new ManagedForm(shell);
        Param param = new Param();
        param.setRootNode("request");
        param.setNs("urn:example:request");
        Result result = new Result();
        result.setRootNode("response");
        result.setSoap(true);
        result.setOnErrorTele("onResponseError");
        new EventPropertiesMasterDetailsBlock(param, result)
                .createContent(managedForm);
        shell.setSize(900, 500);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

}
