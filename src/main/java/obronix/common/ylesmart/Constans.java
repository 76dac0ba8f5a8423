/*
 * Holds the shared preferences file name used for local settings storage.
 */
package obronix.common.ylesmart;

public class Constans {
    /**
     *sp参数:查找的本地shareedPrefences的文件路径
     */
    public static final String SHAREDPREFERENCES_FILENAME="obronix.common.ylesmart_xml";
}
