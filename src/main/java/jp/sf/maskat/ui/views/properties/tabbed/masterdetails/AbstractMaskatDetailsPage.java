package jp.sf.maskat.ui.views.properties.tabbed.masterdetails;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * イベントのプロパティの詳細編集ページの基底クラスです。
 */
public abstract class AbstractMaskatDetailsPage implements IDetailsPage {

    /** ページを含むマネージドフォーム */
    protected IManagedForm managedForm;

    /** マスターブロックのツリービューア */
    protected TreeViewer masterBlockTreeViewer;

    /** ダーティフラグ */
    private boolean dirty;

    /** ステイルフラグ: 作成直後のページは最初の表示で読み込まれます。 */
    private boolean stale = true;

    /**
     * {@inheritDoc}
     */
    public void initialize(IManagedForm form) {
        this.managedForm = form;
    }

    /**
     * ページの各項目をモデルから更新します。
     */
    protected abstract void update();

    /**
     * ページの各項目を初期化します。
     */
    protected abstract void initializeInterface();

    /**
     * ダーティフラグを設定します。
     * 
     * @param dirty
     *            ダーティフラグ
     */
    protected void setDirtyFlag(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * ステイルフラグを設定します。
     * 
     * @param stale
     *            ステイルフラグ
     */
    protected void setStaleFlag(boolean stale) {
        this.stale = stale;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isStale() {
        return this.stale;
    }

    /**
     * {@inheritDoc}
     */
    public void refresh() {
        initializeInterface();
    }

    /**
     * {@inheritDoc}
     */
    public void commit(boolean onSave) {
        // Every edit is already written into the model by the page's listeners.
    }

    /**
     * {@inheritDoc}
     */
    public boolean setFormInput(Object input) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void selectionChanged(IFormPart part, ISelection selection) {
        // The block hands the selected bean to the page before the selection arrives here.
    }

    /**
     * {@inheritDoc}
     */
    public void setFocus() {
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
    }

}
