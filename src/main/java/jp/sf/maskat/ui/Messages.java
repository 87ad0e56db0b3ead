package jp.sf.maskat.ui;

import java.util.ResourceBundle;

/**
 * UIのメッセージを messages.properties から読むクラスです。
 */
public class Messages {

    /** メッセージのリソースバンドル */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle("jp.sf.maskat.ui.messages");

    private Messages() {
    }

    /**
     * キーのメッセージを返します。
     * 
     * @param key
     *            キー
     * @return メッセージ
     */
    public static String getString(String key) {
        return RESOURCE_BUNDLE.getString(key);
    }

}
